/*
 * Second tutorial page: Back returns to the first page carrying the same fromMain value, and
 * Finish branches on it. Value 0 runs the storage and battery checks and opens main with an
 * interstitial ad, 1 just closes, and 2 goes to settings. An interstitial ad is loaded when the
 * screen is created and kept in mInterstitialAd until it is shown, then cleared so it is not shown
 * twice. Request codes 1 and 101 tie the storage request and the battery prompt back to
 * onRequestPermissionsResult and onActivityResult.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import fenvavan.dasanysrn.dasscrnshar.R;

import java.util.ArrayList;
import java.util.List;

public class DOSFTSS_DrawTutorial2Activity extends AppCompatActivity implements View.OnClickListener {
    Button btnDrawBack;
    Button btnDrawFinish;
    Intent intent;
    /**
     * Null until a load succeeds, after a failed load, and once the ad has been shown;
     * showInterstitialAd checks it before use.
     */
    private InterstitialAd mInterstitialAd;

    String TAG = "adsLog";

    /**
     * Loads asynchronously with the ad unit id from the full_id string; the callback later fills
     * or clears mInterstitialAd.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.full_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        // Clearing on failure keeps showInterstitialAd on its skip path.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the ad only if loading has finished; otherwise it logs and returns, and the caller
     * continues navigating either way.
     */
    void showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            // The callback is attached right after show(); its shown event clears the field so the
            // same ad is not shown twice.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_draw_tutorial2);
        // Loading starts at creation so the ad has time to arrive before Finish is pressed.
        loadInterstitialAd();
        inIt();
        clickListener();
    }

    private void clickListener() {
        btnDrawFinish.setOnClickListener(this);
        btnDrawBack.setOnClickListener(this);
    }

    private void inIt() {
        intent=getIntent();
        btnDrawFinish=findViewById(R.id.btnDrawFinish);
        btnDrawBack=findViewById(R.id.btnDrawBack);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnDrawBack:
                // Back returns to page one with the same fromMain value, defaulting to 0, so the
                // flow can be repeated.
                startActivity(new Intent(DOSFTSS_DrawTutorial2Activity.this,DOSFTSS_DrawTutorial1Activity.class)
                        .putExtra(getResources().getString(R.string.fromMain),intent.getExtras().getInt(getResources().getString(R.string.fromMain),0)));
                finish();
                break;
            case R.id.btnDrawFinish:
                // Value 0 runs the full permission chain ending in main. Below API 23, this branch
                // does nothing.
                if (intent.getExtras().getInt(getResources().getString(R.string.fromMain),0)==0){
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        // This is only a check; missing storage leads to the request below with
                        // code 1.
                        if (checkAndRequestPermissions()) {

                            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                            // A missing exemption shows the dialog; its OK button returns through
                            // onActivityResult with code 101.
                            if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                                batteryOptimizationDialog();
                            } else {
                                // A non-cancelable full-screen Dialog with a transparent
                                // background covers the screen during the delay, so input goes to
                                // it rather than to the buttons until navigation runs.
                                final Dialog dialogTransparent = new Dialog(DOSFTSS_DrawTutorial2Activity.this, android.R.style.Theme_Black);
                                LayoutInflater factory = LayoutInflater.from(DOSFTSS_DrawTutorial2Activity.this);
                                final View transparentLayout = factory.inflate(R.layout.layout_remove_border, null);
                                dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent1);
                                dialogTransparent.setContentView(transparentLayout);
                                dialogTransparent.setCancelable(false);
                                dialogTransparent.show();

                                // After 500 ms on the looper of the calling main thread, the cover
                                // is dismissed, main is started, the ad is shown from this
                                // activity if loaded, and this activity finishes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogTransparent.dismiss();
                                        Intent intent1 = new Intent(DOSFTSS_DrawTutorial2Activity.this, DOSFTSS_MainActivity.class);
                                        startActivity(intent1);
                                        showInterstitialAd();
                                        finish();
                                    }
                                }, 500);
                            }

                        } else {

                            // One-entry request with code 1, answered in
                            // onRequestPermissionsResult.
                            List<String> listPermissionsNeeded = new ArrayList<>();
                            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            ActivityCompat.requestPermissions(DOSFTSS_DrawTutorial2Activity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
                        }
                    }


                }else if(intent.getExtras().getInt(getResources().getString(R.string.fromMain),0)==1){
                    // Value 1 just closes, returning to whatever screen is below in the task.
                    finish();
                }else if(intent.getExtras().getInt(getResources().getString(R.string.fromMain),0)==2){
                    // Value 2 opens the settings screen with settingpath 0.
                    Intent intent1=new Intent(DOSFTSS_DrawTutorial2Activity.this,DOSFTSS_SettingActivity.class)
                            .putExtra(getResources().getString(R.string.settingpath),0);
                    startActivity(intent1);
                    finish();
                }

                break;
        }
    }
    /**
     * Same dialog as on the overlay permission screen. OK opens the system exemption prompt with
     * code 101, handled in this activity's onActivityResult; Cancel closes this activity and those
     * below it in the task with the same affinity.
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
     * Sets the animation and an overlay window type before show(): TYPE_APPLICATION_OVERLAY from
     * API 26, TYPE_SYSTEM_ALERT before that. Both types require the draw-over-apps grant.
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK opens main directly, without re-reading the exemption and without the cover
        // dialog or ad used in onClick.
        if (requestCode==101 && resultCode==RESULT_OK){
            Intent intent=new Intent(DOSFTSS_DrawTutorial2Activity.this,DOSFTSS_MainActivity.class);
            startActivity(intent);
            finish();
        }else if(requestCode==101 && resultCode==RESULT_CANCELED) {
            // Any other resultCode for 101 is ignored; on cancel the user stays here and can press
            // Finish again.
            Toast.makeText(this, "Please allow Background Running Permission", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granting storage opens main without the battery check or the ad. Only the first entry is
        // read because one permission was requested; an interrupted request has none.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent1 = new Intent(DOSFTSS_DrawTutorial2Activity.this, DOSFTSS_MainActivity.class);
            startActivity(intent1);
            finish();

        } else if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted; it never makes a request.
     */
    boolean checkAndRequestPermissions() {
        int storage = ContextCompat.checkSelfPermission(DOSFTSS_DrawTutorial2Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storage == PackageManager.PERMISSION_GRANTED;
    }
}
