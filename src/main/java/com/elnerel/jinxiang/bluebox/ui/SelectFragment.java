/*
 * Shows and edits the user's blue box inside a fragment. onCreate reads the access token from the
 * local user-info database and builds one Volley queue, which every request in the class shares
 * until onDestroy stops it. Each onResume fetches the current box and passes the parse result to
 * the main handler as a message code, and only a parsed bean fills the two grids through
 * initGridView. The user can delete chosen items through the adapter callback or open a chooser to
 * add more. Once the confirm button records a chosen time, canChange becomes false, onItemClick
 * stops opening the chooser and the user-grid adapter is told.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.adapter.BlueBoxChooseAdp;
import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.bluebox.json.JsonBlueBox;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxChooseActivity;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Context context;
    private CustomGridView userChooseGrid;
    private CustomGridView consultantsChooseGrid;
    private String token;
    private RequestQueue queue;
    private BlueBoxBean blueBoxBean;
    private BlueBoxChooseAdp adapter;
    private TextView tel, weixin, workingHours, desc;
    private TextView description;
    private DialogUtil dialogUtil;
    /**
     * Starts true and only ever turns false: either in initGridView when the box already has a
     * chosen time, or after the server accepts the confirmation. onItemClick and both adapters
     * read it.
     */
    boolean canChange = true;
    private ScrollView scrollView;
    private View selectOk;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        dialogUtil = new DialogUtil(context);
        // Must run before any request is built, because every URL here appends the token read by
        // getToken.
        getToken();
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Opens the user-info DAO, copies the stored token and closes it again. The token is read once
     * per fragment creation, so a later change is not seen until the fragment is created again.
     */
    private void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        token = dao.getUserInfo().getToken();
        dao.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the box on every resume, so coming back from the chooser activity started in
        // onItemClick reloads the grids with the current server state.
        netWorkCurrent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        userChooseGrid.setOnItemClickListener(this);
        selectOk.setOnClickListener(this);
        // The customer-service details load once per created view, while the box itself reloads on
        // each resume.
        getCustomerDes();

    }

    void findViews(View view) {
        description = (TextView) view.findViewById(R.id.description);
        userChooseGrid = (CustomGridView) view.findViewById(R.id.userChooseGrid);
        consultantsChooseGrid = (CustomGridView) view.findViewById(R.id.consultantsChooseGrid);
        desc = (TextView) view.findViewById(R.id.desc);
        tel = (TextView) view.findViewById(R.id.tel);
        workingHours = (TextView) view.findViewById(R.id.workingHours);
        weixin = (TextView) view.findViewById(R.id.weixin);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        selectOk = view.findViewById(R.id.selectOk);
    }

    void getCustomerDes() {
        String url = "https://rest.mall.example/v4/mall/mall-blue-box-config.html?access-token=" + token;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Only a response accepted by analyOK is parsed. A missing key throws
                // JSONException, which is logged; text views set before the failing key keep their
                // new text.
                if (BaseJsonAnaly.analyOK(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject data = object.getJSONObject("data");
                        JSONObject customerService = data.getJSONObject("customerService");
                        desc.setText(customerService.getString("desc"));
                        tel.setText(customerService.getString("tel"));
                        workingHours.setText(customerService.getString("workingHours"));
                        weixin.setText(customerService.getString("weixin"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }


    void netWorkCurrent() {
        // The handler cancels this dialog first for every message code it receives, so every
        // outcome below dismisses it.
        dialogUtil.showDialog(getString(R.string.loading));
        StringRequest request = new StringRequest("https://rest.mall.example/v4/mall/current-mall-blue-box.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The outcome is posted as a code: a null result from getBlueBox becomes 67, which
                // shows the load-failed toast, and a bean becomes 65, which builds the grids.
                blueBoxBean = JsonBlueBox.getBlueBox(s);
                if (blueBoxBean == null) {
                    handler.obtainMessage(67).sendToTarget();
                } else {
                    handler.obtainMessage(65).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        // A 10 second timeout with zero retries, so a slow or failed load reaches the error
        // listener, and code 68, after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        queue.add(request);
    }

    /**
     * Builds both grids from the same bean. The user grid's adapter gets the real delete callback
     * and is kept in the adapter field, so deletions and the confirm step can refresh it. The
     * consultants grid gets a no-op callback. canChange is settled before either adapter is made
     * because both receive it.
     */
    void initGridView() {
        // A non-empty chosen time means the box was already confirmed, so the button is dimmed to
        // half opacity and made unclickable. TextUtils.isEmpty treats null as empty, so a missing
        // time leaves canChange as it was.
        if (!TextUtils.isEmpty(blueBoxBean.getCrmUserChoosedTime())
                ) {
            selectOk.setAlpha(0.5f);
            selectOk.setClickable(false);
            canChange = false;
        }
        adapter = new BlueBoxChooseAdp(blueBoxBean, context, new BlueBoxChooseAdp.DeleteFromBlueBox() {
            @Override
            public void deleteFromBlueBox(int position) {
                deleteBlueBoxGoods(position);
            }
        }, true, canChange);
        userChooseGrid.setAdapter(adapter);
        consultantsChooseGrid.setAdapter(new BlueBoxChooseAdp(blueBoxBean, context, new BlueBoxChooseAdp.DeleteFromBlueBox() {
            @Override
            public void deleteFromBlueBox(int position) {
            }
        }, false, canChange));
        description.setText(blueBoxBean.getDescription());
        // Posting defers the scroll to the top until after the pending layout of the newly filled
        // grids.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Created with the fragment, so messages are handled on that thread's looper. The network
     * callbacks only post codes here, and all toasts and grid building happen in this method.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65:
                    initGridView();
                    break;
                case 67:
                case 66:
                    ToastUtil.showShort(context, context.getString(R.string.failed_to_load));
                    break;
                case 68:
                    ToastUtil.showShort(context, context.getString(R.string.network_request_failure));
                    break;
            }
        }
    };

    /**
     * position indexes getMallBlueBoxDetailUserChoosed(). The entry at that index is captured
     * when the delete is requested, and getParams reads its sku. The local entry is removed only
     * after the server accepts the delete.
     */
    void deleteBlueBoxGoods(final int position) {
        // Keeping the object rather than the index means the later remove(item) still removes the
        // right entry even if the list has shifted before the reply arrives.
        final BlueBoxDetail item = blueBoxBean.getMallBlueBoxDetailUserChoosed().get(position);
        StringRequest request = new StringRequest(Request.Method.POST, "https://rest.mall.example/v3/mall/delete-mall-blue-box-detail.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("--------re", s);
                if (BaseJsonAnaly.analyOK(s)) {
                    // Removal is by object, so a second accepted reply for the same entry finds
                    // nothing and leaves the list unchanged.
                    blueBoxBean.getMallBlueBoxDetailUserChoosed().remove(item);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showShort(context, context.getString(R.string.network_request_failure));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the POST body, so the box id is read from
                // blueBoxBean at send time, not when the request is created.
                map.put("mallBlueBoxHeaderId", blueBoxBean.getId());
                map.put("mallProductSkuId", item.getMallProductSku().getId());
                return map;
            }
        };
        queue.add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps below the list size are on existing items and are ignored here. A position at or
        // past the size, for example 3 with three chosen items, opens the chooser.
        if (canChange) {
            ArrayList<BlueBoxDetail> blueBoxDetails = blueBoxBean.getMallBlueBoxDetailUserChoosed();
            if (i >= blueBoxDetails.size()) {
                ArrayList<String> has = new ArrayList<>();
                // Collects the product id of each chosen sku, in list order and duplicates
                // included, and passes them to the chooser as the hasedId extra together with the
                // box id.
                for (int j = 0; j < blueBoxDetails.size(); j++) {
                    has.add(blueBoxDetails.get(j).getMallProductSku().getProduct().getId());
                }
                startActivityForResult(new Intent(context, BlueBoxChooseActivity.class)
                        .putExtra("mallBlueBoxHeaderId", blueBoxBean.getId()).putStringArrayListExtra("hasedId", has), 1001);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still pending are not delivered
        // after the fragment is destroyed.
        queue.stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectOk:
                createAlert();
                break;
        }
    }

    /**
     * Asks for confirmation before networkSelectOk, because confirming records the chosen time and
     * ends editing. The cancel button only closes the dialog.
     */
    void createAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.selectok));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                networkSelectOk();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the box id with the token as query parameters. On an accepted reply it applies the
     * same dimming as initGridView and pushes the new canChange to the user-grid adapter. adapter
     * and blueBoxBean are set only once a box has loaded, so this step expects that load to have
     * happened.
     */
    void networkSelectOk() {
        StringRequest request = new StringRequest("https://rest.mall.example/v4/mall/save-crm-user-choosed-time.html?access-token=" + token + "&id=" + blueBoxBean.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (BaseJsonAnaly.analyOK(s)) {
                            selectOk.setAlpha(0.5f);
                            selectOk.setClickable(false);
                            canChange = false;
                            adapter.setCanchange(canChange);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        queue.add(request);
    }
}
