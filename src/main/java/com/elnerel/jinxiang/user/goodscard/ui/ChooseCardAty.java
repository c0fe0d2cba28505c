/*
 * Lets the user pick one of their gift cards and returns it to the caller. The list is fetched
 * when the screen is created and again on each restart, and it is shown once the handler receives
 * code 65. A tapped row is sent back through setResult with its id and balance, and then the
 * activity closes.
 */
package com.elnerel.jinxiang.user.goodscard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.user.goodscard.adapter.GoodsCardAdp;
import com.elnerel.jinxiang.user.goodscard.bean.GoodsCardBean;
import com.elnerel.jinxiang.user.goodscard.json.GoodsCardJSON;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

public class ChooseCardAty extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ChooseCardAty context;
    private View backImageView;
    private ListView listView;
    private String token;
    private RequestQueue queue;
    private ArrayList<GoodsCardBean> goodsCardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_choose_card_aty);
        GAUtil.addToGA(this);
        findViews();
        setLisenter();
        // init must run before netWorkCardList because the URL is built by string concatenation; a
        // token still null would go out as the text "access-token=null".
        init();
        netWorkCardList();
    }
    void init(){
        queue= Volley.newRequestQueue(context);
        UserInfoDao userInfoDao=new UserInfoDao(context);
        userInfoDao.open();
        token=userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Reloads when the user comes back to this screen, so a card bound in the meantime
        // appears.
        netWorkCardList();
        super.onRestart();
    }

    void findViews(){
        backImageView=findViewById(R.id.backImageView);
        listView=(ListView)findViewById(R.id.listView);
    }
    void setLisenter(){
        backImageView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    void  netWorkCardList(){
        StringRequest stringRequest=new StringRequest("https://rest.cardshop.example/v5/profile/list-gift-card.html?access-token="+token, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The list is replaced only when 65 is handled. A null or empty result posts 67 instead
                // of 65.
                ArrayList<GoodsCardBean> list= GoodsCardJSON.getGoodsCardList(s);
                if(list!=null&&list.size()>0){
                    handler.obtainMessage(65,list).sendToTarget();
                }else{
                    // Neither 67 nor the 68 posted on a network error matches a case in the
                    // handler, so the screen keeps its previous rows and shows no message.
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

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.backImageView:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,R.anim.slide_out_to_right_fast);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after case 65 stored goodsCardList and built the adapter from that same
        // list, so position indexes it directly. The "cardNo" extra carries the bean's id, not a
        // separate card-number field.
        GoodsCardBean bean=goodsCardList.get(position);
        String cardNo=bean.getId();
        String balance=bean.getCardBalance();
        Intent intent=new Intent();
        intent.putExtra("cardNo",cardNo);
        intent.putExtra("cardBalance",balance);
        // The caller reads RESULT_OK plus both extras; the back button instead finishes without
        // setting a result.
        setResult(RESULT_OK,intent);
        finish();
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // 65: card list loaded
                case 65:
                    // Replacing the field and the adapter together keeps onItemClick's positions
                    // in step with the rows on screen.
                    goodsCardList=(ArrayList<GoodsCardBean>)msg.obj;
                    listView.setAdapter(new GoodsCardAdp(goodsCardList,context));
                    break;
            }
        }
    };
}
