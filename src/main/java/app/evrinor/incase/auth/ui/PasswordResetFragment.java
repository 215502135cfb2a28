/*
 * Lets the user ask again for a password-reset email. A click on the resend button disables it,
 * shows the spinner and calls Users.verifyUser with the stored email. When the returned LiveData
 * emits, the response code goes to the host activity through PasswordResetFragmentCallback and the
 * button and spinner are restored. The host is bound in onAttach and released in onDetach.
 */
package app.evrinor.incase.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.button.ButtonFeedbackUtil;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

public class PasswordResetFragment extends Fragment {
    /**
     * Registers the resend click handler and toggles the button and spinner state around each
     * request.
     */
    private final ButtonFeedbackUtil buttonFeedbackUtil = new ButtonFeedbackUtil();
    private final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();

    private ProgressBar spinner;
    private Button resendEmailButton;

    private Users usersRepository;

    /**
     * Host activity callback; it is non-null only between onAttach and onDetach.
     */
    private PasswordResetFragmentCallback passwordResetFragmentListener;

    public interface PasswordResetFragmentCallback {
        void onPasswordResetClick(int responseCode);
    }

    public PasswordResetFragment() {
        // Required empty public constructor
    }

    public static PasswordResetFragment newInstance() {
        return new PasswordResetFragment();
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

        View rootView = inflater.inflate(R.layout.fragment_password_reset, container, false);
        spinner = rootView.findViewById(R.id.spinner);
        resendEmailButton = rootView.findViewById(R.id.resend_email_btn);

        buttonFeedbackUtil.setDebouncedOnClickListener(resendEmailButton, view -> {
            // The button is disabled before the request so another cannot be started while one is
            // pending. It is enabled again only when a result arrives.
            buttonFeedbackUtil.disableButtonAndShowSpinner(resendEmailButton, spinner);
            requestPasswordResetEmail();
        });

        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement PasswordResetFragmentCallback; otherwise attaching
        // throws a RuntimeException.
        if(context instanceof  PasswordResetFragmentCallback){
            passwordResetFragmentListener = (PasswordResetFragmentCallback) context;
        } else {
            throw new RuntimeException(context + " must implement PasswordResetFragmentCallback");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();

        passwordResetFragmentListener = null;
    }

    private void requestPasswordResetEmail() {
        String email = sharedPreferencesUtil.getSharedPrefString(requireContext(),"EMAIL","EMAIL");
        // Observed with the view lifecycle owner, so a result that arrives after the view is
        // destroyed is not delivered and the view fields are not touched.
        usersRepository.verifyUser(email).observe(getViewLifecycleOwner(), responseCode -> {
            // Skips the host call if the fragment has been detached; the button and spinner are
            // still restored below either way.
            if(passwordResetFragmentListener != null) {
                passwordResetFragmentListener.onPasswordResetClick(responseCode);
            }

            buttonFeedbackUtil.enableButtonAndHideSpinner(resendEmailButton, spinner);
        });
    }
}
