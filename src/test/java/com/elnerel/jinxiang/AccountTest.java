/*
 * Robolectric tests of the account screens against the stubserver backend. Each test clicks real
 * views, builds the started activity from the intent the shadow recorded, and delivers results
 * back by hand with receiveResult, since Robolectric does not run that hand-off itself. The
 * backend calls are asynchronous, so the tests wait with AppTestSupport.waitFor on toasts,
 * finishing screens or stored data, and then assert what the app saved locally and what
 * Backend.store() holds.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.elnerel.jinxiang.common.bean.OptionLayout;
import com.elnerel.jinxiang.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.jinxiang.common.sqlite.dao.SheSaidCollectDao;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.JXLoginAty;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.login.ui.RegisterAty;
import com.elnerel.jinxiang.user.setting.ui.BandActivity;
import com.elnerel.jinxiang.user.setting.ui.ResetPasswordAty;
import com.elnerel.jinxiang.user.setting.ui.UserSettingAty;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** Logging in, registering, resetting the password, binding a mobile, WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTestBase {

    /**
     * Opens and closes the DAO on every call, so each assert sees whatever the app has stored up
     * to that point.
     */
    static UserInfo stored(Context context) {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        UserInfo user = dao.getUserInfo();
        dao.close();
        return user;
    }

    /** Opens the account form from the login hub, the way its button does. */
    static JXLoginAty openForm(LoginActivity hub) {
        hub.findViewById(R.id.loginJXLogin).performClick();
        // getNextStartedActivityForResult also removes the recorded start, so a later call sees
        // the next one.
        return Robolectric.buildActivity(JXLoginAty.class, shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Types and taps log in, then waits for a refusal toast or the form's end. */
    static void logIn(JXLoginAty form, String mobile, String password) throws InterruptedException {
        // Clears the last toast so that one left over from an earlier try cannot end the wait
        // below.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.loginMobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.loginPassword)).setText(password);
        form.findViewById(R.id.loginLogin).performClick();
        // Stops on either outcome; the caller checks whether the form finished or a refusal toast
        // appeared.
        AppTestSupport.waitFor(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /** Hands a finished form's result back to the screen that started it. */
    static void returnTo(Activity caller, Activity form) {
        ShadowActivity shadow = shadowOf(form);
        // receiveResult pairs the result with the request made through form.getIntent(). That
        // works because the form was built from the very intent its caller started.
        shadowOf(caller).receiveResult(form.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Registers a new user through the login hub (its form, then the register screen), as a user does. */
    static void register(LoginActivity hub, String mobile, String nickname) throws InterruptedException {
        JXLoginAty form = openForm(hub);
        // Clicking the zu view on the form opens the register screen.
        form.findViewById(R.id.zu).performClick();
        RegisterAty register = Robolectric.buildActivity(RegisterAty.class, shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) register.findViewById(R.id.regMobileNo)).setText(mobile);
        register.findViewById(R.id.regGetVerifyCode).performClick();
        // Waits until the backend has issued a code for this mobile, then types that same code.
        AppTestSupport.waitFor(() -> Backend.store().smsCode(mobile) != null);
        ((EditText) register.findViewById(R.id.regNickName)).setText(nickname);
        ((EditText) register.findViewById(R.id.regPassword)).setText("pass77");
        ((EditText) register.findViewById(R.id.regVerifyCode)).setText(Backend.store().smsCode(mobile));
        register.findViewById(R.id.regConfirm).performClick();
        AppTestSupport.waitFor(register::isFinishing);
        // The register screen's result goes to the form first, and the form's result then goes to
        // the hub.
        returnTo(form, register);
        loggedIn(hub, form);
    }

    /** Logs a user in through the login hub's form, as a user does. */
    static void logIn(String mobile, String password) throws InterruptedException {
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JXLoginAty form = openForm(hub);
        logIn(form, mobile, password);
        loggedIn(hub, form);
    }

    /** Hands the finished form back to the login hub and waits until the hub has stored the user and closed. */
    private static void loggedIn(LoginActivity hub, JXLoginAty form) throws InterruptedException {
        returnTo(hub, form);
        AppTestSupport.waitFor(hub::isFinishing);
        AppTestSupport.settle();
        shadowOf(hub).clearNextStartedActivities(); // the screens the hub and its form started, already handled
    }

    @Test
    public void aMobileAndPasswordLogInStoresTheProfileSyncsTheLikesAndRegistersTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JXLoginAty form = openForm(hub);
        // A wrong password must leave the form open and show the login-failed toast.
        logIn(form, "13800000001", "wrong");
        assertFalse(form.isFinishing());
        assertEquals(app.getString(R.string.login_failed_please_check_the_username_and_password), ShadowToast.getTextOfLatestToast());

        logIn(form, "13800000001", "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form has returned OK, but nothing is stored yet; saving the token happens only in
        // the hub once it receives the result.
        assertNull(stored(app).getToken());
        returnTo(hub, form);
        MeiWUCollectDao goods = new MeiWUCollectDao(app);
        SheSaidCollectDao articles = new SheSaidCollectDao(app);
        goods.open();
        articles.open();
        // The likes sync runs after the hub gets the result, so the test waits until both local
        // tables hold the synced ids.
        AppTestSupport.waitFor(() -> goods.query("102") && articles.query("92"));
        assertTrue(hub.isFinishing());
        assertEquals("token-lin", stored(app).getToken());
        assertEquals("林小姐", stored(app).getName());
        assertTrue(goods.query("101") && goods.query("102") && articles.query("92"));
        // The device id reaches the backend asynchronously, so the test waits for the field before
        // comparing it with the push service's id.
        AppTestSupport.waitFor(() -> Backend.store().userByToken("token-lin").has("androidDeviceId"));
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(),
                Backend.store().userByToken("token-lin").getString("androidDeviceId"));
    }

    @Test
    public void registeringTakesTheSmsCodeAndLogsTheNewUserIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JXLoginAty form = openForm(hub);
        form.findViewById(R.id.zu).performClick();
        RegisterAty register = Robolectric.buildActivity(RegisterAty.class, shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) register.findViewById(R.id.regMobileNo)).setText("13800000077");
        register.findViewById(R.id.regGetVerifyCode).performClick();
        // Waits for the code-sent toast, which confirms the backend has stored a code for the
        // number.
        AppTestSupport.waitFor(() -> app.getString(R.string.verify_code_send_ok).equals(ShadowToast.getTextOfLatestToast()));
        String code = Backend.store().smsCode("13800000077");
        ((EditText) register.findViewById(R.id.regNickName)).setText("新用户");
        ((EditText) register.findViewById(R.id.regPassword)).setText("pass77");
        ((EditText) register.findViewById(R.id.regVerifyCode)).setText(code.equals("000000") ? "111111" : "000000");
        // Clears the code-sent toast so the wait below can only end on the register-failed toast.
        ShadowToast.reset();
        register.findViewById(R.id.regConfirm).performClick();
        AppTestSupport.waitFor(() -> app.getString(R.string.register_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        ((EditText) register.findViewById(R.id.regVerifyCode)).setText(code);
        register.findViewById(R.id.regConfirm).performClick();
        AppTestSupport.waitFor(register::isFinishing);
        returnTo(form, register);
        // The form finishes as soon as it gets the register result, without another login step.
        assertTrue(form.isFinishing());
        returnTo(hub, form);
        AppTestSupport.waitFor(() -> "新用户".equals(stored(app).getName()));
        // The token stored on the device must be the one the backend gave the new user's record.
        assertEquals(Backend.store().find("users", "mobile", "13800000077").getString("token"), stored(app).getToken());
    }

    @Test
    public void aPasswordResetWithTheSmsCodeLetsTheNewPasswordInAndKeepsTheOldOneOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JXLoginAty form = openForm(hub);
        form.findViewById(R.id.loginForgetPassword).performClick();
        // The reset screen is started without a request code, so the plain getNextStartedActivity
        // is used here.
        ResetPasswordAty reset = Robolectric.buildActivity(ResetPasswordAty.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ((EditText) reset.findViewById(R.id.rePwMobile)).setText("13800000002");
        reset.findViewById(R.id.rePwGetVerifyCode).performClick();
        AppTestSupport.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reset.findViewById(R.id.rePwVerifyCode)).setText(Backend.store().smsCode("13800000002"));
        ((EditText) reset.findViewById(R.id.rePwPassword)).setText("new-pass");
        reset.findViewById(R.id.rePwReset).performClick();
        AppTestSupport.waitFor(reset::isFinishing);
        assertTrue(reset.isFinishing());

        // The account's earlier password must now be refused, so the form stays open.
        logIn(form, "13800000002", "654321");
        assertFalse(form.isFinishing());
        logIn(form, "13800000002", "new-pass");
        // The new password passes, and the form's result intent carries the user's token in the
        // "token" extra.
        assertEquals("token-wang", shadowOf(form).getResultIntent().getStringExtra("token"));
    }

    /** The account settings of the stored user, once its profile has come. */
    static UserSettingAty settings() throws InterruptedException {
        UserSettingAty settings = Robolectric.buildActivity(UserSettingAty.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.userSettingList);
        // The six rows show up only after the profile has loaded, so waiting for that count means
        // the profile is in.
        AppTestSupport.waitFor(() -> rows.getAdapter().getCount() == 6);
        return settings;
    }

    static String row(UserSettingAty settings, int position) {
        // Reads the text of the OptionLayout item at that position in the settings list adapter.
        return ((OptionLayout) ((ListView) settings.findViewById(R.id.userSettingList)).getAdapter().getItem(position)).getText();
    }

    @Test
    public void aMobileBoundWithItsSmsCodeShowsInTheSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets up the logged-in user through AppTestSupport instead of going through the login
        // screens.
        AppTestSupport.logIn(app, "3", "token-zhao");
        UserSettingAty settings = settings();
        // Before binding, row 4 shows the bandphone prompt text in place of a number.
        assertEquals(app.getString(R.string.bandphone), row(settings, 4));
        shadowOf((ListView) settings.findViewById(R.id.userSettingList)).performItemClick(4);
        BandActivity band = Robolectric.buildActivity(BandActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) band.findViewById(R.id.regMobileNo)).setText("13800000033");
        band.findViewById(R.id.regGetVerifyCode).performClick();
        AppTestSupport.waitFor(() -> app.getString(R.string.verify_code_send_ok).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) band.findViewById(R.id.regVerifyCode)).setText(Backend.store().smsCode("13800000033"));
        band.findViewById(R.id.regConfirm).performClick();
        AppTestSupport.waitFor(band::isFinishing);
        returnTo(settings, band);
        // Row 4 changes only after the settings screen gets the band result and reloads, so the
        // test waits for the new number.
        AppTestSupport.waitFor(() -> "13800000033".equals(row(settings, 4)));
        assertEquals("13800000033", row(settings, 4));
    }

    @Test
    public void weChatSignInAndBindingSayWeChatIsNotInstalled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // In this test environment, the WeChat icon shows the install prompt as a toast and the
        // hub stays open.
        hub.findViewById(R.id.loginWeChatIcon).performClick();
        assertEquals(app.getString(R.string.please_install_the_we_chat), ShadowToast.getTextOfLatestToast());
        assertFalse(hub.isFinishing());

        // Clears the first toast so the second assert can only pass on a new toast from the
        // settings row.
        ShadowToast.reset();
        AppTestSupport.logIn(app, "2", "token-wang");
        // Row 5 of the settings list is the WeChat binding entry, and it shows the same install
        // prompt.
        shadowOf((ListView) settings().findViewById(R.id.userSettingList)).performItemClick(5);
        assertEquals(app.getString(R.string.please_install_the_we_chat), ShadowToast.getTextOfLatestToast());
    }
}
