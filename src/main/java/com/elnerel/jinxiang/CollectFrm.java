/*
 * Shows the signed-in user's saved products in a grid and opens a product's detail screen when one
 * is tapped. On startup it reads the stored user, and only when one exists does it request the
 * list with that user's token. The reply is parsed into the shared list, which both feeds the grid
 * adapter and maps taps to product ids, and the handler turns it into a grid or a toast. When the
 * detail screen returns, the host activity is asked to reload the user's info.
 */
package com.elnerel.jinxiang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.CollectGoodListAdp;
import com.elnerel.jinxiang.bean.CollectGood;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ToastUtil;

import java.util.ArrayList;

public class CollectFrm extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Request code that marks a return from the product detail screen in onActivityResult.
     */
    final int GO_GOOD_DETAIL = 1;

    GridView collectGrid;
    UserInfoDao userInfoDao;

    String token;
    CollectGoodListAdp adapter;
    ArrayList<CollectGood> dataSource;
    DialogUtil dialogUtil;
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collect, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        setListener();

        userInfoDao = new UserInfoDao(getActivity());
        userInfoDao.open();
        // The database is opened and closed around a single read; with no stored user there is no
        // token, so no request is sent and no dialog is shown.
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (userInfo != null) {

            token = userInfo.getToken();
            network();
        }
    }

    void findViews() {

        // The grid is looked up through the activity, which works here because onActivityCreated
        // runs after this fragment's view is attached to the activity.
        collectGrid = (GridView) getActivity().findViewById(R.id.collectGrid);
    }

    void setListener() {

        collectGrid.setOnItemClickListener(this);
    }

    void network() {

        dialogUtil = new DialogUtil(getActivity());
        dialogUtil.showDialog("加载中");

        // One queue is kept for the fragment and reused by later calls; it is built on the
        // application context so it does not hold the activity.
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        String url = "https://rest.shop.example/v1/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct&access-token=" + token;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                dataSource = JsonAnaly.analyCollectList(s);

                if (dataSource == null) {

                    // The raw reply travels with the message so the handler can parse a failure
                    // reason from it for the toast.
                    handler.obtainMessage(19, s).sendToTarget();

                } else if (dataSource.size() == 0) {

                    handler.obtainMessage(18).sendToTarget();

                } else {

                    handler.obtainMessage(17).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                handler.obtainMessage(20).sendToTarget();
            }
        });
        queue.add(request);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Cancels the dialog created in network, which has always run before any message can
            // arrive, since only its callbacks post messages.
            dialogUtil.cancelDialog();

            switch (msg.what) {

                case 17:

                    initGrid(dataSource);

                    break;

                case 19:

                    String s = (String) msg.obj;
                    ToastUtil.showShort(getActivity(), JsonAnaly.analyFailedReason(s));

                    break;

                case 20:

                    ToastUtil.showNetError(getActivity());

                    break;


            }
        }
    };

    @Override
    public void onDestroy() {
        // Stopping the queue when the fragment is destroyed halts its pending requests; clearing
        // it lets a later call build a new one.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    void initGrid(ArrayList<CollectGood> dataSource) {

        adapter = new CollectGoodListAdp(getActivity(), dataSource);
        collectGrid.setAdapter(adapter);
    }

    void updateGrid(ArrayList<CollectGood> dataSource) {

        if (adapter == null)
            initGrid(dataSource);
        else
            adapter.setDataSource(dataSource);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The tapped position indexes the same list given to the adapter, so row i maps to
        // dataSource.get(i) and its product id.
        startActivityForResult(
                new Intent(getActivity(), GoodDetailAty.class)
                        .putExtra("productId",dataSource.get(i).getGood().getId())
                        .putExtra("from","userCenter"),
                GO_GOOD_DETAIL);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from the detail screen triggers a reload of user info; the cast requires the
        // host activity to be a UserCenterAty.
        if(requestCode==GO_GOOD_DETAIL){

            ((UserCenterAty)getActivity()).getUserInfo();
        }
    }
}
