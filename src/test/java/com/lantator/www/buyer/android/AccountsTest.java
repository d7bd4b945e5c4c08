/*
 * Drives the login screens with Robolectric against the server that ShopTestBase starts: password
 * and check-code login, registration, password recovery and change, logout, input checks and the
 * back-press exit. Helpers type into fields, click and drain the main looper, then poll with
 * waitFor until the server's reply has been handled, such as until the activity finishes or a
 * toast appears. The code helper reads back the check code the server issued for a phone and type,
 * so no real message is needed. Tests assert on UserUtils and CartUtils state, toasts, and the
 * server's request count and stored cart.
 */
package com.lantator.www.buyer.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.activity.MainActivity;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends ShopTestBase {

    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * The intent action selects the screen LoginActivity opens on, such as "LoginFragment" or
     * "PasswordFragment".
     */
    private static LoginActivity open(String action) {
        return open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction(action));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // A click can post work to the main looper; idling it runs that work before the next step.
        shadowOf(getMainLooper()).idle();
    }

    private static void logIn(LoginActivity a, String phone, String pwd) throws Exception {
        type(a, R.id.et_login_phone, phone);
        type(a, R.id.et_login_pwd, pwd);
        click(a, R.id.btn_submit);
        // A successful login finishes the activity with RESULT_OK; the wait allows for the server
        // round trip.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static String code(Activity a, int button, String phone, int type) throws Exception {
        type(a, R.id.et_login_phone, phone);
        click(a, button);
        // Waits until the send button turns disabled, taken here as the sign the request went out,
        // before asking the server for the code it holds for this phone and type.
        waitFor(() -> !a.findViewById(button).isEnabled());
        return server.checkCode(phone, type);
    }

    private static void toast(String text) throws Exception {
        // The toast appears only after the server's reply, so this polls instead of checking once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean shows(Activity a, String text) {
        return findByText(a.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void passwordLoginFromProfileTabSendsLocalCartOnce() throws Exception {
        SaleProduct p = new SaleProduct();
        p.setSaleProductId(101);
        p.setCartNum(2);
        // A guest cart with two of product 101 is stored locally before login, to check that it
        // reaches the server.
        CartUtils.setCartInfo(Collections.singletonList(p));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_profile);
        Intent intent;
        // MainActivity may start other activities for result first; those are skipped until the
        // one started for LoginActivity.
        do {
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!intent.getComponent().getClassName().equals(LoginActivity.class.getName()));
        logIn(open(intent), "13800000001", "123456");
        assertTrue(UserUtils.isLogin());
        assertEquals("13800000001", UserUtils.getLoginName());
        // A count of 2 on both sides shows the local cart was sent and not added twice.
        assertEquals(Integer.valueOf(2), server.cart("13800000001").get(101));
        assertEquals(Integer.valueOf(2), CartUtils.getCartMap().get(101));
        // Hands the login result back to MainActivity, which must leave the profile tab checked.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_profile)).isChecked());

        int before = server.requestCount();
        logIn(open("LoginFragment"), "13800000001", "123456");
        // A second login, with the cart already synced, makes exactly one request, so the cart is
        // not sent again.
        assertEquals(before + 1, server.requestCount());
    }

    @Test
    public void checkCodeLoginWithCountdownOnTheButton() throws Exception {
        LoginActivity a = open("LoginFragment");
        click(a, R.id.tv_check_code_login);
        String code = code(a, R.id.btn_get_check_code, "13800000001", 1);
        Button button = (Button) a.findViewById(R.id.btn_get_check_code);
        // The countdown starts at 60 seconds; after 20 seconds of looper time it reads 40, and
        // after 41 more, past zero, the button is enabled again with its plain text.
        assertEquals("(60)Get code again", button.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("(40)Get code again", button.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(button.isEnabled());
        assertEquals("Get code again", button.getText().toString());
        type(a, R.id.et_check_code, code);
        click(a, R.id.btn_submit);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13800000001", UserUtils.getLoginName());
    }

    @Test
    public void registerLogsTheNewUserIn() throws Exception {
        LoginActivity a = open("LoginFragment");
        click(a, R.id.tv_register);
        String code = code(a, R.id.btn_get_check_code, "13900000009", 2);
        type(a, R.id.et_check_code, code);
        type(a, R.id.et_new_pwd, "abc123");
        type(a, R.id.et_sure_pwd, "abc123");
        click(a, R.id.btn_submit);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13900000009", UserUtils.getLoginName());
        assertTrue(UserUtils.isLogin());
    }

    @Test
    public void findPasswordResetsItThenLogsIn() throws Exception {
        LoginActivity a = open("LoginFragment");
        click(a, R.id.tv_forget_pwd);
        String code = code(a, R.id.find_pwd_get_checkcode, "13800000003", 3);
        type(a, R.id.et_check_code, code);
        click(a, R.id.btn_submit);
        // A right code moves recovery on to the new-password step, recognised by its heading.
        waitFor(() -> shows(a, "Set a new password"));
        type(a, R.id.et_new_pwd, "newpw1");
        type(a, R.id.et_sure_pwd, "newpw1");
        click(a, R.id.btn_submit);
        // Saving the new password returns to the password login screen, where the same activity
        // then logs in with it.
        waitFor(() -> shows(a, "Forgot password?"));
        logIn(a, "13800000003", "newpw1");
    }

    @Test
    public void changePasswordClearsLoginThenLogsInAgain() throws Exception {
        logIn(open("LoginFragment"), "13800000002", "123456");
        LoginActivity a = open("PasswordFragment");
        type(a, R.id.et_primary_pwd, "1234567");
        type(a, R.id.et_new_pwd, "654321");
        type(a, R.id.et_sure_pwd, "654321");
        click(a, R.id.btn_submit);
        // The server rejects the wrong old password with this toast and the user stays logged in.
        toast("原密码错误");
        type(a, R.id.et_primary_pwd, "123456");
        click(a, R.id.btn_submit);
        waitFor(() -> shows(a, "Forgot password?"));
        // A successful change ends the session, so a new login with the new password is needed.
        assertFalse(UserUtils.isLogin());
        logIn(a, "13800000002", "654321");
    }

    @Test
    public void logOutFromProfile() throws Exception {
        logIn(open("LoginFragment"), "13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_profile);
        click(main, R.id.profile_login_out_view);
        waitFor(() -> !UserUtils.isLogin());
        // Logging out clears the session id and sends MainActivity back to the home tab.
        assertNull(UserUtils.getSessionId());
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
    }

    @Test
    public void rulesStopBadInputAndServerRejectsWrongPasswordOrCode() throws Exception {
        LoginActivity a = open("LoginFragment");
        int before = server.requestCount();
        String[][] cases = {{"", "123456", "Please enter your mobile number"},
                {"1380000000", "123456", "Please enter a valid mobile number"},
                {"13800000001", "", "Please enter the password"},
                {"13800000001", "12345", "The password needs at least 6 characters"}};
        for (String[] c : cases) {
            type(a, R.id.et_login_phone, c[0]);
            type(a, R.id.et_login_pwd, c[1]);
            click(a, R.id.btn_submit);
            // Each case breaks a local rule and its toast shows at once, with no waiting.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the four rejected inputs reached the server.
        assertEquals(before, server.requestCount());
        type(a, R.id.et_login_pwd, "654321");
        click(a, R.id.btn_submit);
        // A well-formed but wrong password does reach the server, which refuses it; the activity
        // stays open.
        toast("用户名或密码错误");
        assertFalse(a.isFinishing());

        click(a, R.id.tv_register);
        String code = code(a, R.id.btn_get_check_code, "13900000008", 2);
        type(a, R.id.et_new_pwd, "abc123");
        type(a, R.id.et_sure_pwd, "abc124");
        click(a, R.id.btn_submit);
        // The missing code is reported before the password mismatch; once both are fixed, the
        // wrong code goes to the server and is refused.
        assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_check_code, code + "1");
        click(a, R.id.btn_submit);
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_sure_pwd, "abc123");
        click(a, R.id.btn_submit);
        toast("验证码错误");
        assertFalse(UserUtils.isLogin());
    }

    @Test
    public void backTwiceOnTheLoginPageExits() throws Exception {
        LoginActivity a = open("LoginFragment");
        click(a, R.id.tv_check_code_login);
        // Back from check-code login returns to password login instead of leaving.
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(a, "Forgot password?"));
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // The first back shows the exit prompt; after 3 seconds it lapses, so the next back only
        // prompts again and the one after that exits.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
