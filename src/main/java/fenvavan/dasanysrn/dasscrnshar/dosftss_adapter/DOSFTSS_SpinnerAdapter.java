/*
 * Backs a font chooser. Each row shows the sample word "HELLO" in the typeface at that index of
 * fontList. The static fontPosition picks the one row drawn in the accent color; every other row
 * is black.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fenvavan.dasanysrn.dasscrnshar.R;

import java.util.ArrayList;

public class DOSFTSS_SpinnerAdapter extends BaseAdapter {

    Context context;
    ArrayList<Typeface> fontList;
    /**
     * -1 matches no row index, so no row is accented until the host assigns a position.
     */
    public static int fontPosition = -1;
    LayoutInflater inflater;


    public DOSFTSS_SpinnerAdapter(Context context, ArrayList<Typeface> fontList) {
        this.context = context;
        this.fontList = fontList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fontList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns no item, so the only way to reach the typeface is to index fontList by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Inflates a new row on every call and does not reuse the passed-in view, so each call
        // allocates a fresh view.
        View v = inflater.inflate(R.layout.dosftss_custom_spinner_item, null);
        TextView tvSpinnerItem = v.findViewById(R.id.tvSpinnerItem);
        tvSpinnerItem.setText("HELLO");
        tvSpinnerItem.setTypeface(fontList.get(i));

        if (fontPosition == i) {
            tvSpinnerItem.setTextColor(context.getResources().getColor(R.color.dialgo_top_bg));
        } else {
            tvSpinnerItem.setTextColor(context.getResources().getColor(R.color.black));
        }
        return v;
    }

}
