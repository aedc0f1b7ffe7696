/*
 * Holds the views of one custom list row and rebuilds its track tags on each bind. The constructor
 * looks up the info text, the two marks and the tag container once. swapTags then fills that
 * container with one inflated tag per track.
 */
package com.zalviren.carbon.view.home.pages.events.customcomponentlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.view.base.adapter.CommonItemViewHolder;

import java.util.List;

/**
 * A custom list row: icon, name, info, bookmark and note marks, and the item's track tags.
 */
public class CustomListItemViewHolder extends CommonItemViewHolder {

    public final TextView textInfo;
    public final ImageView imageFavorite;
    public final ImageView imageNote;
    private final ViewGroup layoutTags;

    public CustomListItemViewHolder(View itemView) {
        super(itemView);
        textInfo = itemView.findViewById(R.id.text_info);
        imageFavorite = itemView.findViewById(R.id.image_favorite);
        imageNote = itemView.findViewById(R.id.image_note);
        layoutTags = itemView.findViewById(R.id.layout_tags);
    }

    public void swapTags(List<Track> tracks) {
        // Clearing first drops tags left from an earlier bind of a recycled holder. On a null list
        // the container stays empty and its visibility is left as it was.
        layoutTags.removeAllViews();
        if (tracks == null) {
            return;
        }
        for (Track track : tracks) {
            // Inflated against the container without attaching it, so the tag gets the container's
            // layout params before addView adds it.
            TextView tag = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_tag, layoutTags, false);
            tag.setText(track.getName());
            layoutTags.addView(tag);
        }
        // Two tracks give two tags and a visible container; an empty list leaves the container
        // gone.
        layoutTags.setVisibility(tracks.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
