/*
 * Shows the signed-in user's shipping addresses, fetched from a REST endpoint with Volley, and
 * lets the user add, edit or delete them, or pick one to return to the caller. onCreate reads the
 * access token from the local user store and calls network(Status_Init). Each response is parsed
 * into a list of Address and reported to the main-thread Handler as a numeric code. The Handler
 * then builds or refreshes the list adapter, shows toasts and cancels the loading dialog. Adding
 * and editing go through AddressDetailAty with request codes. onActivityResult and a successful
 * delete reload the list through network(Status_Refresh), sharing dataSource, adapter, queue and
 * dialogUtil with the first load.
 */
package com.elnerel.jinxiang.user.address.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.user.address.adapter.AdrMgrListAdp;
import com.elnerel.jinxiang.user.address.bean.Address;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.elnerel.jinxiang.user.address.json.AddressJsonAnaly;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomListView;

import java.util.ArrayList;

/**
 * 地址管理页面
 */
public class AddressMgrAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * context always holds this Activity. token is appended to every request URL. action equal to
     * "select" turns item taps into returning a result.
     */
    Context context;
    String token, action;

    /**
     * Request codes for AddressDetailAty, checked in onActivityResult.
     */
    final int Req_Add=10, Req_Update=11;
    /**
     * The status decides which handler codes network posts: Init posts 17/18/19, Refresh posts
     * 33/34/35 for data, empty and parse failure.
     */
    final int Status_Init=1, Status_Refresh=2;

    ImageView commonBack;
    TextView commonTitle;
    Button adrMgrAdd;
    CustomListView adrMgrList;

    UserInfoDao userInfoDao;
    DialogUtil dialogUtil;

    /**
     * Each parsed response replaces dataSource as a whole rather than merging into it. List
     * positions index it directly in the click handlers.
     */
    ArrayList<Address> dataSource;
    AdrMgrListAdp adapter;
    /**
     * The queue is created lazily by either network or deleteAddress, shared by both, and stopped
     * in onDestroy.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_address_mgr);
        findViews();
        setListener();

        // An action of "select", or being started for a result, makes an item tap return that
        // address to the caller.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            action = bundle.getString("action");
        }
        if (getCallingActivity() != null) {
            action = "select";
        }

        // The DAO is opened only for a single read and closed at once. userInfo is dereferenced on
        // the next lines, so a stored user must exist before this page opens.
        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();

        token = userInfo.getToken();

        // The first load uses Status_Init, so an empty list opens the add page instead of only
        // showing a toast.
        network(Status_Init);
    }

    void findViews() {
        commonBack = (ImageView) findViewById(R.id.commonBack);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        adrMgrList = (CustomListView) findViewById(R.id.adrMgrList);
        adrMgrAdd = (Button) findViewById(R.id.adrMgrAdd);
    }

    void setListener() {
        commonBack.setOnClickListener(this);
        adrMgrList.setOnItemClickListener(this);
        adrMgrList.setOnItemLongClickListener(this);
        adrMgrAdd.setOnClickListener(this);
    }

    void network(final int status) {
        // A new DialogUtil is made per request, and the handler cancels the most recent one.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("正在加载");
        //新建请求
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // The query asks only for the listed fields and expands the district data. The token is
        // concatenated into the URL as is.
        StringRequest request = new StringRequest("https://rest.shop-api.example/v1/mall/list-wms-shipping-address.html?access-token="+token+"&fields=id,address,shippingToName,shippingToPhone,isDefault&expand=sysHatDistrict",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    	ArrayList<Address> result = AddressJsonAnaly.analyAddressList(response);
                    	//清除列表
                    	if (result != null && dataSource != null) {
							// The old list object, which the adapter may still hold, is emptied
							// before dataSource is pointed at the new one. On a parse failure
							// nothing is cleared, so the old rows stay on screen.
							dataSource.clear();
						}

                    	// A null result means the response could not be parsed; an empty list
                    	// means the user has no addresses.
                    	if (result != null) {
                    		dataSource = result;
                    		if (adapter != null) {
                    			// On a refresh the handler's 33 or 34 path calls setDataSource
                    			// again through updateList, so the adapter receives the same list
                    			// twice.
                    			adapter.setDataSource(dataSource);
                    		}
                    	}

                        // status is a final parameter captured by this listener, so each response
                        // maps to the mode of the call that sent it, even if loads overlap.
                        if (result == null) {
                            if (status == Status_Init) {
                                handler.obtainMessage(19).sendToTarget();
                            } else {
                                handler.obtainMessage(35).sendToTarget();
                            }
                        } else if (result.size() == 0) {
                            if (status == Status_Init) {
                                handler.obtainMessage(18).sendToTarget();
                            } else {
                                handler.obtainMessage(34).sendToTarget();
                            }
                        } else {
                            if (status == Status_Init) {
                                handler.obtainMessage(17).sendToTarget();
                            } else {
                                handler.obtainMessage(33).sendToTarget();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport errors post 20 in both modes, so a failed refresh and a failed first
                // load show the same network error.
                handler.obtainMessage(20).sendToTarget();

            }
        });

        queue.add(request);

    }

    void initList() {
        // Called on code 17 after dataSource was set by the response, or from updateList when the
        // first load left no adapter.
        adapter = new AdrMgrListAdp(context, dataSource);
        adrMgrList.setAdapter(adapter);
    }

    /**
     * The adapter is reused when present. When the first load created none (empty or failed list),
     * the adapter is built here instead.
     */
    void updateList() {
        if (adapter != null) {
            adapter.setDataSource(dataSource);
        } else {
            initList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBack:
                finish();
                // The exit slide runs opposite to the slide used when opening pages, and it is
                // shared by back, Back key and selection.
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                break;
            case R.id.adrMgrAdd:
                // The "type" extra tells AddressDetailAty to create an address. Req_Add makes only
                // a RESULT_OK return trigger a reload.
                startActivityForResult(new Intent(context, AddressDetailAty.class).putExtra("type", "add"), Req_Add);
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread as a field, so messages run on the UI thread. Every code,
     * including unknown ones, ends by cancelling dialogUtil, which is the dialog made by the
     * latest network call, because deleteAddress shows none of its own.
     */
    Handler handler = new Handler () {
        public void handleMessage(android.os.Message msg){
            switch (msg.what) {
                case 20:
                case 36:
                    ToastUtil.showNetError(context);
                    break;
                case 19:
                    ToastUtil.showShort(context, "获取地址列表失败");
                	break;
                case 33:
                    // Both 33 and 34 push the new list. For 34 the empty list clears the rows
                    // before the toast.
                    updateList();
                    break;
                case 34:
                    updateList();
                    ToastUtil.showShort(context, "地址列表为空");
                	break;
            	case 35:
                    ToastUtil.showShort(context, "获取地址列表失败");
                	break;
                case 17:
                    // Only the first load posts 17, so the adapter is built once here unless the
                    // first load returned nothing.
                    initList();
                    break;
                case 18:
                    // With no addresses on first load, the add page opens at once. Req_Add makes a
                    // successful save trigger a refresh.
                    startActivityForResult(new Intent(context, AddressDetailAty.class).putExtra("type", "add"), Req_Add);
                    break;

                default:
                    break;
            }

            dialogUtil.cancelDialog();
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads when the page goes away.
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit uses the same slide as the back button in onClick.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside "select" mode, an item tap opens the address for editing.
        if (!"select".equals(action)) {
            // The tapped Address goes to AddressDetailAty as an extra. Req_Update reloads the list
            // on return whatever the result code.
            startActivityForResult(new Intent(context, AddressDetailAty.class).putExtra("type", "update")
                    .putExtra("address", dataSource.get(position)), Req_Update);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The chosen Address is returned as a Serializable under the key "address"; position
            // indexes dataSource directly.
            bundle.putSerializable("address", dataSource.get(position));
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Req_Add refreshes only on RESULT_OK; Req_Update refreshes whatever the result code.
        if ((resultCode==RESULT_OK && requestCode==Req_Add ) || requestCode==Req_Update) {
            network(Status_Refresh);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // position is captured final and read only when Confirm is pressed, so it indexes
        // dataSource as it stands at that moment.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("删除此地址？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the address id is sent. The list is not changed locally and updates only
                // through the reload after a successful response.
                deleteAddress(dataSource.get(position).getId());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning true consumes the long press so no item click follows.
        return true;
    }

    /**
     * No loading dialog is shown for a delete. The queue is created here if no load has made it
     * yet.
     */
    void deleteAddress(String id) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // The address to remove is identified by wmsShippingAddressId, together with the same
        // access token as the list request.
        StringRequest request = new StringRequest("https://rest.shop-api.example/v1/mall/delete-wms-shipping-address.html?access-token="+token+"&wmsShippingAddressId="+id, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // On success the list is reloaded in refresh mode. On failure the server's reason
                // is shown, and transport errors show a network error.
                if (AddressJsonAnaly.analyOK(response)) {
                    network(Status_Refresh);
                } else {
                    // The text shown here comes from the response body through analyFailedReason.
                    ToastUtil.showShort(context, AddressJsonAnaly.analyFailedReason(response));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Code 36 shares the network-error toast with code 20, and the Handler also
                // cancels the last load's dialog.
                handler.obtainMessage(36).sendToTarget();

            }
        });
        queue.add(request);
    }

}
