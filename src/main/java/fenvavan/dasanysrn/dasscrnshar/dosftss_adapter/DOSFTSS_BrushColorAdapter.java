/*
 * Fills a RecyclerView with brush color swatches built from hex strings. Item 0 is a custom slot:
 * it is tinted with the last color picked in an HSV picker dialog and shows a picker icon. Tapping
 * it opens the dialog as an overlay window, and the chosen color goes to the BrushColorClick
 * listener. Tapping any other swatch only moves the static selection index and rebinds the list.
 * Because that index is static, the highlight is shared by every instance of this adapter and
 * survives when the adapter is recreated.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenvavan.dasanysrn.dasscrnshar.R;
import fenvavan.dasanysrn.dasscrnshar.dosftss_view.DOSFTSS_HSVColorPickerDialog;

public class DOSFTSS_BrushColorAdapter extends RecyclerView.Adapter<DOSFTSS_BrushColorAdapter.BrushColorViewHolder> {

    Context context;
    String arr[];
    BrushColorClick brushColorClick;
    /**
     * Tint for slot 0. It starts as arr[0] and is replaced by each color picked in the dialog.
     */
    int drawColor = 0;

    /**
     * Index of the highlighted swatch. It defaults to 0, so the custom slot starts out selected.
     */
    public static int brushColorPosition;

    public DOSFTSS_BrushColorAdapter(Context context, String arr[], BrushColorClick brushColorClick) {
        this.context = context;
        this.arr = arr;
        this.brushColorClick = brushColorClick;
        // arr must hold at least one entry, and arr[0] must be a string Color.parseColor accepts,
        // or construction throws.
        drawColor = Color.parseColor(arr[0]);
    }

    @NonNull
    @Override
    public BrushColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dosftss_brush_color_list, parent, false);
        return new BrushColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DOSFTSS_BrushColorAdapter.BrushColorViewHolder holder, final int position) {

        // Slot 0 draws from drawColor rather than arr[0], so after a pick the swatch shows the
        // picked color. For example, picking red makes slot 0 red while arr[0] is unchanged.
        if (position != 0) {
            holder.imageViewColor1.setColorFilter(Color.parseColor(arr[position]), PorterDuff.Mode.SRC_IN);
            holder.imageViewColor2.setColorFilter(Color.parseColor(arr[position]), PorterDuff.Mode.SRC_IN);
        } else {
            holder.imageViewColor1.setColorFilter(drawColor, PorterDuff.Mode.SRC_IN);
            holder.imageViewColor2.setColorFilter(drawColor, PorterDuff.Mode.SRC_IN);
        }


        // imageViewColor1 serves as the selection marker. It is set on every bind because recycled
        // holders may still carry the state of another position.
        if (brushColorPosition == position) {
            holder.imageViewColor1.setVisibility(View.VISIBLE);

        } else {
            holder.imageViewColor1.setVisibility(View.GONE);
        }

        if (position == 0) {
            holder.ivColorPicker.setVisibility(View.VISIBLE);
        } else {
            holder.ivColorPicker.setVisibility(View.GONE);
        }
        // The click handler captures the bound position. notifyDataSetChanged rebinds every item,
        // so each captured value is refreshed after any change.
        holder.imageViewColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    // Starting color passed to the picker. It does not depend on drawColor, so the
                    // dialog does not reopen on the previous pick.
                    int defColor = Color.parseColor("#4488CC");
                    DOSFTSS_HSVColorPickerDialog dialog = new DOSFTSS_HSVColorPickerDialog(context, defColor, new DOSFTSS_HSVColorPickerDialog.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            // The listener receives the picked color before the swatch repaints.
                            // brushColorPosition is left as it was.
                            brushColorClick.OnBrushColorClick(color);
                            drawColor = color;
                            notifyDataSetChanged();
                            Toast.makeText(context, "Paint color selected", Toast.LENGTH_SHORT).show();

                        }

                    });
                    dialog.setTitle("Pick a paint color");
                    showcustomdialog(dialog);
                } else {
                    // The preset path only changes the highlight. It never calls brushColorClick,
                    // so the host must read the static index to learn which preset is chosen.
                    brushColorPosition = position;
                    notifyDataSetChanged();
                }
            }
        });


    }


    /**
     * Sets the dialog's animation style and gives its window an overlay type so it can appear
     * above other apps. API 26+ requires TYPE_APPLICATION_OVERLAY; older releases use
     * TYPE_SYSTEM_ALERT. Either way, show() needs the draw-over-other-apps permission.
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

    public class BrushColorViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewColor1, imageViewColor2, ivColorPicker;

        public BrushColorViewHolder(View itemView) {
            super(itemView);
            imageViewColor1 = itemView.findViewById(R.id.imageViewColor1);
            imageViewColor2 = itemView.findViewById(R.id.imageViewColor2);
            ivColorPicker = itemView.findViewById(R.id.ivColorPicker);
        }
    }

    /**
     * Receives a picked color as an ARGB int. It is only called from the picker path.
     */
    public interface BrushColorClick {
        void OnBrushColorClick(int color);
    }

}
