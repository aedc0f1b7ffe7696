/*
 * Declares the telemetry calls the app makes for user, event, content, chat and error activity,
 * with no logic of its own beyond two default methods. Most actions come as a pair: a plain form
 * that returns a Disposable, the handle for cancelling the tracking, and an Async form that
 * returns a Completable for the caller to subscribe to or chain. A few actions exist in only one
 * form. Others, such as displayMessenger, initialize and trackChooseSize, return nothing, so there
 * is no handle to keep and no Completable to compose.
 */
package com.zalviren.carbon.provider.manager.telemetry

import com.zalviren.carbon.model.base.WhatsUpItem
import com.zalviren.carbon.model.chatkit.Conversation
import com.zalviren.carbon.model.entity.Announcement
import com.zalviren.carbon.model.entity.Banner
import com.zalviren.carbon.model.entity.Component
import com.zalviren.carbon.model.entity.Error
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.entity.Item
import com.zalviren.carbon.model.entity.LiveStream
import com.zalviren.carbon.model.entity.Post
import com.zalviren.carbon.model.entity.Property
import com.zalviren.carbon.model.entity.Session
import com.zalviren.carbon.model.entity.SocialAccount
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.model.entity.WebItem
import com.zalviren.carbon.model.response.BaseResponseModel
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import retrofit2.Response

interface CarbonTelemetryListener {

    /**
     * The event is nullable; the no-argument default below passes null. The Disposable counterpart
     * is trackEventLeave(event).
     */
    fun trackEventLeaveAsync(event: Event?): Completable

    /**
     * The entity is written fully qualified because in Kotlin the bare name Map means
     * kotlin.collections.Map, which the attribute methods below use. The Disposable counterpart is
     * trackMapView.
     */
    fun trackMapViewAsync(map: com.zalviren.carbon.model.entity.Map): Completable

    /**
     * This is overloaded on the third argument with VideoRoom and Item; the static type chosen at
     * the call site decides which one runs. A null parent id means there is no enclosing session
     * or item.
     */
    fun trackInternalLinkClickAsync(parentSessionId: Long?, parentItemId: Long?, session: Session): Completable

    fun trackInternalLinkClickAsync(parentSessionId: Long?, parentItemId: Long?, videoRoom: VideoRoom): Completable

    fun displayMessenger()

    /**
     * Keys and values are non-null in Kotlin. A Java caller passing a map with null values is not
     * stopped by the compiler.
     */
    fun addGlobalAttributes(attributes: Map<String, Any>)

    fun addUserAttributes(attributes: Map<String, Any>)

    fun identify(user: User): Disposable

    fun identifyAsync(user: User): Completable

    fun identifyAnonymousUser(): Disposable

    fun identifyAnonymousUserAsync(): Completable

    fun trackSignup(providerType: String): Disposable

    fun trackSignupAsync(providerType: String): Completable

    /**
     * This action has only the Completable form, like trackLogin, trackLogout and unIdentify.
     */
    fun trackUserDelete(): Completable

    fun trackChangeImage(): Disposable

    fun trackChangeImageAsync(): Completable

    fun trackChangePassword(): Disposable

    fun trackChangePasswordAsync(): Completable

    fun trackSocialAccountClick(socialAccount: SocialAccount): Disposable

    fun trackSocialAccountClickAsync(socialAccount: SocialAccount): Completable

    fun trackWhatsUpClick(whatsUpItem: WhatsUpItem): Disposable

    fun trackWhatsUpClickAsync(whatsUpItem: WhatsUpItem): Completable

    fun trackWebItemView(item: WebItem): Disposable

    fun trackWebItemViewAsync(item: WebItem): Completable

    fun trackSessionWatchReplayClickAsync(session: Session): Completable

    fun trackSessionWatchOnDesktopClickAsync(session: Session): Completable

    fun trackVideoRoomChatMessageAsync(componentId: Long, videoRoomId: Long, videoRoomName: String): Completable

    /**
     * Every measure and id is nullable, so a partial answer can be reported. Only emailSubscribe
     * is required.
     */
    fun trackChooseSize(emailSubscribe: Boolean, sizeChartId: Long?, modelId: Long?, typeId: Long?, bust: Float?, waist: Float?, hips: Float?, heightFt: Int?, heightIn: Int?, size: String?)

    fun initialize()

    /**
     * This overload takes a Retrofit response. The others take an Error with its parsed
     * BaseResponseModel, or a raw OkHttp response.
     */
    fun logBackendError(response: Response<Any>)

    fun logFrontendError(message: String)

    fun trackAddContact(user: User): Disposable

    fun trackAddContactAsync(user: User): Completable

    fun trackAnnouncementClick(announcement: Announcement): Disposable

    fun trackAnnouncementClickAsync(announcement: Announcement): Completable

    fun trackAnnouncementView(announcement: Announcement): Disposable

    fun trackAnnouncementViewAsync(announcement: Announcement): Completable

    fun trackAppInstall(): Disposable

    fun trackAppInstallAsync(): Completable

    /**
     * A null response is distinct from false and true, so three outcomes can be recorded. Feedback
     * is nullable for answers without text.
     */
    fun trackAppRate(eventId: Long?, response: Boolean?, feedback: String?): Disposable

    fun trackAppRateAsync(eventId: Long?, response: Boolean?, feedback: String?): Completable

    fun trackAppRefer(): Disposable

    fun trackAppReferAsync(): Completable

    fun trackAttachmentClick(parentSessionId: Long?, parentItemId: Long?, item: Item): Disposable

    fun trackAttachmentClickAsync(parentSessionId: Long?, parentItemId: Long?, item: Item): Completable

    fun trackAttendeeClick(eventId: Long, attendeeId: Long): Disposable

    fun trackAttendeeClickAsync(eventId: Long, attendeeId: Long): Completable

    fun trackBannerClick(banner: Banner?): Disposable

    fun trackBannerClickAsync(banner: Banner?): Completable

    fun trackBannerView(banner: Banner?): Disposable

    fun trackBannerViewAsync(banner: Banner?): Completable

    fun trackComponentClick(componentId: Long): Disposable

    fun trackComponentClickAsync(componentId: Long): Completable

    fun trackConversationDelete(conversation: Conversation): Disposable

    fun trackConversationDeleteAsync(conversation: Conversation): Completable

    fun trackConversationReportClick(conversation: Conversation): Disposable

    fun trackConversationReportClickAsync(conversation: Conversation): Completable

    fun trackConversationStart(conversation: Conversation): Disposable

    fun trackConversationStartAsync(conversation: Conversation): Completable

    /**
     * Kotlin Array<String> is String[] to Java implementers.
     */
    fun trackConversationUserAdd(conversation: Conversation, addedUserIds: Array<String>): Disposable

    fun trackConversationUserAddAsync(conversation: Conversation, addedUserIds: Array<String>): Completable

    fun trackEventJoin(eventId: Long?): Disposable

    fun trackEventJoinAsync(eventId: Long?): Completable

    /**
     * This default delegates to the one-argument form with a null event. Kotlin implementers need
     * not override it; Java implementers see an ordinary interface method unless default methods
     * are compiled for the JVM.
     */
    fun trackEventLeave(): Disposable = trackEventLeave(null)

    /**
     * This is the Completable twin of the default above, delegating to trackEventLeaveAsync(null).
     */
    fun trackEventLeaveAsync(): Completable = trackEventLeaveAsync(null)

    fun trackEventRefresh(event: Event?): Disposable

    fun trackEventRefreshAsync(event: Event?): Completable

    fun trackEventUptime(eventId: Long): Disposable

    fun trackEventUptimeAsync(eventId: Long): Completable

    fun trackExternalLinkClick(parentSessionId: Long?, parentItemId: Long?, property: Property): Disposable

    fun trackExternalLinkClickAsync(parentSessionId: Long?, parentItemId: Long?, property: Property): Completable

    fun trackInternalLinkClick(parentSessionId: Long?, parentItemId: Long?, item: Item): Disposable

    fun trackInternalLinkClickAsync(parentSessionId: Long?, parentItemId: Long?, item: Item): Completable

    fun trackItemChatMessage(itemId: Long): Disposable

    fun trackItemChatMessageAsync(itemId: Long): Completable

    fun trackItemClick(item: Item): Disposable

    fun trackItemClickAsync(item: Item): Completable

    fun trackItemContentView(item: Item): Disposable

    fun trackItemContentViewAsync(item: Item): Completable

    fun trackItemScheduleMeetingClick(item: Item): Disposable

    fun trackItemScheduleMeetingClickAsync(item: Item): Completable

    fun trackItemView(item: Item): Disposable

    fun trackItemViewAsync(item: Item): Completable

    fun trackLanguageChange(): Disposable

    fun trackLanguageChangeAsync(): Completable

    fun trackLiveStreamChatMessage(liveStreamId: Long): Disposable

    fun trackLiveStreamChatMessageAsync(liveStreamId: Long): Completable

    fun trackLiveStreamClick(liveStream: LiveStream): Disposable

    fun trackLiveStreamClickAsync(liveStream: LiveStream): Completable

    fun trackLiveStreamView(liveStream: LiveStream): Disposable

    fun trackLiveStreamViewAsync(liveStream: LiveStream): Completable

    fun trackLiveStreamWatching(liveStream: LiveStream): Disposable

    fun trackLiveStreamWatchingAsync(liveStream: LiveStream): Completable

    fun trackLogin(providerType: String): Completable

    fun trackLogout(): Completable

    /**
     * The Async form is declared near the top of the interface, not beside this one.
     */
    fun trackMapView(map: com.zalviren.carbon.model.entity.Map): Disposable

    fun trackPostClick(post: Post): Disposable

    fun trackPostClickAsync(post: Post): Completable

    fun trackPostView(post: Post): Disposable

    fun trackPostViewAsync(post: Post): Completable

    fun trackProfileView(user: User?): Disposable

    fun trackProfileViewAsync(user: User?): Completable

    /**
     * The title, body and type are all optional, so a notification missing any of them can still
     * be tracked.
     */
    fun trackPushNotificationClick(event: Event?, title: String?, body: String?, type: Int?): Disposable

    fun trackPushNotificationClickAsync(event: Event?, title: String?, body: String?, type: Int?): Completable

    fun trackQrShare(eventId: Long?, componentId: Long?): Disposable

    fun trackQrShareAsync(eventId: Long?, componentId: Long?): Completable

    fun trackSessionChatMessage(sessionId: Long): Disposable

    fun trackSessionChatMessageAsync(sessionId: Long): Completable

    fun trackSessionClick(session: Session): Disposable

    fun trackSessionClickAsync(session: Session): Completable

    fun trackSessionStreamWatching(session: Session): Disposable

    fun trackSessionStreamWatchingAsync(session: Session): Completable

    fun trackSessionView(session: Session): Disposable

    fun trackSessionViewAsync(session: Session): Completable

    fun trackSessionWatchLiveClick(session: Session): Disposable

    fun trackSessionWatchLiveClickAsync(session: Session): Completable

    /**
     * This pairs with trackSessionWatchOnDesktopClickAsync, declared earlier; the replay form
     * follows the same split.
     */
    fun trackSessionWatchOnDesktopClick(session: Session): Disposable

    fun trackSessionWatchReplayClick(session: Session): Disposable

    fun trackVideoRoomChatMessage(componentId: Long, videoRoomId: Long, videoRoomName: String): Disposable

    fun unIdentify(): Completable

    /**
     * This overload takes the whole Component, while trackComponentClick(componentId) takes only
     * the id.
     */
    fun trackComponentClick(component: Component): Disposable

    fun trackComponentClickAsync(component: Component): Completable

    /**
     * This is the method that the no-argument default trackEventLeave() calls with null.
     */
    fun trackEventLeave(event: Event?): Disposable

    fun trackInternalLinkClick(parentSessionId: Long?, parentItemId: Long?, session: Session): Disposable

    fun trackInternalLinkClick(parentSessionId: Long?, parentItemId: Long?, videoRoom: VideoRoom): Disposable

    fun logBackendError(error: Error, baseResponse: BaseResponseModel)

    /**
     * The type is fully qualified because the name Response is already imported as
     * retrofit2.Response.
     */
    fun logBackendError(response: okhttp3.Response)
}
