/*
 * Shows each component as a row with its name and hands the clicked component to the listener
 * given at construction; the landing passes presenter.openComponent. Rows come from the base
 * adapter's itemList, which the landing replaces through swapItems.
 */
package com.zalviren.carbon.view.home.pages.events.landing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Component;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;

/**
 * The components of the event on the landing page, in their order; a click opens the component.
 */
public class ComponentListAdapter extends BaseRecyclerAdapter<Component, ComponentListAdapter.ComponentViewHolder> {

    private final ItemClickListener<Component> itemClickListener;

    public ComponentListAdapter(ItemClickListener<Component> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected ComponentViewHolder initViewHolder(ViewGroup parent, int viewType) {
        return new ComponentViewHolder(inflateHolderView(parent, R.layout.item_component));
    }

    @Override
    public void onBindViewHolder(@NonNull ComponentViewHolder holder, int position) {
        final Component component = itemList.get(position);
        holder.textName.setText(component.getName());
        // The listener is set again on every bind, so a recycled row always reports the component
        // it shows now.
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClicked(component));
    }

    public static class ComponentViewHolder extends BaseRecyclerViewHolder {
        final TextView textName;

        ComponentViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only has to set the text.
            textName = itemView.findViewById(R.id.text_name);
        }
    }
}
