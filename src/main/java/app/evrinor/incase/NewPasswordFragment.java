/*
 * Shows a form for entering and confirming a new password and submits it to the set-new-password
 * endpoint, together with the email and token the host supplies through setEmail and setToken. On
 * a click, the two fields are compared, the stored login credentials are read synchronously from
 * the database, and a JSON body is built with the new-account flag from shared preferences plus
 * the optional organisation and introducer identifiers. A successful response stores the returned
 * id, email and token in shared preferences and the database, clears cached tables when the
 * returned email differs from TEMP_EMAIL, and registers a fresh messaging token; an error shows a
 * server-supplied or generic message. The hosting activity must implement
 * OnNewPasswordFragmentListener, which receives the HTTP status code, or -1 when the request
 * fails.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.auth.model.LoginCredentialsDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.LoginCredentials;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.UsersApi;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.IntroducerId;
import app.evrinor.incase.utilities.OrgIdentifier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class NewPasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onAttach and set to null in onDetach.
     */
    private OnNewPasswordFragmentListener newPasswordFragmentListener;
    /**
     * token and email come only from setToken and setEmail, not from the arguments Bundle, so the
     * host must call both before the user submits.
     */
    private String token;
    private String email;
    private String mParam1;
    private String mParam2;
    private View view;
    private ProgressBar spinner;
    private TextView passwordErrorTextView;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private Button setNewPasswordButton;
    /**
     * Filled by the synchronous database read in onClick.
     */
    private LoginCredentials loginCredentials;

    /**
     * The framework re-creates fragments through this no-argument constructor, so only values
     * placed in the arguments Bundle survive such re-creation.
     */
    public NewPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewPasswordFragment.
     */
    public static NewPasswordFragment newInstance(String param1, String param2) {
        NewPasswordFragment fragment = new NewPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Stored as arguments so both strings are available again in onCreate after the fragment
        // is re-created.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_new_password, container, false);

        spinner = view.findViewById(R.id.spinner);

        setNewPasswordButton = view.findViewById(R.id.set_new_password_btn);
        // The fragment is its own click listener, so onClick below is the only submit path.
        setNewPasswordButton.setOnClickListener(this);

        passwordEditText = view.findViewById(R.id.et_password);
        confirmPasswordEditText = view.findViewById(R.id.et_confirm_password);
        passwordErrorTextView = view.findViewById(R.id.password_error);

        TextView passwordHint = view.findViewById(R.id.password_hint);
        // LinkMovementMethod makes links in the hint text clickable.
        passwordHint.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails as soon as the fragment is attached if the host does not implement the listener,
        // since the response callbacks report back through it.
        if (context instanceof OnNewPasswordFragmentListener) {
            newPasswordFragmentListener = (OnNewPasswordFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        newPasswordFragmentListener = null;
    }

    @Override
    public void onClick(View v) {
        // Validation fails when either trimmed field is empty or the values differ. For example,
        // "abc " and "abc" fail, as the password is sent as typed, and so do "abc" and "abd".
        if (passwordEditText.getText().toString().trim().equals("")
                || confirmPasswordEditText.getText().toString().trim().equals("")
                || !passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            if (passwordEditText.getText().toString().trim().equals("")
                    && confirmPasswordEditText.getText().toString().trim().equals("")) {
                // The empty-error text is set only when both fields are empty. In the other
                // failing cases, the error view is shown with whatever text it already holds, from
                // the layout or an earlier attempt.
                passwordErrorTextView.setText(getActivity().getResources().getString(R.string.password_empty_error));
            }
            passwordErrorTextView.setVisibility(View.VISIBLE);
        } else {
            // The spinner is shown and the error hidden before any database or network work
            // starts.
            spinner.setVisibility(View.VISIBLE);
            passwordErrorTextView.setVisibility(View.GONE);

            AppDatabase db = AppDatabase.getDatabase(getActivity().getApplicationContext());
            // A one-shot executor reads the stored credentials on another thread. awaitTermination
            // with Long.MAX_VALUE makes onClick wait until that read finishes, so the field is set
            // before the request is built. An interrupt ends the wait early and is ignored.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                loginCredentials = db.loginCredentialsDao().getLoginCredentialsSync();
            });
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException ignored) {
            }

            SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // Defaults to false when IS_NEW_ACCOUNT was never written; the value is sent as
            // new_account.
            boolean isNewAccount = sharedPref.getBoolean("IS_NEW_ACCOUNT", false);

            UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();

            JsonObject passwordsJsonObject = new JsonObject();
            passwordsJsonObject.addProperty("email", email);
            passwordsJsonObject.addProperty("token", token);
            passwordsJsonObject.addProperty("password", passwordEditText.getText().toString());
            passwordsJsonObject.addProperty("new_account", isNewAccount);
            // identifier and introducer_id are added only when their constants are non-blank after
            // trimming; otherwise the body has no such keys at all.
            if (!OrgIdentifier.ORG_IDENTIFIER.trim().isEmpty()) {
                passwordsJsonObject.addProperty("identifier", OrgIdentifier.ORG_IDENTIFIER);
            }

            if (!IntroducerId.INTRODUCER_ID.trim().isEmpty()) {
                passwordsJsonObject.addProperty("introducer_id", IntroducerId.INTRODUCER_ID);
            }

            // Retrofit's enqueue runs the call asynchronously and, on Android, delivers both
            // callbacks on the main thread, which is why views and toasts are touched directly
            // inside them.
            usersApi.setNewPassword(passwordsJsonObject).enqueue(new Callback<LoginCredentialsDto>() {
                @Override
                public void onResponse(Call<LoginCredentialsDto> call, final Response<LoginCredentialsDto> response) {
                    spinner.setVisibility(View.GONE);
                    setNewPasswordButton.setEnabled(true);
                    if (response.isSuccessful()) {
                        LoginCredentialsDto loginCredentialsDto = response.body();
                        // Built from the response body; this local shadows the field of the same
                        // name and is the record written to the database below.
                        LoginCredentials loginCredentials = new LoginCredentials(
                                loginCredentialsDto.id,
                                loginCredentialsDto.email,
                                String.valueOf(loginCredentialsDto.token)
                        );

                        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        preferences.edit().putInt("USER_ID", loginCredentialsDto.id).apply();

                        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        // When TEMP_EMAIL is unset, the default is the key string itself, which
                        // differs from the returned email, so the cached tables are cleared.
                        String tempEmail = sharedPref.getString("TEMP_EMAIL", "TEMP_EMAIL");

                        final AppDatabase db = AppDatabase.getDatabase(getActivity().getApplicationContext());
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        // Clear cached data if a different user is logging in
                        if (!tempEmail.equals(loginCredentialsDto.email)) {
                            // Empties the cached cases, updates, documents and their dates,
                            // options, read confirmations and signatories, messages with their
                            // attachments and users, processes and steps, questionnaires with
                            // their attachments, questions, information and organisation.
                            executorService.execute(() -> {
                                db.caseDao().deleteAll();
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
                                db.informationDao().deleteAllInformation();
                                db.informationDao().deleteAllOrganisation();
                            });
                            executorService.shutdown();
                        }

                        // Runs on the main thread straight away, while the database work above and
                        // below runs on background executors.
                        saveUserCredentialsToSharedPrefs(loginCredentialsDto);

                        // A new single-thread executor runs this task separately from the cache
                        // wipe, with no ordering between the two. Within this task, deleteAll runs
                        // before insert, so this path leaves only the new credentials row.
                        executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(() -> {
                            db.loginCredentialsDao().deleteAll();
                            db.loginCredentialsDao().insert(loginCredentials);
                        });
                        executorService.shutdown();
                        // Get new FB registration token
                        Users.getInstance(getContext()).getFirebaseMessaging()
                                .getToken()
                                .addOnSuccessListener(token -> {
                                    // The fresh messaging registration token is saved locally and
                                    // then sent to the server, once the asynchronous getToken
                                    // succeeds.
                                    Users.getInstance(getContext()).saveRegistrationTokenToSharedPrefs(token);
                                    Users.getInstance(getContext()).sendRegistrationToServer(token);
                                });

                        Toast.makeText(getActivity().getApplicationContext(), "Password has been set correctly!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Generic fallback, used when the error body has no errors field or cannot
                        // be read.
                        String errorMessage = "There was a problem with setting new password. Please try again later!";

                        try {
                            JsonParser parser = new JsonParser();
                            // Reads the whole error body as text and treats the parsed value as a
                            // JsonObject.
                            JsonObject jsonObject = (JsonObject) parser.parse(response.errorBody().string());

                            if (jsonObject.has("errors")) {
                                String errorsString = jsonObject.get("errors").toString();
                                // The errors value is re-read with org.json only to learn whether
                                // it is an object or an array. An object yields its password
                                // entry; an array yields its first element, e.g. {"errors":["Token
                                // expired"]} shows "Token expired".
                                Object jsonObj = new JSONTokener(errorsString).nextValue();
                                if (jsonObj instanceof JSONObject) {
                                    errorMessage = jsonObject.get("errors").getAsJsonObject().get("password").getAsString();
                                } else if (jsonObj instanceof JSONArray) {
                                    errorMessage = jsonObject.get("errors").getAsJsonArray().get(0).getAsString();
                                }
                            }
                        } catch (IOException | JSONException | RuntimeException ex) {
                            Timber.e(ex);
                        }

                        Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    // The listener gets the status code after both branches, so it hears about
                    // successful and error responses, and a success only once its credentials are
                    // saved, which the case list it opens reads.
                    newPasswordFragmentListener.onNewPasswordSetClick(response.code());
                }

                @Override
                public void onFailure(Call<LoginCredentialsDto> call, Throwable t) {
                    // Reports -1 instead of a status code, so the host can tell a failure with no
                    // HTTP response (network or conversion error) from an HTTP error.
                    if (newPasswordFragmentListener != null) {
                        newPasswordFragmentListener.onNewPasswordSetClick(-1);
                    }
                    spinner.setVisibility(View.GONE);
                    setNewPasswordButton.setEnabled(true);
                    Toast.makeText(getActivity().getApplicationContext(), "There was a problem with setting new password. Please try again later!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Writes EMAIL, LOGIN_TOKEN and LOGGED_IN together in one asynchronous apply, to the same
     * preference file that holds USER_ID and TEMP_EMAIL.
     */
    private void saveUserCredentialsToSharedPrefs(LoginCredentialsDto userCredentials) {
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                getActivity().getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sharedPref.edit()
                .putString("EMAIL", userCredentials.email)
                .putString("TEMP_EMAIL", userCredentials.email)
                .putString("LOGIN_TOKEN", String.valueOf(userCredentials.token))
                .putBoolean("LOGGED_IN", true).apply();
    }

    /**
     * Must be called before the user submits; the value is sent as the token property.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Must be called before the user submits; the value is sent as the email property.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Implemented by the hosting activity. responseCode is the HTTP status of the response, or -1
     * when the request failed without one.
     */
    public interface OnNewPasswordFragmentListener {
        void onNewPasswordSetClick(int responseCode);
    }
}
