/*
 * A draggable, selectable text label for the overlay, built as a frame that holds the text and two
 * corner handles. Touches on the frame move it or turn into a click; clicks and both handles pass
 * through performClick, which always turns the border and handles back on. The click listener set
 * on the frame and the TextStickerListener are the two ways out to the owner, and the delete
 * handle also takes the sticker out of its parent itself.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text on the overlay. A drag moves it and a tap selects it, which shows its border with the
 * edit and delete handles and reaches the click listener set on it. Both handles first select the
 * sticker, so the listener acts on this one.
 */
public class DOSFTSS_TextSticker extends FrameLayout {

    public interface TextStickerListener {
        void onEdit();

        void onDelete();
    }

    public TextView textViewArt;
    TextView tvEdit, tvDelete;
    TextStickerListener textStickerListener;
    /**
     * One dashed-border drawable, built once and put on or taken off the text's background each
     * time the selection changes.
     */
    final GradientDrawable border = new GradientDrawable();
    final int touchSlop;
    /**
     * Drag state from ACTION_DOWN: the finger's screen position and the frame's own position, both
     * needed to turn later moves into an offset.
     */
    float downRawX, downRawY, downX, downY;
    boolean moved;

    public DOSFTSS_TextSticker(Context context) {
        super(context);
        // The density is cut to a whole number, so 2.75 becomes 2 and every "dp" size below is a
        // multiple of that whole number.
        int dp = (int) context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A 2 dp white line in 6 dp dashes with 4 dp gaps.
        border.setStroke(2 * dp, Color.WHITE, 6 * dp, 4 * dp);

        textViewArt = new TextView(context);
        textViewArt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        textViewArt.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 16 dp margin leaves room around the text for the handles, which sit in the frame's
        // top-end and bottom-end corners.
        textParams.setMargins(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        addView(textViewArt, textParams);

        tvDelete = handle("Delete", Color.parseColor("#D50000"), Gravity.TOP | Gravity.END);
        tvEdit = handle("Edit", Color.parseColor("#1565C0"), Gravity.BOTTOM | Gravity.END);
        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects first, then leaves the parent, then tells the listener, so onDelete runs
                // when the sticker is already gone from the layout.
                performClick();
                ((ViewGroup) getParent()).removeView(DOSFTSS_TextSticker.this);
                if (textStickerListener != null) {
                    textStickerListener.onDelete();
                }
            }
        });
        tvEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
                if (textStickerListener != null) {
                    textStickerListener.onEdit();
                }
            }
        });
        // Must come after both handles exist, since it sets their visibility; a new sticker starts
        // selected.
        setBorderVisibility(true);
    }

    private TextView handle(String text, int color, int gravity) {
        TextView handle = new TextView(getContext());
        handle.setText(text);
        handle.setTextColor(Color.WHITE);
        handle.setBackgroundColor(color);
        // These paddings are raw pixels, not scaled by density like the other sizes.
        handle.setPadding(8, 4, 8, 4);
        addView(handle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return handle;
    }

    public void setOnEditListner(TextStickerListener textStickerListener) {
        this.textStickerListener = textStickerListener;
    }

    public void setBorderVisibility(boolean visible) {
        textViewArt.setBackground(visible ? border : null);
        tvEdit.setVisibility(visible ? VISIBLE : GONE);
        tvDelete.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setColorText(int color) {
        textViewArt.setTextColor(color);
    }

    public void setFont(Typeface typeface) {
        textViewArt.setTypeface(typeface);
    }

    public void setText(String text) {
        textViewArt.setText(text);
    }

    @Override
    public boolean performClick() {
        setBorderVisibility(true);
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are used because the frame itself moves during the drag;
                // coordinates relative to it would shift with every setX and setY.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 16, a move of (10, 10) is about 14.1 and changes nothing, while
                // (12, 12) is about 17 and starts the drag; once set, moved stays true until the
                // next ACTION_DOWN.
                if (Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    // The frame jumps to the full offset from the down point, including the
                    // distance covered inside the slop.
                    setX(downX + dx);
                    setY(downY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Only a gesture that never passed the slop counts as a tap.
                    performClick();
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }
}
