/*
 * Exercises third-party sign-in on RegisterActivity with Robolectric and the test backend.
 * installApp makes the WeChat or QQ package look installed, and registerScreen opens the sign-in
 * screen with its agreement box ticked. weixinAnswers and qqAnswers play each app's reply:
 * WeChat's goes through WXEntryActivity.onResp, and QQ's goes through onActivityResult with
 * Tencent.REQUEST_LOGIN. A new account is expected to go on to a bind screen (mode 5), then
 * through the verification and password screens. An account that already has a phone should finish
 * with no further screen, and refused or cancelled replies must leave the screen open and the
 * store without users.
 */
package com.obtezo.zuoyeshenqi.afanti.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.PasswordSettingActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.VerificationActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.MeApi;
import backend.Store;
import unnamed.TokenManager;

/** WeChat and QQ sign-in on RegisterActivity, and the phone binding an account without a phone must do. */
public class ThirdPartySignInTest extends BackendTestBase {

    /**
     * Registers a package with the given name and one signature in the shadow package manager, so
     * installed-app checks find it; nothing is launched.
     */
    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static RegisterActivity registerScreen() {
        // Ticking the agreement box is a precondition for the sign-in buttons to send anything, as
        // the refusal test shows by unticking it.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.register_agreement_cbk)).setChecked(true);
        return register;
    }

    /** WeChat hands its answer to WXEntryActivity, which passes it to the sign-in screen. */
    private static void weixinAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // A null code stands for the user cancelling in WeChat (ERR_USER_CANCEL); any other value
        // is passed as a granted authorization code with ERR_OK.
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // Calling onResp directly delivers the reply through the same callback the WeChat SDK
        // uses.
        entry.onResp(resp);
    }

    @Test
    public void weixinSignInOfANewAccountLeadsToPhoneBinding() throws Exception {
        installApp("com.tencent.mm");
        RegisterActivity register = registerScreen();
        register.findViewById(R.id.llWeixin).performClick();
        // The tap is expected to disable the WeChat button until an answer arrives.
        assertFalse(register.findViewById(R.id.llWeixin).isEnabled());

        // The backend issues a code tied to the open id wx-open-1, which the server later resolves
        // to that identity's account.
        weixinAnswers(MeApi.of(backend).weixinAuthorize("wx-open-1"));
        waitFor(register::isFinishing);

        // This is the account the backend made for this WeChat identity, and its token must be the
        // one the app stored.
        Store.User account = MeApi.of(backend).thirdPartyAccount("weixin", "wx-open-1");
        assertEquals(account.token, TokenManager.getToken());
        assertEquals(ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S,
                LeshangxueApplication.getGlobalContext().getLoginStatus());
        Intent bind = shadowOf(register).getNextStartedActivity();
        // Mode 5 in this extra makes RegisterActivity open as the phone-binding screen, whose
        // title the next lines check.
        assertEquals(5, bind.getIntExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 0));
        RegisterActivity bindScreen = Robolectric.buildActivity(RegisterActivity.class, bind).setup().get();
        assertEquals("绑定手机号", ((TextView) bindScreen.findViewById(R.id.tvRegisterTitle)).getText().toString());

        // the person binds a phone: number, SMS code, then the password the bind screen asks for
        ((EditText) bindScreen.findViewById(R.id.etRegister)).setText("13900000001");
        bindScreen.findViewById(R.id.rlRegisterNextProcess).performClick();
        // Tapping next sends the number; the backend puts the SMS code in smsInbox, and the code
        // screen is filled from there.
        Intent toCode = next(bindScreen);
        VerificationActivity codeScreen = Robolectric.buildActivity(VerificationActivity.class, toCode).setup().get();
        ((EditText) codeScreen.findViewById(R.id.etInputVerification))
                .setText(backend.store.smsInbox.get("13900000001"));
        Intent toPassword = next(codeScreen);
        PasswordSettingActivity password = Robolectric.buildActivity(PasswordSettingActivity.class, toPassword)
                .setup().get();
        ((EditText) password.findViewById(R.id.etPasswordSet)).setText("secret1");
        password.findViewById(R.id.rlPasswordSetting).performClick();
        waitFor(password::isFinishing);
        // Robolectric does not pass results back down the screen stack, so each RESULT_OK is
        // delivered by hand in reverse order. The password screen's result goes to the code
        // screen, then the code screen's goes to the bind screen, which is then expected to
        // finish.
        shadowOf(codeScreen).receiveResult(toPassword, Activity.RESULT_OK, null);
        shadowOf(bindScreen).receiveResult(toCode, Activity.RESULT_OK, null);
        assertTrue(bindScreen.isFinishing());

        assertEquals("13900000001", account.phone);
        assertEquals(account, backend.store.usersByPhone.get("13900000001"));
        // The stored password is an MD5 digest of what was typed, so the check compares against
        // ObtezoUtils.md5.
        assertEquals(ObtezoUtils.md5("secret1"), account.password);
        assertEquals("13900000001", UserInfo.getInstance().getTelephone());
        assertTrue(ObtezoUtils.isAccountLoggedIn());
    }

    /** The activity the screen starts next, once the server's reply has arrived. */
    private Intent next(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent it returns, so calling it again after the wait would miss it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void qqSignInOfAnAccountWithAPhoneSkipsBinding() throws Exception {
        installApp("com.tencent.mobileqq");
        RegisterActivity register = registerScreen();
        register.findViewById(R.id.llQQ).performClick();
        // QQ's reply is injected afterwards with qqAnswers, so the test only waits for the button
        // to be usable again.
        waitFor(() -> register.findViewById(R.id.llQQ).isEnabled()); // no QQ app answers by itself

        // the first sign-in makes the account and asks for its phone; it has bound one since
        String token = MeApi.of(backend).qqAuthorize("qq-open-7");
        qqAnswers(register, token, "qq-open-7");
        waitFor(register::isFinishing);
        assertEquals(5, shadowOf(register).getNextStartedActivity()
                .getIntExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 0));
        Store.User account = MeApi.of(backend).thirdPartyAccount("qq", "qq-open-7");
        // Writing the phone straight into the backend's account skips the bind screens, because
        // the second sign-in only needs the account to have a phone.
        account.phone = "13900000007";

        RegisterActivity again = registerScreen();
        again.findViewById(R.id.llQQ).performClick();
        qqAnswers(again, MeApi.of(backend).qqAuthorize("qq-open-7"), "qq-open-7");
        waitFor(again::isFinishing);
        // With no next activity, the signed-in account with a phone skips binding, keeps the same
        // token, and leaves a single user in the store for this open id.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(account.token, TokenManager.getToken());
        assertEquals(1, backend.store.usersById.size());
    }

    private static void qqAnswers(Activity register, String token, String openId) {
        // The reply is the JSON the QQ SDK puts under KEY_RESPONSE: the backend token as
        // access_token, plus the open id that keys the account.
        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"access_token\":\"" + token + "\",\"expires_in\":\"7776000\",\"openid\":\"" + openId + "\"}");
        // callOnActivityResult invokes the screen's own onActivityResult, the route by which a QQ
        // login result reaches it.
        shadowOf(register).callOnActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, answer);
    }

    @Test
    public void refusedOrCancelledAnswersSignNobodyIn() throws Exception {
        installApp("com.tencent.mm");
        RegisterActivity register = registerScreen();
        ((CheckBox) register.findViewById(R.id.register_agreement_cbk)).setChecked(false);
        register.findViewById(R.id.llWeixin).performClick();
        assertTrue(register.findViewById(R.id.llWeixin).isEnabled()); // agreement not ticked: nothing sent

        ((CheckBox) register.findViewById(R.id.register_agreement_cbk)).setChecked(true);
        register.findViewById(R.id.llWeixin).performClick();
        weixinAnswers(null); // the user cancelled in WeChat
        // A cancelled reply re-enables the button and signs nobody in.
        assertTrue(register.findViewById(R.id.llWeixin).isEnabled());

        Thread.sleep(1100); // the button ignores a second tap within a second
        register.findViewById(R.id.llWeixin).performClick();
        // The backend never issued this code, so the exchange fails; an authorization-expired
        // dialog is expected, the screen stays open and no account is made.
        weixinAnswers("wx-code-nobody-issued");
        waitFor(() -> "授权已失效，请重新登录".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(register.isFinishing());
        assertTrue(backend.store.usersById.isEmpty());
    }
}
