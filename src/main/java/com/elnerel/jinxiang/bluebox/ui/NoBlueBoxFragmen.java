/*
 * A fragment that shows one server-supplied message about the current blue box in a single text
 * view. onCreate reads the access token from the local user database and makes a request queue.
 * onViewCreated finds the text view and then sends the request, so both the token and the view are
 * ready before any response can arrive. The queue is stopped when the fragment is destroyed.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

public class NoBlueBoxFragmen extends Fragment {
    private Context context;
    private RequestQueue queue;
    private String token;
    private TextView text;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext needs the fragment to be attached. The same context is used for the queue,
        // the database read and the string lookups in the callbacks.
        context = getContext();
        queue = Volley.newRequestQueue(context);
        // The token is read here, before the view exists, because netWorkCurrent adds it to the
        // query string.
        getToken();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue made in onCreate.
        queue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_blue_box,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        text = (TextView) view.findViewById(R.id.text);
        // Runs after text is assigned, because both callbacks write to it.
        netWorkCurrent();
    }
    void netWorkCurrent(){
        StringRequest request = new StringRequest("https://rest.mall-api.example/v4/mall/current-mall-blue-box.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The message path runs only when analyOK reports the response as not OK; there
                // the text comes from data.message. An OK response shows the generic searchfial
                // string instead.
                if(!BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String message = data.getString("message");
                        text.setText(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    text.setText(context.getString(R.string.searchfial));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                text.setText(context.getString(R.string.searchfial));
            }
        });
        // A 10 second timeout, zero retries and a backoff multiplier of 1.0. A failed request
        // reaches onErrorResponse after one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
    }
    void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        token = dao.getUserInfo().getToken();
        dao.close();
    }
}
