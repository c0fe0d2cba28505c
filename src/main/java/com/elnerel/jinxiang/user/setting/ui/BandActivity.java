/*
 * Binds a mobile number to the signed-in account in two steps: the user enters a number and asks
 * for a verification code, then enters the code and confirms. onCreate builds the request queue
 * and dialog helper, wires the views, then loads the access token from the local user database.
 * netWork and netWorkBand each put that token in the query string of a GET request on the shared
 * queue. A successful bind sets RESULT_OK and closes the screen, and onDestroy stops the queue.
 */
package com.elnerel.jinxiang.user.setting.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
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
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

public class BandActivity extends Activity implements View.OnClickListener {
    /**
     * Holds this activity, so the anonymous listeners can pass it to toasts and helpers.
     */
    private BandActivity context;
    private RequestQueue queue;
    private EditText regMobileNo;
    private EditText regVerifyCode;
    private View regGetVerifyCode;
    private View regConfirm;
    private DialogUtil dialogUtil;
    /**
     * Access token read once in onCreate by getToken; both requests send it, URL-encoded.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_band);

        // The queue belongs to this activity alone; every request it sends goes through it, and
        // onDestroy stops it.
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        findViews();
        // Runs after findViews, but no button can send a request before onCreate returns, so token
        // is set by the time a click is handled.
        getToken();
    }

    /**
     * The code button calls netWork and the confirm button calls onClick. Tapping the title bar
     * closes the screen without setting a result.
     */
    void findViews() {
        regMobileNo = (EditText) findViewById(R.id.regMobileNo);
        regVerifyCode = (EditText) findViewById(R.id.regVerifyCode);
        regGetVerifyCode = findViewById(R.id.regGetVerifyCode);
        regGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netWork();
            }
        });
        regConfirm = findViewById(R.id.regConfirm);
        regConfirm.setOnClickListener(this);

        // Finishing here leaves the result at the Activity default, RESULT_CANCELED.
        findViewById(R.id.regTitleLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the DAO only for this single read and closes it straight after.
     */
    void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        // Takes the token from whatever user record the DAO returns. The rest of the screen
        // assumes a signed-in user is stored.
        token = dao.getUserInfo().getToken();
        dao.close();
    }

    /**
     * Asks the server to send a verification code to the entered number. Nothing happens when
     * DataUtil.netDataIsEmpty reports the trimmed number as empty.
     */
    void netWork() {
        if (!DataUtil.netDataIsEmpty(regMobileNo.getText().toString().trim())) {
            // The dialog stays up until one of the two callbacks below cancels it, so each path
            // must close it.
            dialogUtil.showDialog(getResources().getString(R.string.loading));
            StringRequest request =
                    new StringRequest("https://api.example/v5/profile/send-bind-mobile-auth-token.html?mobile="
                            + Uri.encode(regMobileNo.getText().toString().trim()) + "&access-token=" + Uri.encode(token),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    dialogUtil.cancelDialog();
                                    // When analyOK rejects the response, no message is shown here;
                                    // the dialog has already been closed.
                                    if (BaseJsonAnaly.analyOK(response)) { // 请求成功
                                        try {
                                            JSONObject jo = new JSONObject(response);
                                            String data = jo.getString("data");
                                            // A "data" value of the text "true" means the code was
                                            // sent.
                                            if("true".equals(data)) {
                                                ToastUtil.showShort(context, getResources().getString(
                                                        R.string.verify_code_send_ok));
                                            } else {
                                                // Any other "data" is read as an object with a
                                                // "message" field. If it is plain text,
                                                // getJSONObject throws, the catch only prints the
                                                // trace, and the user sees nothing.
                                                String message = jo.getJSONObject("data").getString("message");
                                                ToastUtil.showShort(context, message);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dialogUtil.cancelDialog();// 关闭加载指示框
                                    ToastUtil.showShort(context, getResources().getString(R.string.rc_network_error));
                                }
                            }
                    );
            queue.add(request);
        }
    }

    /**
     * Confirm handler: the bind request is sent only when both the trimmed number and the trimmed
     * code pass DataUtil.netDataIsEmpty; otherwise the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        if (!DataUtil.netDataIsEmpty(regMobileNo.getText().toString().trim())
                && !DataUtil.netDataIsEmpty(regVerifyCode.getText().toString().trim())) {
            netWorkBand();
        }
    }

    /**
     * Sends the token, number and code in one GET request. No loading dialog is shown, so the
     * callbacks have none to close.
     */
    void netWorkBand() {
        StringRequest request =
                new StringRequest("https://api.example/v5/profile/bind-mobile-by-token.html?access-token=" + Uri.encode(token) + "&mobile=" + Uri.encode(regMobileNo.getText().toString().trim()) + "&mobileVerifyToken=" + Uri.encode(regVerifyCode.getText().toString().trim()),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (BaseJsonAnaly.analyOK(response)) { // 手机绑定成功
                                    ToastUtil.showShort(context, getResources().getString(R.string.bandok));
                                    // Passes RESULT_OK back to the activity that started this one,
                                    // then closes this screen.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // A failed bind is expected to carry a "data" object with a
                                    // "message" field for the toast. Any other shape only prints a
                                    // trace.
                                    try {
                                        JSONObject jo = new JSONObject(response);
                                        JSONObject data = jo.getJSONObject("data");
                                        ToastUtil.showShort(context, data.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showShort(context, getResources().getString(R.string.rc_network_error));
                            }
                        }
                );
        queue.add(request);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of this activity's private queue once the screen is gone.
        queue.stop();
    }
}
