/*
 * Edits the second saved address of user 1, reached as a user would reach it: the settings list,
 * then the address list, then the form in update mode. Each screen is built from the intent the
 * previous one started. The form arrives filled from the chosen address, refuses a seven-digit
 * mobile with a toast, and on an eleven-digit one saves the alias, the new number and the default
 * flag. A second test checks that the back key first hides the region list and only then closes
 * the form.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnerel.jinxiang.user.address.ui.AddressDetailAty;
import com.elnerel.jinxiang.user.address.ui.AddressMgrAty;
import com.elnerel.jinxiang.user.setting.ui.UserSettingAty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** My addresses from the account settings: edit one, with alias and default flag. */
@RunWith(RobolectricTestRunner.class)
public class AddressEditTest extends BackendTestBase {

    @Test
    public void anAddressOpenedFromTheSettingsIsEditedAndAShortMobileIsRefused() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        UserSettingAty settings = Robolectric.buildActivity(UserSettingAty.class).setup().get();
        // Row 3 of the settings list opens the address list; nextStarted runs the looper until
        // that intent appears.
        shadowOf((ListView) settings.findViewById(R.id.userSettingList)).performItemClick(3);
        Intent opened = AppTestSupport.nextStarted(settings);
        assertEquals(AddressMgrAty.class.getName(), opened.getComponent().getClassName());

        AddressMgrAty addresses = Robolectric.buildActivity(AddressMgrAty.class, opened).setup().get();
        // With no calling activity set, tapping the second row opens the form for editing instead
        // of returning the address.
        shadowOf(AddressMgrTest.loaded(addresses)).performItemClick(1);
        Intent edit = AppTestSupport.nextStarted(addresses);
        assertEquals("update", edit.getStringExtra("type"));
        AddressDetailAty form = Robolectric.buildActivity(AddressDetailAty.class, edit).setup().get();
        EditText mobile = (EditText) form.findViewById(R.id.adrDtlMobile);
        assertEquals("13900000009", mobile.getText().toString());

        // This tap sets the alias that is later stored as 公司.
        form.findViewById(R.id.compantText).performClick();
        // Tapping the default switch marks this address as the default one.
        form.findViewById(R.id.adrDtlIsDefault).performClick();
        mobile.setText("1380000");
        form.findViewById(R.id.adrDtlDtlSave).performClick();
        // A seven-digit number stops the save with a toast, so the form stays open for the retry.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        mobile.setText("13900000022");
        form.findViewById(R.id.adrDtlDtlSave).performClick();
        AppTestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject second = Backend.store().userByToken("token-lin").getJSONArray("addresses").getJSONObject(1);
        assertEquals("13900000022", second.getString("shippingToPhone"));
        assertEquals("公司", second.getString("addressAlias"));
        assertEquals("1", second.getString("isDefault"));
        // Making the second address default clears the flag on the first.
        assertEquals("0", Backend.store().userByToken("token-lin").getJSONArray("addresses").getJSONObject(0).getString("isDefault"));
    }

    @Test
    public void theBackKeyFirstClosesTheRegionPicker() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        // Built with no extras, as only the back handling is checked here.
        AddressDetailAty form = Robolectric.buildActivity(AddressDetailAty.class).setup().get();
        form.findViewById(R.id.adrDtlProCity).performClick();
        View picker = form.findViewById(R.id.adrDtlList);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The first back only hides the open region list and leaves the form running.
        form.onBackPressed();
        assertEquals(View.GONE, picker.getVisibility());
        assertFalse(form.isFinishing());
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }
}
