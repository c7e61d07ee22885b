/*
 * Previews a saved drawing image whose file path arrives in the launching intent, lets the user
 * share or delete it, and on leaving hands control back to the floating drawing service. On
 * creation it hides the service's overlay views through that service's static fields and turns
 * drawing touch off, so the preview is alone on screen. Share and delete can be reached from the
 * on-screen buttons and from the toolbar menu, and a confirmed delete ends in the same back path.
 * Leaving goes through onBackPressed, which either opens a rate-us dialog driven by counters in
 * the "app_rater" preferences or restarts the service and removes this task. Each of the dialog's
 * three buttons also ends with that restart and task removal.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import fenvavan.dasanysrn.dasscrnshar.R;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_FloatingViewManager;
import fenvavan.dasanysrn.dasscrnshar.dosftss_sticker.DOSFTSS_StickerView;

import java.io.File;

/**
 * Holds both the preview screen and the rate-prompt logic; the prompt state lives in static fields
 * that every instance in the process shares.
 */
public class DOSFTSS_ShareDrawActivity extends AppCompatActivity {
    ImageView imgsharedrawing, imgdeletedrawing, imgsaveddraw;
    LinearLayout llBack;
    Toolbar toolbar;
    /**
     * The "setpref" preferences; at exit, its clearDrawing flag decides whether the service is
     * stopped and started clean or only restarted from the preview.
     */
    SharedPreferences settingpref;
    SharedPreferences.Editor settingeditor;
    int neverval, ratenowval;
    /**
     * File path from the "imgpath" extra; share and delete both build a File from it, so they rely
     * on it having been set in onCreate.
     */
    String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_share_draw);
        // The service exposes its views as static fields, so they must already exist when this
        // screen opens; hiding them keeps the floating icon and menus off the preview.
        DOSFTSS_CustomFloatingViewService.iconView.setVisibility(View.GONE);
        DOSFTSS_CustomFloatingViewService.leftmenu.setVisibility(View.GONE);
        DOSFTSS_CustomFloatingViewService.imgmenu.setVisibility(View.GONE);

        // Resets every sticker on the service's main layout to wrap its content, dropping whatever
        // size or placement params it held while drawing.
        for (int i = 0; i < DOSFTSS_CustomFloatingViewService.mainrelative.getChildCount(); i++) {
            View view = DOSFTSS_CustomFloatingViewService.mainrelative.getChildAt(i);
            if (view instanceof DOSFTSS_StickerView) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        DOSFTSS_CustomFloatingViewService.rlMain.setVisibility(View.GONE);
        DOSFTSS_CustomFloatingViewService.drawviewmain.setVisibility(View.GONE);
        // Takes the drawing surface out and blocks its touch handling, so input meant for this
        // screen does not reach the overlay.
        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removedrawview();
        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.disabledrawview(DOSFTSS_CustomFloatingViewService.mainrelative);
        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.setdisabledrawtouch(true);

        imgsharedrawing = findViewById(R.id.imgsharedrawing);
        imgdeletedrawing = findViewById(R.id.imgdeletedrawing);
        imgsaveddraw = findViewById(R.id.imgsaveddraw);
        toolbar = findViewById(R.id.tbPreview);
        llBack = findViewById(R.id.llBack);
        setSupportActionBar(toolbar);

        settingpref = getSharedPreferences("setpref", MODE_PRIVATE);
        settingeditor = settingpref.edit();

        String curbtn = null;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                curbtn = intent.getStringExtra("curbtn");
                imgPath = intent.getStringExtra("imgpath");
                // decodeFile returns null for a missing or unreadable file, so getWidth then
                // throws and the catch shows a toast instead of crashing. Scaling keeps the aspect
                // ratio at 70%; for example, 1080x1920 becomes 756x1344.
                if (imgPath != null) {
                    try {
                        Bitmap loadedBitmap = BitmapFactory.decodeFile(imgPath);
                        int width = (int) (loadedBitmap.getWidth() * 0.7);
                        int height = (int) (loadedBitmap.getHeight() * 0.7);
                        Bitmap scaled = Bitmap.createScaledBitmap(loadedBitmap, width, height, true);
                        imgsaveddraw.setImageBitmap(scaled);
                    } catch (Exception e) {
                        Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        llBack.setOnClickListener(v -> onBackPressed());
        // Sends a file: URI of the saved image to whichever app the user picks in the chooser.
        imgsharedrawing.setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
            startActivity(Intent.createChooser(shareIntent, "Share Drawing via"));
        });
        // Builds the confirmation dialog from the shared reset layout, relabelled for deletion.
        imgdeletedrawing.setOnClickListener(v -> {
            final Dialog deleteimgdialog = new Dialog(DOSFTSS_ShareDrawActivity.this);
            deleteimgdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteimgdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteimgdialog.setContentView(R.layout.dosftss_reset_dialog);

            final TextView dialogtitle = deleteimgdialog.findViewById(R.id.dialogmaintitle);
            final TextView txttitle = deleteimgdialog.findViewById(R.id.dialogtitle);
            final TextView dialogcancel = deleteimgdialog.findViewById(R.id.dialogCancel);
            final TextView dialogok = deleteimgdialog.findViewById(R.id.dialogok);

            dialogtitle.setText("Delete");
            txttitle.setText("Do you want to delete ?");

            // The media scanner is told about the path only after a successful delete, so the
            // gallery drops the entry. Whether or not deletion worked, onBackPressed runs next and
            // may open the rate dialog or finish the task.
            dialogok.setOnClickListener(v1 -> {
                File file = new File(imgPath);
                if (file.exists()) {
                    if (file.delete()) {
                        MediaScannerConnection.scanFile(this, new String[]{imgPath}, null, null);
                        Toast.makeText(DOSFTSS_ShareDrawActivity.this, "Drawing image deleted", Toast.LENGTH_SHORT).show();
                    }
                }
                onBackPressed();
                deleteimgdialog.dismiss();
            });

            dialogcancel.setOnClickListener(v12 -> deleteimgdialog.dismiss());
            deleteimgdialog.show();
        });

        // Triggered after the listener is attached so the click actually shares
        if (curbtn != null && curbtn.equalsIgnoreCase("share")) {
            imgsharedrawing.performClick();
        }
    }

    /**
     * Lets go of the static context that AppLaunch set, so the finished screen can be freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
    }

    /**
     * Replaces the default back action without calling super, so leaving always goes through
     * either the rate dialog or a service restart plus task removal. Counters default to 1 and
     * timestamps to 0 when absent, so a first-ever back press finds firstLaunchDateTime at 0 and
     * goes straight to AppLaunch.
     */
    @Override
    public void onBackPressed() {
        final SharedPreferences prefs = getSharedPreferences("app_rater", MODE_PRIVATE);
        int totalLaunchCount = prefs.getInt("total_launch_count", 1);
        int neverCount = prefs.getInt("never_count", 1);
        int rateCount = prefs.getInt("rate_count", 1);
        long firstLaunchDateTime = prefs.getLong("first_launch_date_time", 0);
        long launchDateTime = prefs.getLong("launch_date_time", 0);
        if (firstLaunchDateTime == 0) {
            AppLaunch(this, R.layout.dosftss_rate_us_dialog, R.id.never, R.id.remindme, R.id.rate_now, "main", DOSFTSS_ShareDrawActivity.this);
        } else {

            // 24*60*60*1000 is 86,400,000 ms, one day. The prompt is offered again only when a day
            // has passed since the stored launch time and all three counters are within their
            // limits; for example, a total count of 6 exceeds MAX_REMIND_PROMPT 5 and falls to the
            // restart branch.
            if (System.currentTimeMillis() >= launchDateTime +
                    24 * 60 * 60 * 1000L && totalLaunchCount <= MAX_REMIND_PROMPT && neverCount <= MAX_NEVER_PROMPT && rateCount <= MAX_RATE_PROMPT) {

                AppLaunch(this, R.layout.dosftss_rate_us_dialog, R.id.never, R.id.remindme, R.id.rate_now, "main", DOSFTSS_ShareDrawActivity.this);
            } else {
                // With clearDrawing on, overlay views and the draw view are removed and the
                // service is stopped before being started again with fromPreview false. Otherwise
                // it is started with fromPreview true and the current drawing is kept. Both paths
                // pass the cutout safe area computed for this activity.
                if (DOSFTSS_ShareDrawActivity.this.settingpref.getBoolean(
                        DOSFTSS_ShareDrawActivity.this.getResources().getString(R.string.clearDrawing), false)) {
                    if (DOSFTSS_CustomFloatingViewService.mFloatingViewManager != null) {
                        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removeAllViewToWindow();
                        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removedrawview();
                    }
                    stopService(new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class));
                    Intent listenerServiceIntent = new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class);
                    listenerServiceIntent.putExtra("cutout_safe_area", DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_ShareDrawActivity.this));
                    listenerServiceIntent.putExtra("fromPreview", false);
                    ContextCompat.startForegroundService(DOSFTSS_ShareDrawActivity.this, listenerServiceIntent);
                    DOSFTSS_ShareDrawActivity.removeTaskFromRecent(DOSFTSS_ShareDrawActivity.this);
                } else {
                    Intent listenerServiceIntent = new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class);
                    listenerServiceIntent.putExtra("cutout_safe_area", DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_ShareDrawActivity.this));
                    listenerServiceIntent.putExtra("fromPreview", true);
                    ContextCompat.startForegroundService(DOSFTSS_ShareDrawActivity.this, listenerServiceIntent);
                    DOSFTSS_ShareDrawActivity.removeTaskFromRecent(DOSFTSS_ShareDrawActivity.this);
                }
            }


        }
    }

    /**
     * finishAndRemoveTask exists from API 21 and also drops the task from the recents list; older
     * releases can only finish the activity.
     */
    public static void removeTaskFromRecent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        } else {
            activity.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
            startActivity(Intent.createChooser(shareIntent, "Share Drawing via"));
        } else if (item.getItemId() == R.id.delete) {
            final Dialog deleteimgdialog = new Dialog(this);
            deleteimgdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteimgdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteimgdialog.setContentView(R.layout.dosftss_reset_dialog);

            final TextView dialogtitle = deleteimgdialog.findViewById(R.id.dialogmaintitle);
            final TextView txttitle = deleteimgdialog.findViewById(R.id.dialogtitle);
            final TextView dialogcancel = deleteimgdialog.findViewById(R.id.dialogCancel);
            final TextView dialogok = deleteimgdialog.findViewById(R.id.dialogok);

            dialogtitle.setText("Delete");
            txttitle.setText("Do you want to delete ?");

            dialogok.setOnClickListener(v -> {
                File file = new File(imgPath);
                if (file.exists()) {
                    if (file.delete()) {
                        MediaScannerConnection.scanFile(this, new String[]{imgPath}, null, null);
                        Toast.makeText(DOSFTSS_ShareDrawActivity.this, "Drawing image deleted", Toast.LENGTH_SHORT).show();
                    }
                }
                onBackPressed();
                deleteimgdialog.dismiss();
            });

            dialogcancel.setOnClickListener(v -> deleteimgdialog.dismiss());

            deleteimgdialog.show();
        }
        return true;
    }

    /**
     * Upper bounds for the stored counters. Each check uses <=, so a counter starting at 1 passes
     * for values 1 to 5, or 1 to 2.
     */
    public static final int MAX_REMIND_PROMPT = 5;
    public static final int MAX_NEVER_PROMPT = 2;
    public static final int MAX_RATE_PROMPT = 2;

    /**
     * Static copies of the preference values, filled by AppLaunch and read later by the dialog's
     * click handlers.
     */
    public static Long first_launch_date_time;
    public static Long launch_date_time;
    public static int total_launch_count;
    public static int never_count;
    public static int rate_count;

    /**
     * Kept in memory only: it starts at 1 at each process start and rises each time AppLaunch
     * records a new launch day. Once it passes 5, the stored launch time stops being refreshed
     * until the process restarts.
     */
    public static int DAYS_UNTIL_PROMPT = 1;
    public static Context context;

    /**
     * Updates the rate counters and decides whether to show the rate dialog. A stored
     * do_not_show_again returns before anything is written.
     */
    public void AppLaunch(Context mContext, int apprater_dialog_layout, int never_txt, int remindme_txt, int rate_now_txt, String from, Activity activity) {
        DOSFTSS_ShareDrawActivity.context = mContext;
        final SharedPreferences prefs = mContext.getSharedPreferences("app_rater", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        total_launch_count = prefs.getInt("total_launch_count", 1);
        never_count = prefs.getInt("never_count", 1);
        rate_count = prefs.getInt("rate_count", 1);
        boolean do_not_show_again = prefs.getBoolean("do_not_show_again", false);
        if (do_not_show_again) {
            return;
        }
        // The first launch time is written only while it is still 0, so the earliest value stays.
        first_launch_date_time = prefs.getLong("first_launch_date_time", 0);
        if (first_launch_date_time == 0) {
            first_launch_date_time = System.currentTimeMillis();
            editor.putLong("first_launch_date_time", first_launch_date_time);
        }
        // The field keeps the value read here, before the update below, so the later day check
        // still compares against the previous launch time.
        launch_date_time = prefs.getLong("launch_date_time", 0);
        if (System.currentTimeMillis() >= launch_date_time +
                24 * 60 * 60 * 1000L && DAYS_UNTIL_PROMPT <= MAX_REMIND_PROMPT) {
            editor.putLong("launch_date_time", System.currentTimeMillis());
            DAYS_UNTIL_PROMPT = DAYS_UNTIL_PROMPT + 1;
        }

        // The stored count rises on each call while it is at most 5 and then stays at 6. The
        // dialog shows on the very first call (count 1) without a day check, and after that only
        // if a day has passed since the previous launch time. For example, count 3 is read, 4 is
        // stored, and the dialog opens if now is at least the old launch time plus 86,400,000.
        if (total_launch_count <= MAX_REMIND_PROMPT) {
            if (editor != null) {
                editor.putInt("total_launch_count", total_launch_count + 1);
                editor.commit();
            }
            if (total_launch_count == 1) {
                showRateDialog(context, apprater_dialog_layout, never_txt, remindme_txt, rate_now_txt, from, activity);
            } else if (System.currentTimeMillis() >= launch_date_time + 24 * 60 * 60 * 1000L) {
                showRateDialog(context, apprater_dialog_layout, never_txt, remindme_txt, rate_now_txt, from, activity);
            }
        }
        // Commits the timestamp updates even when the counter branch is skipped.
        editor.commit();
    }

    /**
     * mContext must be an Activity because its layout inflater is taken by cast. The back key
     * cancels the dialog because it is cancelable, but an outside touch does not, and cancelling
     * runs none of the button handlers below.
     */
    public void showRateDialog(Context mContext, int apprater_dialog_layout,
                               int neverbtn, int remindmebtn, int ratebtn, final String from, Activity activity) {
        SharedPreferences prefs = mContext.getSharedPreferences("app_rater",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        boolean do_not_show_again = prefs.getBoolean("do_not_show_again",
                false);
        if (do_not_show_again) {
            return;
        }
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        final View view = inflater.inflate(apprater_dialog_layout, null);

        TextView neverTextView = view.findViewById(neverbtn);
        TextView remindmeTextView = view.findViewById(remindmebtn);
        TextView rate_now = view.findViewById(ratebtn);

        neverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // never_count starts at 1, and the limit is 2, so the first two presses store 2
                // and 3. A press with the count above 2 sets do_not_show_again, and from then on
                // AppLaunch and this method return early.
                if (never_count <= MAX_NEVER_PROMPT) {
                    if (editor != null) {
                        editor.putInt("never_count", never_count + 1);
                        editor.commit();
                    }
                } else {
                    if (editor != null) {
                        editor.putBoolean("do_not_show_again", true);
                        editor.commit();
                    }
                }
                if (from.equalsIgnoreCase("main")) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }

                // Each button ends the way a non-prompt back press does: it restarts the service
                // according to clearDrawing and removes this task.
                if (DOSFTSS_ShareDrawActivity.this.settingpref.getBoolean(
                        DOSFTSS_ShareDrawActivity.this.getResources().getString(R.string.clearDrawing), false)) {
                    if (DOSFTSS_CustomFloatingViewService.mFloatingViewManager != null) {
                        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removeAllViewToWindow();
                        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removedrawview();
                    }
                    stopService(new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class));
                    Intent listenerServiceIntent = new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class);
                    listenerServiceIntent.putExtra("cutout_safe_area", DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_ShareDrawActivity.this));
                    listenerServiceIntent.putExtra("fromPreview", false);
                    ContextCompat.startForegroundService(DOSFTSS_ShareDrawActivity.this, listenerServiceIntent);
                    DOSFTSS_ShareDrawActivity.removeTaskFromRecent(DOSFTSS_ShareDrawActivity.this);
                } else {
                    Intent listenerServiceIntent = new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class);
                    listenerServiceIntent.putExtra("cutout_safe_area", DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_ShareDrawActivity.this));
                    listenerServiceIntent.putExtra("fromPreview", true);
                    ContextCompat.startForegroundService(DOSFTSS_ShareDrawActivity.this, listenerServiceIntent);
                    DOSFTSS_ShareDrawActivity.removeTaskFromRecent(DOSFTSS_ShareDrawActivity.this);
                }
            }
        });
        // Remind me changes no counter; the next prompt depends only on the day check and the
        // launch count in AppLaunch.
        remindmeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from.equalsIgnoreCase("main")) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
                if (DOSFTSS_ShareDrawActivity.this.settingpref.getBoolean(
                        DOSFTSS_ShareDrawActivity.this.getResources().getString(R.string.clearDrawing), false)) {
                    if (DOSFTSS_CustomFloatingViewService.mFloatingViewManager != null) {
                        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removeAllViewToWindow();
                        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removedrawview();
                    }
                    stopService(new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class));
                    Intent listenerServiceIntent = new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class);
                    listenerServiceIntent.putExtra("cutout_safe_area", DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_ShareDrawActivity.this));
                    listenerServiceIntent.putExtra("fromPreview", false);
                    ContextCompat.startForegroundService(DOSFTSS_ShareDrawActivity.this, listenerServiceIntent);
                    DOSFTSS_ShareDrawActivity.removeTaskFromRecent(DOSFTSS_ShareDrawActivity.this);
                } else {
                    Intent listenerServiceIntent = new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class);
                    listenerServiceIntent.putExtra("cutout_safe_area", DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_ShareDrawActivity.this));
                    listenerServiceIntent.putExtra("fromPreview", true);
                    ContextCompat.startForegroundService(DOSFTSS_ShareDrawActivity.this, listenerServiceIntent);
                    DOSFTSS_ShareDrawActivity.removeTaskFromRecent(DOSFTSS_ShareDrawActivity.this);
                }
            }
        });
        rate_now.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Within the limit, the count is raised and the store app is opened with a market:
                // URI. If no app handles that, the web store page is opened through ACTION_VIEW
                // instead and a toast is shown. Past the limit, the store is not opened and the
                // prompt is switched off for good.
                if (rate_count <= MAX_RATE_PROMPT) {
                    if (editor != null) {
                        editor.putInt("rate_count", rate_count + 1);
                        editor.commit();
                    }
                    Uri uri = Uri.parse("market://details?id="
                            + mContext.getPackageName());
                    Intent myAppLinkToMarket = new Intent(
                            Intent.ACTION_VIEW, uri);
                    try {
                        mContext.startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        mContext.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                + mContext.getPackageName())));
                        Toast.makeText(mContext,
                                " unable to find market app", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    if (editor != null) {
                        editor.putBoolean("do_not_show_again", true);
                        editor.commit();
                    }
                }

                if (DOSFTSS_ShareDrawActivity.this.settingpref.getBoolean(
                        DOSFTSS_ShareDrawActivity.this.getResources().getString(R.string.clearDrawing), false)) {
                    if (DOSFTSS_CustomFloatingViewService.mFloatingViewManager != null) {
                        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removeAllViewToWindow();
                        DOSFTSS_CustomFloatingViewService.mFloatingViewManager.removedrawview();
                    }
                    stopService(new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class));
                    Intent listenerServiceIntent = new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class);
                    listenerServiceIntent.putExtra("cutout_safe_area", DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_ShareDrawActivity.this));
                    listenerServiceIntent.putExtra("fromPreview", false);
                    ContextCompat.startForegroundService(DOSFTSS_ShareDrawActivity.this, listenerServiceIntent);
                    DOSFTSS_ShareDrawActivity.removeTaskFromRecent(DOSFTSS_ShareDrawActivity.this);
                } else {
                    Intent listenerServiceIntent = new Intent(DOSFTSS_ShareDrawActivity.this, DOSFTSS_CustomFloatingViewService.class);
                    listenerServiceIntent.putExtra("cutout_safe_area", DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_ShareDrawActivity.this));
                    listenerServiceIntent.putExtra("fromPreview", true);
                    ContextCompat.startForegroundService(DOSFTSS_ShareDrawActivity.this, listenerServiceIntent);
                    DOSFTSS_ShareDrawActivity.removeTaskFromRecent(DOSFTSS_ShareDrawActivity.this);
                }
                // Dismissed last, after the restart and task removal have been requested.
                dialog.dismiss();
            }
        });
        // The inflated view is attached only now, after all three handlers are wired.
        dialog.setContentView(view);
        dialog.show();
    }
}
