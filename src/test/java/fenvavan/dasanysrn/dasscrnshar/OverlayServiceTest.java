/*
 * Tests of the overlay service's windows and controls, starting from the overlay that the base
 * class brings up before each test. The views are read from the service's static fields, and
 * drawWindow checks the drawing window's size and touch flag to tell full-screen drawing from the
 * shrunken menu-only state. The tests cover the notification's cancel action, restart, folding
 * into the floating icon, dragging and dropping the icon, stored icon options and the buttons that
 * leave drawing.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;

import java.time.Duration;

import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_SettingActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;

/**
 * J8 and J16: the overlay service's notification, windows, menu, eye, exit, trash and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest extends OverlayTestBase {
    View mainrelative, iconView, leftmenu;

    @Before
    public void overlayViews() {
        mainrelative = DOSFTSS_CustomFloatingViewService.mainrelative;
        iconView = DOSFTSS_CustomFloatingViewService.iconView;
        leftmenu = DOSFTSS_CustomFloatingViewService.leftmenu;
    }

    /** The overlay's window is on screen and takes touches, full screen or only as large as the menu. */
    private boolean drawWindow(int size) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mainrelative.getLayoutParams();
        // The window must be attached, take touches, and have the given width and height.
        return windows().contains(mainrelative) && (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                && params.width == size && params.height == size;
    }

    private boolean drawFullScreen() {
        return drawWindow(WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void fold() {
        find(mainrelative, R.id.imgmenu).performClick();
        idle();
    }

    @Test
    public void startedServicePostsNotificationWhoseCancelStopsIt() {
        assertTrue(drawFullScreen());
        assertTrue(windows().contains(iconView));
        assertEquals(View.GONE, iconView.getVisibility());
        assertEquals(View.VISIBLE, leftmenu.getVisibility());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Cancel", notification.actions[0].title.toString());
        Intent cancel = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("deleteaction", cancel.getAction());
        // Sending the notification's own intent back to the service is what closes every window
        // and stops it.
        controller.withIntent(cancel).startCommand(0, 2);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stickyRestartWithoutIntentPutsTheOverlayBack() {
        controller.destroy();
        controller = Robolectric.buildService(DOSFTSS_CustomFloatingViewService.class).create();
        // A null intent with the retry flag stands for a sticky restart; the overlay must still
        // come back and post its notification.
        controller.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        // The restarted service builds new views, so the field is read again.
        mainrelative = DOSFTSS_CustomFloatingViewService.mainrelative;
        assertTrue(drawFullScreen());
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void foldShowsIconAndTappingIconBringsMenuBack() {
        fold();
        assertEquals(View.GONE, leftmenu.getVisibility());
        assertEquals(View.VISIBLE, iconView.getVisibility());
        // Folding removes the drawing window rather than just hiding it.
        assertFalse(windows().contains(mainrelative));

        iconView.performClick();
        idle();
        assertEquals(View.VISIBLE, leftmenu.getVisibility());
        assertEquals(View.GONE, iconView.getVisibility());
        assertTrue(drawFullScreen());
    }

    @Test
    public void eyeShrinksOverlayToItsMenuAndBack() {
        ImageView ivEye = find(mainrelative, R.id.ivEye);
        ivEye.performClick();
        assertTrue(DOSFTSS_CustomFloatingViewService.mFloatingViewManager.getdisabledrawtouch());
        assertTrue(drawWindow(WindowManager.LayoutParams.WRAP_CONTENT));
        // With drawing touch off the canvas is hidden and the window shrinks to the menu's size,
        // and the eye icon switches drawable.
        assertEquals(View.GONE, DOSFTSS_CustomFloatingViewService.drawviewmain.getVisibility());
        assertEquals(R.drawable.ic_draw_display_mode_on, shadowOf(ivEye.getDrawable()).getCreatedFromResId());

        ivEye.performClick();
        assertFalse(DOSFTSS_CustomFloatingViewService.mFloatingViewManager.getdisabledrawtouch());
        assertTrue(drawFullScreen());
        assertEquals(R.drawable.ic_draw_mode_on, shadowOf(ivEye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void exitCancelKeepsDrawingAndOkClosesEverything() {
        find(mainrelative, R.id.ivExit).performClick();
        Dialog exit = lastDialog();
        dialogView(exit, R.id.dialogCancel).performClick();
        assertFalse(exit.isShowing());
        assertTrue(drawFullScreen());
        assertFalse(shadowOf(service).isStoppedBySelf());

        find(mainrelative, R.id.ivExit).performClick();
        dialogView(lastDialog(), R.id.dialogok).performClick();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void droppedIconKeepsItsPlaceAtTheNearerSide() {
        fold();
        drag(iconView, 10, 10, 40, 150, 60, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(0, prefs.getInt("last_position_x", -1));
        // The finger went down 10 px into the icon and let go at y = 200, so the stored top is
        // 190; x = 60 is nearer the left edge, so the icon snaps to 0.
        assertEquals(190, prefs.getInt("last_position_y", -1));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) iconView.getLayoutParams();
        assertEquals(0, params.x);

        drag(iconView, 10, 10, 250, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Letting go at x = 250 on the 320 px wide test screen is nearer the right, so the icon's
        // left edge becomes 320 minus its width.
        assertEquals(320 - iconView.getWidth(), prefs.getInt("last_position_x", -1));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void iconDroppedOnTrashStopsTheService() {
        fold();
        int before = windows().size();
        long time = SystemClock.uptimeMillis();
        send(iconView, time, MotionEvent.ACTION_DOWN, 10, 10);
        send(iconView, time, MotionEvent.ACTION_MOVE, 60, 200);
        // Moving the icon brings up one extra window, the trash, which is the newest one.
        assertEquals(before + 1, windows().size());
        ImageView trash = (ImageView) windows().get(windows().size() - 1);
        assertEquals(R.drawable.crossimg, shadowOf(trash.getDrawable()).getCreatedFromResId());
        // The trash sits at the bottom centre, 32 px up: its centre is near (160, 406).
        send(iconView, time, MotionEvent.ACTION_MOVE, 136, 382);
        // Over the trash the icon's drawable changes, showing a drop there will close the overlay.
        assertEquals(R.drawable.floating_rouned, shadowOf(trash.getDrawable()).getCreatedFromResId());
        send(iconView, time, MotionEvent.ACTION_UP, 136, 382);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping on the trash also takes the trash window away.
        assertEquals(before, windows().size());
    }

    @Test
    public void storedOptionsPlaceMoveAndHideTheIcon() {
        controller.destroy();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_move_direction", "Right").putBoolean("settings_use_physics", false)
                .putBoolean("settings_save_last_position", true).putInt("last_position_x", 100).putInt("last_position_y", 900)
                .putString("settings_display_mode", "Hide").commit();
        startOverlay();
        overlayViews();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) iconView.getLayoutParams();
        assertEquals(100, params.x);
        // The stored y of 900 is past the 470 px screen, so the icon is kept at the bottom, its
        // height above the edge; x of 100 is kept.
        assertEquals(470 - iconView.getMeasuredHeight(), params.y);

        fold();
        // In the stored "Hide" mode the icon stays hidden even after folding.
        assertEquals(View.GONE, iconView.getVisibility());
        drag(iconView, 10, 10, 40, 100);
        // With the direction set to Right, a drop near the left still sends the icon to the right
        // edge.
        assertEquals(320 - iconView.getWidth(), params.x);
    }

    @Test
    public void settingsButtonTurnsDrawingOffFoldsMenuAndOpensSettings() {
        find(mainrelative, R.id.ivSettings).performClick();
        assertTrue(DOSFTSS_CustomFloatingViewService.mFloatingViewManager.getdisabledrawtouch());
        assertEquals(View.GONE, leftmenu.getVisibility());
        assertEquals(View.VISIBLE, iconView.getVisibility());
        Intent settings = shadowOf(service).getNextStartedActivity();
        assertEquals(DOSFTSS_SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opened from the overlay carry settingpath 1, while the launcher path uses 0.
        assertEquals(1, settings.getIntExtra("settingpath", -1));
    }
}
