/*
 * Shows the password step of login. It inflates the password form and checks that the field holds
 * something other than whitespace. It then hands the raw text and the input view to the host
 * activity through LoginCapturePasswordFragmentLogMeInClickedCallback. The host is bound in
 * onAttach and released in onDetach, so onClick and the forgot-password handler both rely on
 * running between those two calls. The login button, the keyboard's Done action and the Enter key
 * all end in onClick, while the forgot-password link reads the stored email, calls
 * Users.verifyUser with it and tells the host once the reset email is sent.
 */
package app.evrinor.incase.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

public class LoginCapturePasswordFragment extends Fragment implements
        View.OnClickListener{

    private EditText passwordInput;
    private Button loginButton;
    private Users usersRepository;

    private final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();

    /**
     * Host activity callback; it is set in onAttach and reset to null in onDetach.
     */
    LoginCapturePasswordFragmentLogMeInClickedCallback capturePasswordListener;

    public interface LoginCapturePasswordFragmentLogMeInClickedCallback {
        void onForgotPasswordClicked();
        void onLogMeInClicked(String password,EditText passwordInput);
    }

    public LoginCapturePasswordFragment() {
        // Required empty public constructor
    }

    public static LoginCapturePasswordFragment newInstance(){
        return new  LoginCapturePasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This applies to the whole activity window, not just this fragment. With ADJUST_PAN the
        // window shifts so the focused password field stays above the keyboard instead of the
        // layout being resized, and the mode stays in effect after this fragment is gone.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The repository is fetched once here so the listeners set up in onCreateView can use it.
        usersRepository = Users.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login_capture_password, container, false);

        passwordInput = rootView.findViewById(R.id.et_password);
        TextView forgotPassword = rootView.findViewById(R.id.forgot_password);
        loginButton = rootView.findViewById(R.id.btn_log_me_in);

        loginButton.setOnClickListener(this);

        forgotPassword.setOnClickListener(view -> {
            // Reads the email saved earlier through SharedPreferencesUtil; PasswordResetFragment
            // makes the same lookup with the same two arguments.
            String email = sharedPreferencesUtil.getSharedPrefString(requireContext(),"EMAIL","EMAIL");

            // The reset page opens once the reset email is sent; otherwise the user is told.
            usersRepository.verifyUser(email).observe(getViewLifecycleOwner(),result -> {
                if (result == 200) {
                    capturePasswordListener.onForgotPasswordClicked();
                } else {
                    Toast.makeText(requireContext(), R.string.connection_problem, Toast.LENGTH_SHORT).show();
                }
            });
        });


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            // Login is triggered by either a hardware Enter key event or the soft keyboard's Done
            // action. Returning false leaves the event unconsumed, so default handling still runs.
            if ((event != null && (event.getKeyCode()== KeyEvent.KEYCODE_ENTER ))
                    || (actionId == EditorInfo.IME_ACTION_DONE)){
                // onClick does not read its argument, so passing the root view is enough.
                onClick(view);
            }

            return false;
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement the callback; any other context fails right away with a
        // RuntimeException instead of later on a click.
        if (context instanceof LoginCapturePasswordFragment.LoginCapturePasswordFragmentLogMeInClickedCallback) {
            capturePasswordListener = (LoginCapturePasswordFragment.LoginCapturePasswordFragmentLogMeInClickedCallback) context;
        } else {
            throw new RuntimeException(context + " must implement LoginCaptureEmailNextClickedCallback");
        }
    }

    @Override
    public void onDetach() {
        // Drops the reference so the fragment does not keep the detached activity reachable.
        capturePasswordListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The trimmed text is used only for the emptiness check. For example, "   " shows the
        // toast, while "  pw " passes and is sent with its spaces kept.
        if (passwordInput != null && !passwordInput.getText().toString().trim().isEmpty()) {
            // The EditText itself also goes to the host, so the host can work with the field
            // directly.
            capturePasswordListener.onLogMeInClicked(passwordInput.getText().toString(), passwordInput);
            loginButton.setActivated(false);
        } else {
            Toast.makeText(requireContext(), "You need to add your password", Toast.LENGTH_SHORT).show();
        }
    }
}
