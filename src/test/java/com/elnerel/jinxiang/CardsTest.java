/*
 * Exercises user 1's card screens. GoodsCardAty shows two card lists and has a popup menu that
 * leads to a card's history and to binding a card. The scan screen's result is fed back into
 * BindCardAty, and CouponAty and ChooseCardAty each pick a card. Helpers wait for a list's adapter
 * before reading it. They also reach the screen's private popupMenu field by reflection to run a
 * menu id and return the Intent it starts. Binding is checked both ways: a wrong password keeps
 * the screen open with an error toast, and a right one finishes it and assigns the card to user 1
 * in the Backend.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.widget.EditText;
import android.widget.ListView;

import com.elnerel.jinxiang.user.coupon.ui.CouponAty;
import com.elnerel.jinxiang.user.goodscard.bean.GoodsCardBean;
import com.elnerel.jinxiang.user.goodscard.bean.SeverCardBean;
import com.elnerel.jinxiang.user.goodscard.ui.BindCardAty;
import com.elnerel.jinxiang.user.goodscard.ui.ChooseCardAty;
import com.elnerel.jinxiang.user.goodscard.ui.GoodsCardAty;
import com.elnerel.jinxiang.user.goodscard.ui.GoodsCardHistoryAty;
import com.elnerel.jinxiang.user.goodscard.ui.ScanningNumAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Backend;

/** My gift and stylist cards, binding a card, its history, and choosing a gift card. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends BackendTestBase {

    static ListView loaded(Activity activity) throws InterruptedException {
        // Uses R.id.listView, the list id shared by the card screens.
        return loaded(activity, R.id.listView);
    }

    static ListView loaded(Activity activity, int listId) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(listId);
        // Returns once the adapter is set; it does not check the adapter's row count.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Opens the cards screen's menu and picks an item; returns the screen it starts. */
    static Intent menu(GoodsCardAty cards, int item) throws InterruptedException {
        // The menu button is clicked before the private popupMenu field is read by name, so
        // renaming that field breaks these tests.
        cards.findViewById(R.id.menu).performClick();
        ((PopupMenu) ReflectionHelpers.getField(cards, "popupMenu")).getMenu().performIdentifierAction(item, 0);
        return AppTestSupport.nextStarted(cards);
    }

    @Test
    public void cardsAreListedAndACardScannedIsBoundOnlyWithItsPassword() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        GoodsCardAty cards = Robolectric.buildActivity(GoodsCardAty.class).setup().get();
        ListView list = loaded(cards);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("300", ((GoodsCardBean) list.getAdapter().getItem(0)).getCardBalance());
        // blueboxCard switches the list to the second card type, and its first row is cast to
        // SeverCardBean.
        cards.findViewById(R.id.blueboxCard).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("SC0001", ((SeverCardBean) list.getAdapter().getItem(0)).getCardNo());

        // Menu id 3 opens the history screen, and its first transaction row is checked.
        Intent history = menu(cards, 3);
        assertEquals("消费", ((com.elnerel.jinxiang.user.goodscard.bean.CardHistoryBean) loaded(
                Robolectric.buildActivity(GoodsCardHistoryAty.class, history).setup().get()).getAdapter().getItem(0)).getGiftCardTransactionType());

        // Menu id 1 opens BindCardAty with the card extra set to "goods".
        Intent bindIntent = menu(cards, 1);
        assertEquals("goods", bindIntent.getStringExtra("card"));
        BindCardAty bind = Robolectric.buildActivity(BindCardAty.class, bindIntent).setup().get();
        bind.findViewById(R.id.scanning).performClick();
        Intent scanIntent = AppTestSupport.nextStarted(bind);
        ScanningNumAty scan = Robolectric.buildActivity(ScanningNumAty.class, scanIntent).setup().get();
        ((EditText) scan.findViewById(R.id.scanningNumber)).setText("GC0002");
        scan.findViewById(R.id.scanningConfirm).performClick();
        // The scan screen's result code and Intent are delivered to bind as the result for the
        // scan Intent, which fills cardID with GC0002.
        shadowOf(bind).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("GC0002", ((EditText) bind.findViewById(R.id.cardID)).getText().toString());

        EditText password = (EditText) bind.findViewById(R.id.cardPassWord);
        // "0000" is rejected with the toast and bind stays open; "6666" then binds and finishes
        // it.
        password.setText("0000");
        bind.findViewById(R.id.bind).performClick();
        AppTestSupport.waitFor(() -> "卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("卡号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        password.setText("6666");
        bind.findViewById(R.id.bind).performClick();
        AppTestSupport.waitFor(bind::isFinishing);
        // The stored giftCards record for GC0002 now belongs to user 1.
        assertEquals("1", Backend.store().find("giftCards", "cardNo", "GC0002").getString("userId"));
    }

    @Test
    public void aChosenGiftCardReturnsItsBalance() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        CouponAty coupons = Robolectric.buildActivity(CouponAty.class).setup().get();
        loaded(coupons, R.id.couponList);
        // goodsCard switches the coupon list to gift cards. Clicking row 0 sets the result from
        // "card" with card 401 and balance 300.
        coupons.findViewById(R.id.goodsCard).performClick();
        shadowOf(loaded(coupons, R.id.couponList)).performItemClick(0);
        assertEquals("card", shadowOf(coupons).getResultIntent().getStringExtra("from"));
        assertEquals("401", shadowOf(coupons).getResultIntent().getStringExtra("cardNo"));
        assertEquals("300", shadowOf(coupons).getResultIntent().getStringExtra("cardBalance"));

        ChooseCardAty choose = Robolectric.buildActivity(ChooseCardAty.class).setup().get();
        // ChooseCardAty returns RESULT_OK for its first row with that same balance.
        shadowOf(loaded(choose)).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("300", shadowOf(choose).getResultIntent().getStringExtra("cardBalance"));
    }
}
