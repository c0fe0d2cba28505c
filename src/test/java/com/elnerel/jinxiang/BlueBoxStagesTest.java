/*
 * Walks user 92's current blue box through its statuses. Each test writes
 * mallBlueBoxHeaderStatusKey straight into the Backend store, then builds or restarts BlueBoxAty,
 * which puts a fragment into R.id.rl and sets the topText title for that status. Helpers read the
 * stored box, wait for an expected title and press the positive button of the latest AlertDialog.
 * Each test then drives the screen's actions: choosing goods, trying on and paying, returning by
 * pickup or by courier, and setting the date of the next box. It checks both the views and the
 * fields the Backend records. Backend.start runs before every test.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.jinxiang.bluebox.ui.BlueBoxAty;
import com.elnerel.jinxiang.bluebox.ui.OverFragment;
import com.elnerel.jinxiang.bluebox.ui.SendBackAty;
import com.elnerel.jinxiang.bluebox.ui.SendOutFragment;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxChooseActivity;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;

import stubserver.Backend;

/** My current blue box, stage by stage, as the app and the warehouse move it. */
@RunWith(RobolectricTestRunner.class)
public class BlueBoxStagesTest extends BackendTestBase {

    @Before
    public void freshBackend() throws Exception {
        // Every test edits the same box record, so each relies on the state Backend.start leaves
        // before it runs.
        Backend.start();
    }

    /**
     * Returns the first entry of the blueBoxes array for token-chen. The opt calls return null
     * instead of throwing when the array or entry is missing, so a missing box shows up as a
     * NullPointerException at the caller.
     */
    static JSONObject box() {
        return Backend.store().userByToken("token-chen").optJSONArray("blueBoxes").optJSONObject(0);
    }

    /** What the warehouse does: the box moves on to the given stage. */
    static void warehouseMoves(String status) throws Exception {
        // Logging in here makes user 92 the signed-in user before the status is written, so tests
        // can call this first without a separate logIn.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "92", "token-chen");
        // Only the status key changes; a screen shows it the next time it fetches the box.
        box().put("mallBlueBoxHeaderStatusKey", status);
    }

    static TextView title(BlueBoxAty aty) {
        return (TextView) aty.findViewById(R.id.topText);
    }

    static void waitForTitle(BlueBoxAty aty, int title) throws InterruptedException {
        // The wait compares the title string resource with topText. settle then runs pending work
        // and the assert checks again, so a title that changes once more after the wait still
        // fails the test.
        AppTestSupport.waitFor(() -> aty.getString(title).equals(title(aty).getText().toString()));
        AppTestSupport.settle();
        assertEquals(aty.getString(title), title(aty).getText().toString());
    }

    static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void choosingDeletesAddsFromTheCartAndConfirms() throws Exception {
        // With status "10" the screen is expected to show the chooseing title.
        warehouseMoves("10");
        ActivityController<BlueBoxAty> controller = Robolectric.buildActivity(BlueBoxAty.class).setup();
        BlueBoxAty aty = controller.get();
        waitForTitle(aty, R.string.chooseing);
        GridView mine = (GridView) aty.findViewById(R.id.userChooseGrid);
        AppTestSupport.waitFor(() -> mine.getAdapter() != null);
        // The stylist's grid holds one good, while the user's grid, checked below, holds two.
        assertEquals(1, ((GridView) aty.findViewById(R.id.consultantsChooseGrid)).getAdapter().getCount());
        AppTestSupport.waitFor(() -> ((TextView) aty.findViewById(R.id.tel)).getText().length() > 0);
        assertEquals("400-800-1234", ((TextView) aty.findViewById(R.id.tel)).getText().toString());
        assertEquals(2, mine.getAdapter().getCount());
        // Deleting cell 0 frees that slot (item 0 becomes null), and the stored details drop to
        // one.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.blueBoxGoodsDelete).performClick();
        AppTestSupport.waitFor(() -> mine.getAdapter().getItem(0) == null);
        assertEquals(1, box().getJSONArray("details").length());

        // Clicking cell 1 opens the chooser with box header id 93.
        shadowOf(mine).performItemClick(1);
        Intent choose = shadowOf(aty).getNextStartedActivity();
        assertEquals(BlueBoxChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("93", choose.getStringExtra("mallBlueBoxHeaderId"));
        BlueBoxChooseActivity chooser = Robolectric.buildActivity(BlueBoxChooseActivity.class, choose).setup().get();
        ListView cart = (ListView) chooser.findViewById(R.id.listView);
        // the looked-at goods come first; the cart tab is tapped once they are in
        AppTestSupport.waitFor(() -> cart.getAdapter() != null);
        // current switches the chooser to the cart tab, and the cart list is read once its adapter
        // is set.
        chooser.findViewById(R.id.current).performClick();
        AppTestSupport.waitFor(() -> cart.getAdapter() != null);
        // Clicking cart row 0 raises a confirm dialog. Its positive button adds the good, and the
        // chooser then finishes.
        shadowOf(cart).performItemClick(0);
        confirmLatestDialog();
        AppTestSupport.waitFor(chooser::isFinishing);
        assertTrue(chooser.isFinishing());

        // pause and resume let BlueBoxAty reload, and the added good fills the slot freed at
        // position 0.
        controller.pause().resume();
        AppTestSupport.waitFor(() -> mine.getAdapter().getItem(0) != null);
        TextView name = (TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.blueBoxGoodsName);
        assertEquals("真丝衬衫", name.getText().toString());
        // Confirming the selection leaves one item in the grid and stamps crmUserChoosedTime on
        // the stored box.
        aty.findViewById(R.id.selectOk).performClick();
        confirmLatestDialog();
        AppTestSupport.waitFor(() -> mine.getAdapter().getCount() == 1);
        assertTrue(box().has("crmUserChoosedTime"));
        assertEquals(1, mine.getAdapter().getCount());
        // Moving to "20" and restarting the screen is expected to switch the title to
        // waitingsendout.
        warehouseMoves("20");
        controller.pause().stop().restart().start().resume();
        waitForTitle(aty, R.string.waitingsendout);
    }

    @Test
    public void aLookedAtGoodJoinsTheBoxInTheSizePicked() throws Exception {
        warehouseMoves("10");
        // hasedId tells the chooser that good 102 is already in the box.
        ArrayList<String> has = new ArrayList<>();
        has.add("102");
        BlueBoxChooseActivity chooser = Robolectric.buildActivity(BlueBoxChooseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BlueBoxChooseActivity.class).putExtra("mallBlueBoxHeaderId", "93").putStringArrayListExtra("hasedId", has)).setup().get();
        ListView seen = (ListView) chooser.findViewById(R.id.listView);
        AppTestSupport.waitFor(() -> seen.getAdapter() != null);
        shadowOf(seen).performItemClick(0);
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The popup's content view holds both grids. performItemClick with a null view picks color
        // 0 and size 1 before windowConfirm.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((GridView) picker.findViewById(R.id.chooseColorGrid)).performItemClick(null, 0, 0);
        ((GridView) picker.findViewById(R.id.chooseSizeGrid)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.windowConfirm).performClick();
        AppTestSupport.waitFor(chooser::isFinishing);
        // The new good is appended at index 2, recorded with skuId 1012 and whoChoosedKey "20".
        JSONObject added = box().getJSONArray("details").getJSONObject(2);
        assertEquals("1012 20", added.getString("skuId") + " " + added.getString("whoChoosedKey"));
    }

    @Test
    public void aShippedBoxIsReceivedTriedOnAndTheKeptItemsOrdered() throws Exception {
        warehouseMoves("30");
        ActivityController<BlueBoxAty> controller = Robolectric.buildActivity(BlueBoxAty.class).setup();
        BlueBoxAty aty = controller.get();
        // stepUntil ends as soon as SendOutFragment is attached, before its data has loaded, so
        // the tryon tap that follows reaches an unloaded fragment.
        AppTestSupport.stepUntil(() -> aty.getSupportFragmentManager().findFragmentById(R.id.rl) instanceof SendOutFragment);
        // a tap before the shipped box has loaded does nothing
        aty.findViewById(R.id.tryon).performClick();
        waitForTitle(aty, R.string.hassendout);
        // The early tap left the stored status at "30".
        assertEquals("30", box().getString("mallBlueBoxHeaderStatusKey"));
        AppTestSupport.waitFor(() -> ((GridView) aty.findViewById(R.id.customGridView)).getAdapter() != null);
        // The shipment page for box 93 is loaded into the WebView.
        assertEquals("http://prd.shop.example/embed/wms-shipment/view.html?id=93",
                shadowOf((WebView) aty.findViewById(R.id.webView)).getLastLoadedUrl());
        // A second tap, now that the box has loaded, moves the screen to receive_start_try.
        aty.findViewById(R.id.tryon).performClick();
        waitForTitle(aty, R.string.receive_start_try);
        TextView total = (TextView) aty.findViewById(R.id.totalPrice);
        AppTestSupport.waitFor(() -> total.getText().toString().contains("526"));
        // With every item kept, the total shows ￥526 and the discount line shows ￥132.
        assertEquals("优惠￥132", ((TextView) aty.findViewById(R.id.favourable)).getText().toString().trim());
        // Clicking item 1 takes it out of the kept set, so the total falls from ￥526 to ￥359.
        shadowOf((GridView) aty.findViewById(R.id.customGridView)).performItemClick(1);
        assertEquals("￥359", total.getText().toString().trim());
        aty.findViewById(R.id.payLL).performClick();
        Intent pay = shadowOf(aty).getNextStartedActivity();
        assertEquals(OrderDetailAty.class.getName(), pay.getComponent().getClassName());
        assertEquals("create bluebox 93 ￥359", pay.getStringExtra("action") + " " + pay.getStringExtra("from") + " "
                + pay.getStringExtra("blueboxid") + " " + pay.getStringExtra("totalPrice"));
        ArrayList<OrderDetail> kept = pay.getParcelableArrayListExtra("details");
        // Only one detail is passed on, the good with sku 1011.
        assertEquals("1011 1", kept.get(0).getProductSku().getId() + " " + kept.size());
        OrderDetailAty order = Robolectric.buildActivity(OrderDetailAty.class, pay).setup().get();
        // Paying on the order screen moves the stored status to "51", and the wait blocks on that
        // before the restart.
        order.findViewById(R.id.odrDtlPayment).performClick();
        AppTestSupport.waitFor(() -> "51".equals(box().optString("mallBlueBoxHeaderStatusKey")));
        controller.pause().stop().restart().start().resume();
        waitForTitle(aty, R.string.waitingback);
        // After the restart the bought grid and the remaining grid each hold one good.
        GridView bought = (GridView) aty.findViewById(R.id.customGridViewHasBuy);
        AppTestSupport.waitFor(() -> bought.getAdapter() != null);
        assertEquals(1, bought.getAdapter().getCount());
        assertEquals(1, ((GridView) aty.findViewById(R.id.customGridView)).getAdapter().getCount());
    }

    @Test
    public void everythingGoesBackByCourierPickup() throws Exception {
        // At status "40" the screen opens directly in receive_start_try.
        warehouseMoves("40");
        ActivityController<BlueBoxAty> controller = Robolectric.buildActivity(BlueBoxAty.class).setup();
        BlueBoxAty aty = controller.get();
        waitForTitle(aty, R.string.receive_start_try);
        GridView items = (GridView) aty.findViewById(R.id.customGridView);
        AppTestSupport.waitFor(() -> items.getAdapter() != null);
        // Both items are clicked before allback, whose confirm dialog sends everything back and
        // moves the title to waitingback.
        shadowOf(items).performItemClick(0);
        shadowOf(items).performItemClick(1);
        aty.findViewById(R.id.allback).performClick();
        confirmLatestDialog();
        waitForTitle(aty, R.string.waitingback);
        AppTestSupport.waitFor(() -> ((GridView) aty.findViewById(R.id.customGridView)).getAdapter() != null);
        // sendBack starts SendBackAty, which is built from that Intent so the address and box id
        // extras reach it.
        aty.findViewById(R.id.sendBack).performClick();
        Intent arrange = shadowOf(aty).getNextStartedActivity();
        SendBackAty sendBack = Robolectric.buildActivity(SendBackAty.class, arrange).setup().get();
        TextView date = (TextView) sendBack.findViewById(R.id.dateShow);
        AppTestSupport.waitFor(() -> date.getText().length() > 0);
        assertEquals("陈小姐 13800000092", ((TextView) sendBack.findViewById(R.id.address1)).getText().toString());
        ((ViewGroup) ((ViewGroup) sendBack.findViewById(R.id.time)).getChildAt(0)).getChildAt(1).performClick();
        // Clicking the second child of the first time row picks the slot. report then records
        // status "52" with pickupTime 13:00-18:00 and finishes the screen.
        sendBack.findViewById(R.id.report).performClick();
        AppTestSupport.waitFor(sendBack::isFinishing);
        assertEquals("52 13:00-18:00", box().getString("mallBlueBoxHeaderStatusKey") + " " + box().getString("pickupTime"));

        // The restart picks up status "52", the waitingreceive title and the stored pickup
        // address.
        controller.pause().stop().restart().start().resume();
        waitForTitle(aty, R.string.waitingreceive);
        TextView pickup = (TextView) aty.findViewById(R.id.receiveAddress);
        AppTestSupport.waitFor(() -> pickup.getText().length() > 0);
        assertEquals("浙江省 杭州市 西湖区 文三路90号", pickup.getText().toString());
    }

    @Test
    public void theReturnCanBeSelfShippedAndAFinishedBoxSchedulesTheNext() throws Exception {
        // SendBackAty is built directly from a hand-made Intent with box id 93 and an address JSON
        // string, with no BlueBoxAty before it.
        warehouseMoves("51");
        SendBackAty sendBack = Robolectric.buildActivity(SendBackAty.class, new Intent(RuntimeEnvironment.getApplication(), SendBackAty.class)
                .putExtra("id", "93").putExtra("address", "{\"id\":\"592\",\"address\":\"文三路90号\",\"shippingToName\":\"陈小姐\",\"shippingToPhone\":\"13800000092\"}"))
                .setup().get();
        AppTestSupport.waitFor(() -> ((TextView) sendBack.findViewById(R.id.dateShow)).getText().length() > 0);
        // userqujian switches to the self-ship form, whose courier group has three choices.
        sendBack.findViewById(R.id.userqujian).performClick();
        ViewGroup couriers = (ViewGroup) sendBack.findViewById(R.id.group);
        assertEquals(3, couriers.getChildCount());
        couriers.getChildAt(0).performClick();
        ((TextView) sendBack.findViewById(R.id.contactsednum)).setText("SF1234567890");
        // report sends courier choice 0 with the typed tracking number, and the stored box gets
        // status "53", express and trackingNum.
        sendBack.findViewById(R.id.report).performClick();
        AppTestSupport.waitFor(sendBack::isFinishing);
        assertEquals("53 顺丰速运 SF1234567890", box().getString("mallBlueBoxHeaderStatusKey") + " " + box().getString("express") + " " + box().getString("trackingNum"));

        // At status "53" a new BlueBoxAty shows waitingshouhuo.
        ActivityController<BlueBoxAty> controller = Robolectric.buildActivity(BlueBoxAty.class).setup();
        BlueBoxAty aty = controller.get();
        waitForTitle(aty, R.string.waitingshouhuo);
        warehouseMoves("70");
        controller.pause().stop().restart().start().resume();
        // Moving to "70" and restarting puts OverFragment into R.id.rl, which is detected before
        // its data arrives.
        AppTestSupport.stepUntil(() -> aty.getSupportFragmentManager().findFragmentById(R.id.rl) instanceof OverFragment);
        // a tap on the date before the finished box has loaded opens no picker
        aty.findViewById(R.id.time).performClick();
        // ll is still GONE, which shows that the early tap opened nothing.
        assertEquals(View.GONE, aty.findViewById(R.id.ll).getVisibility());
        waitForTitle(aty, R.string.complete);
        TextView time = (TextView) aty.findViewById(R.id.time);
        AppTestSupport.waitFor(() -> ((TextView) aty.findViewById(R.id.description)).getText().length() > 0);
        // save becomes visible only after description has text, so the date picker is used once
        // the box has loaded.
        assertEquals(View.VISIBLE, aty.findViewById(R.id.save).getVisibility());
        time.performClick();
        PopupWindow dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) dates.getContentView().findViewById(R.id.timeWheelView)).getChildAt(0)).getChildAt(2).performClick();
        aty.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(() -> box().has("scheduledDate"));
        // scheduledDate is stored in ISO form for LocalDate.parse, and the screen shows it as
        // month and day with no zero padding.
        LocalDate next = LocalDate.parse(box().getString("scheduledDate"));
        assertEquals(time.getText().toString(), next.getMonthValue() + "月" + next.getDayOfMonth() + "日");

        // the box, with its date saved, is opened again and left as its answer comes in
        AppTestSupport.settle();
        // Built with create, start and resume only, so the activity is never made visible.
        ActivityController<BlueBoxAty> left = Robolectric.buildActivity(BlueBoxAty.class).create().start().resume();
        AppTestSupport.stepUntil(() -> left.get().getSupportFragmentManager().findFragmentById(R.id.rl) instanceof OverFragment);
        AppTestSupport.replyQueued();
        // The activity is destroyed right after its queued reply is released. The test has no
        // assertion and passes as long as nothing throws while that reply is handled around the
        // destroy.
        left.pause().stop().destroy();
        AppTestSupport.settle();
    }

    @Test
    public void noBoxShowsTheServersMessage() throws Exception {
        // User 2 has no box, so the screen shows the server's message in R.id.text.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "2", "token-wang");
        BlueBoxAty aty = Robolectric.buildActivity(BlueBoxAty.class).setup().get();
        AppTestSupport.waitFor(() -> aty.findViewById(R.id.text) != null && ((TextView) aty.findViewById(R.id.text)).getText().length() > 0);
        assertEquals("您还没有蓝盒子，申请通过后搭配师会为您准备", ((TextView) aty.findViewById(R.id.text)).getText().toString());
    }
}
