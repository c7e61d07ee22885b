/*
 * Tests saving and sharing a drawing from the overlay. A drag draws a stroke on the service's
 * drawing view. Tapping save hides the left menu and starts the capture activity. That activity
 * writes a PNG, finishes, restarts the service with a "fromCapture" flag, and opens the preview
 * with the file path under "imgpath". The tests check the file's pixels, the preview bitmap, the
 * share chooser intents, the delete dialog, the back-press rating dialog, and the path where the
 * picture folder cannot be written. Native graphics mode makes the saved pixels real. The
 * service's views are read through static fields of its class.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_ImageCaptureActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_ShareDrawActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;

/**
 * J14 and J15: saving the overlay to a PNG and the preview's share, delete and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest extends OverlayTestBase {
    /**
     * Expected stroke colour at a point on the line when no colour was picked.
     */
    static final int DEFAULT = Color.parseColor("#E87DFF");
    /**
     * Set by preview() to the service intent the capture activity started. A test later delivers
     * it to the running service.
     */
    Intent restart;

    /** Draws a stroke, taps save and opens the preview the capture screen asks for. */
    private Activity preview() {
        // A horizontal stroke from (150,300) to (300,300). Pixel (250,300) lies on it, and
        // (250,200) is 100 px above it.
        drag(DOSFTSS_CustomFloatingViewService.drawviewmain, 150, 300, 300, 300);
        find(DOSFTSS_CustomFloatingViewService.mainrelative, R.id.ivsave).performClick();
        // The left menu is already hidden by the time the capture activity is started.
        assertEquals(View.GONE, DOSFTSS_CustomFloatingViewService.leftmenu.getVisibility());
        Intent capture = shadowOf(service).getNextStartedActivity();
        assertEquals(DOSFTSS_ImageCaptureActivity.class.getName(), capture.getComponent().getClassName());

        // setup() runs the capture in the activity's startup, which finishes straight away.
        Activity captureActivity = Robolectric.buildActivity(DOSFTSS_ImageCaptureActivity.class, capture).setup().get();
        assertTrue(captureActivity.isFinishing());
        // The service and activity queues are read separately, so the order of these two reads
        // does not matter.
        restart = shadowOf(captureActivity).getNextStartedService();
        Intent preview = shadowOf(captureActivity).getNextStartedActivity();
        assertEquals(DOSFTSS_ShareDrawActivity.class.getName(), preview.getComponent().getClassName());
        return Robolectric.buildActivity(DOSFTSS_ShareDrawActivity.class, preview).setup().get();
    }

    private static File file(Activity preview) {
        // new File(null) throws a NullPointerException if the preview was started without
        // "imgpath".
        return new File(preview.getIntent().getStringExtra("imgpath"));
    }

    @Test
    public void saveWritesTheDrawingToPngAndBringsTheMenuBack() {
        Activity preview = preview();
        File png = file(preview);
        assertTrue(png.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertEquals(320, saved.getWidth());
        // The pixel on the stroke has the expected colour, while the one off the stroke is fully
        // transparent.
        assertEquals(DEFAULT, saved.getPixel(250, 300));
        assertEquals(0, Color.alpha(saved.getPixel(250, 200)));

        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imgsaveddraw)).getDrawable()).getBitmap();
        assertEquals(224, shown.getWidth());

        assertTrue(restart.getBooleanExtra("fromCapture", false));
        // Start id 2 follows the base class's id 1. Delivering the capture's intent should make
        // the menu visible again.
        controller.withIntent(restart).startCommand(0, 2);
        assertEquals(View.VISIBLE, DOSFTSS_CustomFloatingViewService.leftmenu.getVisibility());
    }

    @Test
    public void unwritableFolderShowsToastAndStillBringsTheMenuBack() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The parent folders are made first, so createNewFile below can succeed. Its assertTrue
        // also shows no such entry existed before.
        pictures.mkdirs();
        // A plain file where the app's folder should be makes the PNG impossible to write.
        assertTrue(new File(pictures, app.getString(R.string.app_name)).createNewFile());
        find(DOSFTSS_CustomFloatingViewService.mainrelative, R.id.ivsave).performClick();
        Activity capture = Robolectric.buildActivity(DOSFTSS_ImageCaptureActivity.class,
                shadowOf(service).getNextStartedActivity()).setup().get();
        // The error path still restarts the service with "fromCapture", but never opens the
        // preview.
        assertEquals("Unable to save drawing", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(capture).getNextStartedService().getBooleanExtra("fromCapture", false));
        assertEquals(null, shadowOf(capture).getNextStartedActivity());
    }

    @Test
    public void shareButtonAndMenuSendTheFile() {
        Activity preview = preview();
        preview.findViewById(R.id.imgsharedrawing).performClick();
        // The button and the menu item each start a chooser. The loop reads both, in order, and
        // checks they send the same file.
        shadowOf(preview).clickMenuItem(R.id.share);
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(preview).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(Uri.fromFile(file(preview)), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        }
    }

    @Test
    public void deleteCancelKeepsFileAndOkDeletesIt() {
        Activity preview = preview();
        preview.findViewById(R.id.imgdeletedrawing).performClick();
        // Cancel leaves the PNG on disk. The menu's delete with OK then removes it and shows a
        // toast.
        dialogView(lastDialog(), R.id.dialogCancel).performClick();
        assertTrue(file(preview).exists());

        shadowOf(preview).clickMenuItem(R.id.delete);
        dialogView(lastDialog(), R.id.dialogok).performClick();
        assertFalse(file(preview).exists());
        assertEquals("Drawing image deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksForRatingThenGivesTheDrawingBack() {
        Activity preview = preview();
        // Back does not finish the preview. It shows the rating dialog first.
        preview.onBackPressed();
        Dialog rate = lastDialog();
        assertTrue(rate.isShowing());
        assertFalse(preview.isFinishing());
        // "Remind me" restarts the service with "fromPreview" set and finishes the preview.
        dialogView(rate, R.id.remindme).performClick();

        Intent again = shadowOf(preview).getNextStartedService();
        assertEquals(DOSFTSS_CustomFloatingViewService.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("fromPreview", false));
        assertTrue(preview.isFinishing());
        // Start id 3 delivers the preview's restart intent to the still-running service.
        controller.withIntent(again).startCommand(0, 3);
        assertEquals(View.VISIBLE, DOSFTSS_CustomFloatingViewService.leftmenu.getVisibility());
    }

    @Test
    public void rateNowWithClearDrawingStartsAfreshAndOpensMarket() {
        // commit() writes synchronously, so the setting is stored before the preview reads it.
        app.getSharedPreferences("setpref", 0).edit().putBoolean("clearDrawing", true).commit();
        Activity preview = preview();
        preview.onBackPressed();
        dialogView(lastDialog(), R.id.rate_now).performClick();

        assertEquals("market://details?id=fenvavan.dasanysrn.dasscrnshar", shadowOf(preview).getNextStartedActivity().getDataString());
        assertNotNull(shadowOf(preview).getNextStoppedService());
        // Reading with a default of true means this passes only when "fromPreview" is present and
        // false. The service is stopped and started afresh, not resumed.
        assertFalse(shadowOf(preview).getNextStartedService().getBooleanExtra("fromPreview", true));
        // After the restart, neither overlay view from the old run is still attached to the window
        // manager.
        assertFalse(windows().contains(DOSFTSS_CustomFloatingViewService.mainrelative));
        assertFalse(windows().contains(DOSFTSS_CustomFloatingViewService.iconView));
        // The rating count kept in "app_rater" is 2 after Rate now.
        assertEquals(2, app.getSharedPreferences("app_rater", 0).getInt("rate_count", 0));
    }
}
