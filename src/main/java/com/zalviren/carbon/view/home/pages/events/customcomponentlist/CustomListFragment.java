/*
 * Lists the rows of one custom list component and opens an item when its row is tapped. initDagger
 * runs the parent's setup, then injects through a custom list subcomponent built from the event
 * landing subcomponent. That injection must come first, because getComponentRows uses
 * eventInteractor to ask for the component's items. initRecyclerAdapter supplies the adapter that
 * binds each Item, and the Builder names this class so the parent builder can create it.
 */
package com.zalviren.carbon.view.home.pages.events.customcomponentlist;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.customlist.CustomListModule;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.adapter.CustomListItemViewHolder;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The items of a custom list component (exhibitors, sponsors, ...); a row opens the item detail.
 */
public class CustomListFragment extends BaseComponentListFragment<Item, CustomListFragment.CustomListAdapter> {

    @Override
    protected void initDagger() {
        super.initDagger();
        EventLandingFragment.getEventLandingSubComponent().createCustomListSubComponent(new CustomListModule()).inject(this);
    }

    @Override
    protected Single<RealmResults<Item>> getComponentRows(Realm realm, long componentId) {
        return eventInteractor.getComponentItems(realm, componentId);
    }

    @Override
    protected CustomListAdapter initRecyclerAdapter() {
        return new CustomListAdapter();
    }

    class CustomListAdapter extends BaseRecyclerAdapter<Item, CustomListItemViewHolder> {
        @Override
        protected CustomListItemViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new CustomListItemViewHolder(inflateHolderView(parent, R.layout.item_custom_list));
        }

        @Override
        public void onBindViewHolder(@NonNull CustomListItemViewHolder holder, int position) {
            Item item = itemList.get(position);
            // The small event placeholder is shown in the icon until the item's picture has
            // loaded.
            GlideProvider.loadImage(holder.imageIcon.getContext(), item.getPictureUrl(), holder.imageIcon,
                    RequestOptions.placeholderOf(R.drawable.ic_placeholder_event_small), GlideProvider.getDefaultOptions());
            holder.textName.setText(item.getName());
            TextUtilsFrame.setTextOrGone(item.getInfo(), holder.textInfo);
            holder.swapTags(item.getTracks());
            // The bookmark mark shows only when the item has an exchange record and that record is
            // bookmarked; a null exchange counts as not bookmarked.
            holder.imageFavorite.setVisibility(item.getItemExchange() != null && item.getItemExchange().isBookmark() ? View.VISIBLE : View.GONE);
            // The note mark is hidden on every row of this list, which also hides it on a recycled
            // holder that showed it before.
            holder.imageNote.setVisibility(View.GONE);
            // The tap casts the parent fragment to EventLandingFragment, so this list must be
            // hosted by one or the cast throws.
            holder.itemView.setOnClickListener(v -> ((EventLandingFragment) getParentFragment()).openListItem(item));
        }
    }

    public static class Builder extends BaseComponentListFragment.Builder<Builder, CustomListFragment> {
        @Override
        protected Class<CustomListFragment> initClass() {
            return CustomListFragment.class;
        }
    }
}
