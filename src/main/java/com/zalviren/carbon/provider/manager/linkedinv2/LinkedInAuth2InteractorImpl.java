/*
 * Signs a user in with LinkedIn through the OAuth 2 authorization-code flow and turns the profile
 * into a LinkedInUser. login shows the login fragment to get an authorization code, exchanges that
 * code for an access token through the Retrofit service, stores the token in the "linkedUserInfo"
 * shared preferences, and then loads the profile and email. The OkHttp interceptor reads the
 * stored token for every request and sends it as a Bearer Authorization header, so the token must
 * be saved before any profile call. logout removes WebView cookies and clears the stored token.
 */
package com.zalviren.carbon.provider.manager.linkedinv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.LinkedInUser;
import com.zalviren.carbon.model.entity.linkedin.DisplayImage;
import com.zalviren.carbon.model.entity.linkedin.Element;
import com.zalviren.carbon.model.entity.linkedin.Identifier;
import com.zalviren.carbon.model.entity.linkedin.PreferredLocale;
import com.zalviren.carbon.model.entity.linkedin.ProfilePicture;
import com.zalviren.carbon.model.response.AccessTokenResponse;
import com.zalviren.carbon.model.response.LinkedInUserResponse;
import com.zalviren.carbon.provider.manager.linkedin.LinkedInAuthInteractor;
import com.zalviren.carbon.provider.network.service.LinkedInService;
import com.zalviren.carbon.view.welcome.linkedin.LinkedInLoginFragment;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.network.error.exception.NoConnectionException;
import com.drarerex.frame.provider.network.retrofitadapter.RxOnSchedulerCallAdapterFactory;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.NetworkUtil;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LinkedInAuth2InteractorImpl implements LinkedInAuthInteractor {

    public static final String CODE_TYPE_PARAM = "code";
    public static final String STATE_PARAM = "state";
    /**
     * Generated once per class load and reused by every authorization URL built in this process:
     * 130 random bits written in base 32 give at most 26 characters.
     */
    public static final String STATE_VALUE = generateStateValue();
    public static final String ERROR_PARAM = "error";
    private static final String ERROR_DESCRIPTION_PARAM = "error_description";
    public static final String REDIRECT_URI_VALUE = ResourceHelper.getString(R.string.linkedin_redirect_uri);
    private static final String CLIENT_ID_VALUE = ResourceHelper.getString(R.string.linkedin_client_id);
    private static final String CLIENT_SECRET_VALUE = ResourceHelper.getString(R.string.linkedin_client_secret);
    private static final String SCOPE_VALUE = "r_liteprofile,r_emailaddress";
    private static final String GRANT_TYPE_VALUE = "authorization_code";
    private static final String RESPONSE_TYPE_VALUE = "code";
    private static final String AUTHORIZATION_KEY = "Authorization";
    private static final String ACCESS_TOKEN_URL = ResourceHelper.getString(R.string.linkedin_oauth_url) + "accessToken";
    private static final String AUTHORIZATION_URL = ResourceHelper.getString(R.string.linkedin_oauth_url) + "authorization";
    private static final String BASE_URL = ResourceHelper.getString(R.string.linkedin_oauth_url);
    private static final String EMAIL_URL = ResourceHelper.getString(R.string.linkedin_api_url) + "emailAddress?q=members&projection=(elements*(handle~))";
    private static final String MEMBER_URL = ResourceHelper.getString(R.string.linkedin_api_url) + "me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))";

    private static final String CLIENT_ID_PARAM = "client_id";
    private static final String SCOPE_PARAM = "scope";
    private static final String RESPONSE_TYPE_PARAM = "response_type";
    private static final String REDIRECT_URI_PARAM = "redirect_uri";
    private static final String CLIENT_SECRET_PARAM = "client_secret";
    private static final String GRANT_TYPE_PARAM = "grant_type";
    private static final String ACCESS_TOKEN_PARAM = "access_token";
    private static final String EXPIRES_IN_PARAM = "expires_in";

    private static final String LINKEDIN_USER_INFO_ROOT = "linkedUserInfo";

    private static final String TAG = "LinkedInAuth2Interactor";

    /**
     * Reads may wait up to 600 seconds, but a connection must open within 4 seconds.
     */
    private static final int READ_TIMEOUT_SEC = 600;
    private static final int CONNECT_TIMEOUT_SEC = 4;

    private final LinkedInService linkedInService;

    /**
     * The service is built once per instance with BASE_URL, but each call passes a full URL,
     * either MEMBER_URL, EMAIL_URL or an access-token URL.
     */
    public LinkedInAuth2InteractorImpl() {
        linkedInService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(new RxOnSchedulerCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(CarbonApp.getInstance().getAppComponent().gson()))
                .client(initOkHttpClient(CarbonApp.getInstance()))
                .build()
                .create(LinkedInService.class);
    }

    private static String generateStateValue() {
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * LinkedHashMap keeps insertion order, so the query lists grant type, code, redirect URI,
     * client id and client secret in that order.
     */
    private static synchronized String getAccessTokenUrl(String authorizationToken) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(GRANT_TYPE_PARAM, GRANT_TYPE_VALUE);
        params.put(CODE_TYPE_PARAM, authorizationToken);
        params.put(REDIRECT_URI_PARAM, REDIRECT_URI_VALUE);
        params.put(CLIENT_ID_PARAM, CLIENT_ID_VALUE);
        params.put(CLIENT_SECRET_PARAM, CLIENT_SECRET_VALUE);
        return OpenUriProvider.buildUrl(ACCESS_TOKEN_URL, params);
    }

    /**
     * The parameters carry response type code, client id, redirect URI, STATE_VALUE and both
     * scopes, in insertion order.
     */
    public static synchronized String getAuthorizationUrl() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(RESPONSE_TYPE_PARAM, RESPONSE_TYPE_VALUE);
        params.put(CLIENT_ID_PARAM, CLIENT_ID_VALUE);
        params.put(REDIRECT_URI_PARAM, REDIRECT_URI_VALUE);
        params.put(STATE_PARAM, STATE_VALUE);
        params.put(SCOPE_PARAM, SCOPE_VALUE);
        return OpenUriProvider.buildUrl(AUTHORIZATION_URL, params);
    }

    /**
     * Returns an empty string when no token is stored or after clearAccessToken, and initRequest
     * treats that as having no token.
     */
    public static String getAccessToken() {
        Context context = CarbonApp.getInstance();
        SharedPreferences linkedinUserData = context.getSharedPreferences(LINKEDIN_USER_INFO_ROOT,
                Context.MODE_PRIVATE);
        return linkedinUserData.getString(ACCESS_TOKEN_PARAM, "");
    }

    /**
     * expireDate is written exactly as given; login passes the expires_in value from the token
     * response, and nothing here converts it to an absolute time.
     */
    public static void setAccessToken(String accessToken, long expireDate) {
        Logger.log(TAG, "setAccessToken() called with: " + "expireDate = [" + expireDate + "]");
        Context context = CarbonApp.getInstance();
        SharedPreferences linkedinUser = context.getSharedPreferences(LINKEDIN_USER_INFO_ROOT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor linkedinUserEdit = linkedinUser.edit();
        linkedinUserEdit.putLong(EXPIRES_IN_PARAM, expireDate);
        linkedinUserEdit.putString(ACCESS_TOKEN_PARAM, accessToken);
        // commit writes synchronously, so the token is readable by the interceptor before
        // getCurrentProfile starts its requests.
        linkedinUserEdit.commit();
    }

    /**
     * Stores zero and an empty string rather than removing the keys, so getAccessToken then
     * returns the empty string.
     */
    public static void clearAccessToken() {
        Context context = CarbonApp.getInstance();
        SharedPreferences linkedinUserData = context.getSharedPreferences(LINKEDIN_USER_INFO_ROOT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor linkedinUserEdit = linkedinUserData.edit();
        linkedinUserEdit.putLong(EXPIRES_IN_PARAM, 0);
        linkedinUserEdit.putString(ACCESS_TOKEN_PARAM, "");
        linkedinUserEdit.commit();
    }

    private Single<AccessTokenResponse> fetchAccessToken(String authorizationToken) {
        // singleOrError turns the service stream into a Single and fails if the stream completes
        // without an item or emits more than one.
        return linkedInService.getAccessToken(getAccessTokenUrl(authorizationToken)).singleOrError();
    }

    private OkHttpClient initOkHttpClient(Context context) {
        final OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS);
        // Every request, including the access-token exchange, passes through initRequest before it
        // is sent.
        httpClient.addInterceptor(chain -> chain.proceed(initRequest(chain.request())));
        return httpClient.build();
    }

    private Request initRequest(Request request) throws NoConnectionException {
        // Throws before sending when offline, so the call fails with NoConnectionException instead
        // of waiting out the 4-second connect timeout.
        if (!NetworkUtil.isConnected()) {
            throw new NoConnectionException(ResourceHelper.getString(com.drarerex.frame.R.string.no_connection_message));
        }

        String accessToken = getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            // The old header is removed first so a request never carries two Authorization
            // headers.
            return request.newBuilder()
                    .removeHeader(AUTHORIZATION_KEY)
                    .addHeader(AUTHORIZATION_KEY, "Bearer " + accessToken)
                    .build();
        } else {
            return request;
        }
    }

    /**
     * Each of the three sections has its own try block, so a failure in one only logs and leaves
     * that field unset, and the user is still returned with at least its uid.
     */
    private LinkedInUser getLinkedInUserLite(LinkedInUserResponse linkedInUserResponse) {
        LinkedInUser linkedInUser = new LinkedInUser();
        linkedInUser.setUid(linkedInUserResponse.getId());
        try {
            PreferredLocale preferredFirstName = linkedInUserResponse.getFirstName()
                    .getPreferredLocale();
            // Looks up the localized name with the key language plus underscore plus country, so a
            // preferred locale of en and US reads the en_US entry.
            linkedInUser.setFirstName(linkedInUserResponse.getFirstName()
                    .getLocalized()
                    .get(preferredFirstName.getLanguage() + "_" + preferredFirstName.getCountry())
                    .getAsString());
        } catch (Exception e) {
            Logger.error(TAG, "getLinkedInUserLite: ", e);
        }

        try {
            PreferredLocale preferredLastName = linkedInUserResponse.getLastName()
                    .getPreferredLocale();
            linkedInUser.setLastName(linkedInUserResponse.getLastName()
                    .getLocalized()
                    .get(preferredLastName.getLanguage() + "_" + preferredLastName.getCountry())
                    .getAsString());
        } catch (Exception e) {
            Logger.error(TAG, "getLinkedInUserLite: ", e);
        }

        try {
            ProfilePicture profile = linkedInUserResponse.getProfilePicture();
            if (profile != null) {
                DisplayImage image = profile.getDisplayImage();
                if (image != null) {
                    List<Element> elements = image.getElements();
                    if (ListUtils.isNotEmpty(elements)) {
                        // Takes the last display image element and then its last identifier; every
                        // null or empty step along the path leaves the picture URL unset.
                        Element element = elements.get(elements.size() - 1);
                        if (element != null) {
                            List<Identifier> identifiers = element.getIdentifiers();
                            if (ListUtils.isNotEmpty(identifiers)) {
                                Identifier identifier = identifiers.get(identifiers.size() - 1);
                                if (identifier != null) {
                                    linkedInUser.setPictureUrl(identifier.getIdentifier());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLinkedInUserLite: ", e);
        }

        return linkedInUser;
    }

    @Override
    public Completable logout() {
        // The Completable finishes only inside the cookie removal callback, so subscribers are
        // notified after cookies are flushed and the token is cleared.
        return Completable.create(emitter -> {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(value -> {
                Logger.log(TAG, "onReceiveValue() called with: value if anything is got removed = [" +
                        value + "]");
                cookieManager.flush();
                LinkedInAuth2InteractorImpl.clearAccessToken();
                emitter.onComplete();
            });
        });
    }

    @Override
    public Single<LinkedInUser> login() {
        // The order matters: the token is stored before getCurrentProfile, because the interceptor
        // reads it from preferences to authorize the profile and email requests.
        return fetchAuthToken()
                .flatMap(this::fetchAccessToken)
                .flatMap(accessTokenResponse -> {
                    setAccessToken(accessTokenResponse.getAccessToken(), accessTokenResponse.getExpiresIn());
                    return getCurrentProfile();
                });
    }

    @Override
    public String getCurrentAccessToken() {
        return getAccessToken();
    }

    @Override
    public Single<LinkedInUser> getCurrentProfile() {
        // Two requests run one after the other: the profile is mapped first, then the email
        // request fills in the same LinkedInUser.
        return linkedInService.getProfile(MEMBER_URL)
                .singleOrError()
                .flatMap(linkedInUserResponse -> Single.just(getLinkedInUserLite(linkedInUserResponse)))
                .flatMap(user -> linkedInService.getUserEmail(EMAIL_URL)
                        .singleOrError()
                        .flatMap(emailResponse -> {
                            // Uses only the first email element; an empty elements list makes
                            // get(0) throw, and that error fails the returned Single.
                            user.setEmail(emailResponse.getElements().get(0).getHandle().getEmailAddress());
                            return Single.just(user);
                        })
                );
    }

    @Override
    public Single<String> retrievePhoto() {
        // Runs the full login flow, including the login screen, token exchange and storage, only
        // to emit the picture URL, which may be null if no picture was found.
        return login().flatMap(linkedInUser -> Single.just(linkedInUser.getPictureUrl()));
    }

    public Single<String> fetchAuthToken() {
        // Shows the login fragment straight away, and the returned Single emits whatever token
        // that fragment supplies.
        LinkedInLoginFragment linkedInLoginFragment = (LinkedInLoginFragment) new LinkedInLoginFragment.Builder()
                .show();
        return linkedInLoginFragment.getToken();
    }
}
