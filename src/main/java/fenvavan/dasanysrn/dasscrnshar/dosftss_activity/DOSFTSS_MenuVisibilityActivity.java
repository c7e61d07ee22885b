/*
 * Maps a seek bar's progress 0 to 7 onto a stored opacity of 0.3 to 1.0 in the "setpref"
 * preferences. inIt reads the stored float back into a progress and its label, then clickListener
 * saves every change at once while the user drags.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fenvavan.dasanysrn.dasscrnshar.R;

/**
 * Sets the overlay menu's opacity from 30% to 100% in steps of 10. Progress n (0 to 7) is stored
 * as the fraction (n + 3) / 10 under R.string.opacity_value, the scale the settings home and the
 * service read back.
 */
public class DOSFTSS_MenuVisibilityActivity extends AppCompatActivity {
    SeekBar sbMenuOpacity;
    TextView tvOpacityValue;
    SharedPreferences settingpref;
    SharedPreferences.Editor settingeditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_menu_visibility);
        inIt();
        clickListener();
    }

    private void inIt() {
        settingpref = getSharedPreferences("setpref", MODE_PRIVATE);
        settingeditor = settingpref.edit();
        sbMenuOpacity = findViewById(R.id.sbMenuOpacity);
        tvOpacityValue = findViewById(R.id.tvOpacityValue);
        // The inverse of the write below: a stored 0.7 gives round(7.0) - 3 = 4 and a label of
        // 70%; rounding keeps a product just under a whole number from dropping a step. A missing
        // value reads 1, giving progress 7 and 100%.
        int progress = Math.round(settingpref.getFloat(getResources().getString(R.string.opacity_value), 1f) * 10) - 3;
        // The listener is attached only after this, so setting the start position writes nothing
        // back.
        sbMenuOpacity.setProgress(progress);
        tvOpacityValue.setText((progress + 3) * 10 + "%");
    }

    private void clickListener() {
        sbMenuOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvOpacityValue.setText((progress + 3) * 10 + "%");
                // Progress 4 stores 7 / 10f = 0.7. Committing at every step saves the last
                // position even though onStopTrackingTouch does nothing.
                settingeditor.putFloat(getResources().getString(R.string.opacity_value), (progress + 3) / 10f);
                settingeditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
