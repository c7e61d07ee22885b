/*
 * Fills a RecyclerView of text color swatches from hex strings, using the same item layout as the
 * brush palette. Slot 0 is the custom slot, tinted with the last color chosen in an HSV picker
 * dialog that opens as an overlay window. A pick updates that tint, reports the color through
 * OnTextColorClick and rebinds the list. Taps on other swatches only move the static
 * textColorPosition, which is shared across all instances of this adapter.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenvavan.dasanysrn.dasscrnshar.R;
import fenvavan.dasanysrn.dasscrnshar.dosftss_view.DOSFTSS_HSVColorPickerDialog;

public class DOSFTSS_TextColorAdapter extends RecyclerView.Adapter<DOSFTSS_TextColorAdapter.TextColorViewHolder> {

    Context context;
    OnTextColorClick onTextColorClick;
    String arr[];
    /**
     * Tint for slot 0. It starts as arr[0] and is replaced by each picked color.
     */
    int textColor = 0;

    /**
     * Index of the highlighted swatch. It defaults to 0, the custom slot.
     */
    public static int textColorPosition;

    public DOSFTSS_TextColorAdapter(Context context, String arr[], OnTextColorClick onTextColorClick) {
        this.context = context;
        this.arr = arr;
        this.onTextColorClick = onTextColorClick;
        // Requires a non-empty arr whose first entry Color.parseColor accepts. Otherwise the
        // constructor throws.
        textColor = Color.parseColor(arr[0]);
    }

    @NonNull
    @Override
    public TextColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dosftss_brush_color_list, parent, false);
        return new TextColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextColorViewHolder holder, final int position) {

        // Slot 0 reads textColor rather than arr[0], so the swatch follows the most recent pick
        // instead of the array's first entry.
        if (position != 0) {
            holder.imageViewColor1.setColorFilter(Color.parseColor(arr[position]), PorterDuff.Mode.SRC_IN);
            holder.imageViewColor2.setColorFilter(Color.parseColor(arr[position]), PorterDuff.Mode.SRC_IN);
        } else {
            holder.imageViewColor1.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            holder.imageViewColor2.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }


        // imageViewColor1 acts as the selection marker. Only the position equal to
        // textColorPosition shows it.
        if (textColorPosition == position) {
            holder.imageViewColor1.setVisibility( View.VISIBLE);

        } else {
            holder.imageViewColor1.setVisibility( View.GONE);
        }

        // The picker icon appears on slot 0 alone, marking it as the custom color entry.
        if (position == 0) {
            holder.ivColorPicker.setVisibility(View.VISIBLE);
        } else {
            holder.ivColorPicker.setVisibility(View.GONE);
        }
        holder.imageViewColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    // Starting color handed to the picker. It is fixed, so the dialog does not
                    // reopen on the previous pick.
                    int defColor = Color.parseColor("#4488CC");
                    DOSFTSS_HSVColorPickerDialog dialog = new DOSFTSS_HSVColorPickerDialog( context, defColor, new DOSFTSS_HSVColorPickerDialog.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            // textColor is stored before the callback and the rebind, so a host
                            // that rebinds during the callback already sees the new tint.
                            // textColorPosition stays unchanged.
                            textColor = color;
                            onTextColorClick.onColorClick(color);
                            notifyDataSetChanged();
                        }

                    });
                    dialog.setTitle("Pick a Text color");
                    showcustomdialog(dialog);
                } else {
                    // The preset branch only changes the highlight and never calls
                    // onTextColorClick. The host must read the static index to apply a preset.
                    textColorPosition = position;
                    notifyDataSetChanged();
                }
            }
        });


    }


    /**
     * Applies the dialog animation style and an overlay window type: TYPE_APPLICATION_OVERLAY on
     * API 26+, TYPE_SYSTEM_ALERT below. show() then needs the permission to draw over other apps.
     */
    void showcustomdialog(Dialog dialog) {
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        }
        dialog.show();


    }

    @Override
    public int getItemCount() {
        return arr.length;
    }

    public class TextColorViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewColor1, imageViewColor2, ivColorPicker;

        public TextColorViewHolder(View itemView) {
            super(itemView);
            imageViewColor1 = itemView.findViewById(R.id.imageViewColor1);
            imageViewColor2 = itemView.findViewById(R.id.imageViewColor2);
            ivColorPicker = itemView.findViewById(R.id.ivColorPicker);
        }
    }


    /**
     * Delivers the color picked in the dialog as an ARGB int.
     */
    public interface OnTextColorClick {
        void onColorClick(int color);
    }

}
