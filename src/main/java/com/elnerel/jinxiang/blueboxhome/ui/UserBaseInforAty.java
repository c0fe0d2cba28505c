/*
 * Screen that collects a user's base profile (real name, mobile, region, detail address, address
 * alias, birthday and WeChat), fills it from the server and submits it. onCreate finds the views,
 * wires clicks and calls init, which reads the stored token and, if there is one, creates the
 * Volley queue and asks for the profile and the birthday-welfare text. Replies fill the fields
 * through initUserInfor and initAddress. The region comes from a three-level picker backed by a
 * local SQLite city database, or from an address picked in another screen, which comes back
 * through onActivityResult and the handler. Save checks the fields, sends them as a GET query, and
 * the handler then opens the style screen or shows a toast, cancelling the loading dialog after
 * each message.
 */
package com.elnerel.jinxiang.blueboxhome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.app.JXApplication;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ResourceMgr;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.address.adapter.AddressCityAdp;
import com.elnerel.jinxiang.user.address.bean.Address;
import com.elnerel.jinxiang.user.address.sqlite.dao.AddressCityDao;
import com.elnerel.jinxiang.user.address.ui.AddressMgrAty;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick, switching on the view id, serves every view
 * wired in setListener.
 */
public class UserBaseInforAty extends Activity implements View.OnClickListener {

    Context context;
    View commonBackLayout;
    TextView commonTitle;

    EditText adrDtlName;
    EditText adrDtlMobile;
    TextView adrDtlProCity;
    EditText adrDtlDtlAdr;
    TextView adrDtlDtlSave;
    CustomListView adrDtlList;

    private View adrLL;
    private View birthdayLL;
    private View birthdayImage;
    private View datePickerLL;
    private View dataPickerCancle;
    private View chooseAddress;

    /**
     * These lists hold the three steps of the region picker; level says which list the current tap
     * indexes into: 0 for provinces, 1 for cities, 2 for areas.
     */
    ArrayList<String> provinces;
    ArrayList<String> cities;
    ArrayList<String> areas;
    int level;
    /**
     * District id sent as sysHatDistrictId; save refuses to run while it is empty, even when
     * region text is shown.
     */
    String selectCityId;
    String provinceName;
    String cityName;
    String areaName;
    /**
     * Starts empty, so the save query carries an empty wmsShippingAddressId until the server reply
     * or the chooser supplies an id.
     */
    String defaultAddressId = "";
    /**
     * Built up piece by piece by the picker and read back from the region view at save time.
     */
    String strProCity;
    String strDtlAdr;
    String strName;
    String strMobile;
    String wechat;
    AddressCityDao cityDao;
    AddressCityAdp cityAdp;

    String url;
    RequestQueue queue;
    DialogUtil dialogUtil;
    /**
     * Set only from a non-null server birthday; initbirth uses it to place the picker when the
     * birthday row is opened.
     */
    String birthdayString;
    private String birthdayWelfare;
    String token;
    UserInfoDao userInfoDao;
    private EditText aliasText;
    private TextView textHome;
    private TextView textCompant;
    private DatePicker dataPicker;
    private TextView dateText;
    private TextView textParnetHome;
    private ScrollView scrollView;

    private EditText weixin;
    /**
     * Set in onActivityResult for a picked address and read once by the runnable posted from
     * onRestart.
     */
    boolean isonResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before findViews because the window-size calls there and every helper built later
        // use context.
        context = this;
        setContentView(R.layout.activity_user_base_infor_aty);
        GAUtil.addToGA(this, getString(R.string.title_activity_user_base_infor_aty));
        JXApplication.getInstance().addActivity(this);
        findViews();
        setListener();
        init();
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonTitle = (TextView) findViewById(R.id.commonTitle);

        adrDtlName = (EditText) findViewById(R.id.adrDtlName);
        adrDtlMobile = (EditText) findViewById(R.id.adrDtlMobile);
        adrDtlProCity = (TextView) findViewById(R.id.adrDtlProCity);
        adrDtlDtlAdr = (EditText) findViewById(R.id.adrDtlDtlAdr);
        adrDtlDtlSave = (TextView) findViewById(R.id.adrDtlDtlSave);

        adrDtlList = (CustomListView) findViewById(R.id.adrDtlList);
        weixin = (EditText) findViewById(R.id.weixin);
        birthdayImage = findViewById(R.id.birthdayImage);
        dataPicker = (DatePicker) findViewById(R.id.datePicker);
        dateText = (TextView) findViewById(R.id.dateText);

        // Caps the picker at the current time so a future birthday cannot be chosen.
        dataPicker.setMaxDate(System.currentTimeMillis());

        setDatePickerDividerColor(dataPicker);

        // DatePicker months count from 0, so the listener adds one before writing year-month-day;
        // picking year 2000, month index 0, day 5 shows "2000-1-5".
        dataPicker.init(1980, 1, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                dateText.setText(year + "-" + (monthOfYear + 1)
                        + "-" + dayOfMonth);
            }
        });

        aliasText = (EditText) findViewById(R.id.alias);
        textHome = (TextView) findViewById(R.id.homeText);
        textCompant = (TextView) findViewById(R.id.compantText);
        textParnetHome = (TextView) findViewById(R.id.parentHomeText);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Posted so the scroll runs after layout; the screen then opens at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        adrLL = findViewById(R.id.adrLL);
        // The picker overlay is sized to the whole window so it covers the form while the list is
        // shown.
        adrLL.setLayoutParams(new FrameLayout.LayoutParams(AppUtil.getWindowWidth(context), AppUtil.getWindowHeight(context)));
        birthdayLL = findViewById(R.id.birthdayLL);
        datePickerLL = findViewById(R.id.datePickerLL);
        dataPickerCancle = findViewById(R.id.dataPickerCancle);
        chooseAddress = findViewById(R.id.chooseAddress);

    }

    /**
     * The region list is not wired here; its item listener is set each time showCity runs.
     */
    void setListener() {
        commonBackLayout.setOnClickListener(this);
        adrDtlProCity.setOnClickListener(this);
        adrDtlDtlSave.setOnClickListener(this);
        birthdayImage.setOnClickListener(this);
        textHome.setOnClickListener(this);
        textCompant.setOnClickListener(this);
        textParnetHome.setOnClickListener(this);
        birthdayLL.setOnClickListener(this);

        datePickerLL.setOnClickListener(this);
        dataPickerCancle.setOnClickListener(this);
        chooseAddress.setOnClickListener(this);
    }

    /**
     * Runs from onCreate and again after login returns OK; without a token only the title is set,
     * so the queue, dialog helper and city DAO stay null until a later call finds a token.
     */
    void init() {
        commonTitle.setTextColor(getResources().getColor(R.color.maxblack));
        commonTitle.setText(R.string.baseinfor);
        getToken();
        if (!TextUtils.isEmpty(token)) {
            queue = Volley.newRequestQueue(context);
            dialogUtil = new DialogUtil(context);
            dialogUtil.notCanceledonTouchOutside();
            cityDao = new AddressCityDao(context);
            // Both requests are asynchronous, and their replies may arrive in either order.
            getDefaultUserInfor();
            getBirthdayWelfare();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When an address has just come back from the chooser, skip one reload so the server's
        // saved address does not overwrite the picked one. The flag is cleared so later restarts
        // reload as usual. Posted so the check runs after onActivityResult, which is delivered
        // after onRestart.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isonResult) {
                    isonResult = false;
                } else if (queue != null) {
                    getDefaultUserInfor();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                // back() either closes the region overlay or finishes the screen; the slide
                // animation is applied afterwards in both cases.
                back();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                break;
            case R.id.adrDtlProCity:
                ResourceMgr resourceMgr = new ResourceMgr(context);
                // Loads the region resources when ResourceMgr reports none present.
                if (!resourceMgr.hasPList()) {
                    resourceMgr.loadResource();
                }
                cityDao.open();
                // The DAO is opened only around each query and closed right after it.
                boolean isEmpty = cityDao.isEmpty();
                cityDao.close();
                // With rows present the picker opens at once; with an empty database the bundled
                // copy is written first.
                if (!isEmpty) {
                    showCity();
                } else {
                    dialogUtil.showDialog("加载中");
                    InputStream is = null;
                    FileOutputStream os = null;
                    try {
                        // Copy the bundled city database into the app's databases folder
                        is = getAssets().open("ADDRESS");
                        File file = new File("data/data/com.elnerel.jinxiang/databases/ADDRESS");
                        os = new FileOutputStream(file);
                        int len = -1;
                        byte[] b = new byte[1024];
                        // Copies in 1024-byte chunks until read returns no more bytes; a 2500-byte
                        // asset goes out as 1024, 1024 and 452.
                        while ((len = is.read(b)) > 0) {
                            os.write(b, 0, len);
                        }
                        // The output is closed before showCity so the database file is complete
                        // when it is queried; the finally block covers a copy that failed partway.
                        os.close();
                        showCity();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (os != null) os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    dialogUtil.cancelDialog();
                }
                break;
            case R.id.homeText:
                // The three shortcut labels fill the alias field with fixed string resources.
                aliasText.setText(getString(R.string.home));
                break;
            case R.id.compantText:
                aliasText.setText(getString(R.string.company));
                break;
            case R.id.parentHomeText:
                aliasText.setText(getString(R.string.parenthome));
                break;
            // Checks run in order: name, mobile of exactly 11 characters, region text and id,
            // detail address. The first failure shows a toast and leaves without saving; a
            // 10-character mobile is rejected. WeChat may be empty.
            case R.id.adrDtlDtlSave:
                strName = adrDtlName.getText().toString().trim();
                if (TextUtils.isEmpty(strName)) {
                    ToastUtil.showShort(context, "请输入真实姓名");
                    break;
                }
                strMobile = adrDtlMobile.getText().toString().trim();
                if (strMobile.length() != 11) {
                    ToastUtil.showShort(context, "请输入正确的手机号码");
                    break;
                }
                strProCity = adrDtlProCity.getText().toString().trim();
                if (TextUtils.isEmpty(strProCity) || TextUtils.isEmpty(selectCityId)) {
                    ToastUtil.showShort(context, "请输入省市区");
                    break;
                }
                strDtlAdr = adrDtlDtlAdr.getText().toString().trim();
                if (TextUtils.isEmpty(strDtlAdr)) {
                    ToastUtil.showShort(context, "请输入详细地址");
                    break;
                }
                wechat = weixin.getText().toString().trim();
                saveBaseInfor();
                break;
            case R.id.chooseAddress:
                // Request code 1111 is matched in onActivityResult to receive the picked address.
                startActivityForResult(new Intent(context, AddressMgrAty.class), 1111);
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
                break;
            case R.id.birthdayImage:
                // JSONObject.getString returns the text "null" for a JSON null, so that text is
                // treated like a missing value.
                if (!TextUtils.isEmpty(birthdayWelfare) && !"null".equals(birthdayWelfare)) {
                    ToastUtil.showLong(context, birthdayWelfare);
                }
                break;
            case R.id.birthdayLL:
                // Shows the picker, sets it to the known birthday, then scrolls down after layout
                // so the picker is in view.
                datePickerLL.setVisibility(View.VISIBLE);
                initbirth(birthdayString);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.datePickerLL:
                // Hiding keeps whatever date was picked, because the listener writes into dateText
                // on every change.
                datePickerLL.setVisibility(View.GONE);
                break;
            case R.id.dataPickerCancle:
                datePickerLL.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads the fields already checked by onClick and sends them in one GET request; the reply
     * goes to the handler.
     */
    void saveBaseInfor() {
        String trim = aliasText.getText().toString().trim();

        try {
            // The alias is encoded only when not empty, so an empty alias goes into the query as
            // an empty value.
            if (!TextUtils.isEmpty(trim)) {
                trim = URLEncoder.encode(trim, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Either the picker's year-month-day text or the birthday string from the server.
        String date = dateText.getText().toString().trim();
        try {
            dialogUtil.showDialog("加载中.");
            // An empty WeChat value encodes to an empty string, so the parameter is still present.
            strDtlAdr = URLEncoder.encode(strDtlAdr, "utf-8");
            strName = URLEncoder.encode(strName, "utf-8");
            wechat = URLEncoder.encode(wechat, "utf-8");

            // Only the alias, the detail address, the name and the WeChat value are URL-encoded
            // here. Everything else goes into the query as it stands.
            url = "https://rest.shop.example/v4/blue-box/save-user-info.html?" + "access-token=" + token + "&sysHatDistrictId=" + selectCityId
                    + "&address=" + strDtlAdr + "&shippingToName=" + strName + "&shippingToPhone=" + strMobile +
                    "&birthday=" + date + "&wmsShippingAddressId=" + defaultAddressId + "&addressAlias=" + trim + "&wechat=" + wechat;
            // The token is masked before the URL is logged.
            Log.i("-------------address", url.replace(token, "***"));
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A reply that BaseJsonAnaly accepts leads to the style screen; any other
                    // reply or a network error leads to the failure toast.
                    if (BaseJsonAnaly.analyOK(response)) {
                        handler.obtainMessage(257).sendToTarget();
                    } else {
                        handler.obtainMessage(68).sendToTarget();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.obtainMessage(68).sendToTarget();
                }
            });
            queue.add(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }



    /**
     * Asks for the profile with the birthday and shipping address expanded; errors are ignored,
     * and only replies that BaseJsonAnaly accepts are parsed.
     */
    void getDefaultUserInfor() {
        Log.i("-----------", "https://rest.shop.example/v4/blue-box/view-user-info.html?" + "fields=id,clothingSize,pantsSize,shoeSize,height,weight,bust,waist,hip,wechat" +
                "&expand=birthday,wmsShippingAddress,blueBoxStyleIds,blueBoxUserTagIds");

        StringRequest request = new StringRequest("https://rest.shop.example/v4/blue-box/view-user-info.html?" + "fields=id,clothingSize,pantsSize,shoeSize,height,weight,bust,waist,hip,wechat" +
                "&expand=birthday,wmsShippingAddress,blueBoxStyleIds,blueBoxUserTagIds&access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)) {
                    initUserInfor(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);

    }

    /**
     * The shipping address is read as the JSON text of its object and parsed again in initAddress.
     * A missing or "null" value leaves its view as it was, so nothing the user typed is cleared. A
     * missing data object ends parsing with nothing filled.
     */
    void initUserInfor(String re) {
        try {
            JSONObject jResult = new JSONObject(re);
            JSONObject jData = jResult.getJSONObject("data");
            String birthday = "";
            if (jData.has("birthday")) {
                birthday = jData.getString("birthday");
            }
            String wmsShippingAddress = "";
            if (jData.has("wmsShippingAddress")) {
                wmsShippingAddress = jData.getString("wmsShippingAddress");
            }
            if (!TextUtils.isEmpty(birthday) && !"null".equals(birthday)) {
                birthdayString = birthday;
                dateText.setText(birthday);
            }
            if (!TextUtils.isEmpty(wmsShippingAddress) && !"null".equals(wmsShippingAddress)) {
                initAddress(wmsShippingAddress);
            }
            // WeChat is filled only when the key exists and is not a JSON null.
            if (jData.has("wechat") && !"null".equals(jData.getString("wechat"))) {
                weixin.setText(jData.getString("wechat"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the text shown when the birthday icon is tapped; if the key is missing, getString
     * throws and the field stays null, so the tap does nothing.
     */
    void getBirthdayWelfare() {
        StringRequest request = new StringRequest("https://rest.shop.example/v4/blue-box/config.html?" + "access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject jResult = new JSONObject(response);
                        JSONObject jData = jResult.getJSONObject("data");
                        birthdayWelfare = jData.getString("birthdayWelfare");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);
    }

    /**
     * Every getString here throws when its key is missing, so a single absent key skips the whole
     * address. Each value is applied only when it is non-empty and not "null". The region text is
     * set only together with its id, which keeps it in line with the save check.
     */
    void initAddress(String s) {
        try {
            JSONObject jObject = new JSONObject(s);
            String id = jObject.getString("id");
            String sysHatDistrictId = jObject.getString("sysHatDistrictId");
            String sysHatDistrict = jObject.getString("sysHatDistrict");
            String address = jObject.getString("address");
            String shippingToPhone = jObject.getString("shippingToPhone");
            String shippingToName = jObject.getString("shippingToName");
            if (jObject.has("addressAlias") && !jObject.getString("addressAlias").equals("null")) {
                aliasText.setText(jObject.getString("addressAlias"));
            }
            if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                defaultAddressId = id;
            }
            if (!TextUtils.isEmpty(sysHatDistrictId) && !"null".equals(sysHatDistrictId)) {
                selectCityId = sysHatDistrictId;
                adrDtlProCity.setText(sysHatDistrict);
            }
            if (!TextUtils.isEmpty(shippingToPhone) && !"null".equals(shippingToPhone)) {
                strMobile = shippingToPhone;
                adrDtlMobile.setText(shippingToPhone);
            }
            if (!TextUtils.isEmpty(shippingToName) && !"null".equals(shippingToName)) {
                strName = shippingToName;
                adrDtlName.setText(shippingToName);
            }
            if (!TextUtils.isEmpty(address) && !"null".equals(address)) {
                adrDtlDtlAdr.setText(address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Expects year-month-day with the month counted from 1: "1990-07-15" gives init(1990, 6, 15).
     * A parse error or too few parts is swallowed and the picker keeps its position.
     */
    void initbirth(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                String[] split = s.split("-");
                // init replaces the listener, so the same year-month-day writer is passed again.
                dataPicker.init(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1,
                        Integer.parseInt(split[2]), new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                dateText.setText(year + "-" + (monthOfYear + 1)
                                        + "-" + dayOfMonth);
                            }
                        });
                dateText.setText(s);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is set before the handler message, so the check posted from onRestart skips one
        // reload. Login returning OK under 1000 runs init again with the new token.
        if (resultCode == RESULT_OK && requestCode == 1111) {
            isonResult = true;
            Address address = (Address) data.getSerializableExtra("address");
            if (address != null) {
                handler.obtainMessage(129, address).sendToTarget();
            }
        } else if (resultCode == RESULT_OK && requestCode == 1000) {
            init();
        }
    }

    /**
     * Resets level to 0 and clears the built text; each tap swaps the adapter's data and moves to
     * the next level. Tapping P, then C, then A builds "P" + " C " + "A", which gives "P C A". At
     * level 2 the id is looked up, the text is shown and the overlay is hidden; level stays 2
     * until showCity runs again.
     */
    void showCity() {
        adrLL.setVisibility(View.VISIBLE);
        adrDtlList.setVisibility(View.VISIBLE);
        cityDao.open();
        provinces = cityDao.getProvinces();
        cityDao.close();
        cityAdp = new AddressCityAdp(context, provinces);
        adrDtlList.setAdapter(cityAdp);
        level = 0;
        strProCity = "";
        adrDtlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (level) {
                    case 0:
                        provinceName = provinces.get(position);
                        strProCity += provinceName;
                        cityDao.open();
                        cities = cityDao.getCities(provinceName);
                        cityDao.close();
                        cityAdp.setDataSource(cities);
                        level = 1;
                        break;
                    case 1:
                        cityName = cities.get(position);
                        cityDao.open();
                        areas = cityDao.getAreas(provinceName, cityName);
                        cityDao.close();
                        strProCity += " " + cityName + " ";
                        cityAdp.setDataSource(areas);
                        level = 2;
                        break;
                    case 2:
                        areaName = areas.get(position);
                        cityDao.open();
                        selectCityId = cityDao.getAreaId(provinceName, cityName, areaName);
                        cityDao.close();
                        strProCity += areaName;
                        adrDtlProCity.setText(strProCity);
                        adrLL.setVisibility(View.GONE);
                        adrDtlList.setVisibility(View.GONE);
                        cityDao.close();
                        break;
                }
            }
        });
    }


    /**
     * Created with the default constructor while the activity is built, so it handles messages on
     * the main thread that touch the views; msg.what picks the action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    startActivity(new Intent(context, UserStyleAty.class));
                    overridePendingTransition(R.anim.slide_in_from_right_fast,
                            R.anim.slide_out_to_left_fast);
                    break;
                case 68:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                case 258:
                    ToastUtil.showShort(context, getString(R.string.savefail));
                    break;
                // The picked address's region text must hold province, city and area separated by
                // single spaces; "P C A" is looked up as getAreaId("P", "C", "A").
                case 129:
                    Address ad = (Address) msg.obj;
                    if (ad.getAlias() != null) {
                        aliasText.setText(ad.getAlias());
                    }
                    // The chosen address's id replaces the server's one, so the next save query
                    // carries it.
                    defaultAddressId = ad.getId();
                    // The region database is put in place first, as the picker's click does.
                    ResourceMgr resourceMgr = new ResourceMgr(context);
                    if (!resourceMgr.hasPList()) {
                        resourceMgr.loadResource();
                    }
                    cityDao.open();
                    String[] split = ad.getSysHatDistrict().split(" ");
                    selectCityId = cityDao.getAreaId(split[0], split[1], split[2]);
                    cityDao.close();
                    adrDtlProCity.setText(ad.getSysHatDistrict());
                    strMobile = ad.getMobile();
                    adrDtlMobile.setText(ad.getMobile());
                    strName = ad.getName();
                    adrDtlName.setText(ad.getName());
                    adrDtlDtlAdr.setText(ad.getAddress());
                    break;
            }
            // Runs after every message, so the loading dialog opened by a save or by the database
            // copy is closed.
            dialogUtil.cancelDialog();
        }

    };

    /**
     * A missing user or an empty token opens login with request code 1000; init checks the token
     * right after this call, so the rest of setup waits until login returns OK.
     */
    void getToken() {
        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        if (TextUtils.isEmpty(token)) {
            startActivityForResult(new Intent(context, LoginActivity.class),
                    1000);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    void back() {
        // While the region list is shown, back only hides the overlay and stays on this screen.
        if (adrDtlList.getVisibility() == View.VISIBLE) {
            adrLL.setVisibility(View.GONE);
            adrDtlList.setVisibility(View.GONE);
            cityDao.close();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only when a token was found; stopping it ends its dispatching when the
        // screen is destroyed.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Expects the spinner layout: the first child's first child holds the NumberPickers.
     * Reflection replaces each picker's private selection-divider drawable with a colored one. A
     * child that is not a NumberPicker throws inside the try, is ignored, and the loop moves on.
     */
    private void setDatePickerDividerColor(DatePicker datePicker) {
        // Divider changing:

        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            try {
                NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            pf.set(picker, new ColorDrawable(getResources().getColor(R.color.bule)));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // Stops at the first field with that name; the other fields are not
                        // checked.
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
