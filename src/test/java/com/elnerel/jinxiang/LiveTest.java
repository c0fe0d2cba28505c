/*
 * Exercises the 直播 tab of the 锦集 home and the screens it opens: the live list with paging,
 * watching a show in the chat screen, a replay, and creating and ending a show. Backend effects
 * are checked through programme, which reads the stub store's programme object, by polling it
 * until counters such as viewers, likes and shares change. liveTab opens the tab and waits for its
 * rows. inPopup searches every window root from the newest for a view id. watch feeds the
 * programme id through shared preferences and fires the fake surface's callbacks before the chat
 * screen starts. Most tests log in first through the login screen, since the live list only toasts
 * for a guest.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.goodthings.customer.CustomerAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.jinji.ui.PlayerActivity;
import com.elnerel.jinxiang.user.userlive.ui.CreateLiveActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubserver.Backend;

/** The 直播 tab: live shows and replays, watching a show or a replay, and going live. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends BackendTestBase {

    /** Logs 林小姐 (no avatar of her own) in through the login screen, which stores her name and avatar for the chat. */
    static void logIn() throws InterruptedException {
        // Goes through AccountTest's login with this phone number and password.
        AccountTest.logIn("13800000001", "123456");
    }

    static JSONObject programme(String id) {
        // Returns the store's object itself; the going-live test relies on an object read earlier
        // showing later changes.
        return Backend.store().find("livePrograms", "id", id);
    }

    /** The 直播 tab of the 锦集 home (its fourth tab), once its banner and first replay page have come. */
    static ListView liveTab(JinJiAty home) throws Exception {
        TextView tab = (TextView) home.findViewById(R.id.videoText);
        // The tab's label is waited for before the click, since the tab bar is filled from the
        // backend.
        AppTestSupport.waitFor(() -> "直播".contentEquals(tab.getText()));
        home.findViewById(R.id.videoRL).performClick();
        // A one-element array lets the lambda hand back the list it finds.
        ListView[] list = new ListView[1];
        // More than four rows means the header, banner, live show and both replays have all
        // arrived.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.playerList) != null
                && (list[0] = (ListView) home.findViewById(R.id.playerList).findViewById(android.R.id.list)).getAdapter() != null
                && list[0].getAdapter().getCount() > 4);
        return list[0];
    }

    /** A view of the newest window (a popup) that holds one with this id. */
    static View inPopup(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Walks the root names from last to first, so the newest window's match wins; returns null
        // when no window holds the id.
        for (int i = names.length - 1; i >= 0; i--) {
            View view = windows.getRootView(names[i]).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Opens the programme with this id in the chat the live tab opened, the way a viewer does:
     * the video surface is there before the show's data comes.
     */
    static ActivityController<CustomerAty> watch(Intent chat, String id) {
        // The programme id reaches the screen through the "live" preferences, written with commit
        // so they are stored before create.
        RuntimeEnvironment.getApplication().getSharedPreferences("live", Context.MODE_PRIVATE).edit()
                .putString("from", "live").putString("id", id).commit();
        ActivityController<CustomerAty> controller = Robolectric.buildActivity(CustomerAty.class, chat).create();
        SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.surfaceView);
        // Robolectric's fake holder does not call its callbacks, so surfaceCreated is called by
        // hand between create and start. This puts a ready surface in place before the show's data
        // comes.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // visible attaches the window, so clicks and popups work.
        return controller.start().resume().visible();
    }

    @Test
    public void theLiveTabShowsTheBannerLiveShowsAndPagedReplaysAndAsksForLogin() throws Exception {
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        ListView list = liveTab(home);
        assertEquals(5, list.getAdapter().getCount()); // header, banner, one live show, two replays
        assertTrue(SheSaidTest.texts(list.getAdapter().getView(2, null, list)).contains("冬季大衣直播"));
        assertTrue(SheSaidTest.texts(list.getAdapter().getView(3, null, list)).contains("人看过"));
        shadowOf(list).performItemClick(2);
        // For a guest, clicking a live show only shows the login toast and opens nothing.
        assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());

        // A failed load-more page leaves the list as it was, and the next pull asks for it again.
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) home.findViewById(R.id.playerList);
        // The backend is stopped only for the first pull-up, so that page fails.
        Backend.stop();
        JinJiTest.pull(pull, -400);
        AppTestSupport.waitFor(() -> !pull.isRefreshing());
        assertEquals(5, list.getAdapter().getCount());
        Backend.start();
        JinJiTest.pull(pull, -400);
        // The retried page adds exactly one more replay, taking the count to 6.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 5);
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(SheSaidTest.texts(list.getAdapter().getView(5, null, list)).contains("围巾系法回放"));
    }

    @Test
    public void watchingALiveShowCountsLikesViewersFollowsAndSharesAndItsGoodsOpen() throws Exception {
        logIn();
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        ListView list = liveTab(home);
        shadowOf(list).performItemClick(2);
        Intent chat = AppTestSupport.nextStarted(home);
        // The chat opens through a rong-scheme URI whose targetId is "chatRoom" followed by
        // programme id 31.
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("chatRoom31", chat.getData().getQueryParameter("targetId"));

        // The window shows the video surface before the show's data comes.
        ActivityController<CustomerAty> controller = Robolectric.buildActivity(CustomerAty.class, chat).create();
        CustomerAty show = controller.get();
        SurfaceView surface = (SurfaceView) show.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        controller.start().resume().visible();
        TextView likes = (TextView) show.findViewById(R.id.likeNum);
        AppTestSupport.waitFor(() -> likes.getText().length() > 0);
        assertEquals("王小姐", ((TextView) show.findViewById(R.id.userName)).getText().toString());
        // Opening the show counts this viewer in on the server, taking the count to 4.
        AppTestSupport.waitFor(() -> programme("31").optInt("onlineUserNum") == 4);
        assertEquals(4, programme("31").getInt("onlineUserNum"));
        for (int i = 0; i < 3; i++) {
            show.findViewById(R.id.like).performClick();
        }
        // Three clicks raise the shown count to 15 at once, and the store follows.
        assertEquals("15", likes.getText().toString());
        AppTestSupport.waitFor(() -> programme("31").optInt("likeCount") == 15);
        assertEquals(15, programme("31").getInt("likeCount"));

        EditText message = (EditText) show.findViewById(R.id.editText);
        message.setText("好看");
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TextView viewers = (TextView) show.findViewById(R.id.onLineNum);
        AppTestSupport.waitFor(() -> viewers.getText().length() > 0);
        assertEquals("101人在看", viewers.getText().toString());

        show.findViewById(R.id.collocation).performClick();
        // Follow adds the host's id to the user's following list; the wait is on the key
        // appearing.
        AppTestSupport.waitFor(() -> Backend.store().userByToken("token-lin").has("following"));
        assertEquals("[\"2\"]", Backend.store().userByToken("token-lin").getJSONArray("following").toString());
        show.findViewById(R.id.shareImage).performClick();
        // Sharing raises the stored share count to 3, and the share sheet opens only afterwards.
        AppTestSupport.waitFor(() -> programme("31").optInt("shareCount") == 3);
        assertEquals(3, programme("31").getInt("shareCount"));
        AppTestSupport.waitFor(() -> inPopup(R.id.shareWXFriendLayout) != null);
        assertNotNull(inPopup(R.id.shareWXFriendLayout)); // the share sheet, once the cover has come

        show.findViewById(R.id.goodsThingsLL).performClick();
        // The goods popup is found through the window roots; the buy button on its second row
        // opens product 102.
        ListView goods = (ListView) inPopup(R.id.listView);
        assertEquals(2, goods.getAdapter().getCount());
        goods.getAdapter().getView(1, null, goods).findViewById(R.id.buy).performClick();
        Intent product = shadowOf(show).getNextStartedActivity();
        assertEquals(GoodsDetailAty.class.getName(), product.getComponent().getClassName());
        assertEquals("102", product.getStringExtra("productId"));

        // Back from the product, likes are still sent.
        controller.pause().stop().restart().start().resume();
        // After a full pause, stop and restart cycle, a like still reaches the store, taking it to
        // 16.
        show.findViewById(R.id.like).performClick();
        AppTestSupport.waitFor(() -> programme("31").optInt("likeCount") == 16);
        assertEquals(16, programme("31").getInt("likeCount"));

        // Closing the show counts the viewer out.
        show.findViewById(R.id.cancel).performClick();
        // Closing takes the viewer count back from 4 to 3.
        AppTestSupport.waitFor(() -> programme("31").optInt("onlineUserNum") == 3);
        assertEquals(3, programme("31").getInt("onlineUserNum"));
    }

    @Test
    public void aViewerLeavingByTheBackKeyRightAfterAProductIsCountedOut() throws Exception {
        logIn();
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        shadowOf(liveTab(home)).performItemClick(2);
        Intent chat = AppTestSupport.nextStarted(home);
        // The count is read before watching, so the test works for any fixture value.
        int viewers = programme("31").getInt("onlineUserNum");
        ActivityController<CustomerAty> controller = watch(chat, "31");
        CustomerAty show = controller.get();
        AppTestSupport.waitFor(() -> ((TextView) show.findViewById(R.id.likeNum)).getText().length() > 0);
        // The viewer is only counted in once the show's data has come.
        AppTestSupport.waitFor(() -> programme("31").optInt("onlineUserNum") == viewers + 1);

        // Back from a product, the back key closes the show before it plays again.
        controller.pause().stop().restart().start().resume();
        // The back key comes straight after resume, before playback is under way again.
        show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(show.isFinishing());
        AppTestSupport.waitFor(() -> programme("31").optInt("onlineUserNum") == viewers);
        assertEquals(viewers, programme("31").getInt("onlineUserNum"));
        // The screen is destroyed before the play that its resume asked for is due.
        controller.pause().stop().destroy();
        // Idling three seconds of looper time after destroy runs any delayed work the resume
        // posted, so a failure in it fails this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aShowThatIsGoneSaysSoAndAShowWithoutGoodsListsNone() throws Exception {
        logIn();
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        shadowOf(liveTab(home)).performItemClick(2);
        Intent chat = AppTestSupport.nextStarted(home);

        // A show the server no longer has: the load fails, and its buttons wait for a show.
        CustomerAty gone = watch(chat, "99").get();
        // Programme 99 is not in the store, so loading it fails with this toast.
        AppTestSupport.waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        gone.findViewById(R.id.goodsThingsLL).performClick();
        gone.findViewById(R.id.collocation).performClick();
        gone.findViewById(R.id.like).performClick();
        // Goods, follow and like are all clicked while no show is loaded, and the like count stays
        // empty.
        assertEquals("", ((TextView) gone.findViewById(R.id.likeNum)).getText().toString());

        // A show without goods (34) plays, and its goods list is empty.
        CustomerAty bare = watch(chat, "34").get();
        TextView goods = (TextView) bare.findViewById(R.id.goods);
        AppTestSupport.waitFor(() -> goods.getText().length() > 0);
        // The goods label shows "好物" followed by the count, here 0.
        assertEquals("好物0", goods.getText().toString());
        bare.findViewById(R.id.goodsThingsLL).performClick();
        assertEquals(0, ((ListView) inPopup(R.id.listView)).getAdapter().getCount());
        // Closing this show leaves no open viewer behind.
        bare.findViewById(R.id.cancel).performClick();
    }

    @Test
    public void aReplayPlaysItsRecording() throws Exception {
        logIn();
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        ListView list = liveTab(home);
        // Position 3 is a replay row, which opens the player instead of the chat.
        shadowOf(list).performItemClick(3);
        Intent replay = AppTestSupport.nextStarted(home);
        assertEquals(PlayerActivity.class.getName(), replay.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, replay).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.playerVideo);
        // The player's video URI is the replay's recording URL.
        assertEquals("http://video.shop.example/record/32.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void goingLiveCreatesTheShowWithItsCoverAndGoodsAndEndingItClosesIt() throws Exception {
        logIn();
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        ListView list = liveTab(home);
        // Position 1 is the banner, which for a logged-in user opens the create screen.
        shadowOf(list).performItemClick(1);
        Intent create = AppTestSupport.nextStarted(home);
        assertEquals(CreateLiveActivity.class.getName(), create.getComponent().getClassName());
        // Camera and microphone are granted before setup, which needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CreateLiveActivity live = Robolectric.buildActivity(CreateLiveActivity.class, create).setup().get();
        ((EditText) live.findViewById(R.id.titleEditText)).setText("新年穿搭");

        // The cover: picked from the gallery, then cropped into the app's cover file.
        live.findViewById(R.id.cover).performClick();
        // The photo-source popup's "local" option starts the gallery pick.
        inPopup(R.id.local).performClick();
        Intent pick = shadowOf(live).getNextStartedActivity();
        // A picked content URI makes the screen start the crop step next.
        shadowOf(live).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(live).getNextStartedActivity();
        // The crop activity never runs, so a 40×30 JPEG is written to the cover file before its
        // result is sent; its width comes back below as mediaWidth 40.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", new File(SDUtil.getAvatarDirPath() + "cover.jpeg"));
        shadowOf(live).receiveResult(crop, Activity.RESULT_OK, null);

        // The goods: both favourites ticked.
        live.findViewById(R.id.addRL).performClick();
        AppTestSupport.waitFor(() -> inPopup(R.id.gridView) != null);
        GridView grid = (GridView) inPopup(R.id.gridView).findViewById(android.R.id.list);
        // Each checkbox is ticked on a freshly inflated row, so the selection is recorded through
        // the adapter's listeners and not through the rows on screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ((CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.radioButton)).setChecked(true);
        }
        inPopup(R.id.save).performClick();
        // Saving copies both ticked goods into the create screen's list.
        assertEquals(2, ((ListView) live.findViewById(R.id.listView)).getAdapter().getCount());

        live.findViewById(R.id.createLive).performClick();
        Intent chat = AppTestSupport.nextStarted(live);
        // Stripping "chatRoom" from the targetId gives the new programme's id.
        JSONObject show = programme(chat.getData().getQueryParameter("targetId").substring("chatRoom".length()));
        assertEquals("新年穿搭", show.getString("name"));
        // The product ids are stored in the order they were ticked, 101 then 102.
        assertEquals("[\"101\",\"102\"]", show.getJSONArray("mallProductIds").toString());
        assertEquals(40, show.getJSONObject("cover").getInt("mediaWidth"));

        CustomerAty living = Robolectric.buildActivity(CustomerAty.class, chat).setup().get();
        TextView goods = (TextView) living.findViewById(R.id.goods);
        AppTestSupport.waitFor(() -> goods.getText().length() > 0);
        assertEquals("林小姐", ((TextView) living.findViewById(R.id.userName)).getText().toString());
        assertTrue(((ToggleButton) living.findViewById(R.id.toggle_live_push)).isChecked()); // pushing has started
        living.findViewById(R.id.cancel).performClick();
        // Ending the show clears its header status in the store object read above and leaves a
        // recording URL.
        AppTestSupport.waitFor(() -> show.isNull("liveProgramHeaderStatus"));
        assertTrue(show.isNull("liveProgramHeaderStatus"));
        assertNotNull(show.getString("recordUrl"));
    }
}
