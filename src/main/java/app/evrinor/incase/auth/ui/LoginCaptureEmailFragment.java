/*
 * Collects and validates the email address on the first login page, asks the Users repository
 * whether the address exists, and hands the outcome to the hosting activity. Tapping the next
 * button or submitting from the keyboard runs onClick. onClick disables the input and button,
 * validates the trimmed text and, if it passes, calls checkUserEmail. The repository's LiveData
 * result re-enables the controls and is forwarded through LoginCaptureEmailNextClickedCallback,
 * which the host must implement or onAttach throws.
 */
package app.evrinor.incase.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.R;
import app.evrinor.incase.auth.model.CheckEmailResult;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.button.ButtonFeedbackUtil;

import com.google.gson.JsonObject;

import timber.log.Timber;

public class LoginCaptureEmailFragment extends Fragment implements View.OnClickListener {

    private Users usersRepository;
    private EditText emailInput;
    private ProgressBar spinner;
    private Button nextButton;

    private final ButtonFeedbackUtil buttonFeedbackUtil = new ButtonFeedbackUtil();

    /**
     * The second argument carries the response code of the email check, or -1 when no result
     * arrived, in which case the payload is null.
     */
    public interface LoginCaptureEmailNextClickedCallback {
        void onNextClicked(String email, int verificationCode, JsonObject payloadToSend);
    }

    /**
     * Set in onAttach and cleared in onDetach, so the result handler checks it for null before
     * calling.
     */
    LoginCaptureEmailNextClickedCallback mListener;

    public static LoginCaptureEmailFragment newInstance() {
        return new LoginCaptureEmailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usersRepository = Users.getInstance(requireContext());

        // Set the window soft input mode to pan when the keyboard opens
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_capture_email, container, false);

        spinner = rootView.findViewById(R.id.spinner);
        emailInput = rootView.findViewById(R.id.et_email);

        nextButton = rootView.findViewById(R.id.btn_email_next);
        nextButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailInput.setOnEditorActionListener((v, actionId, event) -> {
            // Precedence groups this as (event != null && key is ENTER) || action is DONE, so a
            // DONE action submits even without a key event. Returning false leaves the editor's
            // default handling in place.
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                onClick(view);
            }
            return false;
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the callback fails fast with a RuntimeException as soon
        // as the fragment attaches.
        if (context instanceof LoginCaptureEmailNextClickedCallback) {
            mListener = (LoginCaptureEmailNextClickedCallback) context;
        } else {
            throw new RuntimeException(context
                    + " must implement LoginCaptureEmailNextClickedCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {

        // Disable the Email input field while checking if the email is valid
        emailInput.setEnabled(false);
        // Trimming first means input made only of spaces counts as empty below.
        String enteredEmail = emailInput.getText().toString().trim();

        // Disable the email next button and show a spinner
        // to make it feel more responsive
        buttonFeedbackUtil.disableButtonAndShowSpinner(nextButton, spinner);

        // Check to ensure the user didn't hit next without an email address
        if (enteredEmail.isEmpty()) {
            Toast.makeText(this.getContext(), "You need to add your email address",
                    Toast.LENGTH_SHORT).show();
            emailInput.setEnabled(true);
            buttonFeedbackUtil.enableButtonAndHideSpinner(nextButton, spinner);
            return;
        }

        // Check to make sure the email entered conforms to the type of email format
        if (!Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()) {
            Toast.makeText(this.getContext(), "Please enter a valid email address",
                    Toast.LENGTH_SHORT).show();
            emailInput.setEnabled(true);
            buttonFeedbackUtil.enableButtonAndHideSpinner(nextButton, spinner);
            return;
        }

        // Send the request to check if the email exists
        checkUserEmail(enteredEmail);
    }

    /**
     * Check user email address for its existence
     *
     * @param email Provided email address to check
     */
    @SuppressWarnings("JavaDoc")
    private void checkUserEmail(String email) {
        LiveData<CheckEmailResult> usersObservable =
                usersRepository.checkUserEmail(email, true);

        // Each click creates a new LiveData and observer bound to the view lifecycle, so results
        // arriving after the view is destroyed are not delivered. Each emission re-enables the
        // controls before reporting.
        usersObservable.observe(getViewLifecycleOwner(),
                checkEmailExistenceResult -> {
                    emailInput.setEnabled(true);
                    // Re-enable the email continue button
                    buttonFeedbackUtil.enableButtonAndHideSpinner(nextButton, spinner);

                    // A null result is reported as -1, which LoginActivity.onNextClicked turns
                    // into a connection-problem alert.
                    if (checkEmailExistenceResult == null) {
                        Timber.e("CheckEmailResult was null for email: %s", email);
                        if (mListener != null) {
                            mListener.onNextClicked(email, -1, null);
                        }
                        return;
                    }
                    // Any non-null result is passed on with its response code and request payload,
                    // and the host decides which page or alert follows.
                    if (mListener != null) {
                        mListener.onNextClicked(email,
                                checkEmailExistenceResult.getResponseCode(),
                                checkEmailExistenceResult.getRequestPayload());
                    }
                });
    }
}
