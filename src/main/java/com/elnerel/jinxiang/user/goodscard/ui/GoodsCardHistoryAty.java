/*
 * Shows the signed-in user's gift card transaction records. The token is read in init and the
 * request is sent at the end of onCreate. On a non-empty reply the parsed list is stored in
 * historyList, and code 65 makes the handler build the adapter on the main thread.
 */
package com.elnerel.jinxiang.user.goodscard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.user.goodscard.adapter.GoodsCardHistory;
import com.elnerel.jinxiang.user.goodscard.bean.CardHistoryBean;
import com.elnerel.jinxiang.user.goodscard.json.GoodsCardJSON;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

public class GoodsCardHistoryAty extends Activity {

    private GoodsCardHistoryAty context;
    private ListView listView;
    private RequestQueue queue;
    private String token;
    private View backImageView;
    private ArrayList<CardHistoryBean> historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_goods_card_history_aty);
        GAUtil.addToGA(this);
        init();
        findViews();
        setLisenter();
        // netWork runs after init and findViews, so the token is set and listView exists by the
        // time the handler uses it.
        netWork();
    }
    void init(){
        queue= Volley.newRequestQueue(context);
        UserInfoDao userInfoDao=new UserInfoDao(context);
        userInfoDao.open();
        token=userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }
    void findViews(){
        listView=(ListView)findViewById(R.id.listView);
        backImageView=findViewById(R.id.backImageView);
    }
    void setLisenter(){
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,R.anim.slide_out_to_right_fast);
            }
        });
    }
    void netWork(){
        // The fields and expand parameters request the id, amount and sale order id, plus the
        // linked gift card, transaction type and creation date.
        StringRequest stringRequest=new StringRequest("https://rest.cardshop.example/v5/profile/list-gift-card-transaction-record.html?access-token="+token+"&fields=id,amount,omSaleOrderHeaderId&expand=giftCard,giftCardTransactionType,dateCreated", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                historyList= GoodsCardJSON.getHistoryList(s);
                if(historyList!=null&&historyList.size()>0){
                handler.obtainMessage(65).sendToTarget();
                }else{
                    // Neither 67 (null or empty list) nor the 68 posted on a network error has a
                    // handler case, so the list stays blank with no message.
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
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 65: history list loaded
                case 65:
                    initList();
                    break;
            }
        }
    };

    void initList(){
        // Reads historyList as set by the reply listener just before code 65 was posted.
        listView.setAdapter(new GoodsCardHistory(historyList,context));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's own queue after the framework teardown.
        queue.stop();
    }
}
