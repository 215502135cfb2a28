/*
 * Handles the user account lifecycle against the backend and local storage: email checks,
 * verification, login, push-token registration and logout. Network calls go through an anonymous
 * API client until login succeeds, after which an authorised client is built from the returned
 * token. A successful login writes the token and email to shared preferences and replaces the
 * single stored credentials row in the database. Logout does the reverse: it clears database
 * tables and preference keys and then restarts the app at the login screen. Outcomes reach callers
 * through LiveData objects that are posted from background or callback threads, so observers must
 * not expect them on the calling thread.
 */
package app.evrinor.incase.repositories;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.MyApplication;
import app.evrinor.incase.apimodel.Device.DeviceDto;
import app.evrinor.incase.auth.model.CheckEmailResult;
import app.evrinor.incase.auth.model.EmailDto;
import app.evrinor.incase.auth.model.LoginCredentialsDto;
import app.evrinor.incase.auth.model.VerifyUserResult;
import app.evrinor.incase.auth.ui.LoginActivity;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.LoginCredentials;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.UsersApi;
import app.evrinor.incase.utilities.FileUtils;
import app.evrinor.incase.utilities.IntroducerId;
import app.evrinor.incase.utilities.OrgIdentifier;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Process-wide singleton; every public method works on the same context, database and preference
 * helper that were captured when the first instance was created.
 */
public class Users {
    public static final String TAG = "Users";
    /**
     * Created lazily by getInstance, and from then on shared by all callers.
     */
    private static volatile Users instance;
    private final Context context;
    private final SharedPreferencesUtil sharedPrefUtil;
    /**
     * Observers receive null after a successful login, the raw server error body when the server
     * rejects the login, or a fixed message when the request cannot complete.
     */
    public MutableLiveData<String> loginErrorsLiveData = new MutableLiveData<>();
    /**
     * Single-thread executors, so login-side work (network login and credential writes) and logout
     * database deletions each run one task at a time, in submission order.
     */
    Executor loginExecutor = Executors.newSingleThreadExecutor();
    Executor logOutExecutor = Executors.newSingleThreadExecutor();
    AppDatabase db;
    private FirebaseMessaging firebaseMessaging;
    /**
     * Set from the login response on the login thread; saveUserCredentialsToSharedPrefs and
     * saveUserCredentialsToDB read these fields, so they must be assigned first.
     */
    private int userId;
    private String userEmail;

    private Users(Context context) {
        this.sharedPrefUtil = new SharedPreferencesUtil();
        this.context = context;
        db = AppDatabase.getDatabase(context);
    }

    /**
     * Client without a user token, used for the calls that happen before login: login, email check
     * and verification. Taken from the current anonymous client, which the environment switcher
     * rebuilds for the server it saves.
     */
    private static UsersApi anonymousUserApi() {
        return IncaseApiClient.getAnonymousInstance(false).getUsersApi();
    }

    /**
     * Only the context from the very first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static Users getInstance(Context context) {
        if (instance == null) {
            instance = new Users(context);
        }
        return instance;
    }

    /**
     * Package-private so a different instance can be supplied; it must be set before
     * getFirebaseMessaging first runs, otherwise the default instance is cached and used.
     */
    void setFirebaseMessaging(FirebaseMessaging firebaseMessaging) {
        this.firebaseMessaging = firebaseMessaging;
    }

    /**
     * Gets the {@link FirebaseMessaging} instance in use.
     * Defaults to {@link FirebaseMessaging#getInstance()}.
     *
     * @return The {@link FirebaseMessaging} instance.
     */
    public FirebaseMessaging getFirebaseMessaging() {
        if (firebaseMessaging == null) {
            firebaseMessaging = FirebaseMessaging.getInstance();
        }
        return firebaseMessaging;
    }

    /**
     * Gets credentials, if present.
     */
    public LiveData<LoginCredentials> getLoginCredentials() {
        return db.loginCredentialsDao().getLoginCredentials();
    }


    /**
     * Gets credentials on the same thread.
     */
    public LoginCredentials getLoginCredentialsSync() {
        return db.loginCredentialsDao().getLoginCredentialsSync();
    }

    /**
     * Login user with that email and password combo and the identifier
     * for user verification if applicable
     *
     * @param email            email of the user
     * @param password         user authentication password
     */
    public void logMeIn(String email, String password) {

        JsonObject jsonLoginObject = new JsonObject();
        jsonLoginObject.addProperty("email", email);
        jsonLoginObject.addProperty("password", password);

        // The identifier is sent only when it is non-blank after trimming; an all-space value
        // counts as absent.
        if (!OrgIdentifier.ORG_IDENTIFIER.trim().isEmpty()) {
            jsonLoginObject.addProperty("identifier", OrgIdentifier.ORG_IDENTIFIER);
        }

        // The request uses the blocking execute() call inside this executor, so logMeIn returns at
        // once and reports its result only through loginErrorsLiveData.
        loginExecutor.execute(new Runnable() {
            @Override
            public void run() {

                Call<LoginCredentialsDto> call = anonymousUserApi().login(jsonLoginObject);
                Response<LoginCredentialsDto> response;
                try {
                    response = call.execute();

                    if (response.isSuccessful() && response.body() != null) {
                        LoginCredentialsDto dto = response.body();

                        // used for deleting data if user log ins with a different email
                        String previousEmail = getPreviousUserEmailFromSharedPref();

                        if (!previousEmail.equals(email)) {
                            deletePreviousUserData();
                        }

                        userId = dto.id;
                        userEmail = dto.email;

                        // The token is copied before dto.clearToken() is called, and only this
                        // local copy is used from here on.
                        String token = new String(dto.token);
                        dto.clearToken();

                        // Preferences are written before the client is rebuilt and before the push
                        // token is sent, because sendRegistrationToServer reads LOGIN_TOKEN back
                        // from preferences.
                        saveUserCredentialsToSharedPrefs(token);

                        saveUserCredentialsToDB(token);

                        // Recreate API client with new token
                        IncaseApiClient.getAuthorizedInstance(token, true);
                        // Null marks success for observers, which also clears an error posted by
                        // an earlier attempt.
                        loginErrorsLiveData.postValue(null);

                        // Fetching the push token is asynchronous and has only a success listener;
                        // if it fails, the token is neither stored nor sent and the login still
                        // counts as successful.
                        getFirebaseMessaging().getToken()
                                .addOnSuccessListener(registrationToken -> {
                                    saveRegistrationTokenToSharedPrefs(registrationToken);
                                    sendRegistrationToServer(registrationToken);
                                });


                    } else {
                        // When the error body is null, nothing is posted, so observers get no
                        // update for that failed attempt.
                        ResponseBody responseBody;

                        try {
                            responseBody = response.errorBody();

                            if (responseBody != null) {
                                try {
                                    String errorString = responseBody.string();
                                    loginErrorsLiveData.postValue(errorString);
                                } finally {
                                    // Closed in finally so the body is released even if reading it
                                    // throws.
                                    responseBody.close();
                                }
                            }

                        } catch (IOException ioException) {
                            Timber.e(ioException, "Error reading error body.");
                        }
                    }
                } catch (IOException ioException) {
                    // the request could not be completed, e.g. the server is not reachable
                    loginErrorsLiveData.postValue("An error occurred. Please try again.");
                    Timber.e(ioException, "Error logging in user.");
                }
            }

            // Runs on the login executor thread; deleting before inserting leaves at most one
            // credentials row.
            private void saveUserCredentialsToDB(String userToken) {
                LoginCredentials credentials = new LoginCredentials(userId, userEmail, userToken);

                // delete all credentials if there are any
                db.loginCredentialsDao().deleteAll();

                db.loginCredentialsDao().insert(credentials);

            }
        });

    }

    /**
     * Returns a fixed default when no value is stored, so a login with no stored previous email
     * also takes the data-wipe path.
     */
    private String getPreviousUserEmailFromSharedPref() {
        return sharedPrefUtil.getSharedPrefString(context,
                "TEMP_EMAIL", "temp_email");
    }

    /**
     * Uses a fresh executor for each call; shutdown below still lets the submitted task run to
     * completion before the thread exits. Login credentials and the information, organisation and
     * questionnaire signature tables are not touched here, unlike in clearUserDbData.
     */
    private void deletePreviousUserData() {

        // this happens only if the user logged in with a different email
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            db.witnessDao().deleteAllWitnesses();
            db.updateDao().deleteAll();
            db.documentDao().deleteAll();
            db.documentDao().deleteAllDocumentDates();
            db.documentDao().deleteAllDocumentOptions();
            db.documentDao().deleteAllDocumentReadConfirmations();
            db.documentDao().deleteAllDocumentSignatories();
            db.messageDao().deleteAll();
            db.messageDao().deleteAllAttachments();
            db.messageDao().deleteAllMessagingUsers();
            db.processDao().deleteAll();
            db.processDao().deleteAllSteps();
            db.questionnairesDao().deleteAll();
            db.questionnairesDao().deleteAllQuestionnaireAttachments();
            db.questionsDao().deleteAll();
            db.caseDao().deleteAll();
        });

        executor.shutdown();
    }

    /**
     * Persist the Firebase Messaging Service token to shared preferences
     */
    public void saveRegistrationTokenToSharedPrefs(String token) {
        // Stored under the key that logMeOut reads when it asks the server to delete the device
        // token.
        sharedPrefUtil.saveSharedPrefString(context, "FIREBASE_TOKEN", token);
    }

    /**
     * The FCM registration token is stored
     * in a server's data store to
     * to be able to send notifications to the device.
     *
     */
    public void sendRegistrationToServer(String token) {
        // send it to server...
        DeviceDto device = new DeviceDto("fcm", token, context.getPackageName());
        // Falls back to the literal "default" when no login token is stored, and the request is
        // still sent with that value.
        String loginToken = sharedPrefUtil.getSharedPrefString(context, "LOGIN_TOKEN", "default");
        IncaseApiClient.getAuthorizedInstance(loginToken, true)
                .getDevicesApi()
                .sendDeviceToken(device)
                .enqueue(new Callback<DeviceDto>() {
                    @Override
                    public void onResponse(Call<DeviceDto> call, Response<DeviceDto> response) {
                        // onResponse fires for any HTTP status, so this message is logged for
                        // rejected requests too.
                        Timber.d("Device token has been sent");
                    }

                    @Override
                    public void onFailure(Call<DeviceDto> call, Throwable t) {
                        Timber.e(t, "ERROR: Device token not sent");
                    }
                });

    }


    /**
     * Create an entry for the user in shared pref for future information
     */
    private void saveUserCredentialsToSharedPrefs(String userToken) {

        // Written as one batch; clearUserSharedPrefs resets the first three of these keys and two more.
        Map<String, Object> pairs = new HashMap<>();
        pairs.put("EMAIL", userEmail);
        pairs.put("LOGIN_TOKEN", userToken);
        pairs.put("LOGGED_IN", true);
        // The next login compares its email with this one before it wipes a previous user's data.
        pairs.put("TEMP_EMAIL", userEmail);

        sharedPrefUtil.saveBatchDataFromMap(context, pairs);

    }


    /**
     * Clear user data from the shared prefs and the database and return to login screen
     */
    public void logMeOut(boolean authorised) {

        // Both tokens are read before clearUserDataAndOpenLoginActivity blanks LOGIN_TOKEN, so the
        // delete request still carries the real values.
        String loginToken = sharedPrefUtil.getSharedPrefString(context, "LOGIN_TOKEN", "default");
        String deviceToken = sharedPrefUtil.getSharedPrefString(context, "FIREBASE_TOKEN", "default");

        // Only ask the backend to delete the device token when the caller is still authorised
        if (authorised) {
            // When authorised is false, the server is not contacted and the authorised client is
            // not cleared; only local data is reset.
            sendDeleteDeviceTokenRequest(loginToken, deviceToken);
        }

        // Cache files are deleted while the login screen is still queued behind the table deletions.
        clearUserDataAndOpenLoginActivity();

        // delete any files that might have been stored in the cache
        FileUtils.deleteCache(context);


    }

    /**
     * Ask the server to delete this device's token and drop the authorised API client
     */
    private static void sendDeleteDeviceTokenRequest(String userToken, String deviceToken) {
        // The delete request is enqueued and the authorised client is cleared right afterwards,
        // without waiting for a response; both callbacks ignore the outcome.
        IncaseApiClient.getAuthorizedInstance(userToken, false)
                .getDevicesApi()
                .deleteToken(deviceToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // do nothing
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // do nothing
                    }
                });
        IncaseApiClient.clearAuthorizedInstance();
    }

    /**
     * Clear user data from the shared prefs and the database and return to login screen
     */
    private void clearUserDataAndOpenLoginActivity() {

        // clearUserDbData only queues its deletions; the activity switch is queued after them, so
        // the login screen finds no stored credentials to go on with.
        clearUserDbData();
        clearUserSharedPrefs();

        logOutExecutor.execute(() -> new Handler(Looper.getMainLooper()).post(() -> {
            // Finish all open activities
            MyApplication.finishAllActivities();

            // Open the login screen in a new task
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; together with
            // CLEAR_TASK it makes the login screen the only activity in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }));

    }

    /**
     * Delete all data stored associated with this user in the database
     */
    private void clearUserDbData() {
        // Covers more tables than deletePreviousUserData and also removes the stored credentials,
        // so getLoginCredentials no longer finds a user after logout.
        logOutExecutor.execute(() -> {
            db.messageDao().deleteAllAttachments();
            db.messageDao().deleteAll();
            db.messageDao().deleteAllMessagingUsers();
            db.witnessDao().deleteAllWitnesses();
            db.documentDao().deleteAllDocumentDates();
            db.documentDao().deleteAllDocumentOptions();
            db.documentDao().deleteAllDocumentReadConfirmations();
            db.documentDao().deleteAllDocumentSignatories();
            db.documentDao().deleteAll();
            db.processDao().deleteAllSteps();
            db.processDao().deleteAll();
            db.questionnairesDao().deleteAllQuestionnaireAttachments();
            db.questionnairesDao().deleteAllQuestionnaireSignatures();
            db.questionnairesDao().deleteAll();
            db.questionsDao().deleteAll();
            db.informationDao().deleteAllInformation();
            db.informationDao().deleteAllOrganisation();
            db.updateDao().deleteAll();
            db.caseDao().deleteAll();

            // delete credentials
            db.loginCredentialsDao().deleteAll();
        });
    }

    /**
     * Set the default value for user data in shared prefs
     */
    private void clearUserSharedPrefs() {
        // Only these five keys are reset; RESEND_EMAIL, USER_ID and FIREBASE_TOKEN keep their
        // values across logout.
        Map<String, Object> pairs = new HashMap<>();
        pairs.put("EMAIL", "");
        pairs.put("LOGIN_TOKEN", "");
        pairs.put("LOGGED_IN", false);
        pairs.put("IS_FINGERPRINT_ENABLED", false);
        pairs.put("IS_ALREADY_LOGGED_IN", false);
        sharedPrefUtil.saveBatchDataFromMap(context, pairs);
    }

    /**
     * Sends a verification request for the email and returns the response code,
     * or -1 on network failure.
     *
     * @param emailAddress user email
     */
    public LiveData<Integer> verifyUser(String emailAddress) {

        // A new LiveData is made for each call and receives a single value: the HTTP status of any
        // server response, including error statuses, or -1 when no response arrived.
        MutableLiveData<Integer> verificationCodeLiveData = new MutableLiveData<>();

        JsonObject jsonEmailObject = new JsonObject();
        jsonEmailObject.addProperty("email", emailAddress);

        anonymousUserApi().verifyUser(jsonEmailObject, OrgIdentifier.ORG_IDENTIFIER,
                IntroducerId.INTRODUCER_ID).enqueue(new Callback<EmailDto>() {
            @Override
            public void onResponse(@NonNull Call<EmailDto> call, @NonNull Response<EmailDto> response) {
                verificationCodeLiveData.postValue(response.code());

            }

            @Override
            public void onFailure(@NonNull Call<EmailDto> call, @NonNull Throwable t) {
                verificationCodeLiveData.postValue(-1); // network error code
            }
        });

        return verificationCodeLiveData;

    }

    /**
     * Checks whether an email address is associated with a user account.
     * The org identifier and introducer id are sent along with the request.
     *
     * @param emailAddress the email address the user would like to check
     * @param sendEmail    false to ask the server not to send an email
     */
    public LiveData<CheckEmailResult> checkUserEmail(String emailAddress, boolean sendEmail) {

        // Create a new liveData object that the user result will be stored into
        MutableLiveData<CheckEmailResult> resultLiveData = new MutableLiveData<>();

        JsonObject jsonEmailObject = new JsonObject();
        jsonEmailObject.addProperty("email", emailAddress);

        // the flag is only sent when no email should be sent
        if (!sendEmail) {
            jsonEmailObject.addProperty("do_not_send_email", true);
        }

        // save email temporarily
        sharedPrefUtil.saveSharedPrefString(context, "EMAIL", emailAddress);
        // Both keys are written before the request is made, so they keep the address even if the
        // check fails.
        sharedPrefUtil.saveSharedPrefString(context, "RESEND_EMAIL", emailAddress);

        anonymousUserApi().checkEmail(jsonEmailObject, OrgIdentifier.ORG_IDENTIFIER, IntroducerId.INTRODUCER_ID)
                .enqueue(new Callback<EmailDto>() {
                    @Override
                    public void onResponse(@NonNull Call<EmailDto> call, @NonNull Response<EmailDto> response) {

                        EmailDto emailDto = response.body();
                        // In Retrofit, body() is null for non-2xx responses, so on the 401 path
                        // userId is still -1 and the temporary credentials are saved with id -1.
                        int userId = -1;
                        if (response.isSuccessful() && emailDto != null) {
                            userId = emailDto.getId();
                            // USER_ID is stored only for a successful response with a body.
                            sharedPrefUtil.saveSharedPrefInt(context, "USER_ID", userId);
                        }

                        // save user email and id to database on an unauthorised response
                        if (response.code() == 401) {
                            saveTempUserCredentials(emailAddress, userId);
                        }
                        // The request body goes into the result so that it can be reused later,
                        // for example with resendVerificationEmail. The fourth argument is true
                        // here and false in onFailure, which separates server responses from
                        // network failures.
                        resultLiveData.postValue(new CheckEmailResult(response.code(), emailDto, jsonEmailObject, true, null));
                    }

                    @Override
                    public void onFailure(@NonNull Call<EmailDto> call, @NonNull Throwable t) {
                        Timber.e(t, "Check email request failed for email: %s", emailAddress);
                        resultLiveData.postValue(new CheckEmailResult(-1, null, jsonEmailObject, false, t)); // Network failure code
                    }
                });

        return resultLiveData;

    }


    /**
     * Save credentials to database in order to know and retrieve email when the user is not logged in.
     * This replaces any previously stored credentials.
     */
    private void saveTempUserCredentials(String email, int userId) {
        // A null token marks an account that has not logged in; the write goes through
        // loginExecutor, so it is serialised with the login credential writes.
        LoginCredentials credentials = new LoginCredentials(userId, email, null);
        loginExecutor.execute(() -> {
            db.loginCredentialsDao().deleteAll();
            db.loginCredentialsDao().insert(credentials);
        });
    }

    /**
     * Resend the verification email.
     * The org identifier and introducer id are sent along with the request.
     */
    public LiveData<VerifyUserResult> resendVerificationEmail(JsonObject jsonEmailObject) {
        MutableLiveData<VerifyUserResult> resultLiveData = new MutableLiveData<>();

        // Calls the same endpoint as verifyUser but with a body the caller provides, and maps the
        // outcome to a success flag plus a message.
        anonymousUserApi().verifyUser(jsonEmailObject, OrgIdentifier.ORG_IDENTIFIER, IntroducerId.INTRODUCER_ID).enqueue(new Callback<EmailDto>() {
            @Override
            public void onResponse(@NonNull Call<EmailDto> call, @NonNull Response<EmailDto> response) {
                // Only a 2xx status counts as success; any other status is reported with its code
                // and a fixed failure message.
                if (response.isSuccessful()) {
                    resultLiveData.postValue(new VerifyUserResult(response.code(), true, null));
                } else {
                    resultLiveData.postValue(new VerifyUserResult(response.code(), false, "Failed to resend verification email."));
                }
            }

            @Override
            public void onFailure(@NonNull Call<EmailDto> call, @NonNull Throwable t) {
                Timber.e(t, "Resend verification email request failed.");
                resultLiveData.postValue(new VerifyUserResult(-1, false, "Network error. Please try again.")); // Network failures errorCode
            }
        });

        return resultLiveData;
    }
}
