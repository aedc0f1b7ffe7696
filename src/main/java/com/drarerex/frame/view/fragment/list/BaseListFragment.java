package com.drarerex.frame.view.fragment.list;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.helper.EndlessScrollListener;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;

/**
 * A fragment showing a list: sets up {@link #initRecyclerView()} with {@link #initRecyclerAdapter()}
 * and shows the no-data state while the list is empty.
 *
 * @param <T>  item type
 * @param <RV> the list view
 * @param <A>  the adapter
 * @param <V>  the view the presenter talks to
 * @param <P>  the presenter
 */
public abstract class BaseListFragment<T, RV extends RecyclerView, A extends BaseRecyclerAdapter<T, ?>,
        V extends BaseListFragmentView<T>, P extends BaseListFragmentPresenter<V>>
        extends BaseFragment<V, P> implements BaseListFragmentView<T> {

    protected RV listRv;
    protected A listadapter;

    private EndlessScrollListener simpleEndlessScrollListener;

    // region [Hooks]

    protected abstract RV initRecyclerView();

    protected abstract A initRecyclerAdapter();

    protected RecyclerView.LayoutManager initLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected RecyclerView.ItemAnimator initItemAnimator() {
        return new DefaultItemAnimator();
    }

    protected RecyclerView.ItemDecoration initItemDecoration() {
        return null;
    }

    /**
     * @return the listener that loads more at the list's end, or null for none.
     */
    protected EndlessScrollListener initEndlessScrollListener() {
        return null;
    }

    // endregion

    /**
     * A listener that asks the presenter for more until the last page has come.
     */
    protected EndlessScrollListener getSimpleEndlessScrollListener() {
        if (simpleEndlessScrollListener == null) {
            simpleEndlessScrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore() {
                    if (presenter != null && !presenter.isMoreDataFinished() && getViewState() != MultiStateFrameLayout.STATE_LOAD_MORE) {
                        presenter.loadMore();
                    }
                }
            };
        }
        return simpleEndlessScrollListener;
    }

    @Override
    protected View postCreateView(View rootView) {
        rootView = super.postCreateView(rootView);
        listRv = initRecyclerView();
        listadapter = initRecyclerAdapter();
        listRv.setLayoutManager(initLayoutManager());
        listRv.setItemAnimator(initItemAnimator());
        RecyclerView.ItemDecoration decoration = initItemDecoration();
        if (decoration != null) {
            listRv.addItemDecoration(decoration);
        }
        EndlessScrollListener scrollListener = initEndlessScrollListener();
        if (scrollListener != null) {
            listRv.addOnScrollListener(scrollListener);
        }
        listRv.setAdapter(listadapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (listadapter != null) {
            listadapter.unbindAdapter();
        }
        if (listRv != null) {
            listRv.clearOnScrollListeners();
            listRv.setAdapter(null);
        }
        super.onDestroyView();
    }

    public void scrollToTop() {
        if (listRv != null) {
            listRv.scrollToPosition(0);
        }
    }

    public int getItemCount() {
        return listadapter == null ? 0 : listadapter.getItemCount();
    }

    // region [Items]

    @Override
    public void addItemList(ArrayList<T> items) {
        addItemList(items, true);
    }

    public void addItemList(ArrayList<T> items, boolean changeContentState) {
        addItemList(listadapter.getItemList().size(), items, changeContentState);
    }

    public void addItemList(int position, ArrayList<T> items) {
        addItemList(position, items, true);
    }

    public void addItemList(int position, ArrayList<T> items, boolean changeContentState) {
        listadapter.getItemList().addAll(position, items);
        listadapter.notifyItemRangeInserted(position, items.size());
        updateState(changeContentState);
    }

    public void addItemListToStart(ArrayList<T> items) {
        addItemList(0, items, true);
    }

    public void addItemListToStart(ArrayList<T> items, boolean changeContentState) {
        addItemList(0, items, changeContentState);
    }

    @Override
    public void fillItemList(ArrayList<T> items) {
        fillItemList(items, true);
    }

    public void fillItemList(ArrayList<T> items, boolean changeContentState) {
        listadapter.swapItems(items);
        updateState(changeContentState);
    }

    /**
     * @return true when the position was inside the list and the item was put there.
     */
    public boolean insertItem(int position, T item) {
        if (position < 0 || position > listadapter.getItemList().size()) {
            return false;
        }
        listadapter.getItemList().add(position, item);
        listadapter.notifyItemInserted(position);
        updateState(true);
        return true;
    }

    /**
     * Replaces the equal item of the list with this one.
     *
     * @return true when an equal item was found.
     */
    public boolean updateItem(T item) {
        int position = listadapter.getItemList().indexOf(item);
        if (position < 0) {
            return false;
        }
        listadapter.updateItem(item);
        return true;
    }

    /**
     * @param isRemoved true takes the equal item out of the list instead of redrawing it
     */
    public boolean updateItem(T item, boolean isRemoved) {
        if (!isRemoved) {
            return updateItem(item);
        }
        int position = listadapter.getItemList().indexOf(item);
        if (position < 0) {
            return false;
        }
        listadapter.removeItem(item);
        updateState(true);
        return true;
    }

    public void notifyAdapter() {
        listadapter.notifyDataSetChanged();
    }

    /**
     * The content state with items, the no-data state without.
     */
    private void updateState(boolean changeContentState) {
        if (!changeContentState) {
            return;
        }
        if (listadapter.getItemCount() == 0) {
            onNoDataState();
        } else {
            onContentState();
        }
    }

    // endregion
}
