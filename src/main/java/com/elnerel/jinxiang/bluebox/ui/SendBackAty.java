/*
 * Lets the user send a blue box back in one of two ways, switched by two tabs and tracked in
 * current: a pickup at a chosen address on a date and period picked from wheels, or a courier
 * shipment given by company name and tracking number. onCreate binds the views and listeners, then
 * init reads the box id and address from the intent, loads the token and fetches the return
 * configuration. That response fills parallel key and label lists, the period list and the courier
 * names, then shows the pickup tab. The report button submits whichever tab is active, and a
 * successful save finishes the activity through the handler.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.FixGridLayout;
import com.elnerel.jinxiang.common.view.WheelView;
import com.elnerel.jinxiang.user.address.bean.Address;
import com.elnerel.jinxiang.user.address.json.AddressJsonAnaly;
import com.elnerel.jinxiang.user.address.ui.AddressMgrAty;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBackAty extends Activity implements View.OnClickListener {
    private View qujian, qujianImage, userqujian, userqujianImage, addressRL, ll, rl, backImageView;
    private TextView qujianTextView, userqujianText, address1, address2, address3,
            descText, addressText, contactsText, timeShow, dataShow, report;
    private WheelView data, time;
    private Address addressBean;
    private SendBackAty context;
    private EditText contactsedittext, contactsednum;
    /**
     * desc, address and contacts hold texts from the return configuration and are shown on the
     * courier tab.
     */
    private String blueboxid, desc, address, contacts;
    private FixGridLayout group;
    /**
     * keysList and valuesList are parallel: the label at index i on the date wheel maps to the key
     * at index i, and that key is sent as pickupDate.
     */
    ArrayList<String> keysList = new ArrayList<>();
    ArrayList<String> valuesList = new ArrayList<>();
    /**
     * Periods for the time wheel. The chosen period is sent as displayed, after URL encoding.
     */
    ArrayList<String> timeList = new ArrayList<>();
    /**
     * Courier names, shown as tappable chips on the courier tab.
     */
    ArrayList<String> list = new ArrayList<>();
    private RequestQueue queue;
    private String token;
    /**
     * Decides which save request the report button sends, and lets a tap on the already active tab
     * be ignored.
     */
    int current = 1;//当前页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_send_back_aty);
        findViews();
        setOnclickLisener();
        // init has to follow findViews, because the config response fills the views found there.
        init();
    }

    void findViews() {
        qujian = findViewById(R.id.qujian);
        qujianTextView = (TextView) findViewById(R.id.qujianTextView);
        qujianImage = findViewById(R.id.qujianImage);
        userqujian = findViewById(R.id.userqujian);
        userqujianImage = findViewById(R.id.userqujianImage);
        userqujianText = (TextView) findViewById(R.id.userqujianText);
        addressRL = findViewById(R.id.addressRL);
        address1 = (TextView) findViewById(R.id.address1);
        address2 = (TextView) findViewById(R.id.address2);
        address3 = (TextView) findViewById(R.id.address3);
        data = (WheelView) findViewById(R.id.date);
        time = (WheelView) findViewById(R.id.time);
        report = (TextView) findViewById(R.id.report);
        ll = findViewById(R.id.ll);
        rl = findViewById(R.id.rl);
        descText = (TextView) findViewById(R.id.desc);
        addressText = (TextView) findViewById(R.id.address);
        contactsText = (TextView) findViewById(R.id.contacts);
        contactsedittext = (EditText) findViewById(R.id.contactsedittext);
        contactsednum = (EditText) findViewById(R.id.contactsednum);
        group = (FixGridLayout) findViewById(R.id.group);
        timeShow = (TextView) findViewById(R.id.timeShow);
        dataShow = (TextView) findViewById(R.id.dateShow);
        backImageView = findViewById(R.id.backImageView);
    }

    void init() {
        queue = Volley.newRequestQueue(context);
        blueboxid = getIntent().getStringExtra("id");
        String address = getIntent().getStringExtra("address");
        // The address arrives as a string extra and is parsed here. The result fills the pickup
        // tab, and its id is sent with the pickup.
        addressBean = AddressJsonAnaly.getBlueBoxAddress(address);
        getToken();
        netWork();
    }

    /**
     * Switches to the pickup tab. hasInit makes sure the wheels receive their items only once,
     * while the address rows are redrawn from addressBean every time.
     */
    void initData() {
        current = 1;
        qujianImage.setVisibility(View.VISIBLE);
        userqujianImage.setVisibility(View.GONE);
        report.setText(getString(R.string.blueboxreport));
        ll.setVisibility(View.VISIBLE);
        rl.setVisibility(View.GONE);
        if (!hasInit) {
            data.setItems(valuesList);
            time.setItems(timeList);
            hasInit = true;
        }
        address1.setText(addressBean.getName() + " " + addressBean.getMobile());
        address2.setText(addressBean.getSysHatDistrict());
        address3.setText(addressBean.getAddress());
    }

    /**
     * Switches to the courier tab and rebuilds the chips from list each time, after removing the
     * old ones. This keeps each chip's tag equal to its child index, which changeSelect depends
     * on.
     */
    void initUserData() {
        current = 2;
        qujianImage.setVisibility(View.GONE);
        userqujianImage.setVisibility(View.VISIBLE);
        report.setText(getString(R.string.send));
        rl.setVisibility(View.VISIBLE);
        ll.setVisibility(View.GONE);
        descText.setText(desc);
        addressText.setText(address);
        contactsText.setText(contacts);
        group.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            TextView textView = new TextView(context);
            textView.setText(list.get(i));
            // The tag is the chip's index in list, which is also its index in the group.
            textView.setTag(i);
            textView.setOnClickListener(this);
            textView.setBackgroundResource(R.drawable.textbackground);
            group.addView(textView);
            // This listener replaces the one set just above, so a tap on a chip goes to
            // changeSelect rather than to the activity's onClick.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeSelect(view, view.getTag().toString());
                }
            });
        }
    }

    /**
     * Highlights the tapped chip, resets every other chip, and copies the chip's name into the
     * courier name field that netWorkSaveExpress sends. For example, tapping the chip tagged 2 out
     * of four gives it the selected background, fills the field with list.get(2), and resets chips
     * 0, 1 and 3.
     */
    void changeSelect(View view, String tag) {
        int select = Integer.parseInt(tag);
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            if (select == i) {
                view.setBackgroundResource(R.drawable.textbackground_g);
                contactsedittext.setText(list.get(select));
            } else {
                group.getChildAt(i).setBackgroundResource(R.drawable.textbackground);
            }
        }
    }

    void setOnclickLisener() {
        qujian.setOnClickListener(this);
        userqujian.setOnClickListener(this);
        report.setOnClickListener(this);
        addressRL.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        // Each wheel writes its selected item into a text view. The save requests read those text
        // views, not the wheels.
        data.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                dataShow.setText(item);
            }
        });
        time.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                timeShow.setText(item);
            }
        });
    }

    void netWork() {
        StringRequest request = new StringRequest(Request.Method.GET, "https://rest.mall.example/v4/mall/mall-blue-box-return-config.html", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Only an accepted response is parsed, and each list is filled in the order the
                // server returns the array.
                if (BaseJsonAnaly.analyOK(s) == true) {
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject data = object.getJSONObject("data");
                        JSONObject returnInformation = data.getJSONObject("returnInformation");
                        desc = returnInformation.getString("desc");
                        address = returnInformation.getString("address");
                        contacts = returnInformation.getString("contacts");
                        JSONArray pickupDateOption = returnInformation.getJSONArray("pickupDateOption");
                        // The keys come from pickupDateOption and the labels from pickupDateValue.
                        // Their indices line up only if both arrays have the same order and
                        // length.
                        for (int i = 0; i < pickupDateOption.length(); i++) {
                            keysList.add(pickupDateOption.getString(i));
                        }
                        JSONArray pickupDateValue = returnInformation.getJSONArray("pickupDateValue");
                        for (int i = 0; i < pickupDateValue.length(); i++) {
                            valuesList.add(pickupDateValue.getString(i));
                        }
                        JSONArray pickupPeriod = returnInformation.getJSONArray("pickupPeriod");
                        for (int i = 0; i < pickupPeriod.length(); i++) {
                            timeList.add(pickupPeriod.get(i).toString());
                        }
                        JSONArray express = returnInformation.getJSONArray("express");
                        for (int i = 0; i < express.length(); i++) {
                            list.add(express.getString(i));
                        }
                        // initData gives the wheels their items before the first entries are shown
                        // as defaults, so a submit without touching the wheels sends the first
                        // date and the first period.
                        initData();
                        dataShow.setText(valuesList.get(0));
                        timeShow.setText(timeList.get(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(4).sendToTarget();
            }
        });
        queue.add(request);
    }

    /**
     * Becomes true once the wheels have their items, so switching back to the pickup tab does not
     * reset them.
     */
    boolean hasInit = false;

    /**
     * Both save requests report through here: 257 closes the screen with a slide animation, 258
     * shows the load-failed toast, and 4 shows the network-failure toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                    break;
                case 258:
                    ToastUtil.showShort(context, getString(R.string.failed_to_load));
                    break;
                case 4:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
            }
        }
    };

    /**
     * Maps the shown label back to its key. For example, with valuesList [A, B] and B shown, i is
     * 1 and keysList.get(1) is sent. A label that is not in valuesList (indexOf gives -1) is not
     * sent, and 258 reports it.
     */
    void netWorkSavePickUp() {
        int i = valuesList.indexOf(dataShow.getText().toString().trim());
        if (i < 0) {
            handler.obtainMessage(258).sendToTarget();
            return;
        }
        // The period is URL-encoded because it is free text placed in a query string. If encoding
        // throws, the raw text is sent.
        String pickupTime = timeShow.getText().toString().trim();
        try {
            pickupTime = URLEncoder.encode(pickupTime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // pickupDate carries the key, not the shown label. The address id comes from addressBean,
        // which onActivityResult may have replaced since init.
        String url = "https://rest.mall.example/v4/mall/save-mall-blue-box-pickup.html?access-token=" + token
                + "&id=" + blueboxid + "&wmsShippingAddressId=" + addressBean.getId()
                + "&pickupDate=" + keysList.get(i) + "&pickupTime=" + pickupTime;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (BaseJsonAnaly.analyOK(s)) {
                    handler.obtainMessage(257).sendToTarget();
                } else {
                    handler.obtainMessage(258).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error here produces 258, the load-failed toast, while the courier
                // request's error produces 4.
                handler.obtainMessage(258).sendToTarget();
            }
        });
        queue.add(request);
    }

    /**
     * Sends the courier name and tracking number as typed, trimmed and URL-encoded, and empty
     * fields go as empty parameters. If encoding throws, any value not yet encoded stays the empty
     * string it started as.
     */
    void netWorkSaveExpress() {
        String name = "";
        String trackingNum = "";
        try {
            name = URLEncoder.encode(contactsedittext.getText().toString().trim(), "UTF-8");
            trackingNum = URLEncoder.encode(contactsednum.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest("https://rest.mall.example/v4/mall/save-mall-blue-box-express.html?access-token=" + token
                + "&id=" + blueboxid + "&express=" + name + "&trackingNum=" + trackingNum, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (BaseJsonAnaly.analyOK(s)) {
                    handler.obtainMessage(257).sendToTarget();
                } else {
                    handler.obtainMessage(258).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(4).sendToTarget();
            }
        });
        queue.add(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                break;
            case R.id.qujian:
                // A tap on the tab already showing is ignored, so its views are not redone.
                if (current != 1) {
                    initData();
                }
                break;
            case R.id.userqujian:
                if (current != 2) {
                    initUserData();
                }
                break;
            case R.id.addressRL:
                Intent intent = new Intent(context, AddressMgrAty.class).putExtra("addressId", addressBean.getId());
                // Opens the address manager with the current address id. Its result comes back
                // through onActivityResult.
                startActivityForResult(intent, 1000);
                break;
            case R.id.report:
                // 1 sends the pickup; any other value sends the courier details.
                if (current == 1) {
                    netWorkSavePickUp();
                } else {
                    netWorkSaveExpress();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The returned Serializable address replaces addressBean and
        // the three address rows are redrawn. The request code is not checked, and 1000 is the
        // only one started here.
        if (resultCode == RESULT_OK) {
            Address address = (Address) data.getSerializableExtra("address");
            addressBean = address;
            address1.setText(addressBean.getName() + " " + addressBean.getMobile());
            address2.setText(addressBean.getSysHatDistrict());
            address3.setText(addressBean.getAddress());
        }
    }

    /**
     * Reads the token once from the user-info DAO, opening and closing the DAO around the read.
     * Both save requests append this token to their URLs.
     */
    private void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        token = dao.getUserInfo().getToken();
        dao.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so pending requests are not delivered to a
        // destroyed activity.
        queue.stop();
    }
}
