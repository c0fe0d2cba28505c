/*
 * Hosts a coupon, order or collect fragment, chosen by the drawable resource id that UserAty
 * passes as "position". onCreate reads the id and binds the back and get-coupon views; init then
 * sets the title and the get-coupon visibility and puts the fragment into fragmentLL. The back key
 * and the back view both finish with a reverse slide, and the get-coupon view opens
 * ExchangeCouponAty.
 */
package com.elnerel.jinxiang.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.user.collect.ui.CollectFrm;
import com.elnerel.jinxiang.user.coupon.ui.CouponFrm;
import com.elnerel.jinxiang.user.coupon.ui.ExchangeCouponAty;
import com.elnerel.jinxiang.user.order.ui.OrderFrm;

public class UserDetailAty extends FragmentActivity implements
        View.OnClickListener {

    private View commonBackLayout, getCoupon;

    private TextView title;

    Context context;

    /**
     * Drawable resource id of the tapped menu item in UserAty, compared against R.mipmap ids in
     * init.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_detail_aty);
        position = getIntent().getExtras().getInt("position");
        findViews();
        init();
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        title = (TextView) findViewById(R.id.title);
        commonBackLayout.setOnClickListener(this);

        getCoupon = findViewById(R.id.getCoupon);
        getCoupon.setOnClickListener(this);
    }

    void init() {
        // An id matching no case leaves fragmentLL empty. Only the coupon case shows getCoupon,
        // and the like case sets no title, so it keeps the layout's text.
        switch (position) {
            case R.mipmap.coupon:
                title.setText(getString(R.string.coupon));
                getCoupon.setVisibility(View.VISIBLE);
                CouponFrm couponFrm = new CouponFrm();
                initFragment(couponFrm);
                break;
            case R.mipmap.order:
                getCoupon.setVisibility(View.GONE);
                title.setText(getString(R.string.order));
                OrderFrm orderFrm = new OrderFrm();
                initFragment(orderFrm);
                break;
            case R.mipmap.like:
                getCoupon.setVisibility(View.GONE);
                CollectFrm collectFrm = new CollectFrm();
                initFragment(collectFrm);
                break;
            default:
                break;
        }
    }

    void initFragment(Fragment fragment) {
        try {
            // Runs from onCreate before any state is saved, so a plain commit is used; any
            // exception is ignored.
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.fragmentLL, fragment).commit();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Uses the reverse of the slide that UserAty plays when it opens this screen.
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,
                        R.anim.slide_out_to_right_fast);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commonBackLayout) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast,
                    R.anim.slide_out_to_right_fast);
        } else {
            // Any click other than the back layout comes from getCoupon, since only these two
            // views have this listener; it opens ExchangeCouponAty with request code 1.
            startActivityForResult(new Intent(context,
                    ExchangeCouponAty.class), 1);
            overridePendingTransition(R.anim.slide_in_from_right_fast,
                    R.anim.slide_out_to_left_fast);
        }

    }

}
