package com.drarerex.frame.provider.adapter;

public final class ItemClickDelegate {

    private ItemClickDelegate() {
    }

    /**
     * The default answer to a click given by position: nothing to do.
     */
    public static <T> void onItemClicked(BaseRecyclerAdapter.ItemClickListener<T> listener, int position) {
    }
}
