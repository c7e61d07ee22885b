/*
 * Last permission tutorial page: Finish opens the system app-details settings for this package,
 * and coming back from that page clears mi_permission and opens main. Back returns to the first
 * page.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import fenvavan.dasanysrn.dasscrnshar.R;

public class DOSFTSS_DrawTutorialPermission2 extends AppCompatActivity {
    Button btnPermissionFinish;
    SharedPreferences sharepref;
    SharedPreferences.Editor shareeditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_draw_tutorial_permission2);
        sharepref=getSharedPreferences("setpref",MODE_PRIVATE);
        shareeditor=sharepref.edit();
        btnPermissionFinish=findViewById(R.id.btnPermissionFinish);
        btnPermissionFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts with scheme "package" and a null fragment builds a package URI
                // naming this app, which points the details page at it.
                Uri uri=Uri.fromParts("package",getPackageName(),null);
                intent.setData(uri);
                startActivityForResult(intent,1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 matters; resultCode is not checked, so any return from the
        // details page counts as done.
        if (requestCode==1000){
            // Writing false keeps the overlay permission screen from opening the tutorial again,
            // unless page one's back handler later sets it to true.
            shareeditor.putBoolean(getResources().getString(R.string.mi_permission), false);
            shareeditor.commit();
            startActivity(new Intent(DOSFTSS_DrawTutorialPermission2.this,DOSFTSS_MainActivity.class));
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(DOSFTSS_DrawTutorialPermission2.this,DOSFTSS_DrawTutorialPermission1.class));
        finish();
    }
}
