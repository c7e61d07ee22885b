/*
 * Drives the overlay's windows through the WindowManager. addViewToWindow clamps the icon into the
 * safe area, optionally slides it in, and then adds the draw view. onIconTouch tells a tap from a
 * drag, shows the trash window while dragging, and on release either reports finishing to the
 * listener or snaps the icon to a side through moveToSide and moveIcon. drawView holds at most one
 * draw window, so switching between full screen and menu size needs removedrawview first.
 * addViewToWindow must run before the show, hide and touch methods, which use iconView and
 * iconParams.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Puts the overlay's windows on screen: the floating icon, which can be dragged, tapped and dropped
 * on a trash target, and the draw window, full screen when drawing or only as large as the menu
 * when drawing is off.
 */
public class DOSFTSS_FloatingViewManager {

    /**
     * How the floating icon is placed and where it goes when it is let go.
     */
    public static class Options {
        /** 1.0 for a round icon, 1.4142 for a square one: how far its reach for the trash goes. */
        public float shape = 1.0f;
        /** How far past the screen's edge the icon rests. */
        public int overMargin = 0;
        /** 0 default, 4 nearest, 5 thrown: the nearer side; 1 left; 2 right; 3 fix: it stays. */
        public int moveDirection = 0;
        /**
         * Whether the snap to the side after a drag slides or jumps.
         */
        public boolean usePhysics = true;
        /**
         * Requested start position, clamped into the safe area by addViewToWindow.
         */
        public int floatingViewX = 0;
        public int floatingViewY = 0;
        /**
         * Start off screen and slide to the clamped position.
         */
        public boolean animateInitialMove = false;
    }

    final Context context;
    final DOSFTSS_FloatingViewListener listener;
    final WindowManager windowManager;
    /**
     * Left and top are the lowest x and y the icon is placed at; right and bottom are taken off
     * the screen size for the highest.
     */
    final Rect safeInsetRect = new Rect();
    final ImageView trashView;
    /**
     * Pixels a finger must move before a touch becomes a drag; anything shorter ends as a tap.
     */
    final int touchSlop;
    /**
     * Resource ids swapped into trashView as the icon is over it or not; 0 until the setters run.
     */
    int fixedTrashIconId, actionTrashIconId;
    int displayMode = 1;
    /**
     * Only stored and returned; nothing in this class acts on it.
     */
    boolean disabledrawtouch;
    Options options = new Options();

    View iconView;
    WindowManager.LayoutParams iconParams;
    /**
     * iconAdded and trashAdded record whether each window is attached, so adds and removes are not
     * repeated; dragging turns true once the move passes touchSlop.
     */
    boolean iconAdded, trashAdded, dragging;
    /**
     * The finger's raw screen position and the icon's window position at ACTION_DOWN; a drag
     * places the icon at these plus the finger's offset.
     */
    float downRawX, downRawY;
    int downX, downY;
    /** The draw window now on screen, full screen or not; null when there is none. */
    View drawView;

    public DOSFTSS_FloatingViewManager(Context context, DOSFTSS_FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        trashView = new ImageView(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIconId = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIconId = resId;
    }

    public void setSafeInsetRect(Rect rect) {
        // A null rect zeroes the insets; set copies the values, so later changes to the caller's
        // Rect do not reach here.
        safeInsetRect.set(rect == null ? new Rect() : rect);
    }

    /**
     * 1 (always) and 3 (full screen) show the icon when asked; 2 (hide) keeps it hidden.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setdisabledrawtouch(boolean disabledrawtouch) {
        this.disabledrawtouch = disabledrawtouch;
    }

    public boolean getdisabledrawtouch() {
        return disabledrawtouch;
    }

    private static WindowManager.LayoutParams windowParams(int size, int flags) {
        // TYPE_APPLICATION_OVERLAY from API 26, where apps can no longer use TYPE_SYSTEM_ALERT.
        // FLAG_NOT_FOCUSABLE is always added, so the keyboard and keys stay with the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | flags, PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    private DisplayMetrics screen() {
        return context.getResources().getDisplayMetrics();
    }

    private int clamp(int value, int min, int max) {
        // The inner Math.max keeps the upper bound from falling below min, so when the icon is
        // larger than the space the result is min: clamp(50, 10, 0) gives 10.
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }

    public void addViewToWindow(View icon, View drawView, Options options) {
        this.options = options;
        iconView = icon;
        // Measured before being added, since getWidth is still 0 here and the clamp needs a size.
        icon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        iconParams = windowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // On a 1080-pixel-wide screen with no insets and a 150-pixel icon, x lands in 0 to 930.
        int x = clamp(options.floatingViewX, safeInsetRect.left, screen().widthPixels - safeInsetRect.right - icon.getMeasuredWidth());
        int y = clamp(options.floatingViewY, safeInsetRect.top, screen().heightPixels - safeInsetRect.bottom - icon.getMeasuredHeight());
        // An animated first placement slides in from the nearer side of the screen.
        iconParams.x = !options.animateInitialMove ? x
                : x + icon.getMeasuredWidth() / 2 < screen().widthPixels / 2 ? -icon.getMeasuredWidth() : screen().widthPixels;
        iconParams.y = y;
        icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onIconTouch(v, event);
            }
        });
        windowManager.addView(icon, iconParams);
        // Set before moveIcon, because updateIcon only moves an attached icon.
        iconAdded = true;
        // With x 900 and a 150-pixel icon on 1080 pixels, the centre 975 is past 540, so the icon
        // starts at 1080, off the right edge, and slides in to 900.
        if (options.animateInitialMove) {
            // report is false, so the listener hears nothing about the first placement.
            moveIcon(x, y, true, false);
        }
        adddrawview(drawView);
    }

    boolean onIconTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = iconParams.x;
                downY = iconParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Nothing moves until the finger passes touchSlop, so jitter during a tap never
                // drags; the trash appears at that moment.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    showTrash();
                }
                if (dragging) {
                    // Offsets are taken from the start position, not the previous event, so
                    // truncation does not build up.
                    iconParams.x = downX + (int) dx;
                    iconParams.y = downY + (int) dy;
                    windowManager.updateViewLayout(iconView, iconParams);
                    trashView.setImageResource(isOverTrash() ? actionTrashIconId : fixedTrashIconId);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    // A cancelled touch is not a click; performClick runs the icon's own click
                    // listener.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    break;
                }
                dragging = false;
                // The drop is judged at the release position; the trash window goes away in both
                // cases.
                boolean finishing = isOverTrash();
                removeTrash();
                if (finishing) {
                    // On the trash there is no snap: the listener hears finishing first, then
                    // onFinishFloatingView.
                    listener.onTouchFinished(true, iconParams.x, iconParams.y);
                    listener.onFinishFloatingView();
                } else {
                    moveToSide();
                }
                break;
        }
        // Every event is consumed, so the whole touch stream keeps reaching the icon after
        // ACTION_DOWN.
        return true;
    }

    private void showTrash() {
        if (!trashAdded) {
            trashView.setImageResource(fixedTrashIconId);
            // FLAG_NOT_TOUCHABLE lets touches pass through the trash, so the drag keeps reaching
            // the icon.
            WindowManager.LayoutParams trashParams = windowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            trashParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // With bottom gravity, y is the gap above the screen's bottom edge.
            trashParams.y = trashMargin();
            windowManager.addView(trashView, trashParams);
            trashAdded = true;
        }
    }

    private void removeTrash() {
        if (trashAdded) {
            windowManager.removeViewImmediate(trashView);
            trashAdded = false;
        }
    }

    private int trashMargin() {
        // 32 dp, e.g. 84 pixels at density 2.625.
        return (int) (32 * screen().density);
    }

    /**
     * True when the icon's centre is within the trash's radius plus the icon's reach, which the
     * icon's shape scales.
     */
    boolean isOverTrash() {
        // With no drawable set the size is 0, and only the icon's reach counts.
        int trashSize = trashView.getDrawable() == null ? 0 : trashView.getDrawable().getIntrinsicHeight();
        float trashX = screen().widthPixels / 2f;
        float trashY = screen().heightPixels - trashMargin() - trashSize / 2f;
        float iconX = iconParams.x + iconView.getWidth() / 2f;
        float iconY = iconParams.y + iconView.getHeight() / 2f;
        // A 150-pixel round icon reaches 75 and a 96-pixel trash adds 48, so a centre within 123
        // pixels hits; a square icon reaches about 106 instead of 75.
        return Math.hypot(iconX - trashX, iconY - trashY) <= trashSize / 2f + iconView.getWidth() / 2f * options.shape;
    }

    private void moveToSide() {
        // overMargin pushes both resting positions past the screen's edges.
        int left = safeInsetRect.left - options.overMargin;
        int right = screen().widthPixels - safeInsetRect.right - iconView.getWidth() + options.overMargin;
        int x;
        if (options.moveDirection == 1) {
            x = left;
        } else if (options.moveDirection == 2) {
            x = right;
        } else if (options.moveDirection == 3) {
            x = iconParams.x;
        } else {
            // On 1080 pixels, an icon 150 wide at x 300 has its centre at 375, less than 540, so
            // it goes left.
            x = iconParams.x + iconView.getWidth() / 2 < screen().widthPixels / 2 ? left : right;
        }
        // y is clamped into the safe area, so an icon dropped past the top or bottom comes back.
        int y = clamp(iconParams.y, safeInsetRect.top, screen().heightPixels - safeInsetRect.bottom - iconView.getHeight());
        moveIcon(x, y, options.usePhysics, true);
    }

    /**
     * Moves the icon to (x, y), sliding there when animated; report tells the listener where it
     * stopped.
     */
    private void moveIcon(final int x, final int y, boolean animated, final boolean report) {
        // Only x slides; y takes effect at the first layout update.
        iconParams.y = y;
        if (!animated) {
            iconParams.x = x;
            updateIcon();
            if (report) {
                listener.onTouchFinished(false, x, y);
            }
            return;
        }
        // Slides from the current x over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(iconParams.x, x);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iconParams.x = (int) animation.getAnimatedValue();
                updateIcon();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (report) {
                    // Reported only once the slide ends, so the listener gets the final place.
                    listener.onTouchFinished(false, x, y);
                }
            }
        });
        animator.start();
    }

    private void updateIcon() {
        if (iconAdded) {
            windowManager.updateViewLayout(iconView, iconParams);
        }
    }

    public void showfloatingbutton() {
        if (!iconAdded) {
            windowManager.addView(iconView, iconParams);
            iconAdded = true;
        }
        // Mode 2 keeps the window attached but GONE.
        iconView.setVisibility(displayMode == 2 ? View.GONE : View.VISIBLE);
    }

    public void hidefloatingbutton() {
        // The window stays attached; showfloatingbutton makes it visible again.
        iconView.setVisibility(View.GONE);
    }

    public void removefloatingWindow() {
        if (iconAdded) {
            windowManager.removeViewImmediate(iconView);
            iconAdded = false;
        }
    }

    /**
     * Adds v as the full-screen draw window taking touches, unless a draw window is there.
     */
    public void adddrawview(View v) {
        addDrawWindow(v, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void adddrawviewtowindow(View v) {
        addDrawWindow(v, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds v only as large as what it shows (the menu), still taking touches; the rest of the
     * screen reaches the apps below.
     */
    public void disabledrawview(View v) {
        addDrawWindow(v, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void addDrawWindow(View v, int size) {
        if (drawView == null) {
            // While a draw window is up, later calls are ignored even for another view. Without
            // FLAG_NOT_TOUCHABLE the window takes every touch inside its bounds.
            windowManager.addView(v, windowParams(size, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN));
            drawView = v;
        }
    }

    /**
     * Takes off whichever draw window is there; false when there was none.
     */
    public boolean removedrawview() {
        if (drawView == null) {
            return false;
        }
        // removeViewImmediate detaches synchronously, so the view can be added again at once.
        windowManager.removeViewImmediate(drawView);
        drawView = null;
        return true;
    }

    public void removeview(View v) {
        // Compared by identity; a view that is neither is ignored.
        if (v == drawView) {
            removedrawview();
        } else if (v == iconView) {
            removefloatingWindow();
        }
    }

    public void removeAllViewToWindow() {
        removefloatingWindow();
        removedrawview();
        removeTrash();
    }

    /**
     * The display cutout's safe insets from API 28; an empty Rect before that or without a
     * cutout.
     */
    public static Rect findCutoutSafeArea(Activity activity) {
        Rect safeInsetRect = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null before the view is attached, which leaves the Rect
            // empty.
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                safeInsetRect.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
        }
        return safeInsetRect;
    }
}
