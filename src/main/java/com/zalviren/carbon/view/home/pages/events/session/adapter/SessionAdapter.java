/*
 * Filterable recycler adapter for session rows. Each row is created with its click handlers
 * already attached, then bound from the session and the stored timezone. The favorite flag is kept
 * through FavoriteSupport rather than a field, so isFavoriteEnabled and setFavoriteEnabled read
 * and write the same state that onBindViewHolder checks for each row. The text filter keeps a
 * session when its name contains the query, ignoring case.
 */
package com.zalviren.carbon.view.home.pages.events.session.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.base.FavoriteSupport;
import com.zalviren.carbon.model.entity.Session;
import com.drarerex.frame.provider.adapter.BaseFilterRecyclerAdapter;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.utils.ListUtils;

/**
 * Session rows of the agenda; rows pass the filter by their name. The favorite flag shows the
 * add mark, selected on the sessions the user attends.
 */
public class SessionAdapter extends BaseFilterRecyclerAdapter<Session, BaseRecyclerViewHolder> {
    /**
     * Receives the tapped session when the whole row is clicked.
     */
    protected final BaseRecyclerAdapter.ItemClickListener<Session> sessionItemClickListener;
    /**
     * Receives the session when only the calendar icon is tapped.
     */
    protected final BaseRecyclerAdapter.ItemClickListener<Session> calendarClickListener;
    /**
     * Passed to every row bind, so all rows format times in this one zone.
     */
    protected final String timezone;

    public SessionAdapter(BaseRecyclerAdapter.ItemClickListener<Session> sessionItemClickListener,
                          BaseRecyclerAdapter.ItemClickListener<Session> calendarClickListener, String timezone,
                          boolean isFavoriteEnabled) {
        this.sessionItemClickListener = sessionItemClickListener;
        this.calendarClickListener = calendarClickListener;
        this.timezone = timezone;
        setFavoriteEnabled(isFavoriteEnabled);
    }

    @Override
    protected BaseRecyclerViewHolder initViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once per created holder and get the row position from the holder
        // at click time, so recycling does not rebind them.
        final SessionViewHolder holder = new SessionViewHolder(inflateHolderView(parent, R.layout.item_session));
        ListUtils.setItemClickListener(holder.itemView, holder, sessionItemClickListener, itemList);
        ListUtils.setItemClickListener(holder.imageCalendar, holder, calendarClickListener, itemList);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        // A holder of any other type is left as it is, with no session bound.
        if (!(holder instanceof SessionViewHolder)) {
            return;
        }
        final Session session = itemList.get(position);
        final SessionViewHolder viewHolder = (SessionViewHolder) holder;
        viewHolder.onBind(session, timezone);
        // Set on every bind, so a recycled row always matches the current flag.
        viewHolder.imageSessionAdd.setVisibility(isFavoriteEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean filterCondition(Session model, String query) {
        // An empty query keeps every row, and a null name fails any non-empty query. Example:
        // query "KEY" lowercases to "key", which "keynote" contains, so "Keynote" passes.
        return query.isEmpty() || (model.getName() != null && model.getName().toLowerCase().contains(query.toLowerCase()));
    }

    public boolean isFavoriteEnabled() {
        return FavoriteSupport.isFavoriteEnabled(this);
    }

    public void setFavoriteEnabled(boolean bool) {
        FavoriteSupport.setFavoriteEnabled(this, bool);
    }
}
