/*
 * Drives the blue-box list screens under Robolectric, one scenario per test, against users held in
 * the Backend store. Each test logs a user in by id and token and builds an activity. It waits for
 * an adapter or view to fill, then clicks a row, cell or button and reads the Intent the activity
 * started, checking the target class and extras. Screens reached this way are built from those
 * same Intents, so a flow carries on across activities. One test also edits the stored box and
 * cycles the lifecycle so the screen shows the changed record.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.bluebox.ui.BlueBoxAty;
import com.elnerel.jinxiang.bluebox.ui.BlueBoxListAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxListBean;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxActivity;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxChooseActivity;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Backend;

/** My blue boxes: the current one and the ended ones, each opening its goods. */
@RunWith(RobolectricTestRunner.class)
public class BlueBoxListTest extends BackendTestBase {

    @Test
    public void anEndedBoxOpensWithItsGoods() throws Exception {
        // User 1 must own an ended box with id 60, since the wait after the tab switch only ends
        // when that box is the first row.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        BlueBoxActivity boxes = Robolectric.buildActivity(BlueBoxActivity.class).setup().get();
        ListView list = (ListView) boxes.findViewById(R.id.listView);
        // The adapter has to exist before the tab switch. The next wait checks the first row's id,
        // because an adapter alone would also match the list shown before the click.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        boxes.findViewById(R.id.oldTime).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter() != null && "60".equals(((BlueBoxListBean) list.getAdapter().getItem(0)).getId()));
        // Row 0 is box 60. getNextStartedActivity hands back the Intent it started, so that Intent
        // can be replayed into a real detail activity.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(boxes).getNextStartedActivity();
        assertEquals(BlueBoxDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the list's own Intent, so it reads whatever extras the
        // list put there.
        BlueBoxDetailActivity box = Robolectric.buildActivity(BlueBoxDetailActivity.class, detail).setup().get();
        assertEquals("十一月蓝盒子  已结束", ((TextView) box.findViewById(R.id.commonTitle)).getText().toString());
        GridView goods = (GridView) box.findViewById(R.id.blueBoxDetailGrid);
        assertEquals(1, goods.getAdapter().getCount());
        // getView with a null convertView inflates and binds a fresh cell, so the name comes from
        // the adapter's binding and not from an on-screen child.
        TextView name = (TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.blueBoxGoodsName);
        assertEquals("羊毛半裙", name.getText().toString());
    }

    @Test
    public void pastBoxesSkipAnEmptyOneAndOpenAnItem() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "92", "token-chen");
        BlueBoxAty current = Robolectric.buildActivity(BlueBoxAty.class).setup().get();
        current.findViewById(R.id.blueboxList).performClick();
        // The past-box screen is built from the Intent that the blueboxList click started.
        BlueBoxListAty past = Robolectric.buildActivity(BlueBoxListAty.class, shadowOf(current).getNextStartedActivity()).setup().get();
        LinearLayout boxes = (LinearLayout) past.findViewById(R.id.ll);
        AppTestSupport.waitFor(() -> boxes.getChildCount() > 0);
        // Two children means one heading TextView and one GridView, so only a single box is laid
        // out.
        assertEquals(2, boxes.getChildCount());
        assertEquals("十一月蓝盒子  2026-11-12", ((TextView) boxes.getChildAt(0)).getText().toString());
        GridView goods = (GridView) boxes.getChildAt(1);
        assertEquals(2, goods.getAdapter().getCount());
        // Item 1 of the grid carries product id 102. The class name and the productId extra are
        // compared as one string so that a failure shows both.
        shadowOf(goods).performItemClick(1);
        Intent item = shadowOf(past).getNextStartedActivity();
        assertEquals(GoodsDetailAty.class.getName() + " 102", item.getComponent().getClassName() + " " + item.getStringExtra("productId"));
    }

    @Test
    public void theCurrentBoxShowsItsDetailsAndPaysTheKeptItems() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        // The controller is kept so that the lifecycle can be cycled at the end, after the stored
        // status is edited.
        ActivityController<BlueBoxActivity> screen = Robolectric.buildActivity(BlueBoxActivity.class).setup();
        BlueBoxActivity boxes = screen.get();
        ListView kept = (ListView) boxes.findViewById(R.id.detailListView);
        TextView total = (TextView) boxes.findViewById(R.id.totalPrice);
        // The total is discounted once the tiers arrive, which may be after the box.
        AppTestSupport.waitFor(() -> kept.getAdapter() != null && "￥845".equals(total.getText().toString()));
        assertEquals("￥845", total.getText().toString());
        assertEquals(3, kept.getAdapter().getCount());
        // Tapping the mark on the third kept item takes it out of the sum, so the total drops from
        // ￥845 to ￥526.
        kept.getAdapter().getView(2, null, kept).findViewById(R.id.blueBoxGoodsMark).performClick();
        assertEquals("￥526", total.getText().toString());
        boxes.findViewById(R.id.payButton).performClick();
        Intent pay = shadowOf(boxes).getNextStartedActivity();
        assertEquals(OrderDetailAty.class.getName(), pay.getComponent().getClassName());
        // Box 61 is passed on, and totalPrice carries the displayed ￥526 text unchanged.
        assertEquals("bluebox 61 ￥526", pay.getStringExtra("from") + " " + pay.getStringExtra("blueboxid") + " " + pay.getStringExtra("totalPrice"));
        // Three items with one unmarked leave two details handed to the order screen.
        assertEquals(2, pay.getParcelableArrayListExtra("details").size());
        // Once the kept items are paid for, the box moves on: back on the screen, the pay bar is gone.
        Backend.store().userByToken("token-lin").getJSONArray("blueBoxes").getJSONObject(0).put("mallBlueBoxHeaderStatusKey", "51");
        // A full stop and restart, not only a pause and resume, is used so the edited status is
        // read when the screen comes back; settle lets that reply land before the visibility
        // check.
        screen.pause().stop().restart().start().resume();
        AppTestSupport.settle();
        assertEquals(View.GONE, boxes.findViewById(R.id.payRL).getVisibility());
    }

    @Test
    public void whileChoosingAnItemIsRemovedAndAFreeSlotOpensTheChooser() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "92", "token-chen");
        BlueBoxActivity boxes = Robolectric.buildActivity(BlueBoxActivity.class).setup().get();
        GridView mine = (GridView) boxes.findViewById(R.id.userChooseGrid);
        AppTestSupport.waitFor(() -> mine.getAdapter() != null);
        // User 92's box shows one default item.
        assertEquals(1, ((GridView) boxes.findViewById(R.id.defaultGrid)).getAdapter().getCount());
        // Deleting cell 0 leaves a null item at position 0, which is a free slot, instead of
        // shrinking the adapter.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.blueBoxGoodsDelete).performClick();
        AppTestSupport.waitFor(() -> mine.getAdapter().getItem(0) == null);
        // The delete reaches the Backend: the stored details array is down to one entry.
        assertEquals(1, Backend.store().userByToken("token-chen").getJSONArray("blueBoxes").getJSONObject(0).getJSONArray("details").length());
        // Clicking the freed slot opens the chooser for header 93 with an empty hasedId list.
        shadowOf(mine).performItemClick(0);
        Intent choose = shadowOf(boxes).getNextStartedActivity();
        assertEquals(BlueBoxChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("93 0", choose.getStringExtra("mallBlueBoxHeaderId") + " " + choose.getStringArrayListExtra("hasedId").size());
    }
}
