/*
 * An activity with two text views that act as a two-way tab switch above one fragment container,
 * swapping it between MemberFrag and BlueBoxApplyFrg. The field currentItem records the active
 * tab, 1 for member and 2 for blue box, so that a tap on the tab already shown does nothing. A
 * shared bottom bar is configured once in init and gets its shopping-cart count again on every
 * resume.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.view.AtyComBtmView;
import com.elnerel.jinxiang.jinji.ui.MemberFrag;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

public class BlueBoxVIPAty extends FragmentActivity implements View.OnClickListener{
    private TextView memberText;
    private TextView blueboxText;
    private BlueBoxVIPAty context;
    private AtyComBtmView commonBottom;
    private ShopCartShowUtil shopCartShowUtil;
    private String token;
    /**
     * Starts at 1 because init loads MemberFrag first. The click handler only switches when this
     * value names the other tab.
     */
    int currentItem=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_blue_box_vipaty);
        init();
    }
    private void init(){
        commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
        // Must run before onResume, which calls setNumber on this bar.
        commonBottom.config(context, 1);
        // Created in init, before onResume reads from it, so the first resume already has a count
        // to show.
        shopCartShowUtil = new ShopCartShowUtil(context);
        memberText = (TextView) findViewById(R.id.memberText);
        blueboxText = (TextView) findViewById(R.id.blueboxText);
        // Uses replace rather than add, so each later tab switch swaps out this fragment instead
        // of stacking a new one on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MemberFrag()).commit();
        memberText.setOnClickListener(this);
        blueboxText.setOnClickListener(this);
    }

    void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        token = dao.getUserInfo().getToken();
        dao.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the badge picks up cart changes made on other screens while
        // this one was paused.
        int number = shopCartShowUtil.getNumber();
        commonBottom.setNumber(number);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.memberText:
                // Acts only when coming from tab 2. A repeat tap on the member tab keeps the
                // current fragment and its state.
                if(currentItem==2) {
                    memberText.setBackground(getResources().getDrawable(R.drawable.selecton_left));
                    blueboxText.setBackground(getResources().getDrawable(R.drawable.selectoff_right));
                    memberText.setTextColor(getResources().getColor(R.color.white));
                    blueboxText.setTextColor(getResources().getColor(R.color.black));
                    currentItem=1;
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MemberFrag()).commit();
                }
                break;
            case R.id.blueboxText:
                // Acts only when coming from tab 1. It mirrors the member case by swapping the on
                // and off drawables and text colours of the two tabs.
                if(currentItem==1) {
                    memberText.setBackground(getResources().getDrawable(R.drawable.selectoff_left));
                    blueboxText.setBackground(getResources().getDrawable(R.drawable.selecton_right));
                    memberText.setTextColor(getResources().getColor(R.color.black));
                    blueboxText.setTextColor(getResources().getColor(R.color.white));
                    currentItem=2;
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new BlueBoxApplyFrg()).commit();
                }
                break;
        }
    }
}
