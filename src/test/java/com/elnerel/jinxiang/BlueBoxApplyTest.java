/*
 * Walks user 91 through the blue-box application one screen at a time: details and an address,
 * then liked styles, then sizes and tags, plus a standalone tag editor and a refused save. Each
 * screen is built on its own. What it saves is read back from the user's blueBoxInfo object on the
 * backend, and from the user's status key and address list. The seed already holds a style and a
 * tag choice, which the screens tick on load and the tests take as their starting point. Every
 * test reloads the backend first, because saves from one test would otherwise change what the next
 * one finds.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnerel.jinxiang.blueboxhome.ui.ApplySuccess;
import com.elnerel.jinxiang.blueboxhome.ui.HowRuleAty;
import com.elnerel.jinxiang.blueboxhome.ui.UserBaseInforAty;
import com.elnerel.jinxiang.blueboxhome.ui.UserSizeAty;
import com.elnerel.jinxiang.blueboxhome.ui.UserStyleAty;
import com.elnerel.jinxiang.blueboxhome.ui.UserTagsAty;
import com.elnerel.jinxiang.user.address.ui.AddressMgrAty;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** Applying for the blue box: details and address, liked styles, sizes and tags. */
@RunWith(RobolectricTestRunner.class)
public class BlueBoxApplyTest extends BackendTestBase {

    /** Each test starts from the seed, as the steps change the same application. */
    @Before
    public void freshBackend() throws Exception {
        // Restarts the backend on top of the per-class start in BackendTestBase, so each test
        // reads the seed data fresh.
        Backend.start();
    }

    /**
     * The saved blue-box details of user 91, read again on each call so they reflect the latest
     * save.
     */
    static JSONObject saved() throws Exception {
        return Backend.store().userByToken("token-zhou").getJSONObject("blueBoxInfo");
    }

    @Test
    public void stepOneRefusesAShortPhoneThenSavesTheDetailsWithTheRegionPicked() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "91", "token-zhou");
        UserBaseInforAty form = Robolectric.buildActivity(UserBaseInforAty.class).setup().get();
        ((TextView) form.findViewById(R.id.adrDtlName)).setText("周小姐");
        ((TextView) form.findViewById(R.id.adrDtlMobile)).setText("1380000");
        // A seven-digit phone is refused with a toast, and the form stays open.
        form.findViewById(R.id.adrDtlDtlSave).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.adrDtlMobile)).setText("13800000091");
        form.findViewById(R.id.adrDtlProCity).performClick();
        // Back while the region list is open only hides the list; the form keeps running.
        form.onBackPressed();
        assertEquals(View.GONE, form.findViewById(R.id.adrDtlList).getVisibility());
        assertFalse(form.isFinishing());
        form.findViewById(R.id.adrDtlProCity).performClick();
        ListView regions = (ListView) form.findViewById(R.id.adrDtlList);
        // Positions 2, 0 and 1 pick the province, city and district in turn.
        for (int position : new int[]{2, 0, 1}) {
            shadowOf(regions).performItemClick(position);
        }
        assertEquals("广东省 广州市 天河区", ((TextView) form.findViewById(R.id.adrDtlProCity)).getText().toString());
        ((TextView) form.findViewById(R.id.adrDtlDtlAdr)).setText("体育西路1号");
        // Sets the alias that ends up stored as 公司 on the new address.
        form.findViewById(R.id.compantText).performClick();
        ((TextView) form.findViewById(R.id.weixin)).setText("zhou-wx");
        ((DatePicker) form.findViewById(R.id.datePicker)).updateDate(1990, 4, 12);
        form.findViewById(R.id.adrDtlDtlSave).performClick();
        assertEquals(UserStyleAty.class.getName(), AppTestSupport.nextStarted(form).getComponent().getClassName());
        assertEquals("1990-5-12", saved().getString("birthday"));
        assertEquals("zhou-wx", saved().getString("wechat"));
        // The new address is the user's second entry, after the seeded one, and the blue-box
        // details point to its id.
        JSONObject address = Backend.store().find("users", "id", "91").getJSONArray("addresses").getJSONObject(1);
        assertEquals(saved().getString("wmsShippingAddressId"), address.getString("id"));
        // One string comparison covers the district, the street address and the alias together.
        assertEquals("广东省 广州市 天河区 体育西路1号 公司", address.getString("sysHatDistrict") + " " + address.getString("address") + " " + address.getString("addressAlias"));
    }

    @Test
    public void stepOneTakesASavedAddress() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "91", "token-zhou");
        UserBaseInforAty form = Robolectric.buildActivity(UserBaseInforAty.class).setup().get();
        form.findViewById(R.id.chooseAddress).performClick();
        Intent choose = shadowOf(form).getNextStartedActivity();
        // The address list is built from the intent the form started and gets the form as its
        // caller, so a tap returns the address.
        ActivityController<AddressMgrAty> controller = Robolectric.buildActivity(AddressMgrAty.class, choose);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(form, UserBaseInforAty.class));
        AddressMgrAty addresses = controller.setup().get();
        ListView list = AddressMgrTest.loaded(addresses);
        shadowOf(list).performItemClick(0);
        // The list's result intent is handed to the form by hand, since the two activities are not
        // linked in this test.
        shadowOf(form).receiveResult(choose, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        // The form fills its fields only after the result arrives, so the test waits for the name
        // to appear.
        AppTestSupport.waitFor(() -> ((TextView) form.findViewById(R.id.adrDtlName)).getText().length() > 0);
        assertEquals("广东省 广州市 天河区", ((TextView) form.findViewById(R.id.adrDtlProCity)).getText().toString());
        form.findViewById(R.id.adrDtlDtlSave).performClick();
        assertEquals(UserStyleAty.class.getName(), AppTestSupport.nextStarted(form).getComponent().getClassName());
        // 591 is the seeded address picked at row 0.
        assertEquals("591", saved().getString("wmsShippingAddressId"));
        // Saving step one moves the user's status key to 20.
        assertEquals("20", Backend.store().find("users", "id", "91").getString("blueBoxUserStatusKey"));
    }

    @Test
    public void stepTwoTicksThePreviousChoiceAndSavesAtLeastThreeStyles() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "91", "token-zhou");
        UserStyleAty styles = Robolectric.buildActivity(UserStyleAty.class).setup().get();
        GridView grid = (GridView) styles.findViewById(R.id.gridView);
        // The adapter is set only once the styles have loaded from the backend.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null);
        ViewGroup second = (ViewGroup) grid.getAdapter().getView(1, null, grid);
        // Row 1 comes up ticked from the choice the seed already holds.
        assertTrue(((CheckBox) second.findViewById(R.id.radioButton)).isChecked());
        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.radioButton)).setChecked(true);
        styles.findViewById(R.id.save).performClick();
        // With only rows 0 and 1 ticked, saving is refused with the minimum-count message.
        assertEquals(styles.getString(R.string.minnum), ShadowToast.getTextOfLatestToast());
        // Tapping a row's image opens a popup view of it instead of ticking the row.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.image).performClick();
        PopupWindow gallery = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CheckBox) gallery.getContentView().findViewById(R.id.checkbox)).setChecked(true);
        // Ticking the popup's checkbox closes the popup and counts row 2 as chosen, bringing the
        // ticks to three.
        assertFalse(gallery.isShowing());
        styles.findViewById(R.id.save).performClick();
        assertEquals(UserSizeAty.class.getName(), AppTestSupport.nextStarted(styles).getComponent().getClassName());
        // The exact order of the ids is asserted, so any change in how ticks are collected fails
        // here.
        assertEquals("[\"82\",\"81\",\"83\"]", saved().getJSONArray("blueBoxStyleIds").toString());
    }

    @Test
    public void stepThreeSubmitsSizesAndTagsAndTheApplicationMovesOn() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "91", "token-zhou");
        // The controller is kept so the screen can later be taken through a pause and resume.
        ActivityController<UserSizeAty> screen = Robolectric.buildActivity(UserSizeAty.class).setup();
        UserSizeAty sizes = screen.get();
        ViewGroup tags = (ViewGroup) sizes.findViewById(R.id.group);
        // Waits for the three tags to load and for the seeded choice, tag 1, to be selected.
        AppTestSupport.waitFor(() -> tags.getChildCount() == 3 && tags.getChildAt(1).isSelected());
        // S is the clothing size shown before the slider moves.
        assertEquals("S", ((TextView) sizes.findViewById(R.id.resultcloths)).getText().toString());
        ((SeekBar) sizes.findViewById(R.id.seekBarcloths)).setProgress(100);
        ((SeekBar) sizes.findViewById(R.id.seekBarHeight)).setProgress(50);
        // Full progress reads XL, both in the text and in the slider's content description.
        assertEquals("XL", ((TextView) sizes.findViewById(R.id.resultcloths)).getText().toString());
        assertEquals("XL", sizes.findViewById(R.id.seekBarcloths).getContentDescription());
        tags.getChildAt(0).performClick();
        sizes.findViewById(R.id.howRuleLL).performClick();
        Intent rule = shadowOf(sizes).getNextStartedActivity();
        assertEquals(HowRuleAty.class.getName(), rule.getComponent().getClassName());
        // The guide screen gets its image address as the "url" extra.
        assertEquals("http://prd.shop.example/media/ad9.png", rule.getStringExtra("url"));
        // Back from the guide, the tag picked is still picked.
        screen.pause().stop().restart().start().resume();
        AppTestSupport.settle();
        assertTrue(tags.getChildAt(0).isSelected());
        sizes.findViewById(R.id.nextRL).performClick();
        assertEquals(ApplySuccess.class.getName(), AppTestSupport.nextStarted(sizes).getComponent().getClassName());
        // Height progress 50 is saved as 160, and the two selected tags are saved together.
        assertEquals("XL 160 [\"71\",\"72\"]", saved().getString("clothingSize") + " " + saved().getString("height") + " " + saved().getJSONArray("blueBoxUserTagIds"));
        // Submitting step three moves the status key on to 30.
        assertEquals("30", Backend.store().find("users", "id", "91").getString("blueBoxUserStatusKey"));
    }

    @Test
    public void aRefusedSizeSaveSaysSo() throws Exception {
        // The save made with this token is refused by the backend.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "99", "token-unknown");
        UserSizeAty sizes = Robolectric.buildActivity(UserSizeAty.class).setup().get();
        ViewGroup tags = (ViewGroup) sizes.findViewById(R.id.group);
        // The tags still load for this user, and waiting for them makes sure the screen is ready
        // before the click.
        AppTestSupport.waitFor(() -> tags.getChildCount() == 3);
        sizes.findViewById(R.id.nextRL).performClick();
        // waitFor returns silently at its time limit, so the assertion after it is what reports a
        // missing toast.
        AppTestSupport.waitFor(() -> sizes.getString(R.string.savefail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sizes.getString(R.string.savefail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTagPickerSavesTagsAlone() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "91", "token-zhou");
        UserTagsAty picker = Robolectric.buildActivity(UserTagsAty.class).setup().get();
        ViewGroup tags = (ViewGroup) picker.findViewById(R.id.group);
        AppTestSupport.waitFor(() -> tags.getChildCount() == 3 && tags.getChildAt(1).isSelected());
        // Tapping the seeded tag 1 clears it and tapping tag 2 selects it, so only 73 is saved.
        tags.getChildAt(1).performClick();
        tags.getChildAt(2).performClick();
        picker.findViewById(R.id.save).performClick();
        // The tag picker saves on its own and ends on the same success screen as the full
        // application.
        assertEquals(ApplySuccess.class.getName(), AppTestSupport.nextStarted(picker).getComponent().getClassName());
        assertEquals("[\"73\"]", saved().getJSONArray("blueBoxUserTagIds").toString());
    }
}
