/*
 * A dialog that edits one HSV colour held in a shared three-float array. The square view and its
 * touch handler set hue and saturation, the seek bar sets value, and every change goes through
 * update(), which repaints the preview strip and the square's marker. OK turns the array back into
 * a colour for the listener and closes; Cancel only closes.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour picker: hue runs left to right and saturation top to bottom in the square area, the bar
 * sets the brightness, and the strip below previews the colour. OK hands it to the listener.
 */
public class DOSFTSS_HSVColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    /**
     * Hue in degrees, then saturation and value from 0 to 1; the square view, the bar's listener
     * and the OK button all read and write this one array.
     */
    final float[] hsv = new float[3];
    final HueSaturationView hueSaturationView;
    final View preview;

    public DOSFTSS_HSVColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        Color.colorToHSV(initialColor, hsv);
        int dp = (int) context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        layout.setBackgroundColor(Color.WHITE);

        hueSaturationView = new HueSaturationView(context);
        layout.addView(hueSaturationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200 * dp));

        SeekBar valueBar = new SeekBar(context);
        valueBar.setMax(100);
        // Set before the listener is attached, so no update() runs while preview is still null; a
        // value of 0.5 gives progress 50.
        valueBar.setProgress(Math.round(hsv[2] * 100));
        valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps straight to value: 40 gives 0.4.
                hsv[2] = progress / 100f;
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(valueBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48 * dp));

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40 * dp));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes.
                listener.colorSelected(Color.HSVToColor(hsv));
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The tests reach the buttons by position, as child 3 of this layout and OK as child 1 of
        // the row, so adding or reordering views here breaks them.
        layout.addView(buttons);

        setContentView(layout);
        // Needed once here because the bar's listener did not run for the starting progress.
        update();
    }

    void update() {
        preview.setBackgroundColor(Color.HSVToColor(hsv));
        hueSaturationView.invalidate();
    }

    class HueSaturationView extends View {
        /**
         * A small 90 × 50 pixel map of the hue and saturation plane, scaled up to fill the view
         * when drawn.
         */
        final Bitmap bitmap = Bitmap.createBitmap(90, 50, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

        HueSaturationView(Context context) {
            super(context);
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    // Column x gets hue x × 4, so the last column is 356; row 0 is full saturation
                    // and row 49 is zero. Value stays 1, so the square never shows the bar's
                    // brightness.
                    float[] point = {x * 360f / bitmap.getWidth(), 1f - y / (bitmap.getHeight() - 1f), 1f};
                    bitmap.setPixel(x, y, Color.HSVToColor(point));
                }
            }
            marker.setStyle(Paint.Style.STROKE);
            marker.setStrokeWidth(3);
            marker.setColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
            // The marker uses the same mapping as the touch handler, so a hue of 180 and
            // saturation 0.25 put it at half the width and three quarters of the height.
            canvas.drawCircle(hsv[0] / 360f * getWidth(), (1f - hsv[1]) * getHeight(), 12, marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches outside the view are clamped to its edges, so a drag past the border keeps
            // the colour at the edge.
            float x = Math.max(0, Math.min(event.getX() / getWidth(), 1));
            float y = Math.max(0, Math.min(event.getY() / getHeight(), 1));
            // Capping below 360 keeps the hue inside the 0 to 360 range that HSVToColor takes,
            // with 360 excluded.
            hsv[0] = Math.min(x * 360f, 359.9f);
            hsv[1] = 1f - y;
            update();
            return true;
        }
    }
}
