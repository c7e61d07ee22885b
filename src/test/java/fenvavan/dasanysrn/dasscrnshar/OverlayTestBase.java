/*
 * Base for Robolectric tests of the floating overlay service. Before each test it allows drawing
 * over other apps, builds the service with a start intent that carries an empty cutout Rect, and
 * drains the main looper. After each test it drains the looper again and destroys the service.
 * Subclasses share the protected controller and service. The helpers read the windows the service
 * added, find views and the latest dialog, tap a menu option by its name, replay a finger path,
 * and draw a view into a bitmap.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import fenvavan.dasanysrn.dasscrnshar.dosftss_model.DOSFTSS_DrawOptionModel;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;

/**
 * Starts the overlay service the way DOSFTSS_MainActivity does and gives its tests a finger.
 */
public abstract class OverlayTestBase {
    /**
     * The application object the tests use for resources, preferences and system services.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServiceController<DOSFTSS_CustomFloatingViewService> controller;
    protected DOSFTSS_CustomFloatingViewService service;

    @Before
    public void startOverlay() {
        // Set before create(), so the service starts with the overlay permission already shown as
        // granted.
        ShadowSettings.setCanDrawOverlays(true);
        // startCommand(0, 1) means no flags and start id 1. Subclasses restart the service later
        // with ids 2 and 3.
        controller = Robolectric.buildService(DOSFTSS_CustomFloatingViewService.class,
                new Intent().putExtra(DOSFTSS_CustomFloatingViewService.EXTRA_CUTOUT_SAFE_AREA, new Rect()))
                .create().startCommand(0, 1);
        service = controller.get();
        // Runs what onCreate and onStartCommand posted, so each test starts with the overlay
        // already in place.
        idle();
    }

    @After
    public void stopOverlay() {
        // Runs pending main-thread work while the service is still alive, before destroy() tears
        // it down.
        idle();
        controller.destroy();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric's WindowManager shadow records each added view. Tests check this list to see
     * whether an overlay view is still attached.
     */
    protected List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    protected static <T extends View> T find(View root, int id) {
        return root.findViewById(id);
    }

    protected static View dialogView(Dialog dialog, int id) {
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the overlay menu's option with this name. */
    protected void tapOption(int nameRes) {
        // The service's private "list" field is read by reflection. Index i is used as the adapter
        // position, so this relies on the list order matching the adapter. The first matching name
        // wins, and no match fails the test with an AssertionError.
        List<DOSFTSS_DrawOptionModel> list = ReflectionHelpers.getField(service, "list");
        String name = app.getString(nameRes);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optionName.equals(name)) {
                tapItem(find(DOSFTSS_CustomFloatingViewService.mainrelative, R.id.rvDrawOption), i, R.id.ivDrawOption);
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /** Taps the view with this id in a RecyclerView's item. */
    protected static void tapItem(RecyclerView recyclerView, int position, int viewId) {
        // Pending posts run first, so the adapter is bound before layout.
        idle();
        // A RecyclerView makes view holders only during layout. Here it is given an exact width of
        // 1000 and a height of at most 1000. An item laid out past that height has no holder, so
        // the lookup below returns null and the click fails with a NullPointerException.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
        recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        // Runs work the click posted, so its effects are visible when the helper returns.
        idle();
    }

    /** A finger going down at the first point, through the others, and up at the last. */
    protected static void drag(View view, float... xy) {
        // Takes x,y pairs and needs at least one pair. All events share this down time. For
        // example, drag(v, 150, 300, 300, 300) sends DOWN at (150,300), MOVE at (300,300) and UP
        // at (300,300).
        long time = SystemClock.uptimeMillis();
        send(view, time, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Starts at index 2 because the first pair was already sent as DOWN. The last pair is sent
        // both as a MOVE and as the UP.
        for (int i = 2; i < xy.length; i += 2) {
            send(view, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        send(view, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    protected static void send(View view, long time, int action, float x, float y) {
        // The event is built with meta state 0 and is recycled back to the pool once dispatch
        // returns.
        MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** What the view shows, under @GraphicsMode(NATIVE). */
    protected static Bitmap render(View view) {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
