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

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.elnerel.jinxiang.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.jinxiang.common.sqlite.dao.SheSaidCollectDao;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.JXLoginAty;
import com.elnerel.jinxiang.login.ui.LoginActivity;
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
        return Robolectric.buildActivity(JXLoginAty.class, shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Types and taps log in, then waits for a refusal toast or the form's end. */
    static void logIn(JXLoginAty form, String mobile, String password) throws InterruptedException {
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.loginMobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.loginPassword)).setText(password);
        form.findViewById(R.id.loginLogin).performClick();
        AppTestSupport.waitFor(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /** Hands a finished form's result back to the screen that started it. */
    static void returnTo(Activity caller, Activity form) {
        ShadowActivity shadow = shadowOf(form);
        shadowOf(caller).receiveResult(form.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void aMobileAndPasswordLogInStoresTheProfileSyncsTheLikesAndRegistersTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JXLoginAty form = openForm(hub);
        logIn(form, "13800000001", "wrong");
        assertFalse(form.isFinishing());
        assertEquals(app.getString(R.string.login_failed_please_check_the_username_and_password), ShadowToast.getTextOfLatestToast());

        logIn(form, "13800000001", "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertNull(stored(app).getToken());
        returnTo(hub, form);
        MeiWUCollectDao goods = new MeiWUCollectDao(app);
        SheSaidCollectDao articles = new SheSaidCollectDao(app);
        goods.open();
        articles.open();
        AppTestSupport.waitFor(() -> goods.query("102") && articles.query("92"));
        assertTrue(hub.isFinishing());
        assertEquals("token-lin", stored(app).getToken());
        assertEquals("林小姐", stored(app).getName());
        assertTrue(goods.query("101") && goods.query("102") && articles.query("92"));
        AppTestSupport.waitFor(() -> Backend.store().userByToken("token-lin").has("androidDeviceId"));
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(),
                Backend.store().userByToken("token-lin").getString("androidDeviceId"));
    }
}
