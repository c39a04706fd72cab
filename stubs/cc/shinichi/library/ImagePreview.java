// Stand-in for ImagePreview of the BigImageViewPager library (cc.shinichi.library), which no registry
// here serves: shows the pictures full screen, one a page, starting at the given one.
package cc.shinichi.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import java.util.List;

public final class ImagePreview {

    private Context context;
    private int index;
    private List<String> images;
    private boolean tapCloses;
    private boolean showCounter;
    private boolean showCloseButton;

    /**
     * Each call returns a new object here, whereas the library's getInstance hands back one shared
     * instance.
     */
    public static ImagePreview getInstance() {
        return new ImagePreview();
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    /** The picture shown first. */
    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    /** Picture paths or uris. */
    public ImagePreview setImageList(List<String> images) {
        this.images = images;
        return this;
    }

    /** A tap on the picture closes the preview. */
    public ImagePreview setEnableClickClose(boolean tapCloses) {
        this.tapCloses = tapCloses;
        return this;
    }

    /** Shows "n/total" over the pictures. */
    public ImagePreview setShowIndicator(boolean showCounter) {
        this.showCounter = showCounter;
        return this;
    }

    /** Shows a close button. */
    public ImagePreview setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }

    /** Opens the preview. */
    public void start() {
        // The pictures show in a full-screen Dialog over the given context, whereas the library
        // starts its own preview activity.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        ViewPager2 pager = new ViewPager2(context);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(context);
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (tapCloses) {
                    image.setOnClickListener(v -> dialog.dismiss());
                }
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Glide.with(context).load(images.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        pager.setCurrentItem(index, false);
        root.addView(pager);
        if (showCounter) {
            TextView counter = new TextView(context);
            counter.setTextColor(Color.WHITE);
            counter.setText((index + 1) + "/" + images.size());
            root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    counter.setText((position + 1) + "/" + images.size());
                }
            });
        }
        if (showCloseButton) {
            ImageButton close = new ImageButton(context);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(v -> dialog.dismiss());
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        dialog.setContentView(root);
        dialog.show();
    }
}
