/*
 * First page of the permission tutorial: Next moves on to the second page, and Back returns to the
 * settings screen with settingpath 0.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import fenvavan.dasanysrn.dasscrnshar.R;

public class DOSFTSS_DrawTutorialPermission1 extends AppCompatActivity {
    Button btnPermissionNext;
    SharedPreferences sharepref;
    SharedPreferences.Editor shareeditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_draw_tutorial_permission1);
        // Same "setpref" file as the overlay permission screen, so the flag written here is the
        // one that screen reads.
        sharepref=getSharedPreferences("setpref",MODE_PRIVATE);
        shareeditor=sharepref.edit();
        btnPermissionNext=findViewById(R.id.btnPermissionNext);
        btnPermissionNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DOSFTSS_DrawTutorialPermission1.this, DOSFTSS_DrawTutorialPermission2.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(DOSFTSS_DrawTutorialPermission1.this, DOSFTSS_SettingActivity.class)
                .putExtra(getResources().getString(R.string.settingpath), 0));
        finish();
        // Sets mi_permission back to true, undoing the clear made before the tutorial opened, so
        // the overlay permission screen shows this tutorial again on its next pass.
        shareeditor.putBoolean(getResources().getString(R.string.mi_permission), true);
        shareeditor.commit();

    }
}
