/*
 * Shows the user's cards in one shared list view under two tabs: gift cards and stylist service
 * cards. The field current records the active tab. A tab click clears the list and fetches that
 * tab's endpoint, and onRestart refetches the active tab. Each fetch stores its parsed list in a
 * field before posting its code, and the handler builds an adapter only when the code matches the
 * tab still active. A popup menu opens BindCardAty for either card kind, or the gift card history
 * screen.
 */
package com.elnerel.jinxiang.user.goodscard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.user.goodscard.adapter.BlueBoxCardAdp;
import com.elnerel.jinxiang.user.goodscard.adapter.GoodsCardAdp;
import com.elnerel.jinxiang.user.goodscard.bean.GoodsCardBean;
import com.elnerel.jinxiang.user.goodscard.bean.SeverCardBean;
import com.elnerel.jinxiang.user.goodscard.json.GoodsCardJSON;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

public class GoodsCardAty extends Activity implements View.OnClickListener {

    private View backImageView;
    private GoodsCardAty context;
    private ListView listView;
    private RequestQueue queue;
    private String token;
    private ArrayList<GoodsCardBean> goodsCardList;
    private PopupMenu popupMenu;
    private TextView goodsCard;
    private TextView blueboxCard;
    private View blueboxCardView;
    private View goodsCardView;
    private ArrayList<SeverCardBean> severCardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_goods_card_aty);
        GAUtil.addToGA(this);
        findViews();
        setLisenter();
        // init colours the gift tab, so findViews must run first or goodsCard would still be null.
        // init also sets the token that netWorkCardList concatenates into its URL.
        init();
        netWorkCardList();
    }

    void init() {
        queue = Volley.newRequestQueue(context);
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
        goodsCard.setTextColor(getResources().getColor(R.color.light_green));
    }

    @Override
    protected void onRestart() {
        // Refreshes only the tab on screen, for instance after returning from a bind screen.
        if(current==0) {
            netWorkCardList();
        }else{
            netWorkServeCardList();
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    void findViews() {
        backImageView = findViewById(R.id.backImageView);
        listView = (ListView) findViewById(R.id.listView);
        goodsCard = (TextView) findViewById(R.id.goodsCard);
        blueboxCard = (TextView) findViewById(R.id.blueboxCard);
        blueboxCardView = findViewById(R.id.blueboxCardView);
        goodsCardView = findViewById(R.id.goodsCardView);
        // The menu is anchored to the R.id.menu view. Item ids 1 to 3 added here are the values
        // onMenuItemClick switches on, and the third argument of each add sets display order.
        popupMenu = new PopupMenu(context, findViewById(R.id.menu));
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, 1, 0, getString(R.string.bindcard));
        menu.add(Menu.NONE, 2, 1, getString(R.string.bindblueboxcard));
        menu.add(Menu.NONE, 3, 2, getString(R.string.goodscardhistory));
    }

    void setLisenter() {
        backImageView.setOnClickListener(this);
        goodsCard.setOnClickListener(this);
        blueboxCard.setOnClickListener(this);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 1:
                        // The "card" extra picks the endpoint in BindCardAty: "goods" for gift
                        // cards, anything else for stylist service cards.
                        startActivity(new Intent(context, BindCardAty.class).putExtra("card", "goods"));
                        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                        break;
                    case 2:
                        startActivity(new Intent(context, BindCardAty.class).putExtra("card", "bluebox"));
                        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                        break;
                    case 3:
                        startActivity(new Intent(context, GoodsCardHistoryAty.class));
                        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                        break;
                }
                return false;
            }
        });
    }

    void netWorkCardList() {
        // The logged URL leaves out the token; the request itself adds it.
        Log.i("--------card","https://rest.cardshop.example/v5/profile/list-gift-card.html?fields=id,cardNo,cardAmount,cardBalance&expand=expireDate");
        StringRequest stringRequest = new StringRequest("https://rest.cardshop.example/v5/profile/list-gift-card.html?access-token=" + token+"&fields=id,cardNo,cardAmount,cardBalance&expand=expireDate", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                goodsCardList = GoodsCardJSON.getGoodsCardList(s);
                if (goodsCardList != null && goodsCardList.size() > 0) {
                    // Codes are 65 for a non-empty gift list, 67 for null or empty and 68 for a
                    // network error. Only 65 and 68 have cases in the handler, so an empty reply
                    // leaves the cleared list blank.
                    handler.obtainMessage(65).sendToTarget();
                } else {
                    handler.obtainMessage(67).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    // 0: gift card tab, 1: stylist service card tab
    int current = 0;

    void netWorkServeCardList() {
        Log.i("----------","https://rest.cardshop.example/v5/profile/list-stylist-service-card.html?fields=id,cardNo,cardAmount,cardPeriod&expand=expireDate,cardPeriod,stylistServiceCardStatusKey");
        StringRequest stringRequest = new StringRequest("https://rest.cardshop.example/v5/profile/list-stylist-service-card.html?fields=id,cardNo,cardAmount,cardPeriod&expand=expireDate,cardPeriod,stylistServiceCardStatusKey&access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                severCardList = GoodsCardJSON.getSeverCardList(s);
                if (severCardList != null && severCardList.size() > 0) {
                    // Service list codes 1, 3 and 4 mirror 65, 67 and 68; code 3 has no handler
                    // case.
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(3).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(4).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                break;
            case R.id.goodsCard:
                // A tap on the tab already active does nothing, so repeated taps send no extra
                // requests.
                if (current != 0) {
                    goodsCardView.setVisibility(View.VISIBLE);
                    blueboxCardView.setVisibility(View.GONE);
                    goodsCard.setTextColor(getResources().getColor(R.color.light_green));
                    blueboxCard.setTextColor(getResources().getColor(R.color.black_text));
                    // Clearing the adapter first keeps the other tab's rows off screen while the
                    // new request is pending. current is set after the request is queued. The
                    // reply still sees the new tab, because it is delivered later through the main
                    // thread, after current has been updated.
                    listView.setAdapter(null);
                    netWorkCardList();
                    current = 0;
                }
                break;
            case R.id.blueboxCard:
                if (current != 1) {
                    goodsCardView.setVisibility(View.GONE);
                    blueboxCardView.setVisibility(View.VISIBLE);
                    blueboxCard.setTextColor(getResources().getColor(R.color.light_green));
                    goodsCard.setTextColor(getResources().getColor(R.color.black_text));
                    listView.setAdapter(null);
                    netWorkServeCardList();
                    current = 1;
                }
                break;
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                case 68:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                case 65:
                    // The tab check drops late replies. If the user taps the service tab (current
                    // becomes 1) before a gift list reply arrives, 65 is skipped and only the
                    // service list is shown.
                    if (current == 0) listView.setAdapter(new GoodsCardAdp(goodsCardList, context));
                    break;
                case 1:
                    if (current == 1) listView.setAdapter(new BlueBoxCardAdp(severCardList, context));
                    break;
            }
        }
    };

    /**
     * Shows the menu built in findViews; its public signature taking a View is the shape a layout
     * onClick attribute calls.
     */
    public void popupmenu(View v) {
        popupMenu.show();
    }
}
