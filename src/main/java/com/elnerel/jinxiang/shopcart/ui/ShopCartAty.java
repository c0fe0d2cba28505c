/*
 * Shows the user's shopping cart, lets them check lines one by one or all at once, keeps a running
 * total, and starts checkout with the checked lines. onCreate reads the stored token. With a token
 * it loads the cart through a Volley request; without one it opens login and loads only if login
 * reports isLogin, otherwise it closes. Each response becomes a message code, and the handler
 * builds or refreshes the adapter and pre-checks the SKU passed in the intent. The dataSource list
 * and the total field are shared by the adapter, the select-all logic and settlement. When opened
 * with needClose, leaving the cart opens JinJiAty.
 */
package com.elnerel.jinxiang.shopcart.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.shopcart.adapter.ShopCartListAdp;
import com.elnerel.jinxiang.shopcart.json.ShopCartJsonAnaly;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;

import java.util.ArrayList;

public class ShopCartAty extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    Context context;
    ImageView commonBack;
    TextView commonTitle;

    ListView shopCartList;
    CheckBox shopCartCheckAll;
    TextView shopCartTotal;
    TextView shopCartSettlement;

    // network and storage
    UserInfoDao userInfoDao;
    String token;

    // data
    ArrayList<OrderDetail> dataSource;
    ShopCartListAdp adapter;
    /**
     * GO_LOGIN and CART_ORDER are request codes told apart in onActivityResult.
     */
    final int GO_LOGIN = 1;
    final int CART_ORDER = 2;
    /**
     * needClose comes from the intent. It is forwarded to OrderDetailAty and decides where back()
     * goes.
     */
    boolean needClose;
    /**
     * Read only when needClose is true. initChecked uses it to pre-check the matching line.
     */
    String mallProductSkuId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_shop_cart);

        findViews();
        setListener();
        commonTitle.setText(getResources().getString(R.string.shop_repertory));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            needClose = bundle.getBoolean("needClose");
            if (needClose) {
                mallProductSkuId = bundle.getString("mallProductSkuId");

            }
        }

        // read token
        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();

        // get data
        token = userInfo != null ? userInfo.getToken() : null;
        // A null or empty token both lead to the login screen.
        if (!TextUtils.isEmpty(token)) {
            network();

        } else {
            // The login result is handled in the GO_LOGIN case of onActivityResult.
            startActivityForResult(new Intent(context, LoginActivity.class), GO_LOGIN);
        }
    }

    void findViews() {
        commonBack = (ImageView) findViewById(R.id.commonBack);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        shopCartList = (ListView) findViewById(R.id.shopCartList);
        shopCartCheckAll = (CheckBox) findViewById(R.id.shopCartCheckAll);
        shopCartTotal = (TextView) findViewById(R.id.shopCartTotal);
        shopCartSettlement = (TextView) findViewById(R.id.shopCartSettlement);
    }

    void setListener() {
        commonBack.setOnClickListener(this);
        // The select-all box gets both a click listener and a checked-change listener. Only the
        // click path sets the tag that makes a change check or clear every line.
        shopCartCheckAll.setOnClickListener(this);
        shopCartCheckAll.setOnCheckedChangeListener(this);
        shopCartSettlement.setOnClickListener(this);
    }

    /**
     * Created on the first network call and reused for a reload after login. It is stopped in
     * onDestroy.
     */
    RequestQueue queue;

    void network() {
        // A new dialog is made on each call. The handler calls cancelDialog, so it depends on
        // network having run before any message arrives.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("加载中");

        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        StringRequest stringRequest = new StringRequest(
                "https://rest.shop.example/v1/cart/list-cart.html?" +
                "access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null parse result sends 19, an empty list sends 18 and a non-empty list sends
                // 17. A Volley error sends 20.
                dataSource = ShopCartJsonAnaly.analyShopCartList(response);
                if (dataSource == null) {
                    handler.obtainMessage(19).sendToTarget();

                } else {
                    if (dataSource.size() == 0) {
                        handler.obtainMessage(18).sendToTarget();

                    } else {
                        handler.obtainMessage(17).sendToTarget();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(20).sendToTarget();
            }
        });

        queue.add(stringRequest);
    }

    /**
     * The first load builds the adapter and hands it the select-all box and the total view. Later
     * loads only swap in the new list.
     */
    void initList() {
        if (adapter == null) {
            adapter = new ShopCartListAdp(context, dataSource, shopCartCheckAll, shopCartTotal);
            shopCartList.setAdapter(adapter);
        } else {
            adapter.setDataSource(dataSource);
        }
    }

    /**
     * total is not reset here, so this adds onto the current value. For example, a matching line
     * with quantity 2 at sale price 15.5 adds 31.0.
     */
    void initChecked() {
        if (!TextUtils.isEmpty(mallProductSkuId)) {
            for (int i = 0; i < dataSource.size(); i++) {
                if (mallProductSkuId.equals(dataSource.get(i).getProductSku().getId())) {
                    dataSource.get(i).setIsChecked(true);
                    total += dataSource.get(i).getQuantity() * dataSource.get(i)
                            .getProductSku().getProduct().getSalePrice();
                    if (dataSource.size() == 1) {
                        // The box is checked from code only when the cart holds just this one
                        // line. Because the tag is not yet "activity", onCheckedChanged only
                        // refreshes the list.
                        shopCartCheckAll.setChecked(true);
                    }
                }
            }
        }

        shopCartTotal.setText("￥" + DataUtil.formatDouble(total));

    }

    /**
     * The checked cart lines, filled by getChecked, and their total.
     */
    ArrayList<OrderDetail> checked;
    double checkedTotal;

    /**
     * Rebuilds the checked lines from scratch on each call and returns true only if at least one
     * item is checked.
     */
    boolean getChecked() {
        checked = new ArrayList<>();
        checkedTotal = 0;
        // A null dataSource leaves checked empty, so the method returns false.
        for (int i = 0; dataSource != null && i < dataSource.size(); i++) {
            if (dataSource.get(i).isChecked()) {
                checked.add(dataSource.get(i));
                // This uses each line's own price. For example, lines of 2 at 10 and 1 at 5 give a
                // checkedTotal of 25.
                checkedTotal += dataSource.get(i).getQuantity() * dataSource.get(i).getPrice();
            }
        }

        return !checked.isEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled by request code whatever the resultCode is.
        switch (requestCode) {
            // Only a true isLogin with a stored, non-empty token reloads the cart. Every other
            // path closes the screen.
            case GO_LOGIN:
                if (data != null) {
                    boolean isLogin = data.getBooleanExtra("isLogin", false);
                    if (isLogin) {
                        userInfoDao = new UserInfoDao(context);
                        userInfoDao.open();
                        UserInfo userInfo = userInfoDao.getUserInfo();
                        userInfoDao.close();
                        if (userInfo != null) {
                            token = userInfo.getToken();
                            if (!TextUtils.isEmpty(token)) {
                                network();

                            } else {
                                back();
                            }
                        } else {
                            back();
                        }
                    } else {
                        back();
                    }
                } else {
                    back();
                }
                break;

            case CART_ORDER:
                if (data != null) {
                    // When the order screen returns needClose true, the cart closes too.
                    boolean close = data.getBooleanExtra("needClose", false);
                    if (close) {
                        back();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBack:
                back();

                break;

            case R.id.shopCartCheckAll:
                // Only a click on the box sets this tag. Until then, checked changes made from
                // code, such as in initChecked, only refresh the list and do not check or clear
                // every item. The box has already toggled when the click arrives, so the first
                // click is applied here.
                shopCartCheckAll.setTag("activity");
                onCheckedChanged(shopCartCheckAll, shopCartCheckAll.isChecked());

                break;

            case R.id.shopCartSettlement:

                // getChecked rebuilds checked and checkedTotal right before they are sent, so the
                // extras match what is ticked at this moment.
                if (!getChecked()) {
                    ToastUtil.showShort(context, "请至少选择一件商品");

                } else {
                    // The order screen receives the checked lines, the formatted total and
                    // needClose, and its result comes back under CART_ORDER.
                    startActivityForResult(
                    new Intent(context, OrderDetailAty.class)
                            .putExtra("action", "create")
                            .putExtra("needClose", needClose)
                            .putExtra("totalPrice", getString(R.string.rmb) + DataUtil.formatDouble(checkedTotal))
                            .putParcelableArrayListExtra("details", checked),
                    CART_ORDER);
                    overridePendingTransition(R.anim.slide_in_from_right_fast,
                            R.anim.slide_out_to_left_fast);
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the system back key also runs back(), so the needClose redirect applies here
        // as well.
        back();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its worker threads when the screen goes away.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * When opened from a buy flow, leaving the cart goes to JinJiAty rather than back to the
     * previous screen.
     */
    void back() {
        if (needClose) {
            startActivity(new Intent(context, JinJiAty.class));
        }
        // The exit animation is set before finish so the cart slides out to the right.
        overridePendingTransition(R.anim.slide_in_from_left_fast,
                R.anim.slide_out_to_right_fast);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes to the box before the first list load do nothing.
        if (adapter == null) {
            return;
        }
        // Only after a user click has tagged the box does a change check or clear every line.
        // Changes made from code fall through to the refresh alone.
        if ("activity".equals(shopCartCheckAll.getTag())) {
            if (isChecked) {
                checkAll();

            } else {
                cancelCheckAll();
            }
        }

        // The list is refreshed on every change so that the rows show the current flags.
        adapter.setDataSource(dataSource);
    }

    /**
     * total is shared by initChecked, checkAll and cancelCheckAll, and feeds the total label.
     */
    double total = 0;

    /**
     * Recomputes from zero over every line. For example, 3 at 2.0 plus 1 at 4.5 gives 10.5.
     */
    void checkAll() {
        total = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            dataSource.get(i).setIsChecked(true);
            double price = dataSource.get(i).getQuantity() * dataSource.get(i)
                    .getProductSku().getProduct().getSalePrice();
            total += price;
        }

        adapter.setDataSource(dataSource);
        shopCartTotal.setText("￥" + DataUtil.formatDouble(total));
    }

    /**
     * Clears every flag and resets total, so a later initChecked or checkAll starts from zero.
     */
    void cancelCheckAll() {
        for (int i = 0; i < dataSource.size(); i++) {
            dataSource.get(i).setIsChecked(false);
        }

        total = 0;
        adapter.setDataSource(dataSource);
        shopCartTotal.setText("￥0.00");
    }

    DialogUtil dialogUtil;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The loading dialog is closed for every result code.
            dialogUtil.cancelDialog();

            switch (msg.what) {
                case 17: // 正常 ==> 初始化界面
                    // initList runs first so the adapter exists when initChecked's setChecked
                    // fires onCheckedChanged. Without it, that call would return before
                    // refreshing.
                    initList();
                    initChecked();
                    break;

                case 18: // 购物车为空 ==> 提示用户

                    ToastUtil.showShort(context, "购物车为空");
                    break;

                case 19: // 数据获取失败
                    ToastUtil.showShort(context, "数据获取失败");
                    break;

                case 20: // 网络请求失败
                    ToastUtil.showShort(context, "网络请求失败");
                    break;
            }
        }
    };

}
