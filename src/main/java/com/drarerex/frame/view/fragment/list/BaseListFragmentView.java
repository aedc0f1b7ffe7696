/*
 * Lets a list presenter append items to, or replace, the list its fragment shows.
 */
package com.drarerex.frame.view.fragment.list;

import com.drarerex.frame.view.fragment.BaseFragmentView;

import java.util.ArrayList;

public interface BaseListFragmentView<T> extends BaseFragmentView {

    void addItemList(ArrayList<T> items);

    void fillItemList(ArrayList<T> items);
}
