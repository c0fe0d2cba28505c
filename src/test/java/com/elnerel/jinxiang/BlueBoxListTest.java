package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxListBean;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxActivity;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My blue boxes: the current one and the ended ones, each opening its goods. */
@RunWith(RobolectricTestRunner.class)
public class BlueBoxListTest extends BackendTestBase {

    @Test
    public void anEndedBoxOpensWithItsGoods() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        BlueBoxActivity boxes = Robolectric.buildActivity(BlueBoxActivity.class).setup().get();
        ListView list = (ListView) boxes.findViewById(R.id.listView);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        boxes.findViewById(R.id.oldTime).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter() != null && "60".equals(((BlueBoxListBean) list.getAdapter().getItem(0)).getId()));
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(boxes).getNextStartedActivity();
        assertEquals(BlueBoxDetailActivity.class.getName(), detail.getComponent().getClassName());
        BlueBoxDetailActivity box = Robolectric.buildActivity(BlueBoxDetailActivity.class, detail).setup().get();
        assertEquals("十一月蓝盒子  已结束", ((TextView) box.findViewById(R.id.commonTitle)).getText().toString());
        GridView goods = (GridView) box.findViewById(R.id.blueBoxDetailGrid);
        assertEquals(1, goods.getAdapter().getCount());
        TextView name = (TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.blueBoxGoodsName);
        assertEquals("羊毛半裙", name.getText().toString());
    }
}
