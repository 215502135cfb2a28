/*
 * Wraps the Optimizely Android SDK behind static state for feature flags and event tracking. init
 * picks an SDK key and a bundled datafile by comparing the API base URL with the production server
 * URL, then builds the manager and starts initialisation. When the start listener fires, it stores
 * the client, builds device and organisation attributes and creates the user context.
 * isFlagEnabled and trackEvent both read that user context; until it exists, isFlagEnabled reports
 * false.
 */
package app.evrinor.incase.utilities;

import android.content.Context;

import app.evrinor.incase.EnvironmentSwitcherActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.networking.NetworkConfiguration;

import com.google.gson.Gson;
import com.optimizely.ab.OptimizelyUserContext;
import com.optimizely.ab.android.sdk.OptimizelyClient;
import com.optimizely.ab.android.sdk.OptimizelyManager;
import com.optimizely.ab.android.sdk.OptimizelyStartListener;
import com.optimizely.ab.optimizelydecision.OptimizelyDecision;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class OptimizelyService {

    public static OptimizelyUserContext user;
    public static OptimizelyClient optimizelyClient;
    public static Map<String, Object> userAttributes;

    private static OptimizelyService instance;
    private static String sdkKey;
    private static Integer datafileResource;

    public static OptimizelyManager optimizelyManager;
    public static String userId;

    // Private constructor to prevent instantiation outside this class
    private OptimizelyService() {
    }

    // Singleton instance getter
    public static final synchronized OptimizelyService getInstance() {
        if (instance == null) {
            instance = new OptimizelyService();
        }
        return instance;
    }

    public static void init(final Context context, String userId){
        setSDKKey();
        setDatafileResource();
        OptimizelyService.userId = userId;

        optimizelyManager = OptimizelyManager.builder()
                .withSDKKey(sdkKey)
                .withDatafileDownloadInterval(15L, TimeUnit.MINUTES) // Set download interval to 15 minutes
                .withEventDispatchInterval(30L, TimeUnit.SECONDS) // Set event dispatch interval to 30 seconds
                .build(context);

        // datafileResource is the bundled flag configuration the SDK can start from before any
        // downloaded datafile is available.
        optimizelyManager.initialize(context, datafileResource, new OptimizelyStartListener() {
            @Override
            public void onStart(OptimizelyClient optimizely) {
                optimizelyClient = optimizely;
                setUserAttributes(context);
                // userId is read when the callback runs, not when init was called. A second init
                // call before this point would make this use the newer id.
                user = optimizelyClient.createUserContext(OptimizelyService.userId, userAttributes);
                Timber.d("optimizelyManager: initialised with user: %s", OptimizelyService.userId);
            }
        });
    }

    private static void setSDKKey(){
        if (isProductionEnvironment()){
            sdkKey = "YOUR_OPTIMIZELY_PRODUCTION_SDK_KEY";
        } else {
            sdkKey = "YOUR_OPTIMIZELY_STAGING_SDK_KEY";
        }
    }

    private static void setDatafileResource(){
        if (isProductionEnvironment()){
            datafileResource = R.raw.optimizely_datafile_prod;
        } else {
            datafileResource = R.raw.optimizely_datafile_dev;
        }
    }

    private static Boolean isProductionEnvironment(){
        // Production is chosen only when the two URL strings are exactly equal. Any other base
        // URL, such as a staging server, selects the staging key and the dev datafile.
        return NetworkConfiguration.INCASE_API_BASEURL.equals(EnvironmentSwitcherActivity.PRODUCTION_SERVER);
    }

    private static void setUserAttributes(Context context)
    {
        // A new map is built on every start callback, and every value is a String. SDK level 33,
        // for example, is sent as "33".
        userAttributes = new HashMap<>();
        userAttributes.put("organisation_identifier", OrgIdentifier.ORG_IDENTIFIER);
        userAttributes.put("device", Constants.ANDROID);
        userAttributes.put("app_version", "1.15.0-production");
        userAttributes.put("os_sdk_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
        userAttributes.put("os_version_release", String.valueOf(android.os.Build.VERSION.RELEASE));
        userAttributes.put("model", android.os.Build.MODEL);

        Timber.d("userAttributes: %s", new Gson().toJson(userAttributes));
    }

    public static boolean isFlagEnabled(String flagKey) {
        if (user == null){
            return false;
        } else {
            OptimizelyDecision decision = user.decide(flagKey);

            // A null variation key means the SDK made no decision, for example for an unknown
            // flag. The reasons are printed and the flag reads as disabled.
            if (decision.getVariationKey() == null) {
                List<String> reasons = decision.getReasons();
                System.out.println("decision error: " + reasons);
                return false;
            } else {
                return decision.getEnabled();
            }
        }
    }

    public static void trackEvent(String event) {
        if (user != null) {
            user.trackEvent(event);
        }
        Timber.d("trackEvent: " + event );
    }
}
