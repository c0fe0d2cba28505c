/*
 * Checks the address list screen of user 1 in its two roles: handing a tapped address back to a
 * caller that started it for a result, and deleting addresses by long press. Both tests wait for
 * the list to load from the backend before touching it. The second confirms each delete in a
 * dialog and checks that the list and the stored addresses shrink together.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.elnerel.jinxiang.user.address.bean.Address;
import com.elnerel.jinxiang.user.address.ui.AddressMgrAty;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

/** The address list, also the address choice of the order, blue-box and profile screens. */
@RunWith(RobolectricTestRunner.class)
public class AddressMgrTest extends BackendTestBase {

    /**
     * Shared with the other tests here; it waits, through the list-loading helper of CardsTest,
     * for the address list to fill.
     */
    static ListView loaded(Activity activity) throws InterruptedException {
        return CardsTest.loaded(activity, R.id.adrMgrList);
    }

    @Test
    public void startedForAResultATappedAddressGoesBackToTheCaller() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        ActivityController<AddressMgrAty> controller = Robolectric.buildActivity(AddressMgrAty.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressMgrAty.class).putExtra("addressId", "501"));
        // The calling activity is set before setup, so the screen already counts as started for a
        // result when it is created; a tap then returns the address instead of opening the form.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), OrderDetailAty.class));
        AddressMgrAty addresses = controller.setup().get();
        ListView list = loaded(addresses);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        // The result is read straight after the tap, with no looper run.
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        // The chosen address travels back as a Serializable Address under the "address" extra.
        Address chosen = (Address) shadowOf(addresses).getResultIntent().getSerializableExtra("address");
        assertEquals("502", chosen.getId());
        assertEquals("上海市 上海市 静安区", chosen.getSysHatDistrict());
    }

    @Test
    public void aLongPressDeletesTheAddressAndTheListFollows() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        AddressMgrAty addresses = Robolectric.buildActivity(AddressMgrAty.class).setup().get();
        ListView list = loaded(addresses);
        // Two rounds, one per address the user starts with, each deleting row 0.
        for (int n = 2; n > 0; n--) {
            // Copied into a final local so the waitFor lambda can compare against the count before
            // this delete.
            final int before = n;
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The list changes only after the backend replies, so the looper runs until the count
            // moves.
            AppTestSupport.waitFor(() -> list.getAdapter().getCount() != before);
            assertEquals(n - 1, list.getAdapter().getCount());
        }
        // After both rounds the backend holds no address for the user either.
        assertEquals(0, Backend.store().userByToken("token-lin").getJSONArray("addresses").length());
    }
}
