/*
 * A touch-driven drawing view that records each stroke as a Path with its own Paint in two
 * parallel lists. onTouchEvent starts a step on ACTION_DOWN and reshapes that same last step on
 * each move and release, using the chosen Drawer. Quadratic and cubic curves take two or three
 * touches: the first drag lays a straight base line, and bezierStep keeps later touches rewriting
 * that step instead of starting a new one. onDraw replays only the first historyPointer steps,
 * which is all that undo and redo need to change.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay's drawing surface. Every stroke is one step with its own path and paint, so undo and
 * redo only move historyPointer; a new stroke drops the steps that were undone. The Drawer decides
 * what a touch draws, and ERASER mode clears what its strokes pass over.
 */
public class DOSFTSS_CanvasView extends View {

    public enum Mode {
        DRAW, ERASER
    }

    public enum Drawer {
        PEN, LINE, RECTANGLE, CIRCLE, ELLIPSE, QUADRATIC_BEZIER, QUBIC_BEZIER
    }

    public interface DrawListener {
        void onDraw();
    }

    /**
     * Index i of pathLists and paintLists belong to the same step; startStroke and the trimming
     * loop always add and remove in pairs to keep the sizes equal.
     */
    final List<Path> pathLists = new ArrayList<>();
    final List<Paint> paintLists = new ArrayList<>();
    /**
     * Number of steps currently shown, from 0 to pathLists.size(); steps at or past it are undone
     * but kept for redo.
     */
    int historyPointer = 0;

    Mode mode = Mode.DRAW;
    Drawer drawer = Drawer.PEN;
    int baseColor = Color.WHITE;
    int paintStrokeColor = Color.BLACK;
    float paintStrokeWidth = 3f;
    DrawListener drawListener;

    float startX, startY;
    float endX, endY;
    float controlX, controlY;
    /**
     * 0: no bezier waiting. 1: its base line is drawn and the next touch bends it. 2: the cubic's
     * first control point is placed and the next touch places the second.
     */
    int bezierStep = 0;

    public DOSFTSS_CanvasView(Context context) {
        super(context);
    }

    public DOSFTSS_CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the fill colour changes a drawn step's look right away, so only this setter repaints;
     * stroke colour, width and mode apply to the next step.
     */
    public void setBaseColor(int color) {
        baseColor = color;
        invalidate();
    }

    public void setPaintStrokeColor(int color) {
        paintStrokeColor = color;
    }

    public void setPaintStrokeWidth(float width) {
        paintStrokeWidth = width;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
        // Dropping any waiting curve stops a touch from bending the last step with the new
        // drawer's rules.
        bezierStep = 0;
    }

    public void drawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public boolean undo() {
        // Resets the curve first so a later touch cannot bend a step that is hidden or no longer
        // last.
        bezierStep = 0;
        if (historyPointer == 0) {
            return false;
        }
        historyPointer--;
        invalidate();
        return true;
    }

    public boolean redo() {
        // With three steps and the pointer at 3, redo returns false; after one undo the pointer is
        // 2 and redo brings it back to 3.
        if (historyPointer == pathLists.size()) {
            return false;
        }
        historyPointer++;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer lets the eraser's CLEAR strokes make the overlay see-through again.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(baseColor);
        // Steps at index historyPointer and above are skipped, which is how undone strokes
        // disappear without leaving the lists.
        for (int i = 0; i < historyPointer; i++) {
            canvas.drawPath(pathLists.get(i), paintLists.get(i));
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (drawListener != null) {
                    drawListener.onDraw();
                }
                // While a curve waits, a new touch reshapes the last step instead of starting
                // another, so the curve stays one undo step.
                if (bezierStep > 0) {
                    bend(x, y);
                } else {
                    startStroke(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (bezierStep > 0) {
                    bend(x, y);
                } else {
                    span(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cubic curves need a second bending touch: the first release only moves to step
                // 2, and the next release ends the curve with step 0.
                if (bezierStep == 1 && drawer == Drawer.QUBIC_BEZIER) {
                    bezierStep = 2;
                } else if (bezierStep > 0) {
                    bezierStep = 0;
                } else {
                    span(x, y);
                    // A bezier drawer's first drag leaves a straight base line; its far end is
                    // kept as the curve's end point for the bending touches.
                    if (drawer == Drawer.QUADRATIC_BEZIER || drawer == Drawer.QUBIC_BEZIER) {
                        endX = x;
                        endY = y;
                        bezierStep = 1;
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    private void startStroke(float x, float y) {
        // Starting a step drops every undone step first: with five steps and the pointer at 3,
        // indexes 4 and 3 are removed before the new one goes in at 3.
        while (pathLists.size() > historyPointer) {
            pathLists.remove(pathLists.size() - 1);
            paintLists.remove(paintLists.size() - 1);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // An eraser step has no colour; CLEAR wipes whatever lies under it inside onDraw's layer.
        if (mode == Mode.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(paintStrokeColor);
        }
        Path path = new Path();
        path.moveTo(x, y);
        pathLists.add(path);
        paintLists.add(paint);
        historyPointer++;
        startX = x;
        startY = y;
    }

    /**
     * The pen follows the finger; every other drawer spans from where the touch went down to (x, y).
     */
    private void span(float x, float y) {
        // Works on the last shown step, which startStroke created on ACTION_DOWN.
        Path path = pathLists.get(historyPointer - 1);
        if (drawer == Drawer.PEN) {
            path.lineTo(x, y);
            return;
        }
        path.reset();
        // Sorting the corners lets a drag go any way: from (250, 200) to (150, 100) still gives
        // the box (150, 100, 250, 200).
        RectF bounds = new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
        switch (drawer) {
            case RECTANGLE:
                path.addRect(bounds, Path.Direction.CW);
                break;
            case CIRCLE:
                // The circle is centred where the touch went down, with the drag length as radius:
                // (200, 300) to (250, 300) draws radius 50.
                path.addCircle(startX, startY, (float) Math.hypot(x - startX, y - startY), Path.Direction.CW);
                break;
            case ELLIPSE:
                path.addOval(bounds, Path.Direction.CW);
                break;
            // LINE and both bezier drawers fall here, so a curve's first drag draws the same
            // straight line as LINE.
            default:
                path.moveTo(startX, startY);
                path.lineTo(x, y);
                break;
        }
    }

    /**
     * Bends the bezier's base line through the control point at (x, y).
     */
    private void bend(float x, float y) {
        Path path = pathLists.get(historyPointer - 1);
        path.reset();
        path.moveTo(startX, startY);
        if (drawer == Drawer.QUADRATIC_BEZIER) {
            // For (100, 300) to (300, 300) bent at (200, 200), the curve's middle lands at (200,
            // 250), halfway between the base line and the control point.
            path.quadTo(x, y, endX, endY);
        } else if (bezierStep == 1) {
            controlX = x;
            controlY = y;
            // On the first bending touch both control points are the same point; the second touch
            // then moves only the second one, keeping controlX and controlY.
            path.cubicTo(x, y, x, y, endX, endY);
        } else {
            path.cubicTo(controlX, controlY, x, y, endX, endY);
        }
    }
}
