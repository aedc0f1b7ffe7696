/*
 * A SearchView subclass that adds no behavior of its own; both constructors pass their arguments
 * unchanged to the support-library SearchView.
 */
package com.drarerex.frame.view.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

/**
 * The framework's search field.
 */
public class SearchViewFrame extends SearchView {

    public SearchViewFrame(Context context) {
        super(context);
    }

    public SearchViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
