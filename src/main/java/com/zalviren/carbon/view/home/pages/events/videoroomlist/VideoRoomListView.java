/*
 * View contract for the video room list. The list fragment implements it: the ids come from its
 * fields, getItemList returns a copy of the adapter rows, and saveBanNotification stores the time
 * for the next resume check.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.entity.VideoRoom;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;

import java.util.ArrayList;

public interface VideoRoomListView extends BaseListFragmentView<VideoRoom> {

    long getEventId();

    long getComponentId();

    BaseActivity getBaseActivity();

    ArrayList<VideoRoom> getItemList();

    void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes);

    void showToast(@StringRes int messageRes);

    void onContentStateInner();

    void reFilter();

    void saveBanNotification();

    void onErrorState();
}
