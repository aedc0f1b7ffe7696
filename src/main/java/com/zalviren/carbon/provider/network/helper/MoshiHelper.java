/*
 * Supplies two lazily built Moshi instances, one of which knows every JSON:API resource class used
 * by the app. Three helpers decode a deferred JsonBuffer through the adapter classes in this
 * package, which in turn call back into getMoshiInstance. The paging method chains RxJava Singles:
 * each step works out the next URL, fetches that page, appends its resources to one shared list
 * and recurses until no next link remains. Both instances live in static fields, and the class
 * cannot be instantiated.
 */
package com.zalviren.carbon.provider.network.helper;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.jsonapi.AccountJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.AttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.BadgeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.BannerJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.CommentJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ConnectionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ContentDataJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.EventAppJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.EventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.EventLocationJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ItemExchangeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ItemExchangeRateJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ItemJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ItemRateJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.LinkJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MapRegionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MeetingJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MidiEventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MiniAttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MiniEventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MiniUserJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.jsonapi.PostJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PropertyGroupJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PropertyJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.QuestionAndAnswerJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.QuestionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.QuestionUserJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.RegionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionConflictJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionExchangeJoinJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionExchangeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionExchangeRateJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionJoinJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionRateJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.TrackJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.UserJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.VideoRoomJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.AttendeeFilterJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.WallUserSpecificJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.base.Unknown;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.JsonBuffer;
import moe.banana.jsonapi2.ResourceAdapterFactory;
import moe.banana.jsonapi2.ResourceIdentifier;

public class MoshiHelper {

    private static final String TAG = "MoshiHelper";

    /**
     * Built on the first call to getMoshiInstance and reused afterwards, including by the adapter
     * classes while they decode.
     */
    private static Moshi moshi;
    /**
     * Kotlin-reflective instance without the resource factory, built on the first call to
     * getMoshiCustomInstance.
     */
    private static Moshi moshiCustom;

    private MoshiHelper() {
    }

    /**
     * Decodes the buffer as an array document. It returns null both for a null buffer and for any
     * exception during decoding, which is only logged, so a caller cannot tell the two cases
     * apart.
     */
    @Nullable
    public static <T extends ResourceIdentifier> CarbonArrayDocument<T> getArrayDocumentFromJsonBuffer(JsonBuffer<?> buffer) {
        try {
            if (buffer != null) {
                return buffer.get(new ArrayDocumentJsonApiAdapter<>());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getArrayDocumentFromJsonBuffer: ", e);
        }
        return null;
    }

    /**
     * The method is synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized Moshi getMoshiCustomInstance() {
        if (moshiCustom == null) {
            moshiCustom = new Moshi.Builder()
                    .addLast(new KotlinJsonAdapterFactory())
                    .build();
        }
        return moshiCustom;
    }

    /**
     * The instance is built once under the class lock, and each resource class has to be
     * registered here for the factory to handle it.
     */
    public static synchronized Moshi getMoshiInstance() {
        if (moshi == null) {
            ResourceAdapterFactory factory = ResourceAdapterFactory.builder()
                    .add(Unknown.class)
                    .add(AttendeeJsonApi.class)
                    .add(UserJsonApi.class)
                    .add(BadgeJsonApi.class)
                    .add(AccountJsonApi.class)
                    .add(ConnectionJsonApi.class)
                    .add(EventJsonApi.class)
                    .add(MidiEventJsonApi.class)
                    .add(MiniEventJsonApi.class)
                    .add(EventAppJsonApi.class)
                    .add(BannerJsonApi.class)
                    .add(EventLocationJsonApi.class)
                    .add(SessionExchangeJoinJsonApi.class)
                    .add(SessionJoinJsonApi.class)
                    .add(SessionConflictJsonApi.class)
                    .add(SessionExchangeRateJsonApi.class)
                    .add(SessionRateJsonApi.class)
                    .add(SessionExchangeJsonApi.class)
                    .add(SessionJsonApi.class)
                    .add(PropertyGroupJsonApi.class)
                    .add(PropertyJsonApi.class)
                    .add(RegionJsonApi.class)
                    .add(MapRegionJsonApi.class)
                    .add(TrackJsonApi.class)
                    .add(QuestionAndAnswerJsonApi.class)
                    .add(QuestionJsonApi.class)
                    .add(QuestionUserJsonApi.class)
                    .add(ItemJsonApi.class)
                    .add(ContentDataJsonApi.class)
                    .add(ItemExchangeJsonApi.class)
                    .add(ItemExchangeRateJsonApi.class)
                    .add(ItemRateJsonApi.class)
                    .add(PostJsonApi.class)
                    .add(MiniUserJsonApi.class)
                    .add(CommentJsonApi.class)
                    .add(MiniAttendeeJsonApi.class)
                    .add(WallUserSpecificJsonApi.class)
                    .add(MeetingJsonApi.class)
                    .add(VideoRoomJsonApi.class)
                    .add(AttendeeFilterJsonApi.class)
                    .build();
            // Order matters here. add places the resource factory ahead of the Kotlin factory
            // given to addLast, so any type the factory handles is resolved by it before
            // reflection is tried.
            moshi = new Moshi.Builder()
                    .add(factory)
                    .addLast(new KotlinJsonAdapterFactory())
                    .build();
        }
        return moshi;
    }

    /**
     * Same contract as the array variant: a null buffer or any failure gives null, and the failure
     * is only logged.
     */
    @Nullable
    public static <T extends ResourceIdentifier> CarbonObjectDocument<T> getObjectDocumentFromJsonBuffer(JsonBuffer<?> buffer) {
        try {
            if (buffer != null) {
                return buffer.get(new ObjectDocumentJsonApiAdapter<>());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getObjectDocumentFromJsonBuffer: ", e);
        }
        return null;
    }

    /**
     * Decodes the buffer into any class through ObjectJsonApiAdapter, so the class is read with
     * the resource-aware instance; a null buffer or a failure gives null.
     */
    @Nullable
    public static <T> T getObjectFromJsonBuffer(JsonBuffer<?> buffer, Class<T> type) {
        try {
            if (buffer != null) {
                return buffer.get(new ObjectJsonApiAdapter<>(type));
            }
        } catch (Exception e) {
            Logger.error(TAG, "getObjectFromJsonBuffer: ", e);
        }
        return null;
    }

    /**
     * Fetches every page starting at url, and an error on any page fails the whole Single.
     */
    public static <T extends ResourceIdentifier> Single<List<T>> getResourceListRecursion(String url, OnAsyncGetter<Single<CarbonArrayDocument<T>>, String> onAsyncGetter) {
        return getResourceListRecursion(url, onAsyncGetter, false);
    }

    /**
     * Starts with no holder, so the first request goes to url itself, and with a fresh list that
     * will collect every page.
     */
    public static <T extends ResourceIdentifier> Single<List<T>> getResourceListRecursion(String url, OnAsyncGetter<Single<CarbonArrayDocument<T>>, String> onAsyncGetter, boolean isIgnoreOnError) {
        return getResourceListRecursion(url, onAsyncGetter, isIgnoreOnError, null, new ArrayList<>());
    }

    /**
     * One recursion step. It picks the next URL, fetches that page with onAsyncGetter, appends the
     * page's resources to prevList and calls itself with the page's links. An empty URL ends the
     * chain with prevList as the result. For example, url "items?page=1" followed by a next link
     * "?page=2" makes the second request to "items?page=2".
     */
    public static <T extends ResourceIdentifier> Single<List<T>> getResourceListRecursion(String url, OnAsyncGetter<Single<CarbonArrayDocument<T>>, String> onAsyncGetter, boolean isIgnoreOnError, @Nullable PaginationHolder<List<T>> holder, List<T> prevList) {
        // The block runs only on subscription, so nothing is fetched until the returned Single is
        // subscribed.
        return Single.create((SingleOnSubscribe<String>) subscriber -> {
            if (holder == null) {
                subscriber.onSuccess(url);
                return;
            }

            // Without links or a next value, control falls through to the empty-string stop
            // signal.
            LinkJsonApi linkJsonApi = holder.getLinkJsonApi();
            if (linkJsonApi != null) {
                String postfix = linkJsonApi.getNext();
                if (TextUtilsFrame.isNotEmpty(postfix)) {
                    String newUrl = url;
                    if (TextUtilsFrame.isNotEmpty(newUrl)) {
                        // Only the part before the first '?' is kept, so the original query is
                        // dropped and the next link acts as a suffix that carries its own query.
                        // An empty url is passed through unchanged.
                        newUrl = newUrl.split("\\?")[0];
                    }
                    subscriber.onSuccess(newUrl + postfix);
                    return;
                }
            }

            // The empty string is the stop signal read by the flatMap below.
            subscriber.onSuccess("");
        }).flatMap(newUrl -> {
            if (TextUtilsFrame.isNotEmpty(newUrl)) {

                return onAsyncGetter.onGet(newUrl).flatMap(document -> {
                    // Wraps the page's meta and links so the next step can read the next link.
                    PaginationHolder<List<T>> paginationHolder = new PaginationHolder<>(document, document.getMetaJsonApi(), document.getLinkJsonApi());

                    if (ListUtils.isNotEmpty(document)) {
                        // prevList is the same list object in every step, so pages accumulate in
                        // request order by mutating it; an empty page adds nothing but paging
                        // still continues.
                        prevList.addAll(document);
                    }

                    // The original url is passed on, not the page URL, so every next link is
                    // resolved against the same base.
                    return getResourceListRecursion(url, onAsyncGetter, isIgnoreOnError, paginationHolder, prevList);
                });
            }

            return Single.just(prevList);
        }).onErrorResumeNext(ex -> {
            Logger.error(TAG, "getResourceListRecursion: ", ex);

            if (isIgnoreOnError) {
                return Single.just(prevList);
            } else {
                return Single.error(ex);
            }
        });
    }

}
