/*
 * Builds one OkHttp client and one Retrofit instance at construction and hands out backend
 * services from them. Each request passes through a single interceptor: prepareRequest fails at
 * once when offline and sets the bearer header, the request goes out, and checkRefusal inspects
 * the answer before Retrofit converts it. Conversion tries the JSON:API factory before plain Gson.
 * The same Gson instance parses refusals in the interceptor and bodies in the converter.
 */
package com.zalviren.carbon.provider.network;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.BaseResponseModel;
import com.zalviren.carbon.provider.network.helper.JsonApiConverterFactory;
import com.zalviren.carbon.provider.network.helper.ObjectDocumentJsonApiAdapter;
import com.zalviren.carbon.provider.network.service.AnnouncementGraphQlService;
import com.zalviren.carbon.provider.network.service.AttendeeService;
import com.zalviren.carbon.provider.network.service.ConnectionService;
import com.zalviren.carbon.provider.network.service.EventService;
import com.zalviren.carbon.provider.network.service.FirestoreService;
import com.zalviren.carbon.provider.network.service.MeetingService;
import com.zalviren.carbon.provider.network.service.SessionService;
import com.zalviren.carbon.provider.network.service.UserService;
import com.zalviren.carbon.provider.network.service.VideoChatService;
import com.zalviren.carbon.provider.network.service.WallService;
import com.google.gson.Gson;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.network.error.exception.NoConnectionException;
import com.drarerex.frame.provider.network.retrofitadapter.RxOnSchedulerCallAdapterFactory;
import com.drarerex.frame.provider.utils.NetworkUtil;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.OnAsyncGetter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's Retrofit services, on the base URL of R.string.api_base_url. Every request carries
 * the session token, when there is one, as a bearer token. A refusal (a 4xx answer whose JSON body
 * names a ret_code, or a JSON:API error code) fails the call as OnPurposeException(retCode, retMessage).
 */
public class CarbonNetworkManager {

    private static final String AUTHORIZATION_KEY = "Authorization";
    /**
     * This applies to both connect and read, so a request can take up to about 60 seconds before a
     * timeout is raised.
     */
    private static final long TIMEOUT_SEC = 30L;

    private final Retrofit retrofit;

    /**
     * tokenGetter is asked for the token on every request, inside the interceptor, so a token that
     * changes after construction is picked up by the next call.
     */
    public CarbonNetworkManager(Gson gson, OnAsyncGetter<String, Void> tokenGetter) {
        // The order matters: the offline check and header come before proceed, and the refusal
        // check sees the network answer before any converter does.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                .addInterceptor(chain -> checkRefusal(chain.proceed(prepareRequest(chain.request(), tokenGetter.onGet(null))), gson))
                .build();
        // Retrofit asks converter factories in the order they were added, so
        // JsonApiConverterFactory gets the first chance at each type and Gson handles the rest.
        retrofit = new Retrofit.Builder()
                .baseUrl(ResourceHelper.getString(R.string.api_base_url))
                .client(client)
                .addCallAdapterFactory(new RxOnSchedulerCallAdapterFactory())
                .addConverterFactory(new JsonApiConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Throwing here stops the request before any network I/O and surfaces as the call's error.
     */
    private static Request prepareRequest(Request request, String token) throws NoConnectionException {
        if (!NetworkUtil.isConnected()) {
            throw new NoConnectionException(ResourceHelper.getString(com.drarerex.frame.R.string.no_connection_message));
        }
        // An empty or missing token leaves the request untouched, so any Authorization header it
        // already has is kept.
        if (!TextUtilsFrame.isNotEmpty(token)) return request;
        // Removing first ensures exactly one Authorization header, even if the service method
        // declared its own.
        return request.newBuilder()
                .removeHeader(AUTHORIZATION_KEY)
                .addHeader(AUTHORIZATION_KEY, "Bearer " + token)
                .build();
    }

    /**
     * Only a 4xx answer with a JSON content type is examined. For example, 404 with
     * application/json is parsed, while 500, 302 or 401 with text/html pass through unchanged. A
     * missing content type becomes "null" through String.valueOf and also passes.
     */
    private static Response checkRefusal(Response response, Gson gson) throws IOException {
        if (response.code() < 400 || response.code() >= 500
                || !String.valueOf(response.body().contentType()).contains("json")) return response;
        // peekBody copies the body without consuming it, so the response can still be returned to
        // Retrofit when no ret code is found.
        String body = response.peekBody(Long.MAX_VALUE).string();
        BaseResponseModel refusal = gson.fromJson(body, BaseResponse.class);
        // If the plain model has no ret code, the same text is read again as a JSON:API document.
        // A null parse, such as from an empty body, skips straight to returning the response.
        if (refusal != null && refusal.getRetCode() == null) refusal = new ObjectDocumentJsonApiAdapter<>().fromJson(body);
        if (refusal == null || refusal.getRetCode() == null) return response;
        // The response is closed because it is never handed on once the exception is thrown.
        response.close();
        throw new OnPurposeException(refusal.getRetCode(), refusal.getRetMessage());
    }

    // region services
    public UserService getUserService() {
        // Each call builds a new service proxy from the shared Retrofit instance, so all services
        // share one client and interceptor.
        return retrofit.create(UserService.class);
    }

    public EventService getEventService() {
        return retrofit.create(EventService.class);
    }

    public ConnectionService getConnectionService() {
        return retrofit.create(ConnectionService.class);
    }

    public MeetingService getMeetingService() {
        return retrofit.create(MeetingService.class);
    }

    public WallService getWallService() {
        return retrofit.create(WallService.class);
    }

    public FirestoreService getFirestoreService() {
        return retrofit.create(FirestoreService.class);
    }

    public AttendeeService getAttendeeService() {
        return retrofit.create(AttendeeService.class);
    }

    public SessionService getSessionService() {
        return retrofit.create(SessionService.class);
    }

    public VideoChatService getVideoChatService() {
        return retrofit.create(VideoChatService.class);
    }

    public AnnouncementGraphQlService getAnnouncementGraphQlService() {
        return retrofit.create(AnnouncementGraphQlService.class);
    }
    // endregion
}
