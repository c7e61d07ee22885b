/*
 * Lists the drawing tools as icons from a list of models and marks the selected one with a rounded
 * background. A tap reports the model's option name and icon id to DrawItemClick. It then stores
 * the tapped index in a static field and rebinds the whole list so the highlight moves. The static
 * index is shared by all instances and defaults to 0, so the first tool starts highlighted.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenvavan.dasanysrn.dasscrnshar.R;
import fenvavan.dasanysrn.dasscrnshar.dosftss_model.DOSFTSS_DrawOptionModel;

import java.util.ArrayList;

public class DOSFTSS_DrawOptionAdapter extends RecyclerView.Adapter<DOSFTSS_DrawOptionAdapter.DrawOptionViewHolder> {

    Context context;
    ArrayList<DOSFTSS_DrawOptionModel> list;
    DrawItemClick drawItemClick;

    public static int position;

    public DOSFTSS_DrawOptionAdapter(Context context, ArrayList<DOSFTSS_DrawOptionModel> list, DrawItemClick drawItemClick) {
        this.context = context;
        this.list = list;
        this.drawItemClick = drawItemClick;
    }

    @NonNull
    @Override
    public DrawOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dosftss_draw_option_list, parent, false);
        return new DrawOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DrawOptionViewHolder holder, final int i) {

        // Held as final so the click listener reports the model bound at this moment.
        final DOSFTSS_DrawOptionModel drawOptionModel = list.get(i);
        holder.ivDrawOption.setImageResource(list.get(i).imgId);

        if(position == i){
            holder.ivDrawOption.setBackgroundResource(R.drawable.draw_item_selected_rouned);
        } else {
            // Resource id 0 clears the background. Without this, a recycled view could keep the
            // highlight of the item it showed before.
            holder.ivDrawOption.setBackgroundResource(0);
        }

        holder.ivDrawOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is notified before the index changes, so during the callback position
                // still holds the previous selection.
                drawItemClick.onClick(drawOptionModel.optionName, drawOptionModel.imgId);
                position = i;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DrawOptionViewHolder extends RecyclerView.ViewHolder {

        ImageView ivDrawOption;

        public DrawOptionViewHolder(View itemView) {
            super(itemView);
            ivDrawOption = itemView.findViewById(R.id.ivDrawOption);
        }
    }

    public interface DrawItemClick {
        void onClick(String item, int imgId);
    }

}
