/*
 * Binds a card to the signed-in account. The user types or scans a card number, types a password,
 * and taps bind; both values are then sent to one of two bind endpoints, chosen by the "card"
 * intent extra. Volley delivers each reply on the main thread, where it becomes a message code for
 * the shared handler: 257 for success, 258 with the server's text for a refusal, and 4 for a
 * network error. The token from init must be set before any request is built, and the queue is
 * stopped in onDestroy.
 */
package com.elnerel.jinxiang.user.goodscard.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardAty extends Activity implements View.OnClickListener{

    private BindCardAty context;
    private View backRL;
    private EditText cardId;
    private EditText cardPassWord;
    private View bind;
    private String token;
    private RequestQueue queue;
    private View scanning;
    /**
     * Card kind from the launching intent. Only the exact string "goods" selects the gift-card
     * endpoint, so "bluebox", any other value or a missing extra all go to the stylist service
     * card endpoint.
     */
    private String card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_bind_card_aty);
        GAUtil.addToGA(this);
        init();
        findViews();
        setLisenter();
    }
    /**
     * Reads the login token once from the local user table, opening and closing the DAO around
     * that single read, and builds this activity's own request queue; both must exist before
     * onClick can send a request.
     */
    void init(){
        UserInfoDao userInfoDao=new UserInfoDao(context);
        userInfoDao.open();
        token=userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
        queue= Volley.newRequestQueue(context);
        card=getIntent().getStringExtra("card");
    }
    void findViews(){
        backRL=findViewById(R.id.backRL);
        cardId=(EditText)findViewById(R.id.cardID);
        cardPassWord=(EditText)findViewById(R.id.cardPassWord);
        bind=findViewById(R.id.bind);
        scanning=findViewById(R.id.scanning);
    }
    void setLisenter(){
        backRL.setOnClickListener(this);
        bind.setOnClickListener(this);
        scanning.setOnClickListener(this);
    }

    /**
     * Sends the gift-card bind request as a GET with every value in the query string. Card number
     * and password pass through Uri.encode, so a password "a&b" goes out as "a%26b" and cannot
     * split into an extra parameter; the token is appended as is.
     */
    void netWorkBind(){
        final String cadrIdStr=cardId.getText().toString().trim();
        final String cardPassWordStr=cardPassWord.getText().toString().trim();
        StringRequest stringRequest=new StringRequest("https://rest.cardshop.example/v5/card/bind-gift-card.html?access-token="+token+"&cardNo="+Uri.encode(cadrIdStr)+"&cardPwd="+Uri.encode(cardPassWordStr), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("--------re",s);
                if(BaseJsonAnaly.analyOK(s)){
                    handler.obtainMessage(257).sendToTarget();
                }else{
                    // Stays empty if the reply is not JSON or lacks data.message, and then the 258
                    // toast shows an empty text.
                    String meg="";
                    try {
                        JSONObject json=new JSONObject(s);
                        meg=json.getJSONObject("data").getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(258,meg).sendToTarget();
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

    /**
     * Same flow, reply handling and message codes as netWorkBind, but for the stylist service card
     * bind endpoint.
     */
    void netWorkBindBlueBox(){
        final String cadrIdStr=cardId.getText().toString().trim();
        final String cardPassWordStr=cardPassWord.getText().toString().trim();
        StringRequest stringRequest=new StringRequest("https://rest.cardshop.example/v5/card/bind-stylist-service-card.html?access-token="+token+"&cardNo="+Uri.encode(cadrIdStr)+"&cardPwd="+Uri.encode(cardPassWordStr), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("--------re",s);
                if(BaseJsonAnaly.analyOK(s)){
                    handler.obtainMessage(257).sendToTarget();
                }else{
                    String meg="";
                    try {
                        JSONObject json=new JSONObject(s);
                        meg=json.getJSONObject("data").getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(258,meg).sendToTarget();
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
        if(v.getId()==R.id.backRL){
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast,R.anim.slide_out_to_right_fast);
        }else if(v.getId()==R.id.scanning){
           // request code 1001: scanned card number comes back in onActivityResult
           startActivityForResult(new Intent(context,ScanningNumAty.class),1001);
            overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
        }else if(v.getId()==R.id.bind){
            String idStr=cardId.getText().toString().trim();
            String pwdStr=cardPassWord.getText().toString().trim();
            // Both trimmed fields must pass the emptiness check; otherwise only a toast appears
            // and nothing goes to the network.
            if(DataUtil.netDataIsEmpty(idStr)||DataUtil.netDataIsEmpty(pwdStr)){
                ToastUtil.showShort(context,getString(R.string.idorpwdno));
            }else {
                // The literal comes first in equals, so a missing "card" extra (null) falls to the
                // else branch instead of throwing.
                if("goods".equals(card)) {
                    netWorkBind();
                }else{
                    netWorkBindBlueBox();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan fills the card number, replacing what was typed; a cancelled scan
        // leaves the field as it was, and the password is never touched.
        if(requestCode==1001){
            if(resultCode==RESULT_OK){
                cardId.setText(data.getStringExtra("id"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views and finish the
     * activity. On 257 the screen closes with the same reverse slide as the back button; when it
     * was opened from GoodsCardAty, that screen's onRestart then reloads its active list.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 4:
                    ToastUtil.showShort(context,getString(R.string.network_request_failure));
                    break;
                case 257:
                    ToastUtil.showShort(context,getString(R.string.bindok));
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left_fast,R.anim.slide_out_to_right_fast);
                    break;
                case 258:
                    String meg=msg.obj.toString();
                    ToastUtil.showShort(context,meg);
                    break;
            }
        }
    };
}
