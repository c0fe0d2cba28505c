/*
 * Adds an address for user 2 through the address form opened in add mode, then checks the form's
 * result and the address stored on the backend. The region is picked one level at a time from a
 * list inside the form: province, city and district are each a tap on the same list, whose entries
 * change after every tap.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.user.address.ui.AddressDetailAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/** Adding a shipping address, its region picked from the bundled region database. */
@RunWith(RobolectricTestRunner.class)
public class AddressDetailTest extends BackendTestBase {

    @Test
    public void aNewAddressTakesTheRegionPickedLevelByLevel() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "2", "token-wang");
        AddressDetailAty form = Robolectric.buildActivity(AddressDetailAty.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressDetailAty.class).putExtra("type", "add")).setup().get();
        form.findViewById(R.id.adrDtlProCity).performClick();
        // Idling lets the region list fill before its size is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView picker = (ListView) form.findViewById(R.id.adrDtlList);
        // Four entries at the top level; picking the third narrows the list to its two children.
        assertEquals(4, picker.getAdapter().getCount());
        shadowOf(picker).performItemClick(2);
        assertEquals(2, picker.getAdapter().getCount());
        // The second city and then the second district complete the three levels, and the form
        // writes them space-separated into the region field.
        shadowOf(picker).performItemClick(1);
        shadowOf(picker).performItemClick(1);
        assertEquals("广东省 深圳市 南山区", ((TextView) form.findViewById(R.id.adrDtlProCity)).getText().toString());

        ((EditText) form.findViewById(R.id.adrDtlName)).setText("王小姐");
        ((EditText) form.findViewById(R.id.adrDtlMobile)).setText("13800000002");
        ((EditText) form.findViewById(R.id.adrDtlDtlAdr)).setText("科技园1号");
        form.findViewById(R.id.adrDtlDtlSave).performClick();
        // waitFor gives up silently at its time limit, so the result-code check below is what
        // fails if the save never finishes.
        AppTestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONArray saved = Backend.store().userByToken("token-wang").getJSONArray("addresses");
        JSONObject address = saved.getJSONObject(0);
        // The stored district is the same space-separated text that the field shows.
        assertEquals("广东省 深圳市 南山区", address.getString("sysHatDistrict"));
        assertEquals("科技园1号", address.getString("address"));
        // The default switch was never touched, yet the address at index 0 is stored as default.
        assertTrue("1".equals(address.getString("isDefault")));
    }
}
