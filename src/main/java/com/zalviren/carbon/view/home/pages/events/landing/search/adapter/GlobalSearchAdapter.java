/*
 * Adapts a mixed list of global search results (section headers, sessions, announcements,
 * attendees, custom list items, social accounts and locations) to a RecyclerView. Each item's
 * search item type is used directly as its view type: initViewHolder picks a layout and holder
 * class from it, and onBindViewHolder sends the item to a binder that casts it to the matching
 * entity class. Filtering keeps every header and keeps other items only when select-all is on or
 * their component id matches a selected track. The query string highlights matched text during
 * binding, and the timezone formats dates. A default Realm instance is opened at construction for
 * connection lookups and is closed only by unbindAdapter, so that call must be made when the
 * adapter is discarded.
 */
package com.zalviren.carbon.view.home.pages.events.landing.search.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.base.FavoriteSupport;
import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.base.TrackFilterAdapterCallback;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Header;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.ItemExchange;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.provider.helper.ChatHelper;
import com.zalviren.carbon.provider.helper.ConnectionHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.ListItemHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.view.base.adapter.CommonItemViewHolder;
import com.zalviren.carbon.view.home.pages.events.agenda.adapter.HeaderViewHolder;
import com.zalviren.carbon.view.home.pages.events.announcements.adapter.AnnouncementViewHolder;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.adapter.AttendeeViewHolder;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.adapter.CustomListItemViewHolder;
import com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.adapter.LocationViewHolder;
import com.zalviren.carbon.view.home.pages.events.followus.adapter.FollowUsViewHolder;
import com.zalviren.carbon.view.home.pages.events.session.adapter.SessionViewHolder;
import com.bumptech.glide.request.RequestOptions;
import com.drarerex.frame.provider.adapter.BaseFilterRecyclerAdapter;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.swipe.ItemSwipeHelper;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Acts as a filterable search adapter and also as the track-filter callback, so the track list and
 * select-all flag it exposes are the same state its own filterCondition reads.
 */
public class GlobalSearchAdapter
        extends BaseFilterRecyclerAdapter<GlobalSearchItem, BaseRecyclerViewHolder>
        implements TrackFilterAdapterCallback<GlobalSearchItem, Track> {

    /**
     * Tracks whose selection state decides which non-header items survive filtering; this one
     * instance is kept for the adapter's lifetime and only its contents are replaced.
     */
    private final ArrayList<Track> trackList = new ArrayList<>();
    /**
     * Session user captured once at construction; attendee rows equal to it are treated as the
     * viewer's own row.
     */
    private final User user;
    /**
     * Default Realm instance opened in the constructor, read during attendee binding and closed in
     * unbindAdapter.
     */
    private final Realm realm;
    private final BaseRecyclerAdapter.ItemClickListener<GlobalSearchItem> itemClickListener;
    private final BaseRecyclerAdapter.ItemClickListener<GlobalSearchItem> addClickListener;
    private String timezone;
    /**
     * Text to highlight in bound rows; it stays null until setQuery is called, and filterCondition
     * does not use its own query argument.
     */
    private String query;
    /**
     * Only stored and returned here, through synchronized accessors.
     */
    private long attendeeItemCount;
    private final CarbonTelemetryListener telemetry;
    /**
     * When true, checkTrackCondition lets every item through regardless of trackList.
     */
    private boolean isSelectAllActive;

    public GlobalSearchAdapter(String timezone, BaseRecyclerAdapter.ItemClickListener<GlobalSearchItem> itemClickListener,
                               BaseRecyclerAdapter.ItemClickListener<GlobalSearchItem> addClickListener,
                               CarbonTelemetryListener telemetry) {
        this.timezone = timezone;
        this.itemClickListener = itemClickListener;
        this.addClickListener = addClickListener;
        this.telemetry = telemetry;
        user = SessionManager.getCurrentUser();
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void unbindAdapter() {
        super.unbindAdapter();
        // Closed after super.unbindAdapter so the base class finishes its own teardown while the
        // Realm is still open; attendee rows bound after this point cannot look up connections.
        RealmInteractorImpl.closeRealmInstance(realm);
    }

    /**
     * Counts only non-header rows; for header, session, attendee, header, announcement the result
     * is 3.
     */
    public int getItemCountAsItemType() {
        int count = 0;
        if (ListUtils.isNotEmpty(itemList)) {
            for (GlobalSearchItem item : itemList) {
                if (item.getSearchItemType() != -1) count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The type ids are shared by initViewHolder and onBindViewHolder: -1 header, 1 session, 2
        // announcement, 3 attendee, 4 custom list item, 5 social account, 6 location.
        return itemList.get(position).getSearchItemType();
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return initViewHolder(parent, viewType);
    }

    @Override
    protected BaseRecyclerViewHolder initViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder;
        // Listeners for sessions, attendees and social accounts are attached once here when the
        // holder is created; the other types set or clear their row listener on every bind because
        // clickability depends on the item.
        if (viewType == -1) {
            holder = new HeaderViewHolder(inflateHolderView(parent, R.layout.item_header_search));
        } else if (viewType == 1) {
            holder = new SessionViewHolder(inflateHolderView(parent, R.layout.item_session));
            ListUtils.setClickListener(holder.itemView, holder, itemClickListener, itemList);
            // The session add image gets the separate add listener, so tapping it does not fire
            // the row listener.
            ListUtils.setClickListener(((SessionViewHolder) holder).imageSessionAdd, holder, addClickListener, itemList);
        } else if (viewType == 2) {
            holder = new AnnouncementViewHolder(inflateHolderView(parent, R.layout.item_announcement));
        } else if (viewType == 3) {
            holder = new AttendeeViewHolder(inflateHolderView(parent, R.layout.item_attendee));
            ListUtils.setClickListener(holder.itemView, holder, itemClickListener, itemList);
            // For attendees the add listener goes on the add/check text, which onBindAttendeeUser
            // relabels and shows or hides.
            ListUtils.setClickListener(((AttendeeViewHolder) holder).textAddCheck, holder, addClickListener, itemList);
        } else if (viewType == 4) {
            holder = new CustomListItemViewHolder(inflateHolderView(parent, R.layout.item_custom_list));
        } else if (viewType == 5) {
            holder = new FollowUsViewHolder(inflateHolderView(parent, R.layout.item_social_account));
            ListUtils.setClickListener(holder.itemView, holder, itemClickListener, itemList);

        }
        else if (viewType == 6) {
            holder = new LocationViewHolder(inflateHolderView(parent, R.layout.item_location));
        } else {
            // Unknown types fall back to the generic layout, and onBindViewHolder has no branch
            // for them, so such rows stay unbound.
            holder = new CommonItemViewHolder(inflateHolderView(parent, R.layout.item_base));
        }
        return holder;
    }

    @Override
    protected boolean filterOnListUpdate() {
        return true;
    }

    @Override
    protected void checkFilteredList(ArrayList<GlobalSearchItem> filteredList) {
        // The base class handles the filtered list first, then ListItemHelper does its own pass
        // over the same list.
        super.checkFilteredList(filteredList);
        ListItemHelper.checkFilteredSearchList(filteredList);
    }

    @Override
    protected synchronized boolean filterCondition(GlobalSearchItem item, String query) {
        // Headers always pass so section titles stay in the filtered list; every other item goes
        // through the track check.
        if (item.getSearchItemType() == -1) {
            return true;
        } else return checkTrackCondition(item);
    }

    @Override
    public boolean isTrackAvailable() {
        // Track availability is derived from whether trackList holds anything, which is why the
        // setter below ignores its argument.
        return ListUtils.isNotEmpty(trackList);
    }

    @Override
    public void setTrackAvailable(boolean trackAvailable) {
        /// needs no changes here
    }

    @Override
    public ArrayList<Track> getTrackList() {
        // Returns the live list rather than a copy, so changes made by the caller affect later
        // filtering.
        return trackList;
    }

    @Override
    public void setTrackList(ArrayList<Track> tracks) {
        // Clear runs before addAll, so passing the list returned by getTrackList empties it, and a
        // null argument throws from ArrayList.addAll.
        trackList.clear();
        trackList.addAll(tracks);
    }

    @Override
    public boolean isSelectAllActive() {
        return isSelectAllActive;
    }

    @Override
    public void setSelectAllActive(boolean selectAllActive) {
        isSelectAllActive = selectAllActive;
    }

    @Override
    public boolean isNoTrackActive() {
        // Always reports true, and setNoTrackActive below stores nothing.
        return true;
    }

    @Override
    public void setNoTrackActive(boolean noTrackActive) {

    }

    @Override
    public boolean isFavoriteEnabled() {
        // Favorite state is kept by FavoriteSupport keyed on this adapter instance, not in a field
        // here.
        return FavoriteSupport.isFavoriteEnabled(this);
    }

    @Override
    public void setFavoriteEnabled(boolean favoriteEnabled) {
        FavoriteSupport.setFavoriteEnabled(this, favoriteEnabled);
    }

    @Override
    public boolean onItemDismiss(int position, int direction) {
        // Swipe dismissal is handled entirely by ItemSwipeHelper with this adapter as the target.
        return ItemSwipeHelper.onItemDismiss(this, position, direction);
    }

    @Override
    public boolean checkTrackCondition(GlobalSearchItem item) {
        // With select-all off, an item passes only if a selected track shares its component id;
        // for tracks 10 (selected) and 20 (not selected), an item with component 10 passes and one
        // with 20 fails, and an empty track list fails every non-header item.
        if (isSelectAllActive) {
            return true;
        } else {
            if (ListUtils.isNotEmpty(trackList)) {
                long componentId = item.getComponentId();
                for (int i = 0, size = trackList.size(); i < size; i++) {
                    final Track subTrack = trackList.get(i);
                    if (!subTrack.isNotSelected() && subTrack.getComponentId() == componentId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        GlobalSearchItem item = itemList.get(position);
        int type = item.getSearchItemType();

        // Both the item type and the holder class must match; a mismatch, such as a fallback
        // CommonItemViewHolder, leaves the row as it was.
        if (type == -1 && holder instanceof HeaderViewHolder) {
            onBindHeaderHolder(holder, item);
        } else if (type == 1 && holder instanceof SessionViewHolder) {
            onBindAgendaHolder(holder, item);
        } else if (type == 2 && holder instanceof AnnouncementViewHolder) {
            onBindAnnouncementHolder(holder, item);
        } else if (type == 3 && holder instanceof AttendeeViewHolder) {
            onBindAttendeeHolder(holder, item);
        } else if (type == 4 && holder instanceof CustomListItemViewHolder) {
            onBindCustomListItemHolder(holder, item);
        } else if (type == 5 && holder instanceof FollowUsViewHolder) {
            onBindFollowUsHolder(holder, item);
        } else if (type == 6 && holder instanceof LocationViewHolder) {
            onBindLocationHolder(holder, item);
        }
    }

    private void onBindHeaderHolder(BaseRecyclerViewHolder holder, GlobalSearchItem item) {
        Header header = (Header) item;
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.textHeader.setText(header.getName());
    }

    private void onBindAgendaHolder(BaseRecyclerViewHolder holder, GlobalSearchItem item) {
        Session session = (Session) item;
        SessionViewHolder sessionHolder = (SessionViewHolder) holder;
        // The holder first binds with the timezone, then its name text is replaced with the
        // query-highlighted name, so the highlight is what shows.
        sessionHolder.onBind(session, timezone);
        /// set detail info
        sessionHolder.textSessionName.setText(TextUtilsFrame.highlightQuery(session.getName(), query));
    }

    private void onBindAnnouncementHolder(BaseRecyclerViewHolder holder, GlobalSearchItem item) {
        Announcement announcement = (Announcement) item;
        AnnouncementViewHolder announcementHolder = (AnnouncementViewHolder) holder;
        // Telemetry fires on every bind, so a row scrolled back into view is reported again.
        telemetry.trackAnnouncementView(announcement);
        announcementHolder.textTitle.setText(TextUtilsFrame.highlightQuery(announcement.getTitle(), query));
        // The HTML body is reduced to a plain string before highlighting, so markup spans are
        // dropped and only the query highlight remains.
        announcementHolder.textMessage.setText(TextUtilsFrame.highlightQuery(TextUtilsFrame.fromHtml(announcement.getBody()).toString(), query));
        // Formats the post time as weekday plus 12-hour time with am/pm, in the event timezone.
        announcementHolder.textDate.setText(DateHelper.formatDate(announcement.getPostTime(), "EEEE, h:mm aaa", timezone));

        // view type 1 marks an announcement that opens a detail page
        boolean isClickable = EventHelper.getItemViewType(announcement) == 1;
        // Holders are recycled, so both branches set the listener and background explicitly;
        // without the else a reused row could keep an earlier row's click handler.
        if (isClickable) {
            ListUtils.setClickListener(announcementHolder.itemView, announcementHolder, itemClickListener, itemList);
            announcementHolder.itemView.setBackground(ResourceHelper.getDrawable(R.drawable.ripple_white));
        } else {
            announcementHolder.itemView.setOnClickListener(null);
            announcementHolder.itemView.setBackgroundColor(ResourceHelper.getColor(R.color.white));
        }
        announcementHolder.imageChevronEnd.setVisibility(isClickable ? View.VISIBLE : View.GONE);
    }

    private void onBindAttendeeHolder(BaseRecyclerViewHolder holder, GlobalSearchItem item) {
        Attendee attendee = (Attendee) item;
        AttendeeViewHolder attendeeHolder = (AttendeeViewHolder) holder;

        // The attendee's own user object is compared against the session user to tell the viewer's
        // row apart.
        User user = attendee.getUser();
        setAttendeeInfo(attendeeHolder, user);
        attendeeHolder.swapBadges(attendee.getBadges());

        // The viewer's own row hides both the add action and the connected-since text.
        if (this.user.equals(user)) {
            attendeeHolder.textAddCheck.setVisibility(View.GONE);
            attendeeHolder.textAddedDate.setVisibility(View.GONE);
        } else {
            onBindAttendeeUser(attendeeHolder, attendee, user);
        }
    }

    private void setAttendeeInfo(AttendeeViewHolder holder, User user) {
        /// set user image
        GlideProvider.loadImage(holder.imageAvatar.getContext(), user.getPictureUrl(),
                holder.imageAvatar, RequestOptions.circleCropTransform(),
                new RequestOptions().placeholder(R.drawable.ic_placeholder_avatar));
        /// set detail info
        holder.textFullName.setText(TextUtilsFrame.highlightQuery(user.getFullName(), query));
        // Title and company are highlighted with the query before being passed to setTextOrGone.
        TextUtilsFrame.setTextOrGone(TextUtilsFrame.highlightQuery(user.getTitle(), query), holder.textTitle);
        TextUtilsFrame.setTextOrGone(TextUtilsFrame.highlightQuery(user.getCompany(), query), holder.textCompany);
    }

    private void onBindAttendeeUser(@NonNull AttendeeViewHolder holder, Attendee attendee, User user) {
        // Friends show connection details; everyone else gets an add/contact/sent action.
        boolean friend = attendee.isFriend();
        if (friend) {
            holder.textAddCheck.setVisibility(View.GONE);
            // Check connection
            Connection connection = ConnectionHelper.getConnectionByUser(realm, user);
            // The friend details block is shown only when a stored connection for this user is
            // found in the Realm.
            if (connection != null) {
                // Shows the elapsed time between now and the connection time, read in the event
                // timezone.
                holder.textAddedDate.setText(
                        DateHelper.getElapsedTimeText(DateHelper.toDate(ChatHelper.getNowForChat()),
                                DateHelper.toDateInTimezone(connection.getConnectedAt(), timezone))
                );
                holder.textAddedDate.setVisibility(View.VISIBLE);

                // The meeting, note and bookmark icons each follow one connection flag, so each is
                // set on every bind.
                holder.imageOneToOne.setVisibility(
                        connection.hasMeeting() ? View.VISIBLE : View.GONE);
                holder.imageNote.setVisibility(
                        connection.hasNote() ? View.VISIBLE : View.GONE);
                holder.imageFavorite.setVisibility(
                        connection.isBookmarked() ? View.VISIBLE : View.GONE);

                holder.linearAttendeeFriend.setVisibility(View.VISIBLE);
            } else {
                holder.linearAttendeeFriend.setVisibility(View.GONE);
            }
        } else {
            holder.linearAttendeeFriend.setVisibility(View.GONE);
            boolean isGhost = user.isGhost();
            boolean isPending = attendee.isPending();
            int drawableId, textId;
            // The sent background applies only when the request is pending and came from the
            // viewer, independent of the ghost case below.
            holder.textAddCheck.setBackgroundResource(attendee.isPending() && attendee.isSourceMyself() ?
                    R.drawable.bg_rounded_attendee_action_sent :
                    R.drawable.bg_rounded_attendee_action);
            // Ghost users take priority: they show contact even if pending; a pending request
            // shows sent if the viewer sent it, otherwise add; everything else shows add. For
            // example, pending and not from the viewer gives the add icon with add text.
            if (isGhost) {
                drawableId = R.drawable.ic_play_dark_grey;
                textId = R.string.contact;
            } else if (isPending) {
                drawableId = attendee.isSourceMyself() ? R.drawable.ic_play_dark_grey :
                        R.drawable.ic_add_dark_grey;
                textId = attendee.isSourceMyself() ? R.string.sent : R.string.add;
            } else {
                drawableId = R.drawable.ic_add_dark_grey;
                textId = R.string.add;
            }
            holder.textAddCheck.setText(textId);
            // The icon is placed on the start side and the other three sides are cleared.
            holder.textAddCheck.setCompoundDrawablesWithIntrinsicBounds(
                    ResourceHelper.getDrawable(drawableId),
                    null,
                    null,
                    null
            );
            holder.textAddCheck.setVisibility(View.VISIBLE);
        }
    }

    private void onBindCustomListItemHolder(BaseRecyclerViewHolder holder, GlobalSearchItem item) {
        Item exhibitor = (Item) item;
        CustomListItemViewHolder viewHolder = (CustomListItemViewHolder) holder;
        GlideProvider.loadImage(viewHolder.imageIcon.getContext(), exhibitor.getPictureUrl(),
                viewHolder.imageIcon, RequestOptions.placeholderOf(R.drawable.ic_placeholder_event_small),
                GlideProvider.getDefaultOptions());
        viewHolder.textName.setText(TextUtilsFrame.highlightQuery(exhibitor.getName(), query));
        TextUtilsFrame.setTextOrGone(TextUtilsFrame.highlightQuery(exhibitor.getInfo(), query),
                viewHolder.textInfo);
        // Tags are swapped from the item's tracks on each bind.
        viewHolder.swapTags(exhibitor.getTracks());

        // Both icons are reset to hidden before the exchange check, so a recycled holder does not
        // keep icons from another item.
        viewHolder.imageFavorite.setVisibility(View.GONE);
        viewHolder.imageNote.setVisibility(View.GONE);

        ItemExchange itemExchange = exhibitor.getItemExchange();
        if (itemExchange != null) {
            if (itemExchange.isBookmark()) viewHolder.imageFavorite.setVisibility(View.VISIBLE);
            // The note icon shows only for a non-empty note; a bookmark alone shows just the
            // favorite icon.
            if (TextUtilsFrame.isNotEmpty(itemExchange.getNote())) viewHolder.imageNote.setVisibility(View.VISIBLE);
        }

        // Clickability comes from ListItemHelper and drives the listener, background and chevron
        // together.
        boolean isClickable = ListItemHelper.isItemClickable(exhibitor);
        if (isClickable) {
            ListUtils.setClickListener(viewHolder.itemView, viewHolder, itemClickListener, itemList);
            viewHolder.itemView.setBackground(ResourceHelper.getDrawable(R.drawable.ripple_white));
        } else {
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemView.setBackgroundColor(ResourceHelper.getColor(R.color.white));
        }

        // The chevron view can be null for this holder, so it is touched only when present.
        if (viewHolder.imageChevronEnd != null) {
            viewHolder.imageChevronEnd.setVisibility(
                    isClickable ? View.VISIBLE : View.GONE);
        }
    }

    private void onBindFollowUsHolder(BaseRecyclerViewHolder holder, GlobalSearchItem item) {
        SocialAccount account = (SocialAccount) item;
        FollowUsViewHolder followUsViewHolder = (FollowUsViewHolder) holder;

        int accountId = account.getTypeId();
        // The icon is chosen from the account's type id through AccountHelper; the detail text is
        // shown without query highlighting.
        followUsViewHolder.imageIcon.setImageResource(AccountHelper.getDrawableResource(accountId));
        followUsViewHolder.textName.setText(account.getDetail());

    }

    private void onBindLocationHolder(BaseRecyclerViewHolder holder, GlobalSearchItem item) {
        Region region = (Region) item;
        LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
        locationViewHolder.textName.setText(region.getName());

        // A location is tappable when it has at least one map or any links; with neither, the row
        // gets a plain white background and no listener.
        boolean isItemClickable = ListUtils.isNotEmpty(region.getMapList()) || region.hasLinks();
        if (isItemClickable) {
            ListUtils.setClickListener(locationViewHolder.itemView, locationViewHolder, itemClickListener, itemList);
            locationViewHolder.itemView.setBackground(ResourceHelper.getDrawable(R.drawable.ripple_white));
        } else {
            locationViewHolder.itemView.setOnClickListener(null);
            locationViewHolder.itemView.setBackgroundColor(ResourceHelper.getColor(R.color.white));
        }
        // As with custom items, the chevron is optional in this holder and mirrors clickability.
        if (locationViewHolder.imageChevronEnd != null) {
            locationViewHolder.imageChevronEnd.setVisibility(
                    isItemClickable ? View.VISIBLE : View.GONE);
        }
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        // Only stores the text; rows already on screen keep their old highlighting until they are
        // bound again.
        this.query = query;
    }

    public void setTimezone(String timezone) {
        // Affects dates formatted in later binds only; rows already bound are not refreshed here.
        this.timezone = timezone;
    }

    public synchronized long getAttendeeItemCount() {
        return attendeeItemCount;
    }

    /**
     * Synchronized like its getter, so a value written from one thread is seen by readers on
     * another.
     */
    public synchronized void setAttendeeItemCount(long attendeeItemCount) {
        this.attendeeItemCount = attendeeItemCount;
    }
}
