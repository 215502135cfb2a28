/*
 * Builds and hands out the Retrofit clients used for the app's remote APIs, kept in two static
 * singletons: an authorized one that attaches a bearer token and an anonymous one that does not.
 * Both share the same base URL, one-minute timeouts, device headers and Gson setup. Each request
 * passes through a header-adding interceptor and then a response interceptor that checks the
 * update headers. The authorized client also turns 401 and 302 responses into AuthException and
 * routes calls through AuthAwareCallAdapterFactory. Callers get a service interface from the
 * get...Api methods, which create proxies from whichever Retrofit that instance built last.
 */
package app.evrinor.incase.networking;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.constants.NetworkHeaders;
import app.evrinor.incase.events.AppUpdateEventPublisher;
import app.evrinor.incase.events.AuthEventPublisher;
import app.evrinor.incase.exceptions.AuthException;
import app.evrinor.incase.exceptions.UpdateRequiredException;
import app.evrinor.incase.networking.GsonTypeConverters.QuestionValueTypeConverter;
import app.evrinor.incase.networking.adapters.AuthAwareCallAdapterFactory;
import app.evrinor.incase.utilities.version.VersionUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class IncaseApiClient {

    /**
     * Set by whichever build method or constructor ran last; every get...Api method creates its
     * proxy from this field.
     */
    private Retrofit retrofit;

    /**
     * Shared authorized client; it is replaced when a caller asks for a new instance and set to
     * null by clearAuthorizedInstance.
     */
    private static IncaseApiClient authorizedInstance = null;
    private static IncaseApiClient anonymousInstance = null;

    /**
     * Used only by getAnonymousInstance, so the anonymous client never carries an Authorization
     * header.
     */
    private IncaseApiClient() {
        buildRetrofit();
    }

    /**
     * Public, so callers can also create a token-bound client outside the shared singleton.
     */
    public IncaseApiClient(String authorizationToken) {
        buildAuthorizedRetrofit(authorizationToken);
    }

    /**
     * Takes a prebuilt Retrofit as is, so none of the interceptors or Gson settings below are
     * applied; it also overwrites the shared authorized instance with the supplied client.
     */
    public IncaseApiClient(Retrofit retrofit, IncaseApiClient incaseApiClientMock) {
        this.retrofit = retrofit;
        authorizedInstance = incaseApiClientMock;
    }

    /**
     * Builds only when no authorized instance exists yet; if one exists, it is returned and both
     * arguments are ignored.
     */
    public static synchronized IncaseApiClient getAuthorizedInstance(Retrofit retrofit, IncaseApiClient incaseApiClientMock) {
        if (authorizedInstance == null) {
            authorizedInstance = new IncaseApiClient(retrofit, incaseApiClientMock);
        }
        return authorizedInstance;
    }

    /**
     * Passing createNewInstance true always rebuilds with the given token; with false, an existing
     * client is reused and its original token stays in effect.
     */
    public static synchronized IncaseApiClient getAuthorizedInstance(String authorizationToken, boolean createNewInstance) {
        if (authorizedInstance == null || createNewInstance) {
            authorizedInstance = new IncaseApiClient(authorizationToken);
        }
        return authorizedInstance;
    }

    /**
     * Clears the authenticated client instance.
     */
    public static synchronized void clearAuthorizedInstance() {
        // After this runs, the next getAuthorizedInstance call builds a fresh client whatever
        // createNewInstance says.
        if (authorizedInstance != null) {
            authorizedInstance = null;
        }
    }

    /**
     * Uses the same reuse rule as the token variant: true forces a rebuild, and false returns any
     * existing client.
     */
    public static synchronized IncaseApiClient getAnonymousInstance(boolean createNewInstance) {
        if (anonymousInstance == null || createNewInstance) {
            anonymousInstance = new IncaseApiClient();
        }
        return anonymousInstance;
    }

    /**
     * Also stores the result in this instance's retrofit field, so calling it again switches every
     * later get...Api call to the new token.
     */
    public Retrofit buildAuthorizedRetrofit(String authorizationToken) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Set timeout (Connect, Read, Write)
        httpClient.connectTimeout(1, TimeUnit.MINUTES);
        httpClient.readTimeout(1, TimeUnit.MINUTES);
        httpClient.writeTimeout(1, TimeUnit.MINUTES);

        // Don't follow redirects
        httpClient.followRedirects(false);

        // Runs first, so the response interceptor below sees requests that already carry the token
        // and device headers. The token is captured once when the client is built, so a new token
        // needs a new client.
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("Authorization", "Bearer " + authorizationToken)
                    .addHeader("Device", "Android")
                    .addHeader("OSSDKVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .addHeader("OSVersionRelease", String.valueOf(Build.VERSION.RELEASE))
                    .addHeader("Model", Build.MODEL)
                    .addHeader("AppVersion", VersionUtils.INSTANCE.getVersionNameWithoutProductionSuffix())
                    .addHeader("PackageName", "app.uk.co.incase.gorvins")
                    .build();
            return chain.proceed(request);
        });

        httpClient.addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Redirects are disabled above so that a 302 reaches this check instead of being
            // followed; both codes are treated as a failed authorization.
            if (response.code() == 401 || response.code() == 302) {
                // Close the response body to prevent connection leak
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        body.close();
                    } catch (Exception e) {
                        Timber.e(e, "Error closing response body during auth exception handling");
                    }
                }
                // Thrown before checkForAppUpdates runs, so an unauthorised response never
                // publishes update events.
                throw new AuthException("User is not authorised to make this request.");
            }
            checkForAppUpdates(response);
            return response;
        });


        // setVersion(1.0) makes Gson skip fields marked @Since with a higher version, and
        // serializeNulls writes null fields into the JSON instead of dropping them.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(QuestionValue.class, new QuestionValueTypeConverter())
                .setPrettyPrinting()
                .setVersion(1.0)
                .serializeNulls()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkConfiguration.INCASE_API_BASEURL)
                .addCallAdapterFactory(new AuthAwareCallAdapterFactory(AuthEventPublisher.INSTANCE))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                // Callbacks on the main thread, as Retrofit gives them on a device, also on hosts
                // where Retrofit doesn't detect Android (Robolectric).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        return retrofit;
    }

    /**
     * Required takes precedence over available: when both headers are "true", only the required
     * event is published. When an update is required and the response has a body, the body is
     * closed and the call fails with UpdateRequiredException; with no body, the response is
     * returned after the event.
     */
    private static void checkForAppUpdates(Response response) throws UpdateRequiredException {
        if (Objects.equals(response.header(NetworkHeaders.UPDATE_REQUIRED), "true")) {
            // Notify listeners that an update is required
            AppUpdateEventPublisher.INSTANCE.publishAppUpdateRequired();

            if (response.body() != null) {
                response.body().close();
                throw new UpdateRequiredException("App update required. Request blocked.");
            }

        } else if (Objects.equals(response.header(NetworkHeaders.UPDATE_AVAILABLE), "true")) {
            AppUpdateEventPublisher.INSTANCE.publishAppUpdateAvailable();
        }
    }


    /**
     * Differs from the authorized build: it sends no Authorization header, leaves redirects on,
     * does not map 401/302 to AuthException and adds no auth-aware call adapter.
     */
    public Retrofit buildRetrofit() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Set timeout (Connect, Read, Write)
        httpClient.connectTimeout(1, TimeUnit.MINUTES);
        httpClient.readTimeout(1, TimeUnit.MINUTES);
        httpClient.writeTimeout(1, TimeUnit.MINUTES);

        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("Device", "Android")
                    .addHeader("OSSDKVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .addHeader("OSVersionRelease", String.valueOf(Build.VERSION.RELEASE))
                    .addHeader("Model", Build.MODEL)
                    .addHeader("AppVersion", VersionUtils.INSTANCE.getVersionNameWithoutProductionSuffix())
                    .addHeader("PackageName", "app.uk.co.incase.gorvins")
                    .build();
            return chain.proceed(request);
        });


        httpClient.addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Update checks still apply here, so calls made with the anonymous client are also
            // stopped when an update is required.
            checkForAppUpdates(response);
            return response;
        });


        Gson gson = new GsonBuilder()
                .registerTypeAdapter(QuestionValue.class, new QuestionValueTypeConverter())
                .setPrettyPrinting()
                .setVersion(1.0)
                .serializeNulls()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkConfiguration.INCASE_API_BASEURL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                // Callbacks on the main thread, as Retrofit gives them on a device, also on hosts
                // where Retrofit doesn't detect Android (Robolectric).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        return retrofit;
    }

    /**
     * Each get...Api call creates a new proxy from the current retrofit, so a proxy fetched before
     * a rebuild keeps using the old client.
     */
    public CaseUpdatesApi getCaseUpdatesApi() {
        return retrofit.create(CaseUpdatesApi.class);
    }

    public UsersApi getUsersApi() {
        return retrofit.create(UsersApi.class);
    }

    public DocumentsApi getDocumentsApi() {
        return retrofit.create(DocumentsApi.class);
    }

    public AttachmentsApi getAttachmentsApi() {
        return retrofit.create(AttachmentsApi.class);
    }

    public DevicesApi getDevicesApi() {
        return retrofit.create(DevicesApi.class);
    }

    public CaseProcessApi getCaseProcessApi() {
        return retrofit.create(CaseProcessApi.class);
    }

    public QuestionnaireApi getQuestionnaireApi() {
        return retrofit.create(QuestionnaireApi.class);
    }

    public MessageApi getMessagingApi() {
        return retrofit.create(MessageApi.class);
    }

    public AddressLookupApi getAddressLookupApi() {
        return retrofit.create(AddressLookupApi.class);
    }

    public OrganisationApi getOrganisationApi() {
        return retrofit.create(OrganisationApi.class);
    }

    public IdCheckApi getIdCheckApi() {
        return retrofit.create(IdCheckApi.class);
    }

    public OTPApi getOTPApi() {
        return retrofit.create(OTPApi.class);
    }

    public WitnessApi getWitnessApi() {
        return retrofit.create(WitnessApi.class);
    }
    public AppVersionApi getAppVersionApi() {
        return retrofit.create(AppVersionApi.class);
    }

}
