/*
 * First tutorial page: Next forwards the fromMain extra it was started with to the second page
 * unchanged, so that page can choose where its Finish button leads.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import fenvavan.dasanysrn.dasscrnshar.R;

public class DOSFTSS_DrawTutorial1Activity extends AppCompatActivity implements View.OnClickListener {
    Button btnDrawNext;
    /**
     * The launching intent, kept so that onClick can read its fromMain extra.
     */
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_draw_tutorial1);
        inIt();
        clickListener();
    }

    private void clickListener() {
        btnDrawNext.setOnClickListener(this);
    }

    private void inIt() {
        intent=getIntent();
        btnDrawNext=findViewById(R.id.btnDrawNext);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnDrawNext){
            // Only the values 0, 1 and 2 navigate; any other value leaves the click without
            // effect. The launching intent must carry extras, since getExtras() is read directly.
            // Example: a page started with 2 opens page two with 2 when Next is pressed.
            if (intent.getExtras().getInt(getResources().getString(R.string.fromMain),0)==0){
                Intent intent=new Intent(DOSFTSS_DrawTutorial1Activity.this,DOSFTSS_DrawTutorial2Activity.class)
                        .putExtra(getResources().getString(R.string.fromMain),0);
                startActivity(intent);
                finish();
            }else if(intent.getExtras().getInt(getResources().getString(R.string.fromMain),0)==1){
                Intent intent=new Intent(DOSFTSS_DrawTutorial1Activity.this,DOSFTSS_DrawTutorial2Activity.class)
                        .putExtra(getResources().getString(R.string.fromMain),1);
                startActivity(intent);
                finish();
            }else if(intent.getExtras().getInt(getResources().getString(R.string.fromMain),0)==2){
                Intent intent=new Intent(DOSFTSS_DrawTutorial1Activity.this,DOSFTSS_DrawTutorial2Activity.class)
                        .putExtra(getResources().getString(R.string.fromMain),2);
                startActivity(intent);
                finish();
            }
        }
    }
}
