/*
 * Builds its whole view tree in code from a Builder, whose build() returns the builder itself for
 * the constructor to read. The constructor walks each InnerFilterListHolder, makes one check box
 * per item and stores the boxes in the holder in item order. A box click first writes the new
 * state into its FilterPopupItem and then tells the holder's OnCheckStatusCallback. Select-all
 * only calls its callback, which must change the items and call refresh() for the boxes to follow.
 * setItemCount rewrites the count text at any time.
 */
package com.zalviren.carbon.provider.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.FilterPopupItem;
import com.zalviren.carbon.model.entity.Track;
import com.drarerex.frame.provider.helper.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of filter lists (each with its title, a select-all toggle and a check box per item),
 * the count of matching items, and done/cancel buttons that close it.
 */
public class FilterPopupWindow extends PopupWindow {

    /**
     * Kept as a field because it is the only view changed after construction, through
     * setItemCount.
     */
    private final TextView textCount;

    /**
     * Called after the item already holds the new state; position is the item's index in the
     * holder's list.
     */
    public interface OnCheckStatusCallback {
        void onCheckStatusChanged(InnerFilterListHolder holder, FilterPopupItem item, int position, boolean status);
    }

    public interface OnSelectAllToggleClickedCallback {
        void onSelectAllToggleClicked(InnerFilterListHolder holder);
    }

    /**
     * The popup constructor fills checkBoxes in the same order as items, and refresh() relies on
     * that to pair box i with item i.
     */
    public static class InnerFilterListHolder {

        private final List<FilterPopupItem> items = new ArrayList<>();
        private final String title;
        private final OnCheckStatusCallback checkStatusCallback;
        private final OnSelectAllToggleClickedCallback selectAllCallback;
        private final List<CheckBox> checkBoxes = new ArrayList<>();

        /**
         * Makes one item per track, in list order, with !track.isNotSelected() as its starting
         * checked state.
         */
        public InnerFilterListHolder(List<Track> tracks, String title, OnCheckStatusCallback checkStatusCallback,
                                     OnSelectAllToggleClickedCallback selectAllCallback) {
            // Chains to the other constructor with an empty list so the final fields are set in
            // one place, then fills items.
            this(new ArrayList<FilterPopupItem>(), title, checkStatusCallback, selectAllCallback);
            for (Track track : tracks) {
                items.add(new FilterPopupItem(track, track.getName(), !track.isNotSelected()));
            }
        }

        public InnerFilterListHolder(ArrayList<FilterPopupItem> items, String title,
                                     OnCheckStatusCallback checkStatusCallback,
                                     OnSelectAllToggleClickedCallback selectAllCallback) {
            // Copies references: the list belongs to the holder, but the FilterPopupItem objects
            // are shared with the caller, so box clicks change the caller's items too.
            this.items.addAll(items);
            this.title = title;
            this.checkStatusCallback = checkStatusCallback;
            this.selectAllCallback = selectAllCallback;
        }

        public List<FilterPopupItem> getItems() {
            return items;
        }

        /**
         * The check boxes show the items' checked state again.
         */
        public void refresh() {
            // Until a popup has been built from this holder the list is empty, and nothing
            // happens.
            for (int i = 0; i < checkBoxes.size(); i++) {
                checkBoxes.get(i).setChecked(items.get(i).isChecked());
            }
        }
    }

    public static class Builder {

        private Context context;
        private String title;
        private final List<InnerFilterListHolder> innerFilterLists = new ArrayList<>();
        private int count;
        private View.OnClickListener doneClickListener;
        private View.OnClickListener cancelClickListener;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder addInnerFilterList(InnerFilterListHolder holder) {
            innerFilterLists.add(holder);
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder doneClickListener(View.OnClickListener doneClickListener) {
            this.doneClickListener = doneClickListener;
            return this;
        }

        public Builder cancelClickListener(View.OnClickListener cancelClickListener) {
            this.cancelClickListener = cancelClickListener;
            return this;
        }

        /**
         * Returns the same builder. FilterPopupWindow's constructor reads its fields, and context
         * must be set because it is passed to the PopupWindow constructor.
         */
        public Builder build() {
            return this;
        }
    }

    public FilterPopupWindow(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView textTitle = new TextView(context);
        textTitle.setText(builder.title);
        content.addView(textTitle);
        textCount = new TextView(context);
        content.addView(textCount);
        for (InnerFilterListHolder holder : builder.innerFilterLists) {
            TextView textListTitle = new TextView(context);
            textListTitle.setText(holder.title);
            content.addView(textListTitle);
            Button buttonSelectAll = new Button(context);
            buttonSelectAll.setText(ResourceHelper.getString(R.string.filter_select_all));
            buttonSelectAll.setOnClickListener(v -> holder.selectAllCallback.onSelectAllToggleClicked(holder));
            content.addView(buttonSelectAll);
            for (int i = 0; i < holder.items.size(); i++) {
                FilterPopupItem item = holder.items.get(i);
                // Copied on each pass so the click lambda keeps this item's index.
                int position = i;
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(item.getTitle());
                checkBox.setChecked(item.isChecked());
                // A click listener rather than a check-change listener, so setChecked above or in
                // refresh() never reports. CompoundButton toggles before calling it, so
                // isChecked() already gives the new state.
                checkBox.setOnClickListener(v -> {
                    item.setChecked(checkBox.isChecked());
                    holder.checkStatusCallback.onCheckStatusChanged(holder, item, position, checkBox.isChecked());
                });
                holder.checkBoxes.add(checkBox);
                content.addView(checkBox);
            }
        }
        Button buttonDone = new Button(context);
        buttonDone.setText(ResourceHelper.getString(R.string.ok));
        // The optional listener runs before the popup closes; with none set, the button only
        // dismisses.
        buttonDone.setOnClickListener(v -> {
            if (builder.doneClickListener != null) builder.doneClickListener.onClick(v);
            dismiss();
        });
        content.addView(buttonDone);
        Button buttonCancel = new Button(context);
        buttonCancel.setText(ResourceHelper.getString(R.string.cancel));
        buttonCancel.setOnClickListener(v -> {
            if (builder.cancelClickListener != null) builder.cancelClickListener.onClick(v);
            dismiss();
        });
        content.addView(buttonCancel);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        setContentView(scrollView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the popup take focus, so it receives key input such as back.
        setFocusable(true);
        setItemCount(builder.count);
    }

    public void setItemCount(int count) {
        // count both picks the plural form and fills in the text; for example, 1 selects the "one"
        // form and 5 the "other" form, each showing the number.
        textCount.setText(ResourceHelper.getQuantityString(R.plurals.filter_result_count, count, count));
    }
}
