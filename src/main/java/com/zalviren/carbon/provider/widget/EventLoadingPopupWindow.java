package com.zalviren.carbon.provider.widget;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The popup an event landing page shows while the event loads.
 */
public class EventLoadingPopupWindow extends PopupWindow {

    public EventLoadingPopupWindow(Context context) {
        super(context);
    }
}
