/*
 * Drives the app's account screens under Robolectric against the backend that BackendTestBase
 * exposes as backend. Each test checks both the app's state (the ObtezoUtils login flag, UserInfo
 * and the TokenManager token) and the backend's Store (users, sessions and the SMS inbox). A test
 * builds each screen itself with open, fills fields, clicks, and moves on by building the intent
 * that next returns once the screen has started it. SMS codes are read from
 * backend.store.smsInbox, so a code request must reach the server before the verification field is
 * filled. Stored passwords are compared as ObtezoUtils.md5 hashes.
 */
package com.obtezo.zuoyeshenqi.afanti.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.FirstGuideActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.GuideActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.LoginActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.PasswordSettingActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SettingsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.VerificationActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import unnamed.TokenManager;

/** The account jobs: sign up, sign in (phone and old login screen), sign out, and their refusals. */
public class AccountTest extends BackendTestBase {
    /**
     * Phone number that most of the tests sign up or sign in with.
     */
    private static final String PHONE = "13800138000";

    /** From the Me tab's login gate a new phone signs up with its SMS code and a password and is signed in. */
    @Test
    public void newPhoneSignsUpWithSmsCodeAndPassword() throws Exception {
        // Starts signed out on the Me tab, where the user row is expected to open RegisterActivity
        // as a login gate.
        MainActivity main = meTab();
        main.findViewById(R.id.rlPersonalityUser).performClick();
        // The click itself is expected to start the gate, so the intent is read at once rather
        // than waited for with next.
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), gate.getComponent().getClassName());
        RegisterActivity register = open(gate, RegisterActivity.class);
        // Asking for a code for a phone the Store does not know puts a code into smsInbox and
        // leads on to VerificationActivity.
        askCode(register, PHONE);

        // Only the code is typed and nothing is clicked; the test then waits for the verification
        // screen to start the next one.
        VerificationActivity verification = open(next(register), VerificationActivity.class);
        ((EditText) verification.findViewById(R.id.etInputVerification)).setText(backend.store.smsInbox.get(PHONE));

        PasswordSettingActivity password = open(next(verification), PasswordSettingActivity.class);
        // After its password is set, a new account is led on to FirstGuideActivity.
        submitPassword(password, "secret1");
        assertEquals(FirstGuideActivity.class.getName(), next(password).getComponent().getClassName());

        // The server keeps the md5 of the password, and the session under the app's current token
        // must belong to this same user.
        Store.User user = backend.store.usersByPhone.get(PHONE);
        assertEquals(ObtezoUtils.md5("secret1"), user.password);
        assertTrue(ObtezoUtils.isAccountLoggedIn());
        assertEquals(user, backend.store.sessions.get(TokenManager.getToken()));
        // A fresh MainActivity must show the user's name on the Me tab instead of the login hint.
        assertEquals(user.name, meName(meTab()));
    }

    /** A registered phone is sent to the password screen and signs in there with its password. */
    @Test
    public void registeredPhoneSignsInWithItsPassword() throws Exception {
        // The account exists before the phone is entered, so the code request leads to the
        // password screen instead of verification.
        Store.User user = account(PHONE, "secret1");
        RegisterActivity register = open(new Intent(), RegisterActivity.class);
        askCode(register, PHONE);
        Intent toPassword = next(register);
        // Extra value 4 opens the password screen in its sign-in mode; openResetScreen passes the
        // same value, and the old login screen's forgot link passes 2.
        assertEquals(4, toPassword.getIntExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 0));

        PasswordSettingActivity password = open(toPassword, PasswordSettingActivity.class);
        submitPassword(password, "secret1");
        // The screen finishes once the sign-in reply is handled, so the login checks below wait
        // for that first.
        waitFor(password::isFinishing);
        assertTrue(ObtezoUtils.isAccountLoggedIn());
        assertEquals(user.id, UserInfo.getInstance().getUserId());
        assertEquals(user, backend.store.sessions.get(TokenManager.getToken()));
    }

    /** "forgot password" on the password screen sends a new code; the new password then signs in. */
    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        Store.User user = account(PHONE, "secret1");
        PasswordSettingActivity reset = openResetScreen();
        submitPassword(reset, "newpass2");
        waitFor(reset::isFinishing);
        // The reset writes the new hash onto the same Store.User object the test holds, so its
        // field can be read directly.
        assertEquals(ObtezoUtils.md5("newpass2"), user.password);
        assertTrue(ObtezoUtils.isAccountLoggedIn());
        assertEquals(user, backend.store.sessions.get(TokenManager.getToken()));
    }

    /** "forgot password" on the password screen of PHONE, then its SMS code: the screen for the new password. */
    private PasswordSettingActivity openResetScreen() throws Exception {
        // Opens the password screen in sign-in mode for PHONE, the same extras that
        // RegisterActivity sends for a registered phone.
        Intent intent = new Intent().putExtra("TEL_NUM", PHONE)
                .putExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 4);
        PasswordSettingActivity login = open(intent, PasswordSettingActivity.class);
        login.findViewById(R.id.tvForgotPassword).performClick();

        VerificationActivity verification = open(next(login), VerificationActivity.class);
        // The code arrives only after the forgot-password request is answered, so the inbox is
        // waited for before its code is read.
        waitFor(() -> backend.store.smsInbox.containsKey(PHONE));
        ((EditText) verification.findViewById(R.id.etInputVerification)).setText(backend.store.smsInbox.get(PHONE));

        // The code leads on to a second PasswordSettingActivity, the screen for the new password,
        // which the caller submits.
        return open(next(verification), PasswordSettingActivity.class);
    }

    /** A new password typed with spaces around it is kept as the trimmed text, so the sign-in after the reset works. */
    @Test
    public void resetPasswordWithSurroundingSpacesSignsIn() throws Exception {
        Store.User user = account(PHONE, "secret1");
        PasswordSettingActivity reset = openResetScreen();
        // With spaces around the password, the stored hash must still be the md5 of newpass2.
        submitPassword(reset, " newpass2 ");
        // Waiting until the hash has changed makes sure the server has handled the reset before
        // the exact hash is compared.
        waitFor(() -> !ObtezoUtils.md5("secret1").equals(user.password));
        assertEquals(ObtezoUtils.md5("newpass2"), user.password);
        waitFor(reset::isFinishing);
        assertTrue(ObtezoUtils.isAccountLoggedIn());
        assertEquals(user, backend.store.sessions.get(TokenManager.getToken()));
    }

    /** Refusals: an empty phone field, a wrong SMS code and a wrong password, each with the app's message. */
    @Test
    public void emptyPhoneWrongCodeAndWrongPasswordAreRefused() throws Exception {
        RegisterActivity register = open(new Intent(), RegisterActivity.class);
        // An empty phone is refused on the spot: the toast, no started screen and an empty inbox
        // show that no request was sent.
        askCode(register, "");
        assertEquals("请输入正确格式手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertTrue(backend.store.smsInbox.isEmpty());

        askCode(register, PHONE);
        VerificationActivity verification = open(next(register), VerificationActivity.class);
        String code = backend.store.smsInbox.get(PHONE);
        // Picks a code sure to differ from the real one: a real 000000 gives 111111, and any other
        // code gives 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) verification.findViewById(R.id.etInputVerification)).setText(wrong);
        // A wrong code only shows a toast, so the test waits for it and then checks that no next
        // screen was started.
        waitFor(() -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verification).getNextStartedActivity());

        // A second registered number is used to open the password screen directly in sign-in mode.
        account("13900139000", "secret1");
        Intent intent = new Intent().putExtra("TEL_NUM", "13900139000")
                .putExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 4);
        PasswordSettingActivity password = open(intent, PasswordSettingActivity.class);
        submitPassword(password, "wrong-one");
        waitFor(() -> "用户名或密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the screen open, the app signed out and the server with no
        // session.
        assertFalse(password.isFinishing());
        assertFalse(ObtezoUtils.isAccountLoggedIn());
        assertTrue(backend.store.sessions.isEmpty());
    }

    /** The Settings log-out button ends the session on the server and in the app; the Me tab asks to sign in. */
    @Test
    public void logOutFromSettings() throws Exception {
        // signIn from the base class provides an account that is already signed in before Settings
        // opens.
        Store.User user = signIn(PHONE);
        SettingsActivity settings = open(new Intent(), SettingsActivity.class);
        settings.findViewById(R.id.btnSettingLogout).performClick();
        // Log-out asks for confirmation in an AlertDialog, and its positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), next(settings).getComponent().getClassName());
        assertFalse(ObtezoUtils.isAccountLoggedIn());
        // After log-out the app's token is the empty string, and the server has cleared both the
        // user's token and every session.
        assertEquals("", TokenManager.getToken());
        assertNull(user.token);
        assertTrue(backend.store.sessions.isEmpty());
        assertEquals(settings.getString(R.string.personality_login_hint), meName(meTab()));
    }

    /** The intro's 登录 opens the old LoginActivity; a wrong password stays there, the account's own signs in and the intro goes on. */
    @Test
    public void oldLoginScreenSignsInTheSameAccount() throws Exception {
        Store.User user = account(PHONE, "secret1");
        GuideActivity guide = open(new Intent(), GuideActivity.class);
        // The intro's login link starts LoginActivity; its intent is kept because the login result
        // is handed back under it later.
        guide.findViewById(R.id.tvGuideLogin).performClick();
        Intent toLogin = shadowOf(guide).getNextStartedActivity();
        LoginActivity login = open(toLogin, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginUserName)).setText(PHONE);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("wrong-one");
        // The login button is found through the text helper by the text it shows.
        text(login.findViewById(android.R.id.content), "登录").performClick();
        waitFor(() -> "用户名或密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("secret1");
        text(login.findViewById(android.R.id.content), "登录").performClick();
        waitFor(login::isFinishing);
        // The two activities were built separately, so the login result is handed to GuideActivity
        // by hand; given that result, the intro starts MainActivity.
        shadowOf(guide).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        assertTrue(ObtezoUtils.isAccountLoggedIn());
        assertEquals(user.id, UserInfo.getInstance().getUserId());
        assertEquals(user, backend.store.sessions.get(TokenManager.getToken()));
        assertEquals(user.name, meName(meTab()));
    }

    /** The old login screen's "忘记密码？" link opens the forgotten-password path; a new phone is told it is not registered. */
    @Test
    public void oldLoginScreenLinkOpensForgottenPassword() throws Exception {
        LoginActivity login = open(new Intent(), LoginActivity.class);
        // The link is found by its text, and the intent it starts carries 2, the
        // forgotten-password mode.
        text(login.findViewById(android.R.id.content), "忘记密码？").performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(2, forgot.getIntExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 0));
        RegisterActivity register = open(forgot, RegisterActivity.class);
        askCode(register, PHONE);
        TextView tips = register.findViewById(R.id.tvRegisterErrorTips);
        // In forgotten-password mode a phone the Store does not know gets an error text on the
        // screen and no next screen.
        waitFor(() -> "该手机号尚未注册".contentEquals(tips.getText()));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /** The hardware Back key on the forgotten-password screen closes it. */
    @Test
    public void backKeyClosesForgottenPasswordScreen() {
        Intent forgot = new Intent().putExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 2);
        RegisterActivity register = open(forgot, RegisterActivity.class);
        // Android's Activity acts on Back when the key comes up after a tracked key down, so both
        // events are dispatched.
        register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(register.isFinishing());
    }

    // ---- helpers ----

    private Store.User account(String phone, String password) {
        // Creates the user straight in the Store, bypassing the app, and stores the password as
        // the md5 hash the tests compare against.
        Store.User user = backend.store.addUser(phone);
        user.password = ObtezoUtils.md5(password);
        return user;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> cls) {
        // setup takes the activity through create, start and resume with the given intent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity the screen starts next, once the server's reply has arrived. */
    private Intent next(Activity activity) throws Exception {
        // A one-slot array lets the lambda keep what it found; each getNextStartedActivity call
        // takes an intent off the queue, so a second call would give the next intent or null.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void askCode(RegisterActivity register, String phone) {
        ((EditText) register.findViewById(R.id.etRegister)).setText(phone);
        // The phone field is filled before the next-step click.
        register.findViewById(R.id.rlRegisterNextProcess).performClick();
    }

    private static void submitPassword(PasswordSettingActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.etPasswordSet)).setText(password);
        screen.findViewById(R.id.rlPasswordSetting).performClick();
    }

    /**
     * Builds a new MainActivity, switches its TabHost to index 2, the Me tab, and runs pending
     * main-looper work so the tab is filled.
     */
    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static String meName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvPersonalityName)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text, or null
     * if none matches; contentEquals compares the characters, so styled text also matches.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
