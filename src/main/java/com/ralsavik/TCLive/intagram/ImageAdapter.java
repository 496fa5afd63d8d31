/*
 * Binds a list of InstagramImage entries to grid cells. Each cell loads its image URL through
 * Picasso, shows the caption only when it is non-empty, and reports taps to an ImageClickListener.
 * The adapter writes to the caller's list in place through addItems and clearItems. Callers must
 * then call a notify method, or the RecyclerView will not redraw.
 */
package com.ralsavik.TCLive.intagram;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavik.TCLive.Model.InstagramImage;
import com.ralsavik.TCLive.R;
import com.squareup.picasso.Picasso;

import app.network.api.StringUtils;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * The adapter mutates this list directly, so the list passed in must be modifiable.
     */
    private final List<InstagramImage> items;
    private final ImageClickListener listener;

    public interface ImageClickListener {
        void onImageClick(InstagramImage image);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final TextView captionView;
        private final ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            this.captionView = (TextView) view.findViewById(R.id.txt_caption);
            this.imageView = (ImageView) view.findViewById(R.id.img_item);
        }
    }

    public ImageAdapter(Context context, List<InstagramImage> items, ImageClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        InstagramImage image = this.items.get(position);
        // A null entry is skipped, so a recycled holder keeps whatever it last displayed.
        if (image != null) {
            Picasso.get().load(image.getImageUrl()).into(holder.imageView);
            // Setting GONE keeps an empty caption from taking layout space, and resetting the text
            // stops a recycled cell from showing an old caption.
            if (StringUtils.isEmpty(image.getCaption())) {
                holder.captionView.setText("");
                holder.captionView.setVisibility(View.GONE);
            } else {
                holder.captionView.setText(image.getCaption());
                holder.captionView.setVisibility(View.VISIBLE);
            }
            // A new listener is attached on every bind, so a recycled holder reports the image it
            // holds now rather than one it held earlier.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageAdapter.this.listener.onImageClick(image);
                }
            });
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instagram_choose_picture, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void addItems(List<InstagramImage> images) {
        this.items.addAll(images);
    }

    public void clearItems() {
        this.items.clear();
    }
}
