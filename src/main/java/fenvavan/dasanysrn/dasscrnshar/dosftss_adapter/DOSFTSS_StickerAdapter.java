/*
 * Shows sticker images in a RecyclerView, loading each by the URI string in list through Universal
 * Image Loader. The constructor configures that loader's process-wide singleton with memory and
 * disk caching, RGB_565 bitmaps, a 400 ms fade-in and a weak-reference memory cache. Each row is a
 * third of the given width tall. A tap reports the position to OnStickerClick and moves the static
 * selection, rebinding only the previous and the new item.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fenvavan.dasanysrn.dasscrnshar.R;

import java.util.ArrayList;

public class DOSFTSS_StickerAdapter extends RecyclerView.Adapter<DOSFTSS_StickerAdapter.StickerViewHolder> {


    Context context;
    ArrayList<String> list;
    OnStickerClick onStickerClick;
    /**
     * -1 means no sticker is selected, so no check mark shows at first. The field is static, so
     * the selection is shared across instances.
     */
    public static int StickerPosition = -1;
    /**
     * A width in pixels. Each row's height is a third of it: for example, 1080 gives rows 360 px
     * tall.
     */
    int width;
    ImageLoader imageLoader;

    public DOSFTSS_StickerAdapter(Context context, ArrayList<String> list, OnStickerClick onStickerClick, int width) {
        this.context = context;
        this.list = list;
        this.onStickerClick = onStickerClick;
        this.width = width;
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves cached
        // bitmap memory.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // getInstance returns one shared loader for the whole process, so this configuration also
        // governs every other use of ImageLoader.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dosftss_stickersublayout, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, final int position) {

        // Changes the existing LayoutParams in place. This takes effect because the row has not
        // yet been laid out during binding.
        holder.linearsubsticker.getLayoutParams().height = width / 3;

        imageLoader.displayImage(list.get(position), holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStickerClick.onClick(position);
                // The old index is refreshed first to clear its check mark, then the new one is
                // refreshed to show it. This avoids rebinding the whole list.
                notifyItemChanged(StickerPosition);
                StickerPosition = position;
                notifyItemChanged(StickerPosition);
            }
        });


        // Visibility is set on every bind, because a recycled holder may still show the mark from
        // another position.
        if (StickerPosition == position) {
            holder.imageSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelected.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, imageSelected;
        RelativeLayout linearsubsticker;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            imageSelected = itemView.findViewById(R.id.imageSelected);
            linearsubsticker = itemView.findViewById(R.id.linearsubsticker);
        }
    }

    public interface OnStickerClick {
        void onClick(int position);
    }
}
