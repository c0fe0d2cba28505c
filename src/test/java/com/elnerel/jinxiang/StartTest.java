/*
 * Checks which screen StartActivity opens first, by building it and reading the class of the next
 * activity it starts. A user who is not logged in gets BlueBoxVIPAty on the first three launches
 * and JinJiAty from the fourth; a logged-in user gets JinJiAty. The tests also check what the
 * launch writes to the Backend store: one push device, and the version the user reports.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnerel.jinxiang.bluebox.ui.BlueBoxVIPAty;
import com.elnerel.jinxiang.common.ui.StartActivity;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTestBase {

    /**
     * Each call builds a new StartActivity, so repeated calls within one test count as separate
     * launches.
     */
    static String firstScreen() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return AppTestSupport.nextStarted(start).getComponent().getClassName();
    }

    @Test
    public void firstLaunchWithoutLoginOpensTheBlueBoxTabAndRegistersThePushDevice() throws Exception {
        assertEquals(BlueBoxVIPAty.class.getName(), firstScreen());
        // One launch leaves exactly one device in the store.
        assertEquals(1, Backend.store().devices.size());
    }

    @Test
    public void afterThreeLaunchesWithoutLoginTheStartOpensJinJi() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(BlueBoxVIPAty.class.getName(), firstScreen());
        }
        // This is the fourth launch, the first one that no longer opens the blue box tab.
        assertEquals(JinJiAty.class.getName(), firstScreen());
    }

    @Test
    public void aLoggedInUserGetsTheHomePageTheServerNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppTestSupport.logIn(context, "1", "token-lin");
        assertEquals(JinJiAty.class.getName(), firstScreen());
        // The store is read only after settle, so the version check does not race the launch's
        // requests.
        AppTestSupport.settle();
        assertTrue(Backend.store().userByToken("token-lin").getString("version").startsWith("android"));
    }
}
