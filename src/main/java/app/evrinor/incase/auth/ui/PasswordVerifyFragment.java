/*
 * Backs the screen shown while the user's email still needs verifying, with two actions that share
 * one progress bar. Resend builds a JSON body holding the email, calls
 * Users.resendVerificationEmail and reports the outcome in a toast. The already-set button calls
 * Users.checkUserEmail with false as the second argument and passes the response code to the host
 * activity through PasswordVerifyFragmentCallback, using -1 when no result came back. In both
 * paths the pressed button is disabled and the spinner shown before the call, then restored as
 * soon as the LiveData emits. Both actions read the email with the arguments "RESEND_EMAIL",
 * "EMAIL", unlike the "EMAIL", "EMAIL" pair used by the login and reset screens.
 */
package app.evrinor.incase.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.button.ButtonFeedbackUtil;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

import com.google.gson.JsonObject;

public class PasswordVerifyFragment extends Fragment {
    private final ButtonFeedbackUtil buttonFeedbackUtil = new ButtonFeedbackUtil();
    private final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();

    /**
     * Shared by both buttons' requests.
     */
    private ProgressBar progressBar;
    private Button resendEmailBtn;
    private Button alreadySetPasswordButton;

    private Users usersRepository;

    private PasswordVerifyFragmentCallback passwordVerifyFragmentListener;

    public interface PasswordVerifyFragmentCallback {
        void onAlreadySetPasswordClick(int responseCode);
    }

    public PasswordVerifyFragment() {
        // Required empty public constructor
    }

    public static PasswordVerifyFragment newInstance() {
        return new PasswordVerifyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        usersRepository = Users.getInstance(requireContext());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View rootView = inflater.inflate(R.layout.fragment_password_verify, container, false);

        progressBar = rootView.findViewById(R.id.spinner);
        resendEmailBtn = rootView.findViewById(R.id.resend_email_btn);
        alreadySetPasswordButton = rootView.findViewById(R.id.already_verified_button);

        buttonFeedbackUtil.setDebouncedOnClickListener(resendEmailBtn, view -> {
            // The clicked view is the resend button, so the cast holds.
            buttonFeedbackUtil.disableButtonAndShowSpinner((Button)view, progressBar);
            resendVerificationEmail();
        });

        alreadySetPasswordButton.setOnClickListener(view -> {
            buttonFeedbackUtil.disableButtonAndShowSpinner(
                    alreadySetPasswordButton,
                    progressBar
            );

            // The email is read at click time, so the most recently stored value is used.
            String email = sharedPreferencesUtil.getSharedPrefString(requireContext(),
                    "RESEND_EMAIL", "EMAIL");
            checkUserEmailWithoutSendingVerifyEmail(email);
        });

        return rootView;
    }

    private void resendVerificationEmail() {
        String email = sharedPreferencesUtil.getSharedPrefString(requireContext(),
                "RESEND_EMAIL", "EMAIL");

        // The request body has the form {"email": <stored email>}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);

        usersRepository.resendVerificationEmail(jsonObject).observe(getViewLifecycleOwner(), verifyUserResult -> {
            // Restored before any branch, so the button comes back even on a null or failed
            // result.
            buttonFeedbackUtil.enableButtonAndHideSpinner(resendEmailBtn, progressBar);

            // A null result is treated separately from a reported failure and gets its own
            // message.
            if(verifyUserResult == null){
                Toast.makeText(getContext(), "An unexpected error occurred.",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Success uses LENGTH_SHORT, while failure uses LENGTH_LONG.
            if (verifyUserResult.isSuccess()){
                Toast.makeText(getContext(), "New verification email has been sent to "+email+".",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Failed to send verification email.",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkUserEmailWithoutSendingVerifyEmail(String userEmail) {
        usersRepository.checkUserEmail(userEmail, false).observe(getViewLifecycleOwner(), resultData -> {
            buttonFeedbackUtil.enableButtonAndHideSpinner(
                    alreadySetPasswordButton,
                    progressBar
            );

            if(resultData == null){
                // -1 tells the host that no response code was available; real codes come from the
                // result below.
                passwordVerifyFragmentListener.onAlreadySetPasswordClick(-1);
                return;
            }

            passwordVerifyFragmentListener.onAlreadySetPasswordClick(resultData.getResponseCode());
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement PasswordVerifyFragmentCallback or attaching throws a
        // RuntimeException.
        if(context instanceof  PasswordVerifyFragmentCallback){
            passwordVerifyFragmentListener = (PasswordVerifyFragmentCallback) context;
        } else {
            throw new RuntimeException(context + " must implement PasswordVerifyFragmentCallback");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared after the superclass call so the fragment no longer refers to the detached
        // activity.
        passwordVerifyFragmentListener = null;
    }
}
