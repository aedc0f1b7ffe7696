/*
 * Binds each card into item_whats_up. The title string is chosen by the item's runtime type and
 * the description comes from a field of that type. The action button shows only on
 * friend-suggestion cards. Both listeners are set on every card with its item, and the fragment
 * decides what a tap does.
 */
package com.zalviren.carbon.view.home.pages.events.whatsup.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.base.ReferItem;
import com.zalviren.carbon.model.base.WelcomeItem;
import com.zalviren.carbon.model.base.WhatsUpItem;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Session;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.helper.ResourceHelper;

/**
 * The what's up cards: next sessions, a friend suggestion, the newest announcement, a sponsor, the
 * refer card and the welcome card.
 */
public class WhatsUpAdapter extends BaseRecyclerAdapter<WhatsUpItem, WhatsUpAdapter.CardViewHolder> {

    private final ItemClickListener<WhatsUpItem> cardClickListener;
    private final ItemClickListener<WhatsUpItem> buttonClickListener;

    public WhatsUpAdapter(ItemClickListener<WhatsUpItem> cardClickListener, ItemClickListener<WhatsUpItem> buttonClickListener) {
        this.cardClickListener = cardClickListener;
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    protected CardViewHolder initViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(inflateHolderView(parent, R.layout.item_whats_up));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        final WhatsUpItem item = itemList.get(position);
        // The instanceof checks run in order, and any item none of them match is cast to
        // WelcomeItem. Every item must therefore be one of the six types, or the cast throws.
        int titleRes;
        String text;
        // Zero means no button; only the attendee branch sets a label.
        int buttonRes = 0;
        if (item instanceof Session) {
            titleRes = R.string.whats_up_session;
            text = ((Session) item).getName();
        } else if (item instanceof Attendee) {
            titleRes = R.string.whats_up_friend_suggestion;
            text = ((Attendee) item).getUser().getFullName();
            buttonRes = R.string.whats_up_connect;
        } else if (item instanceof Announcement) {
            titleRes = R.string.whats_up_announcement;
            text = ((Announcement) item).getTitle();
        } else if (item instanceof Item) {
            titleRes = R.string.whats_up_sponsor;
            text = ((Item) item).getName();
        } else if (item instanceof ReferItem) {
            titleRes = R.string.whats_up_refer;
            // The refer count is formatted into the message string. With a count of 3, for
            // example, it fills whatever placeholder whats_up_refer_message holds.
            text = ResourceHelper.getFormattedString(R.string.whats_up_refer_message, ((ReferItem) item).getReferCount());
        } else {
            titleRes = R.string.whats_up_welcome;
            text = ((WelcomeItem) item).getEventName();
        }
        holder.textTitle.setText(titleRes);
        holder.textDescription.setText(text);
        // Visibility is set on every bind, so a card recycled from a friend suggestion loses its
        // button.
        holder.buttonAction.setVisibility(buttonRes == 0 ? View.GONE : View.VISIBLE);
        if (buttonRes != 0) {
            // The label is set only when a button is shown; a hidden button keeps its old text.
            holder.buttonAction.setText(buttonRes);
        }
        // The listener is attached even while the button is hidden. The fragment's button handler
        // acts only on attendees.
        holder.buttonAction.setOnClickListener(v -> buttonClickListener.onItemClicked(item));
        holder.itemView.setOnClickListener(v -> cardClickListener.onItemClicked(item));
    }

    public static class CardViewHolder extends BaseRecyclerViewHolder {
        final TextView textTitle;
        final TextView textDescription;
        final Button buttonAction;

        CardViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.text_title);
            textDescription = itemView.findViewById(R.id.text_description);
            buttonAction = itemView.findViewById(R.id.button_action);
        }
    }
}
