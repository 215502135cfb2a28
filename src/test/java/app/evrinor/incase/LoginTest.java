/*
 * Launches LoginActivity under Robolectric with the backend rule in place, waits until the email
 * page's next button exists, and checks that the login pager is on its first page.
 */
package app.evrinor.incase;

import static org.junit.Assert.assertEquals;

import app.evrinor.incase.auth.ui.LoginActivity;
import app.evrinor.incase.ui.LockableViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void launcherShowsEmailPage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button is polled for with await rather than looked up once, because the page may be
        // filled in only after setup returns.
        BackendRule.await(() -> activity.findViewById(R.id.btn_email_next) != null);
        LockableViewPager pager = activity.findViewById(R.id.login_viewpager);
        assertEquals(0, pager.getCurrentItem());
    }
}
