/*
 * Taps each of the four rows of the system settings list in order and checks the result of each: a
 * cache-cleared toast, the about and contact pages passed as url extras, and the version screen.
 * The version screen is built from the very intent its row started.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.common.ui.VersionAty;
import com.elnerel.jinxiang.user.setting.ui.SysSettingAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** System settings: clear the image cache, about and contact pages, version. */
@RunWith(RobolectricTestRunner.class)
public class SysSettingTest {

    @Test
    public void eachRowDoesItsJob() throws Exception {
        SysSettingAty settings = Robolectric.buildActivity(SysSettingAty.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.sysSettingList);
        // Rows are addressed by position, 0 to 3, in the order the list shows them.
        shadowOf(rows).performItemClick(0);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        shadowOf(rows).performItemClick(1);
        assertEquals("http://www.example/embed/default/about.html", AppTestSupport.nextStarted(settings).getStringExtra("url"));
        shadowOf(rows).performItemClick(2);
        assertEquals("http://www.example/embed/default/contact.html", AppTestSupport.nextStarted(settings).getStringExtra("url"));
        shadowOf(rows).performItemClick(3);
        Intent version = AppTestSupport.nextStarted(settings);
        // Building VersionAty from the recorded intent gives it the same extras the settings row
        // set.
        VersionAty about = Robolectric.buildActivity(VersionAty.class, version).setup().get();
        assertEquals("锦尚志：1.0", ((TextView) about.findViewById(R.id.nowVersion)).getText().toString());
        // The version screen's list has three entries.
        assertEquals(3, ((ListView) about.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
