/*
 * Wraps one cell's ImageView, found once in the constructor, and drives it for an adapter.
 * setImage loads a URL through Glide, the two background methods toggle a selection highlight, and
 * addListener reports taps by adapter position. The holder keeps no selection state, so each
 * rebind must add or remove the background explicitly.
 */
package com.lanbetec.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanbetec.callback.OnThumbnailClickListener;
import com.maz.usasport.R;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    private ImageView imvThumbnail;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
        imvThumbnail = itemView.findViewById(R.id.imv_thumbnail);
    }

    public void setImage(String url, Context context){
        // Null or empty URLs clear any pending Glide load and show the placeholder directly, so a recycled view
        // never keeps the previous row's image.
        if(url != null && !url.equals("")){
            // A failed load swaps in the same not-available drawable that empty URLs get.
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.image_not_available);

            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(imvThumbnail);
        }else {
            Glide.with(context).clear(imvThumbnail);
            imvThumbnail.setImageResource(R.drawable.image_not_available);
        }
    }

    public void addSelectedBackground(){
        imvThumbnail.setBackgroundResource(R.drawable.background_gallery_selected);
    }
    public void removeBackground(){
        // Passing null removes only the highlight drawable; the image itself stays.
        imvThumbnail.setBackgroundDrawable(null);
    }

    public void addListener(final OnThumbnailClickListener listener){
        imvThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The position is read at tap time, so it reflects moves made since the holder
                    // was bound.
                    listener.onThumbmailClick(getAdapterPosition());
                }
            }
        });
    }
}
