/*
 * Walks the user through three grants in a fixed order: drawing over other apps, write access to
 * external storage, and exemption from battery optimization. It then opens the main screen or a
 * two-page permission tutorial. The button click, the settings-screen return in onActivityResult
 * and the runtime result in onRequestPermissionsResult each re-check what is still missing and
 * repeat the same routing chain, so whichever callback follows the last grant does the navigation.
 * A boolean in the "setpref" preferences, keyed by the mi_permission string, is shared with the
 * tutorial screens: it defaults to true, is cleared here just before the tutorial opens, and is
 * set back to true by the tutorial's first page on back.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fenvavan.dasanysrn.dasscrnshar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DOSFTSS_DisplayoverlayPermissionActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnGrantPermission;
    /**
     * Request code for the overlay settings screen. onActivityResult tells this return apart from
     * the battery settings return (101) only by this number, so the two must stay different.
     */
    int Floating_OVERLAY_PERMISSION_REQUEST_CODE = 100;
    /**
     * Preferences file "setpref", opened under the same name by the tutorial screens so they share
     * the mi_permission flag; the editor is created once in inIt and reused for every write.
     */
    SharedPreferences sharepref;
    SharedPreferences.Editor shareeditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar and locks this screen to portrait before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dosftss_activity_displayoverlay_permission);
        // inIt must run first: clickListener uses btnGrantPermission, which is null until inIt
        // looks it up.
        inIt();
        clickListener();
    }

    private void clickListener() {
        btnGrantPermission.setOnClickListener(this);
    }

    private void inIt() {
        btnGrantPermission=findViewById(R.id.btnGrantPermission);
        sharepref=getSharedPreferences("setpref",MODE_PRIVATE);
        shareeditor=sharepref.edit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Floating_OVERLAY_PERMISSION_REQUEST_CODE) {
            // The user may come back without switching the grant on; then only a toast is shown,
            // and the user stays here to press the button again.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "Please allow display overlay permission", Toast.LENGTH_SHORT).show();
            } else {
                // permission already granted run app related task
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Despite its name, checkAndRequestPermissions only checks; when storage is
                    // missing, the request is made in the else branch below.
                    if (checkAndRequestPermissions()) {

                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        // A missing battery exemption opens the dialog whose OK button launches
                        // the system prompt with code 101, which re-enters this method in the
                        // second block.
                        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                            batteryOptimizationDialog();
                        } else {
                            // This routing chain is repeated in every callback. The manufacturer
                            // name is lowercased with Locale.ROOT, so its case does not matter
                            // when matched against the lowercase literal. Only a match on API 28
                            // or lower can reach the tutorial; every other device goes straight to
                            // main. Example: a match on API 28 with the flag never written reads
                            // the default true, clears it and opens the tutorial; the next pass
                            // reads false and opens main. The same device on API 29 opens main.
                            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                    if (sharepref.getBoolean(getResources().getString(R.string.mi_permission), true)) {
                                        shareeditor.putBoolean(getResources().getString(R.string.mi_permission), false);
                                        // commit writes synchronously, so the cleared flag is
                                        // stored before this screen finishes and the next pass
                                        // skips the tutorial.
                                        shareeditor.commit();
                                        startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_DrawTutorialPermission1.class));
                                        finish();
                                    } else {
                                        startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class ));
                                        finish();
                                    }
                                } else {
                                    startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                                    finish();
                                }
                            } else {
                                startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                                finish();
                            }
                        }

                    } else {

                        // Requests the single storage permission with code 1; the answer arrives
                        // in onRequestPermissionsResult, which continues the same chain.
                        List<String> listPermissionsNeeded = new ArrayList<>();
                        listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
                    }
                }
            }
        }
        // Even after RESULT_OK, the exemption is read again from PowerManager, and the dialog
        // reappears if it is still not granted.
        if (requestCode == 101 && resultCode == RESULT_OK) {

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                batteryOptimizationDialog();
            } else {
                if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if (sharepref.getBoolean(getResources().getString(R.string.mi_permission), true)) {
                            shareeditor.putBoolean(getResources().getString(R.string.mi_permission), false);
                            shareeditor.commit();
                            startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_DrawTutorialPermission1.class));
                            finish();
                        } else {
                            startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                        finish();
                    }
                } else {
                    Intent intent = new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        } else if (requestCode == 101 && resultCode == RESULT_CANCELED) {
            // Any other resultCode for 101 is ignored; on cancel the user stays here and can press
            // the button to start over.
            Toast.makeText(this, "Please allow Background Running Permission", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks for the battery exemption. OK opens the system prompt for this package with code 101,
     * handled in onActivityResult. Cancel calls finishAffinity, which closes this activity and
     * those below it in the task that share its affinity.
     */
    private void batteryOptimizationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Background Running Permission")
                .setMessage("Allow permission to run app in background")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 101);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                        dialog.dismiss();
                    }
                }).create();

        showcustomdialog(dialog);

    }
    /**
     * Gives the dialog the DialogTheme animation and an overlay window type before show(), because
     * the window is added with the parameters set at that moment. TYPE_APPLICATION_OVERLAY exists
     * from API 26; older releases use TYPE_SYSTEM_ALERT. Windows of either type need the
     * draw-over-apps grant.
     */
    void showcustomdialog(AlertDialog dialog)
    {
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

        else
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        dialog.show();
    }
    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted; it makes no request itself.
     */
    boolean checkAndRequestPermissions() {
        int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storage == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is read, because the request in this class always asks for exactly
        // one permission. An interrupted request has no entry and changes nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Storage is now granted, so the battery check and routing chain follow exactly as in
            // onActivityResult.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                batteryOptimizationDialog();
            } else {
                if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if (sharepref.getBoolean(getResources().getString(R.string.mi_permission), true)) {
                            shareeditor.putBoolean(getResources().getString(R.string.mi_permission), false);
                            shareeditor.commit();
                            startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_DrawTutorialPermission1.class));
                            finish();
                        } else {
                            startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                    finish();
                }
            }
        } else if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // On denial the user stays here; pressing the button again repeats the request, since
            // the overlay grant is already in place.
            Toast.makeText(this, "Please allow storage permission", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * When overlay and storage are both already granted, the battery exemption is checked as in
     * the result handlers before the flow moves on.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnGrantPermission) {
            // Without the overlay grant, opens the settings page for this package. The return is
            // handled in onActivityResult under code 100, which continues from the storage check.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, Floating_OVERLAY_PERMISSION_REQUEST_CODE);
            } else {
                // permission already granted run app related task
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // With overlay already granted, the flow goes straight to the storage check
                    // and skips the settings round trip.
                    if (checkAndRequestPermissions()) {

                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                            batteryOptimizationDialog();
                        } else if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                if (sharepref.getBoolean(getResources().getString(R.string.mi_permission), true)) {
                                    shareeditor.putBoolean(getResources().getString(R.string.mi_permission), false);
                                    shareeditor.commit();
                                    startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_DrawTutorialPermission1.class));
                                    finish();
                                } else {
                                    startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                                    finish();
                                }
                            } else {
                                startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class));
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {

                        List<String> listPermissionsNeeded = new ArrayList<>();
                        listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
                    }
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves for the settings screen with settingpath 0 rather than returning to the
        // previous activity, and this screen finishes.
        startActivity(new Intent(DOSFTSS_DisplayoverlayPermissionActivity.this, DOSFTSS_SettingActivity.class)
                .putExtra(getResources().getString(R.string.settingpath), 0));
        finish();
    }
}
