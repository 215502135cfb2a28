/*
 * The login pager's pages, in LoginPages order.
 */
package app.evrinor.incase.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.evrinor.incase.auth.ui.LoginCaptureEmailFragment;
import app.evrinor.incase.auth.ui.LoginCapturePasswordFragment;
import app.evrinor.incase.auth.ui.PasswordResetFragment;
import app.evrinor.incase.auth.ui.PasswordVerifyFragment;
import app.evrinor.incase.auth.utilities.LoginPages;

public class LoginPagerAdapter extends FragmentPagerAdapter {

    public LoginPagerAdapter(FragmentManager fragmentManager) {
        // Only the visible page's fragment is moved to resumed; the other pages stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position,
        // so each call builds a fresh one.
        switch (position) {
            case LoginPages.LOGIN_CAPTURE_PASSWORD:
                return LoginCapturePasswordFragment.newInstance();
            case LoginPages.PASSWORD_VERIFY:
                return PasswordVerifyFragment.newInstance();
            case LoginPages.PASSWORD_RESET:
                return PasswordResetFragment.newInstance();
            // Every position not matched above shows email capture.
            default:
                return LoginCaptureEmailFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The page count comes from LoginPages. Any position within it that the switch does not
        // name falls to the email page.
        return LoginPages.TOTAL_PAGES;
    }
}
