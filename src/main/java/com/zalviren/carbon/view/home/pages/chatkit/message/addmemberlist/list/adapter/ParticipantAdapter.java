/*
 * Binds connections as participant rows showing name, title, company and avatar, with a selection
 * mark for users whose id is in a set owned by the caller.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.list.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.User;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.manager.GlideProvider;

import java.util.Set;

public class ParticipantAdapter extends BaseRecyclerAdapter<Connection, ParticipantViewHolder> {

    private final ItemClickListener<Connection> itemClickListener;
    /**
     * Only read here. The caller changes it and must then redraw, since the adapter is not told of
     * changes.
     */
    private final Set<Long> selectedIds;

    public ParticipantAdapter(ItemClickListener<Connection> itemClickListener, Set<Long> selectedIds) {
        this.itemClickListener = itemClickListener;
        this.selectedIds = selectedIds;
    }

    @Override
    protected ParticipantViewHolder initViewHolder(ViewGroup parent, int viewType) {
        return new ParticipantViewHolder(inflateHolderView(parent, R.layout.item_participant));
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        Connection connection = itemList.get(position);
        User user = connection.getUser();
        holder.textFullName.setText(user.getFullName());
        holder.textTitle.setText(user.getTitle());
        holder.textCompany.setText(user.getCompany());
        GlideProvider.loadImage(holder.itemView.getContext(), user.getPictureUrl(), holder.imageAvatar);
        // A null set marks no row as selected.
        holder.imageSelection.setVisibility(selectedIds != null && selectedIds.contains(user.getId()) ? View.VISIBLE : View.GONE);
        // Only reports the click; toggling and redrawing are left to the listener.
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClicked(connection));
    }
}
