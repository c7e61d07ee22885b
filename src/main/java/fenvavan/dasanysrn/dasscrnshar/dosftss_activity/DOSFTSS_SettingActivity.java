/*
 * A settings screen that lists option rows, keeps a clear-drawing flag and shows the saved menu
 * opacity from the "setpref" preferences, and opens the related screens, a share sheet and a rate
 * dialog. onCreate posts the banner load, starts the interstitial load, then runs inIt before
 * clickListener, because the listeners need the views that inIt finds. The floating button walks a
 * fixed chain before opening DOSFTSS_MainActivity: overlay permission, then storage permission,
 * then battery optimization exemption, then a one-time tutorial on Xiaomi devices up to Android P.
 * The same chain is resumed from onRequestPermissionsResult (request code 1) and onActivityResult
 * (request code 101). Each path runs one step at a time.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fenvavan.dasanysrn.dasscrnshar.R;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DOSFTSS_SettingActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout llPrivacyPolicy, llShareApp, llRateUs, llHideMenuIcon, llHowToUse, llMenuVisibility;
    Intent intent;
    FloatingActionButton floatingButton;
    TextView tvMenuOpacity;
    ToggleButton tbClearDrawingSave;
    /**
     * Assigned in inIt. It is read in onResume and onClick, so inIt must run in onCreate before
     * either of them.
     */
    SharedPreferences settingpref;
    SharedPreferences.Editor settingeditor;
    String TAG="adsLog";
    private AdView adView;
    private FrameLayout adContainerView;

    /**
     * Stays null until onAdLoaded runs, and goes back to null after a failed load or once the ad
     * is shown. Nothing in this class loads it again, so at most one interstitial is shown per
     * activity instance.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void onPause() {
        // adView is only created when the posted loadBanner runs, so it can still be null here if
        // the activity pauses first.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs through adContainerView.post from onCreate, so by then the container has usually been
     * laid out and getAdSize can read its real width. Any earlier child views are removed first,
     * so the container holds only this banner.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        //Create a banner ad request
        AdRequest adRequest = new AdRequest.Builder().build();
       //Start loading the ad in the background
        adView.loadAd(adRequest);
    }
    /**
     * Converts the container width from pixels to dp, because the adaptive banner API takes a dp
     * width. For example, 1080 px at density 2.75 gives (int) 392.7 = 392 dp, and the ad height is
     * then chosen for the current orientation.
     */
    private AdSize getAdSize() {
        //Determine the screen width (less decorations) to use for the ad width
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // Fall back to the screen width if the container is not laid out yet
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_setting);
        adContainerView = findViewById(R.id.ad_view_container);
        // The post is needed because the container has no width until layout. Loading directly
        // here would hit the screen-width fallback in getAdSize.
        adContainerView.post(this::loadBanner);
        loadInterstitialAd();
        inIt();
        clickListener();
        intent.getExtras().getInt(getResources().getString(R.string.settingpath), 0);
    }

    /**
     * The load is asynchronous. Only the callbacks change mInterstitialAd, so showInterstitialAd
     * does nothing until onAdLoaded has run.
     */
    void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full_id),adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }
    /**
     * Called only after the menu-visibility delay in onClick. If the ad has not loaded yet, this
     * just logs and the user goes on without an ad.
     */
    void showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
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
                    // Called when fullscreen content is shown.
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
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Turns the stored opacity fraction into a whole step and back into a percentage. For
        // example, 0.5 gives 0.5*10-3 = 2, then (2+3)*10 = 50%. With no stored value, the default
        // 1 gives 7, shown as 100%.
        int from = (int) (settingpref.getFloat(getResources().getString(R.string.opacity_value), 1f) * 10 - 3);
        tvMenuOpacity.setText((from + 3) * 10 + "%");
        // The toggle shows its state only through the on/off background drawable, so it is set
        // again from preferences on every resume. This catches changes made while the activity was
        // away.
        if (settingpref.getBoolean(getResources().getString(R.string.clearDrawing), false))
            tbClearDrawingSave.setBackgroundResource(R.drawable.on);
        else tbClearDrawingSave.setBackgroundResource(R.drawable.off);
    }

    /**
     * Every view registered here goes to the single onClick switch. If a clickable row is added,
     * it needs both a registration here and a case there.
     */
    private void clickListener() {
        llPrivacyPolicy.setOnClickListener(this);
        llShareApp.setOnClickListener(this);
        llRateUs.setOnClickListener(this);
        llHideMenuIcon.setOnClickListener(this);
        llHowToUse.setOnClickListener(this);
        llMenuVisibility.setOnClickListener(this);
        floatingButton.setOnClickListener(this);
        tbClearDrawingSave.setOnClickListener(this);
    }

    private void inIt() {
        settingpref = getSharedPreferences("setpref", Context.MODE_PRIVATE);
        settingeditor = settingpref.edit();
        intent = getIntent();
        llPrivacyPolicy = findViewById(R.id.llPrivacyPolicy);
        llShareApp = findViewById(R.id.llShareApp);
        llRateUs = findViewById(R.id.llRateUs);
        llHideMenuIcon = findViewById(R.id.llHideMenuIcon);
        llHowToUse = findViewById(R.id.llHowToUse);
        llMenuVisibility = findViewById(R.id.llMenuVisibility);
        floatingButton = findViewById(R.id.floatingButton);
        tvMenuOpacity = findViewById(R.id.tvMenuOpacity);
        tbClearDrawingSave = findViewById(R.id.tbClearDrawingSave);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Each id is one of those registered in clickListener.
        switch (view.getId()) {
            case R.id.llPrivacyPolicy:
                startActivity(new Intent(this, DOSFTSS_PrivacyPolicyActivity.class));
                break;
            case R.id.llShareApp:
                // The share text carries a store link built from the running package name, so it
                // follows the app id without hardcoding it.
                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: " + link);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                break;
            case R.id.llRateUs:
                // The counters are written to the separate "app_rater" preferences file, not to
                // "setpref".
                final SharedPreferences.Editor editor = this.getSharedPreferences("app_rater", MODE_PRIVATE).edit();
                final Dialog rateUsDialog = new Dialog(this);
                rateUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rateUsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Back can close the dialog, but a tap outside it cannot.
                rateUsDialog.setCancelable(true);
                rateUsDialog.setCanceledOnTouchOutside(false);
                View rateUsView = getLayoutInflater().inflate(R.layout.dosftss_rate_us_dialog, null);
                TextView tv_never = rateUsView.findViewById(R.id.never);
                TextView tv_remind_me = rateUsView.findViewById(R.id.remindme);
                TextView tv_rate_now = rateUsView.findViewById(R.id.rate_now);
                LinearLayout linearLayout = rateUsView.findViewById(R.id.ll);
                // The "never" option is hidden and the weight sum is set to 2, so the two
                // remaining buttons split the row equally.
                linearLayout.setWeightSum(2);
                tv_never.setVisibility(View.GONE);

                tv_never.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The limits are read from the static counts in DOSFTSS_ShareDrawActivity,
                        // while the incremented value is written only to the "app_rater"
                        // preferences. The static count is not changed here.
                        if (DOSFTSS_ShareDrawActivity.never_count <= 2) {
                            if (editor != null) {
                                editor.putInt("never_count", DOSFTSS_ShareDrawActivity.never_count + 1);
                                editor.commit();
                            }
                        } else if (editor != null) {
                            editor.putBoolean("do_not_show_again", true);
                            editor.commit();
                        }
                        rateUsDialog.dismiss();
                    }
                });
                tv_remind_me.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        rateUsDialog.dismiss();
                    }
                });
                tv_rate_now.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // At or below 2, the click records count+1 and opens the store. Above 2,
                        // it only stores do_not_show_again. Either way the dialog is closed
                        // afterwards.
                        if (DOSFTSS_ShareDrawActivity.rate_count <= 2) {
                            if (editor != null) {
                                editor.putInt("rate_count", DOSFTSS_ShareDrawActivity.rate_count + 1);
                                editor.commit();
                            }
                            Uri parse = Uri.parse("market://details?id=" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                            // The market: scheme needs an app that handles it. When none exists,
                            // the fallback opens the web store page and tells the user.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                Toast.makeText(DOSFTSS_SettingActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
                            }
                        } else if (editor != null) {
                            editor.putBoolean("do_not_show_again", true);
                            editor.commit();
                        }
                        rateUsDialog.dismiss();
                    }
                });
                rateUsDialog.setContentView(rateUsView);
                rateUsDialog.show();
                break;

            case R.id.llHideMenuIcon:
                startActivity(new Intent(DOSFTSS_SettingActivity.this,DOSFTSS_DrawSettingActivity.class));
                break;

            case R.id.llHowToUse:
                startActivity(new Intent(DOSFTSS_SettingActivity.this,DOSFTSS_DrawTutorial1Activity.class).putExtra(getResources().getString(R.string.fromMain),1));

                break;
            case R.id.llMenuVisibility:
                // A full-screen Theme_Black dialog with a transparent background is shown, and it
                // cannot be cancelled. It covers the screen for the 500 ms delay below before the
                // next screen opens.
                final Dialog dialogTransparent = new Dialog(this, android.R.style.Theme_Black);
                LayoutInflater inflater = LayoutInflater.from(this);
                View removeBorderView = inflater.inflate(R.layout.layout_remove_border, null);
                dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent1);
                dialogTransparent.setContentView(removeBorderView);
                dialogTransparent.setCancelable(false);
                dialogTransparent.show();
                // A Handler built on the main thread posts to the main looper, so the dismiss and
                // startActivity calls run on the UI thread once 500 ms have passed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogTransparent.dismiss();
                        startActivity(new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MenuVisibilityActivity.class));
                        showInterstitialAd();
                    }
                }, 500);
                break;
            case R.id.floatingButton:
                // Whenever overlay drawing is not allowed, both of the first two branches open the
                // overlay permission screen and close this one. Storage is only checked once
                // overlay is granted.
                if (!Settings.canDrawOverlays(DOSFTSS_SettingActivity.this) && !checkAndRequestPermissions()) {
                    startActivity(new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_DisplayoverlayPermissionActivity.class));
                    finish();
                } else if (!Settings.canDrawOverlays(this)) {
                    startActivity(new Intent(this, DOSFTSS_DisplayoverlayPermissionActivity.class));
                    finish();
                } else if (!checkAndRequestPermissions()) {
                    List<String> listPermissionsNeeded = new ArrayList<>();

                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Request code 1 is what onRequestPermissionsResult matches to continue the
                    // chain after the user answers.
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);

                } else if (!((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(this.getPackageName())) {
                    batteryOptimizationDialog();
                } else if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        // mi_permission defaults to true and is cleared the first time, so on
                        // these devices the permission tutorial opens once and later clicks go
                        // straight to the main screen.
                        if (settingpref.getBoolean(getResources().getString(R.string.mi_permission), true)) {
                            settingeditor.putBoolean(getResources().getString(R.string.mi_permission), false);
                            settingeditor.commit();
                            startActivity(new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_DrawTutorialPermission1.class));
                            finish();
                        } else {
                            startActivity(new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class));
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }  else {
                Intent intent = new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class);
                startActivity(intent);
                finish();
            }

                break;

            case R.id.tbClearDrawingSave:
                // Inverts the stored flag and sets the matching drawable right away. The commit is
                // synchronous, so onResume and other screens read the new value.
                if (settingpref.getBoolean(getResources().getString(R.string.clearDrawing), false)) {
                    tbClearDrawingSave.setBackgroundResource(R.drawable.off);
                    settingeditor.putBoolean(getResources().getString(R.string.clearDrawing), false);
                    settingeditor.commit();
                } else {
                    tbClearDrawingSave.setBackgroundResource(R.drawable.on);
                    settingeditor.putBoolean(getResources().getString(R.string.clearDrawing), true);
                    settingeditor.commit();
                }
                break;
        }
    }
    boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DOSFTSS_CustomFloatingViewService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Continues the floating-button chain after the storage request, starting at the battery check
     * because overlay and storage are then both granted. A denial only shows a toast, so the user
     * has to press the button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (!((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(this.getPackageName())) {
                batteryOptimizationDialog();
            } else if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (settingpref.getBoolean(getResources().getString(R.string.mi_permission), true)) {
                        settingeditor.putBoolean(getResources().getString(R.string.mi_permission), false);
                        settingeditor.commit();
                        startActivity(new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_DrawTutorialPermission1.class));
                        finish();
                    } else {
                        startActivity(new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class));
                        finish();
                    }
                } else {
                    Intent intent = new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "Please allow storage permission", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * OK opens the system request to exempt this package from battery optimization and waits for
     * request code 101. Cancel calls finishAffinity, which closes this activity and the ones below
     * it in the task.
     */
    private void batteryOptimizationDialog() {
        AlertDialog dialogBatteryOptimization = new AlertDialog.Builder(this)
                .setTitle("Background Running Permission")
                .setMessage("Allow permission to run app in background")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 101);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishAffinity();
                        dialogInterface.dismiss();
                    }
                })
                .create();
        showcustomdialog(dialogBatteryOptimization);
    }

    /**
     * Sets the window type to an overlay type, which the system allows only with overlay
     * permission. That permission has already been checked on the paths in this class that lead
     * here.
     */
    void showcustomdialog(AlertDialog dialog) {
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        else
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Finishes the chain after the battery request. RESULT_OK runs the same Xiaomi and main-screen
     * routing as onClick, while RESULT_CANCELED only shows a toast and leaves the user on this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (settingpref.getBoolean(getResources().getString(R.string.mi_permission), true)) {
                        settingeditor.putBoolean(getResources().getString(R.string.mi_permission), false);
                        settingeditor.commit();
                        startActivity(new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_DrawTutorialPermission1.class));
                        finish();
                    } else {
                        startActivity(new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class));
                        finish();
                    }
                } else {
                    Intent intent = new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(DOSFTSS_SettingActivity.this, DOSFTSS_MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(this, "Please allow Background Running Permission", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Only checks the write-storage permission and returns true when it is granted. It never asks
     * for it; the request is made separately in onClick.
     */
    boolean checkAndRequestPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
