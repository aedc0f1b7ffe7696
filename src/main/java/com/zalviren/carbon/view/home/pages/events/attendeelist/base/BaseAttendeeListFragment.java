/*
 * Base for fragments that list attendee items in a paginated RecyclerView and turn taps into
 * presenter calls. Both a row tap and an action-button tap go to the presenter's findItemForAction
 * with the event id, plus a flag telling which one was tapped. The callbacks checkAction,
 * openUserDialog and openConnectionDetail then lead to the user's own edit screen, the
 * connect/contact dialog, a connection request or the connection detail. The Builder fills
 * eventId, timezone, parent container id and an optional starting list, which subclasses read.
 * updateAttendee patches or removes one item in the current list when a change comes back.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsModule;
import com.zalviren.carbon.model.entity.AttendeeItem;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragment;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.manager.DialogManager;
import com.drarerex.frame.provider.widget.dialog.ActionItem;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Attendee rows with the actions every attendee list shares: a row opens the user dialog
 * (connect, contact), the row's button connects or opens the connection.
 */
public abstract class BaseAttendeeListFragment<AttendeeType extends AttendeeItem,
        AdapterType extends BaseRecyclerAdapter<AttendeeType, ?>,
        ViewType extends BaseAttendeeListView<AttendeeType>,
        PresenterType extends BaseAttendeeListPresenter<AttendeeType, ViewType>>
        extends BasePaginatedListFragment<AttendeeType, RecyclerView, AdapterType, ViewType, PresenterType>
        implements BaseAttendeeListView<AttendeeType> {

    protected long eventId;
    protected String timezone;
    protected int parentBaseContainerId;
    /**
     * Starting list, kept unless the Builder supplies a non-null one. It is handed to prepareList
     * after the view is created and returned by getLastList.
     */
    protected ArrayList<AttendeeType> attendeeList = new ArrayList<>();
    /**
     * Stored in onBindView because initRecyclerView and initMultiStateLayout look views up in it.
     * Called before onBindView, they would hit a null root.
     */
    private View rootView;

    /**
     * true marks a whole-row tap, meaning the user dialog should open. The add listener below
     * passes false for the action button.
     */
    protected final BaseRecyclerAdapter.ItemClickListener<AttendeeType> itemClickListener =
            item -> presenter.findItemForAction(item, eventId, true);

    protected final BaseRecyclerAdapter.ItemClickListener<AttendeeType> addClickListener =
            item -> presenter.findItemForAction(item, eventId, false);

    @Override
    protected View onBindView(View rootView) {
        this.rootView = rootView;
        return super.onBindView(rootView);
    }

    @Override
    protected View postCreateView(View rootView) {
        // prepareList runs before the base postCreateView, so subclasses can fill or reshape the
        // starting list first; the default does nothing.
        prepareList(attendeeList);
        return super.postCreateView(rootView);
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return rootView.findViewById(R.id.recycler_view);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return rootView.findViewById(R.id.multiStateFrameLayout_attendee_list);
    }

    protected void prepareList(ArrayList<AttendeeType> attendeeList) {
    }

    /**
     * Returns the attendeeList field, not the adapter's current items from getWholeItemList, so
     * later updates made through updateAttendee are not reflected here.
     */
    public List<AttendeeType> getLastList() {
        return attendeeList;
    }

    @Override
    public void updateAttendee(AttendeeItem attendeeItem, boolean removeEvent) {
        // Linear search by id. Only the first match is changed, and the immediate return also
        // keeps the loop from reading past the list after remove shrinks it. With no match,
        // nothing changes.
        final ArrayList<AttendeeType> list = getWholeItemList();
        for (int i = 0, size = list.size(); i < size; i++) {
            if (list.get(i).getId() == attendeeItem.getId()) {
                if (removeEvent) {
                    // The item is dropped from the whole list, and the shortened list is handed
                    // back through fillItemList.
                    list.remove(i);
                    fillItemList(list);
                } else {
                    // Unchecked cast: the incoming item must be of the concrete type this fragment
                    // lists, or a ClassCastException follows.
                    updateItem((AttendeeType) attendeeItem);
                }
                return;
            }
        }
    }

    @Override
    public void goToHome() {
        getBaseActivity().finish();
    }

    @Override
    public void checkAction(AttendeeItem item) {
        final User user = item.getUser();
        // Own row opens the current user's edit. A user with a connection goes to the connection
        // detail lookup. Anyone else gets a connection request by user id.
        if (user.getId() == SessionManager.getCurrentUser().getId()) {
            presenter.openMeWithEdit();
        } else if (user.getConnection() != null) {
            presenter.findConnectionForDetail((AttendeeType) item);
        } else {
            presenter.addConnection(user.getId());
        }
    }

    @Override
    public void openUserDialog(AttendeeItem item, long attendeeId) {
        // The id is read here so the dialog callbacks capture a plain long; attendeeId is not used
        // in this method.
        final long userId = item.getUser().getId();
        final Connection connection = item.getUser().getConnection();
        // An existing connection switches the positive button from connect to remove.
        showUserDialog(dialogManager, item.getUser().getFullName(), connection != null, () -> presenter.addConnection(userId),
                () -> presenter.removeConnection(userId), text -> presenter.contactAttendee(eventId, userId, text));
    }

    /**
     * The user dialog, also shown by the global search: connect (or remove a connection), or
     * contact the user with a message.
     */
    public static void showUserDialog(DialogManager dialogManager, String fullName, boolean isConnection, Runnable connect,
                                      Runnable remove, ActionItem.OnEditTextInputPostListener contact) {
        // Two-step dialog. The first offers connect or remove as positive and contact as negative.
        // Choosing contact dismisses it and opens a second dialog with a required text field,
        // whose sent text goes to the contact callback.
        dialogManager.showDialog(new AlertDialogBuilder()
                .setMessageText(fullName)
                .setPositiveText(isConnection ? R.string.attendee_dialog_remove : R.string.attendee_dialog_connect)
                .setPositiveListener((dialog, which) -> {
                    // isConnection picks the runnable that matches the label chosen above, so the
                    // button always does what it says.
                    dialog.dismiss();
                    (isConnection ? remove : connect).run();
                })
                .setNegativeText(R.string.attendee_dialog_contact)
                .setNegativeListener((dialog, which) -> {
                    dialog.dismiss();
                    dialogManager.showDialog(new AlertDialogBuilder()
                            .setTitle(R.string.attendee_dialog_contact)
                            .setHasEditText(true)
                            .setEditTextRequired(true)
                            .setInputConfirmText(R.string.attendee_dialog_send)
                            .setOnInputListener(contact));
                }));
    }

    @Override
    public void openConnectionDetail(long connectionId) {
        // Replaces the current page inside the parent container with the connection detail. The
        // same timezone and container id are passed on so the detail can keep navigating in that
        // container. A new connections subcomponent is created on every open.
        replaceFragmentInParent(parentBaseContainerId, new ConnectionDetailToolbarFragment.Builder()
                .connectionId(connectionId)
                .connectionsSubComponent(HomeActivity.getHomeControllerComponent().createConnectionsSubComponent(new ConnectionsModule()))
                .timezone(timezone)
                .parentBaseContainerId(parentBaseContainerId)
                .build());
    }

    /**
     * Self-typed builder: each setter returns BuilderType so subclass builders keep chaining their
     * own setters. Fields never set reach the fragment as 0 or null.
     */
    public static abstract class Builder<AttendeeType extends AttendeeItem, BuilderType extends Builder<AttendeeType, BuilderType, FragmentType>,
            FragmentType extends BaseAttendeeListFragment<AttendeeType, ?, ?, ?>>
            extends BaseFragment.CoreBuilder<BuilderType, FragmentType> {
        private long eventId;
        private String timezone;
        private int parentBaseContainerId;
        private ArrayList<AttendeeType> attendeeList;

        public BuilderType eventId(long eventId) {
            this.eventId = eventId;
            return (BuilderType) this;
        }

        public BuilderType timezone(String timezone) {
            this.timezone = timezone;
            return (BuilderType) this;
        }

        public BuilderType parentBaseContainerId(int parentBaseContainerId) {
            this.parentBaseContainerId = parentBaseContainerId;
            return (BuilderType) this;
        }

        public BuilderType attendeeList(ArrayList<AttendeeType> attendeeList) {
            this.attendeeList = attendeeList;
            return (BuilderType) this;
        }

        @Override
        public FragmentType build() {
            final FragmentType fragment = super.build();
            fragment.eventId = eventId;
            fragment.timezone = timezone;
            fragment.parentBaseContainerId = parentBaseContainerId;
            // A null list keeps the fragment's own empty list, so attendeeList is never null after
            // build.
            if (attendeeList != null) {
                fragment.attendeeList = attendeeList;
            }
            return fragment;
        }
    }
}
