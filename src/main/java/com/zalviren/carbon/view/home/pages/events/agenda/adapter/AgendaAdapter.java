/*
 * Filters and renders the agenda list, which mixes time headers, sessions and meetings in one
 * RecyclerView on top of SessionAdapter. Filtering runs item by item through filterCondition:
 * meetings pass on the day check only, items of list type 1 pass on the header flag only, and all
 * others need both the day check and the track check. Those checks read flags and an active day
 * that are set from outside. getItemViewType maps meetings to type 3 and everything else to its
 * list item type, and initViewHolder and onBindViewHolder branch on the same values. A Realm
 * instance opened in the constructor serves meeting lookups while binding and is released in
 * unbindAdapter.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.base.FavoriteSupport;
import com.zalviren.carbon.model.base.TrackFilterAdapterCallback;
import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.ListItemHelper;
import com.zalviren.carbon.provider.helper.MeetingHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.view.home.pages.connections.detail.meeting.list.adapter.MeetingViewHolder;
import com.zalviren.carbon.view.home.pages.events.session.adapter.SessionAdapter;
import com.zalviren.carbon.view.home.pages.events.session.adapter.SessionViewHolder;
import com.drarerex.frame.model.Day;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.swipe.ItemSwipeHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AgendaAdapter extends SessionAdapter implements TrackFilterAdapterCallback<Session, Track> {
    private final Realm realm;
    /**
     * Holds only the tracks chosen in the filter, as copied in by setTrackList;
     * checkTrackCondition tests each session's tracks against it.
     */
    private final ArrayList<Track> trackList = new ArrayList<>();
    /**
     * Both flags are computed once in the constructor and together decide whether header rows also
     * show the device-local time.
     */
    private final boolean isTimezoneDifferent;
    private final boolean isNotInPersonEvent;
    private final BaseRecyclerAdapter.ItemClickListener<Session> liveStreamClickListener;
    private final BaseRecyclerAdapter.ItemClickListener<Session> viewRecordingClickListener;
    private boolean isTrackAvailable;
    private boolean isNoTrackActive;
    private boolean isSelectAllActive;
    private boolean isDaySelectionActive;
    private boolean isHeaderSelectionActive;
    private Day activeDay;

    public AgendaAdapter(BaseRecyclerAdapter.ItemClickListener<Session> sessionItemClickListener,
                         BaseRecyclerAdapter.ItemClickListener<Session> calendarClickListener, String timezone,
                         boolean isFavoriteEnabled, BaseRecyclerAdapter.ItemClickListener<Session> liveStreamClickListener,
                         BaseRecyclerAdapter.ItemClickListener<Session> viewRecordingClickListener) {
        super(sessionItemClickListener, calendarClickListener, timezone, isFavoriteEnabled);
        this.liveStreamClickListener = liveStreamClickListener;
        this.viewRecordingClickListener = viewRecordingClickListener;
        // These defaults let every item through: track filtering is off, isSelectAllActive starts
        // false, and although day selection is on, a null activeDay makes the day check pass.
        isTrackAvailable = false;
        isNoTrackActive = true;
        isDaySelectionActive = true;
        isHeaderSelectionActive = true;
        // This Realm stays open for the adapter's lifetime and is passed to closeRealmInstance in
        // unbindAdapter, so meeting rows must not be bound after that call.
        realm = Realm.getDefaultInstance();
        // A plain string comparison of zone ids: two different ids count as different even if they
        // name the same offset.
        isTimezoneDifferent = !DateHelper.getDefaultTimezoneId().equals(timezone);
        isNotInPersonEvent = EventHelper.isCurrentEventHybridOrVirtual(realm);
    }

    private boolean checkDayCondition(Session model) {
        // When day selection is on, the session start is converted to a Day in the event timezone.
        // A session late in the evening in the event zone therefore counts for that event-local
        // day, not the device's day.
        return !isDaySelectionActive || inSameDay(activeDay, new Day(DateHelper.getDateTime(model.getStartTime(), timezone)));
    }

    private boolean checkHeaderCondition(Session model) {
        return isHeaderSelectionActive;
    }

    private boolean inSameDay(Day day1, Day day2) {
        // A missing day on either side counts as a match, so until setActiveDay is called every
        // item passes the day check.
        if (day1 == null || day2 == null) {
            return true;
        }
        return DateHelper.isSameDay(day1, day2);
    }

    @Override
    protected void checkFilteredList(ArrayList<Session> list) {
        super.checkFilteredList(list);
        ListItemHelper.checkFilteredList(list);
    }

    public Day getActiveDay() {
        return activeDay;
    }

    @Override
    public int getItemCountAsItemType() {
        return ListItemHelper.getItemCountAsItemType(itemList);
    }

    @Override
    public ArrayList<Session> getItemList() {
        return itemList;
    }

    @Override
    public int getItemViewType(int position) {
        final Session model = itemList.get(position);
        // meetings get their own view type
        if (model.isMeeting()) {
            return 3;
        }
        return model.getListItemType();
    }

    @Override
    public ArrayList<Track> getTrackList() {
        return trackList;
    }

    @Override
    public ArrayList<Session> getWholeItemList() {
        return wholeList;
    }

    @Override
    protected BaseRecyclerViewHolder initViewHolder(final ViewGroup parent, final int viewType) {
        // Type 2 reuses SessionAdapter's session holder and adds the live-stream and recording
        // click targets. Type 3 builds a meeting row, and every other type, including list type 1,
        // gets a VirtualHeaderViewHolder.
        if (viewType == 2) {
            final BaseRecyclerViewHolder holder = super.initViewHolder(parent, viewType);
            // The instanceof check keeps the stream listeners from being wired onto a holder from
            // the base adapter that lacks those views.
            if (holder instanceof SessionViewHolder) {
                final SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;
                ListUtils.setItemClickListener(sessionViewHolder.textJoinLiveStream, sessionViewHolder, liveStreamClickListener, itemList);
                ListUtils.setItemClickListener(sessionViewHolder.textViewRecording, sessionViewHolder, viewRecordingClickListener, itemList);
            }
            return holder;
        } else if (viewType == 3) {
            final MeetingViewHolder meetingViewHolder = new MeetingViewHolder(inflateHolderView(parent, R.layout.item_meeting));
            // Meeting rows reuse the general session click listener, which receives the Session
            // entry representing the meeting from itemList.
            ListUtils.setItemClickListener(meetingViewHolder.itemView, meetingViewHolder, sessionItemClickListener, itemList);
            return meetingViewHolder;
        }
        return new VirtualHeaderViewHolder(inflateHolderView(parent, R.layout.item_header_virtual));
    }

    public boolean isDaySelectionActive() {
        return isDaySelectionActive;
    }

    public boolean isHeaderSelectionActive() {
        return isHeaderSelectionActive;
    }

    @Override
    public boolean isNoTrackActive() {
        return isNoTrackActive;
    }

    @Override
    public boolean isSelectAllActive() {
        return isSelectAllActive;
    }

    @Override
    public boolean isTrackAvailable() {
        return isTrackAvailable;
    }

    public void setActiveDay(Day selectedDay) {
        activeDay = selectedDay;
    }

    public void setDaySelectionActive(boolean bool) {
        isDaySelectionActive = bool;
    }

    public void setHeaderSelectionActive(boolean bool) {
        isHeaderSelectionActive = bool;
    }

    @Override
    public void setNoTrackActive(boolean bool) {
        isNoTrackActive = bool;
    }

    @Override
    public void setSelectAllActive(boolean bool) {
        isSelectAllActive = bool;
    }

    @Override
    public void setTrackAvailable(boolean bool) {
        isTrackAvailable = bool;
    }

    @Override
    public void setTrackList(ArrayList<Track> list) {
        // Rebuilds the filter set from scratch. Null just empties it, and only tracks whose
        // isNotSelected() is false are kept. For example, A (selected) and B (not selected) leave
        // just A.
        trackList.clear();
        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                final Track track = list.get(i);
                if (!track.isNotSelected()) {
                    trackList.add(track);
                }
            }
        }
    }

    @Override
    public void unbindAdapter() {
        super.unbindAdapter();
        // Runs after the base unbind so the Realm is released last.
        RealmInteractorImpl.closeRealmInstance(realm);
    }

    @Override
    public boolean checkTrackCondition(Session model) {
        // Order matters: with filtering off or select-all on, every session passes before its
        // tracks are read. A session without tracks passes only when the no-track option is on.
        // Otherwise one match is enough: tracks [A, C] against selected [A] pass, [C] alone fails.
        // Matching uses Track.equals through contains.
        if (!isTrackAvailable || isSelectAllActive) {
            return true;
        }
        final List<Track> tracks = model.getTracks();
        if (ListUtils.isEmpty(tracks)) {
            return isNoTrackActive;
        }
        for (int j = 0, size2 = tracks.size(); j < size2; j++) {
            final Track track = tracks.get(j);
            if (trackList.contains(track)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected synchronized boolean filterCondition(final Session model, String string) {
        if (model.isMeeting()) {
            return checkDayCondition(model);
        }

        final int listItemType = model.getListItemType();
        if (listItemType == 1) {
            return checkHeaderCondition(model);
        }
        return checkDayCondition(model) && checkTrackCondition(model);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseRecyclerViewHolder holder, int position) {
        final Session session = itemList.get(position);

        // This branch mirrors getItemViewType, which gives meetings type 3, so the cast matches
        // the MeetingViewHolder built in initViewHolder.
        if (session.isMeeting()) {
            final MeetingViewHolder viewHolder = (MeetingViewHolder) holder;
            // meeting items carry the negated meeting id
            final Meeting meetingItem = RealmInteractorImpl.getAndCopyFromRealmById(realm, Meeting.class, session.getId() * -1L);

            // If the meeting is not found, the holder's fields are cleared.
            if (meetingItem != null) {
                // The end time comes from MeetingHelper rather than a stored field, and all three
                // labels are formatted in the event timezone, not the device one.
                final long startTime = meetingItem.getStartTime();
                final long endTime = MeetingHelper.getMeetingEndTime(meetingItem);

                viewHolder.textMeetingDate.setText(DateHelper.formatTime(startTime, "EEE, MMM d", timezone));
                viewHolder.textStartTime.setText(DateHelper.formatTime(startTime, "h:mm aaa", timezone));
                viewHolder.textEndTime.setText(DateHelper.formatTime(endTime, "h:mm aaa", timezone));
                viewHolder.textMeetingName.setText(meetingItem.getName());

                final String location = meetingItem.getLocation();
                if (TextUtilsFrame.isNotEmpty(location)) {
                    viewHolder.textRoomName.setText(location);
                    viewHolder.linearRoom.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.linearRoom.setVisibility(View.GONE);
                    viewHolder.textRoomName.setText("");
                }

                viewHolder.imageNote.setVisibility(TextUtilsFrame.hasText(meetingItem.getNote()) ? View.VISIBLE : View.GONE);
            } else {
                // Every field is reset so a recycled holder never shows another meeting's details.
                viewHolder.textMeetingDate.setText("");
                viewHolder.textStartTime.setText("");
                viewHolder.textEndTime.setText("");
                viewHolder.textMeetingName.setText("");
                viewHolder.textRoomName.setText("");
                viewHolder.linearRoom.setVisibility(View.GONE);
                viewHolder.imageNote.setVisibility(View.GONE);
            }
        } else {
            // Type 2 rows get the base session binding first, then this adapter's virtual tag and
            // stream buttons on top of it.
            if (session.getListItemType() == 2) {
                super.onBindViewHolder(holder, position);

                if (holder instanceof SessionViewHolder) {
                    final SessionViewHolder viewHolder = (SessionViewHolder) holder;
                    viewHolder.viewTagVirtual.setVisibility(session.isStreamEnabled() ? View.VISIBLE : View.GONE);

                    SessionHelper.handleStreamButtons(session, viewHolder.textJoinLiveStream, viewHolder.textViewRecording);
                }
            } else if (holder instanceof VirtualHeaderViewHolder) {
                final long startTime = session.getStartTime();
                final DateTime dateTime = DateHelper.getDateTime(startTime, timezone);

                final VirtualHeaderViewHolder viewHolder = (VirtualHeaderViewHolder) holder;
                // The header time is in the event timezone.
                viewHolder.textHeader.setText(DateHelper.formatDateTime(dateTime, "h:mm aaa"));

                // The local-time row shows only for hybrid or virtual events whose timezone id
                // differs from the device's. Otherwise it is hidden explicitly so a recycled
                // header drops it.
                if (isNotInPersonEvent && isTimezoneDifferent) {
                    viewHolder.textYourTime.setText(DateHelper.formatLocalTime(DateHelper.toLocalDateTime(startTime), dateTime, "h:mm aaa"));
                    viewHolder.holderYourTime.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.holderYourTime.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean isFavoriteEnabled() {
        // Favourite state is read and written through FavoriteSupport rather than a field in this
        // adapter.
        return FavoriteSupport.isFavoriteEnabled(this);
    }

    @Override
    public boolean onItemDismiss(final int itemRemovePosition, final int itemAddPosition) {
        // Swipe dismissal is delegated to ItemSwipeHelper, which receives this adapter and both
        // positions.
        return ItemSwipeHelper.onItemDismiss(this, itemRemovePosition, itemAddPosition);
    }

    @Override
    public void setFavoriteEnabled(final boolean bool) {
        FavoriteSupport.setFavoriteEnabled(this, bool);
    }
}
