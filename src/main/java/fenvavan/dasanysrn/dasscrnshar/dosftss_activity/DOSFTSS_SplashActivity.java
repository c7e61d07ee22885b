/*
 * Shows a full-screen, portrait-locked splash screen and, after a fixed delay, sends the user to
 * one of two screens depending on a flag saved in the "setpref" preferences file. A missing flag
 * counts as a first launch: that run opens the drawing tutorial and then clears the flag, so every
 * later launch opens the settings screen. The splash activity then finishes itself in both cases.
 * The permission helper only reports whether external-storage write access is currently granted.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fenvavan.dasanysrn.dasscrnshar.R;

public class DOSFTSS_SplashActivity extends AppCompatActivity {

    SharedPreferences settingpref;
    SharedPreferences.Editor settingeditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.dosftss_activity_splash);

        // Only this app can read the "setpref" file.
        settingpref = getSharedPreferences("setpref", MODE_PRIVATE);
        // The editor is kept in a field so the delayed runnable can write the first-launch flag
        // without fetching the preferences again.
        settingeditor = settingpref.edit();

        // Delay in milliseconds before the branch below runs, so the splash stays visible for two
        // seconds.
        int SPLASH_TIME_OUT = 2000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The default of true makes an absent key behave as a first launch, so a fresh
                // install always takes the tutorial path.
                if (settingpref.getBoolean(getResources().getString(R.string.first_time), true)) {
                    Intent i = new Intent(DOSFTSS_SplashActivity.this, DOSFTSS_DrawTutorial1Activity.class).putExtra(getResources().getString(R.string.fromMain), 2);
                    startActivity(i);

                    // commit() writes synchronously, so the flag is stored before finish() runs
                    // and the tutorial is not shown again on the next launch.
                    settingeditor.putBoolean(getResources().getString(R.string.first_time), false);
                    settingeditor.commit();
                } else {
                    Intent i = new Intent(DOSFTSS_SplashActivity.this, DOSFTSS_SettingActivity.class).putExtra(getResources().getString(R.string.settingpath), 0);
                    startActivity(i);
                }

                // Removing the splash from the back stack stops Back from returning to it from
                // either target screen.
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

    /**
     * Returns true only when checkSelfPermission reports PERMISSION_GRANTED for
     * WRITE_EXTERNAL_STORAGE; any other result gives false.
     */
    boolean checkAndRequestPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(this,
                WRITE_EXTERNAL_STORAGE);

        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
