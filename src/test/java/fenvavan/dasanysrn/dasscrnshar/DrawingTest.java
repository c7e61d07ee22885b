/*
 * Robolectric tests that draw on the overlay's canvas and read back the rendered pixels. Native
 * graphics mode makes rendering real, so pixel checks show what the canvas actually paints. Each
 * helper reaches the running service's static views, and every pixel check renders the canvas
 * again, so checks after an undo or a dialog see the new state.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;
import fenvavan.dasanysrn.dasscrnshar.dosftss_view.DOSFTSS_CanvasView;
import fenvavan.dasanysrn.dasscrnshar.dosftss_view.DOSFTSS_HSVColorPickerDialog;

/**
 * J9 and J10: drawing on the overlay's canvas with each tool, and the brush and eraser dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends OverlayTestBase {
    /**
     * The stroke colour these tests expect when no brush colour has been chosen.
     */
    static final int DEFAULT = Color.parseColor("#E87DFF");

    private DOSFTSS_CanvasView canvas() {
        return DOSFTSS_CustomFloatingViewService.drawviewmain;
    }

    private int pixel(int x, int y) {
        return render(canvas()).getPixel(x, y);
    }

    private boolean painted(int x, int y) {
        // Any alpha above zero counts, so a check for false means the pixel is fully transparent.
        return Color.alpha(pixel(x, y)) > 0;
    }

    private void shape(int buttonId) {
        find(DOSFTSS_CustomFloatingViewService.mainrelative, buttonId).performClick();
    }

    @Test
    public void dragDrawsStrokeThatUndoTakesOffAndRedoBringsBack() {
        drag(canvas(), 200, 100, 250, 100, 300, 100);
        // The stroke runs along y = 100, so a pixel 20 px below it stays empty at the default
        // width.
        assertEquals(DEFAULT, pixel(250, 100));
        assertFalse(painted(250, 120));

        tapOption(R.string.undoOnClick);
        assertFalse(painted(250, 100));
        tapOption(R.string.redoOnClick);
        assertEquals(DEFAULT, pixel(250, 100));
        // Redo fails once every step is shown again.
        assertFalse(canvas().redo());
    }

    @Test
    public void newStrokeDropsTheUndoneOnes() {
        drag(canvas(), 200, 100, 300, 100);
        assertTrue(canvas().undo());
        drag(canvas(), 200, 200, 300, 200);
        // The second stroke dropped the undone first one, so only one step is left to undo.
        assertFalse(canvas().redo());
        assertTrue(canvas().undo());
        assertFalse(canvas().undo());
        assertFalse(painted(250, 100));
    }

    @Test
    public void eachShapeButtonDrawsItsShape() {
        tapOption(R.string.drawShapeOnClick);
        assertEquals(View.VISIBLE, find(DOSFTSS_CustomFloatingViewService.mainrelative, R.id.cadrviewShapes).getVisibility());

        shape(R.id.ivShapeLine);
        // A line spans from the down point to where the touch ends, so (200, 40) on (100, 20) to
        // (300, 60) is painted and the point passed at (200, 20) is not.
        drag(canvas(), 100, 20, 200, 20, 300, 60);
        assertTrue(painted(200, 40));
        assertFalse(painted(200, 20));

        shape(R.id.ivShapeRectangle);
        drag(canvas(), 150, 100, 250, 200);
        assertTrue(painted(150, 150));
        // Shapes are stroked, not filled, so the rectangle's edge at x = 150 is painted and its
        // middle is not.
        assertFalse(painted(200, 150));

        shape(R.id.ivShapeCircule);
        drag(canvas(), 200, 300, 250, 300);
        assertTrue(painted(200, 350));
        // The circle is centred at the down point with radius 50, so (200, 350) lies on its ring
        // and the centre stays empty.
        assertFalse(painted(200, 300));

        canvas().setBaseColor(Color.TRANSPARENT);
        // Undoing every step clears the earlier shapes so they cannot light the pixels checked
        // next.
        while (canvas().undo()) {
        }
        shape(R.id.ivShapeEllipse);
        drag(canvas(), 100, 100, 300, 200);
        assertTrue(painted(200, 100));
        assertFalse(painted(200, 150));
        // (110, 105) lies in the corner of the ellipse's bounding box, outside the curve.
        assertFalse(painted(110, 105));

        while (canvas().undo()) {
        }
        shape(R.id.ivShapeQuadraticBezier);
        drag(canvas(), 100, 300, 300, 300);
        assertTrue(painted(200, 300));
        drag(canvas(), 200, 200);
        // Bending at (200, 200) pulls the curve's middle to (200, 250), off the old base line.
        assertTrue(painted(200, 250));
        assertFalse(painted(200, 300));

        while (canvas().undo()) {
        }
        shape(R.id.ivShapeQubicBezier);
        drag(canvas(), 100, 300, 300, 300);
        drag(canvas(), 100, 200);
        // With both control points at (100, 200) the curve's middle is near (125, 225), so (200,
        // 225) is still empty.
        assertFalse(painted(200, 225));
        drag(canvas(), 300, 200);
        // The second control at (300, 200) makes the curve symmetric, so its middle comes to (200,
        // 225).
        assertTrue(painted(200, 225));
        assertFalse(painted(200, 300));

        shape(R.id.ivShapePen);
        drag(canvas(), 100, 400, 200, 420, 300, 400);
        assertTrue(painted(200, 420));
    }

    @Test
    public void eraserClearsAndClearDrawingEmptiesTheCanvas() {
        drag(canvas(), 150, 100, 300, 100);
        drag(canvas(), 150, 300, 300, 300);
        tapOption(R.string.eraserOnClick);
        drag(canvas(), 200, 50, 200, 150);
        // The eraser's vertical stroke at x = 200 clears the line only where it crosses it.
        assertFalse(painted(200, 100));
        assertTrue(painted(250, 100));

        tapOption(R.string.clearDrawingOnClick);
        dialogView(lastDialog(), R.id.dialogok).performClick();
        assertFalse(painted(250, 100));
        assertFalse(painted(250, 300));
        drag(canvas(), 150, 200, 300, 200);
        // A new stroke after clearing shows in the default colour, so clearing leaves the canvas
        // drawing, not erasing.
        assertEquals(DEFAULT, pixel(250, 200));
    }

    @Test
    public void brushDialogSetsColourAndWidthOfNextStroke() {
        tapOption(R.string.drawBrushsizeClick);
        Dialog brush = lastDialog();
        tapItem((RecyclerView) dialogView(brush, R.id.rvBrushColor), 5, R.id.imageViewColor2);
        ((SeekBar) dialogView(brush, R.id.paintseekbar)).setProgress(40);
        dialogView(brush, R.id.dialogok).performClick();
        assertEquals(40f, app.getSharedPreferences("setpref", 0).getFloat("brushvalue", 0), 0);

        drag(canvas(), 150, 100, 300, 100);
        assertEquals(Color.parseColor("#4A148C"), pixel(250, 100));
        assertEquals(Color.parseColor("#4A148C"), pixel(250, 115));
        // A 40 px stroke is 20 px thick on each side of y = 100, so 15 px off is painted and 25 px
        // off is not.
        assertFalse(painted(250, 125));
    }

    @Test
    public void brushOkWithoutChoosingKeepsStrokesVisible() {
        tapOption(R.string.drawBrushsizeClick);
        dialogView(lastDialog(), R.id.dialogok).performClick();
        drag(canvas(), 150, 100, 300, 100);
        assertEquals(DEFAULT, pixel(250, 100));
    }

    @Test
    public void pickerSlotColourIsUsedForStrokes() {
        tapOption(R.string.drawBrushsizeClick);
        Dialog brush = lastDialog();
        tapItem((RecyclerView) dialogView(brush, R.id.rvBrushColor), 0, R.id.imageViewColor2);
        Dialog picker = lastDialog();
        assertTrue(picker instanceof DOSFTSS_HSVColorPickerDialog);
        // The picker's content is read by position: its layout's child 3 is the button row and OK
        // is that row's child 1.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3);
        Button ok = (Button) buttons.getChildAt(1);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertFalse(picker.isShowing());
        dialogView(brush, R.id.dialogok).performClick();

        drag(canvas(), 150, 100, 300, 100);
        assertEquals(Color.parseColor("#4488CC"), pixel(250, 100));
    }

    @Test
    public void eraserSizeDialogStoresSizeAndErases() {
        drag(canvas(), 150, 100, 300, 100);
        tapOption(R.string.eraserSizeOnClick);
        Dialog eraser = lastDialog();
        ((SeekBar) dialogView(eraser, R.id.paintseekbar)).setProgress(60);
        dialogView(eraser, R.id.dialogok).performClick();
        assertEquals(60f, app.getSharedPreferences("setpref", 0).getFloat("brushvalue", 0), 0);

        drag(canvas(), 200, 125, 300, 125);
        assertFalse(painted(250, 100));
        // The eraser starts at x = 200 with a 30 px round cap, reaching only to x = 170, so the
        // stroke at x = 160 survives.
        assertTrue(painted(160, 100));
    }
}
