/*
 * Holds one bitmap and one Matrix that maps bitmap coordinates to view coordinates; drawing, hit
 * tests and every gesture go through that matrix. place fits the image once the view has a size.
 * onTouchEvent picks a mode on ACTION_DOWN from where the finger lands (delete handle, resize
 * handle, image or none), and ACTION_MOVE changes the matrix by that mode until a finger lifts.
 * The listener hears delete taps, each touch that starts a gesture (onTop) and onEdit when not in
 * edit; the view never sets inEdit itself, only setInEdit does.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image on the overlay, laid over it full size and drawn through a matrix. A drag on the image
 * moves it; a second finger, or the bottom-right handle, scales and turns it. In edit mode a
 * border and the delete handle (top left) show. Touches away from the image and its handles are
 * not taken, so they reach the canvas underneath.
 */
public class DOSFTSS_StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(DOSFTSS_StickerView stickerView);

        void onTop(DOSFTSS_StickerView stickerView);
    }

    static final int NONE = 0, DRAG = 1, ZOOM = 2, RESIZE = 3;

    Bitmap bitmap;
    final Matrix matrix = new Matrix();
    /**
     * False until the first fit; reset by setBitmap.
     */
    boolean placed;
    boolean inEdit;
    OperationListener operationListener;
    final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp; hit tests accept 1.5 times this.
     */
    final float handleRadius;
    int mode = NONE;
    /**
     * Pointer position and two-finger distance and angle from the previous event; scaleAndTurn
     * applies only the change from these.
     */
    float lastX, lastY, lastDistance, lastAngle;

    public DOSFTSS_StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.parseColor("#D50000"));
        resizePaint.setColor(Color.parseColor("#1565C0"));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Reset so a new bitmap is fitted again, dropping earlier moves, scales and turns.
        placed = false;
        place();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Centres the bitmap the first time the view has a size, scaled down to fit whole when it is
     * larger than the view.
     */
    private void place() {
        // Before layout the width is 0, so fitting waits for onSizeChanged or onDraw.
        if (!placed && bitmap != null && getWidth() > 0) {
            // A 2160 x 1000 bitmap in a 1080 x 1920 view gets min(1, 0.5, 1.92) = 0.5, drawn 1080
            // x 500 and moved down 710; smaller bitmaps keep scale 1.
            float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /**
     * The image's corners on screen: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // onDraw and onTouchEvent rely on this order: c[0], c[1] is the delete handle and c[4],
        // c[5] the resize handle.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last corner back to the first, closing the border.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, resizePaint);
        }
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // Handles only hit in edit mode, so outside it a touch on a corner falls through to
        // onBitmap.
        return inEdit && Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap coordinates lets a turned or scaled image be tested
        // as a plain rectangle.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is checked first, so where it overlaps the image it wins, and no mode is
                // set.
                if (onHandle(x, y, c[0], c[1])) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (onHandle(x, y, c[4], c[5])) {
                    mode = RESIZE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                } else {
                    // Returning false on ACTION_DOWN gives up the rest of this touch, so it
                    // reaches the views below.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onTop(this);
                    if (!inEdit) {
                        operationListener.onEdit(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts ZOOM; further fingers are ignored.
                if (event.getPointerCount() == 2) {
                    mode = ZOOM;
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // lastX and lastY hold the previous event's position, set at the end of this
                    // method.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    float angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    scaleAndTurn(distance, angle);
                } else if (mode == RESIZE) {
                    float[] centre = centre();
                    // Taking the last distance and angle from the previous point makes each move
                    // apply only its own change about the centre: a finger going from 100 to 150
                    // pixels away scales by 1.5.
                    lastDistance = distance(centre[0], centre[1], lastX, lastY);
                    lastAngle = angle(centre[0], centre[1], lastX, lastY);
                    scaleAndTurn(distance(centre[0], centre[1], x, y), angle(centre[0], centre[1], x, y));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture, so a remaining finger does not turn into a
                // drag.
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void scaleAndTurn(float distance, float angle) {
        float[] centre = centre();
        // Skips scaling when the previous distance is 0, which would divide by zero.
        if (lastDistance > 0) {
            matrix.postScale(distance / lastDistance, distance / lastDistance, centre[0], centre[1]);
        }
        // Crossing the ±180 boundary gives a jump such as 179 to -179, a turn of -358 degrees,
        // which looks the same as +2.
        matrix.postRotate(angle - lastAngle, centre[0], centre[1]);
        lastDistance = distance;
        lastAngle = angle;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Degrees from -180 to 180; with y growing downward, positive angles turn clockwise on
        // screen.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
