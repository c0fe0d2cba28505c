/*
 * Lets the user create or edit a shipping address through a form of recipient name, mobile number,
 * region, street address, alias and default flag, plus a three-step province, city and district
 * picker backed by a local region database. onCreate reads the stored user token. When the intent
 * carries type "update" with an Address, it also fills the form and looks up the district id for
 * the saved region. onClick validates the form and calls updateAddress or addAddress; each sends a
 * Volley request with the fields in the query string and reports back through the handler, which
 * closes the screen on success and shows a toast otherwise. The region database is copied from the
 * assets whenever the DAO reports it empty. selectCityId, set by the edit lookup or the picker's
 * last step, is the region id sent to the server.
 */
package com.elnerel.jinxiang.user.address.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ResourceMgr;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.address.adapter.AddressCityAdp;
import com.elnerel.jinxiang.user.address.bean.Address;
import com.elnerel.jinxiang.user.address.json.AddressJsonAnaly;
import com.elnerel.jinxiang.user.address.sqlite.dao.AddressCityDao;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * @description 地址添加详情
 */

public class AddressDetailAty extends Activity implements View.OnClickListener {
    /**
     * Holds this activity; used wherever the DAOs, dialogs and toasts need a Context.
     */
    Context context;

    // 公共部分
    View commonBackLayout;
    TextView commonBackName, commonTitle;

    EditText adrDtlName;
    EditText adrDtlMobile;
    TextView adrDtlProCity;
    EditText adrDtlDtlAdr;
    CheckBox adrDtlIsDefault;
    Button adrDtlDtlSave;
    /**
     * One list view serves all three picker levels; its adapter's data is swapped as the user goes
     * deeper.
     */
    CustomListView adrDtlList;

    /**
     * "update" selects edit mode; any other value, or no extras at all, leaves the screen in add
     * mode.
     */
    String type;
    // 地址列表当前级别：0省 1市 2区
    int level;

    private EditText aliasText;// 地址标签
    private TextView textHome;// 家
    private TextView textCompant;// 公司
    private TextView textParnetHome;// 父母
    /**
     * Overlay shown and hidden together with adrDtlList so the picker covers the form; findViews
     * sizes it to the whole window.
     */
    private View ll;

    RequestQueue queue;

    UserInfoDao userInfoDao;
    DialogUtil dialogUtil;
    AddressCityDao cityDao;
    AddressCityAdp cityAdp;

    /**
     * The list shown at each picker level; a click position indexes into the list of the current
     * level, so these must match what cityAdp displays.
     */
    ArrayList<String> provinces, cities, areas;

    String token, url;
    Address address;
    // 用户选的省市区
    String provinceName, cityName, areaName;

    /**
     * Stays null until the edit lookup or the picker's third step sets it; save refuses to proceed
     * while it is empty.
     */
    String selectCityId;
    /**
     * Set on every save: "1" when the checkbox is checked, "-1" otherwise.
     */
    String isDefault = "-1";
    /**
     * strProCity doubles as the picker's text accumulator and the region value checked on save.
     */
    String strName, strMobile, strProCity, strDtlAdr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_address_detail);


        GAUtil.addToGA(this, getString(R.string.address_detail_activity) + "_add");

        findViews();
        setListener();

        commonBackName.setText(R.string.receiver_address);
        commonTitle.setText(R.string.add_address);

        // The DAO is opened only for this one read and closed right after; with no stored user,
        // token stays null.
        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        // The loading dialog can't be dismissed by tapping outside, so it stays until the handler
        // or the copy code cancels it.
        dialogUtil.notCanceledonTouchOutside();

        cityDao = new AddressCityDao(context);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            if ("update".equals(type)) {
                address = (Address) bundle.getSerializable("address");
                if (address != null) {
                    adrDtlName.setText(TextUtils.isEmpty(address.getName()) ? "" : address.getName());
                    adrDtlMobile.setText(TextUtils.isEmpty(address.getMobile()) ? "" : address.getMobile());
                    adrDtlDtlAdr.setText(TextUtils.isEmpty(address.getAddress()) ? "" : address.getAddress());
                    adrDtlIsDefault.setChecked(address.isDefault());
                    if (!TextUtils.isEmpty(address.getAlias()))
                        aliasText.setText(address.getAlias());
                    try {
                        // The saved region is expected as province, city and district separated by
                        // single spaces, e.g. "P C A" gives three parts; fewer parts, or a null
                        // region, throws here and the outer catch leaves selectCityId and the
                        // region text unset, so save will ask for a region.
                        String[] split = address.getSysHatDistrict().split(" ");
                        // The region database is put in place first, as the picker's click does.
                        ResourceMgr resourceMgr = new ResourceMgr(context);
                        if (!resourceMgr.hasPList()) {
                            resourceMgr.loadResource();
                        }
                        cityDao.open();
                        boolean empty = cityDao.isEmpty();
                        cityDao.close();
                        // Copies the asset in 1 KB chunks into the app's database folder so the
                        // DAO has data; an IOException is only printed, and the lookup below still
                        // runs.
                        if (empty) {
                            dialogUtil.showDialog("加载中");
                            InputStream is = null;
                            FileOutputStream os = null;
                            try {
                                is = getAssets().open("ADDRESS");
                                File file = new File("data/data/com.elnerel.jinxiang/databases/ADDRESS");
                                os = new FileOutputStream(file);
                                int len = 0;
                                byte[] b = new byte[1024];
                                while ((len = is.read(b)) > 0) {
                                    os.write(b, 0, len);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs in finally so both streams are closed even when opening or
                                // writing fails.
                                closeQuietly(is);
                                closeQuietly(os);
                            }

                            dialogUtil.cancelDialog();
                        }
                        cityDao.open();
                        try {
                            // The DAO is closed in finally even if the lookup throws; a throw also
                            // skips the setText below, keeping text and id consistent.
                            selectCityId = cityDao.getAreaId(split[0], split[1], split[2]);
                        } finally {
                            cityDao.close();
                        }
                        adrDtlProCity.setText(address.getSysHatDistrict());
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);

        adrDtlName = (EditText) findViewById(R.id.adrDtlName);
        adrDtlMobile = (EditText) findViewById(R.id.adrDtlMobile);
        adrDtlProCity = (TextView) findViewById(R.id.adrDtlProCity);
        adrDtlDtlAdr = (EditText) findViewById(R.id.adrDtlDtlAdr);
        adrDtlIsDefault = (CheckBox) findViewById(R.id.adrDtlIsDefault);
        adrDtlDtlSave = (Button) findViewById(R.id.adrDtlDtlSave);
        adrDtlList = (CustomListView) findViewById(R.id.adrDtlList);
        aliasText = (EditText) findViewById(R.id.alias);
        textHome = (TextView) findViewById(R.id.homeText);
        textCompant = (TextView) findViewById(R.id.compantText);
        textParnetHome = (TextView) findViewById(R.id.parentHomeText);
        ll = findViewById(R.id.ll);

        // Gives the overlay the full window width and height so the picker covers the whole form.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                AppUtil.getWindowWidth(context), AppUtil.getWindowHeight(context));
        ll.setLayoutParams(layoutParams);

    }

    void setListener() {
        commonBackLayout.setOnClickListener(this);
        adrDtlProCity.setOnClickListener(this);
        adrDtlDtlSave.setOnClickListener(this);
        textHome.setOnClickListener(this);
        textCompant.setOnClickListener(this);
        textParnetHome.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                back();
                break;
            case R.id.adrDtlProCity:
                // Same copy-on-empty logic as in onCreate; here the picker opens only after the
                // copy succeeds.
                ResourceMgr resourceMgr = new ResourceMgr(context);
                if (!resourceMgr.hasPList()) {
                    resourceMgr.loadResource();
                }

                cityDao.open();
                boolean empty = cityDao.isEmpty();
                cityDao.close();
                if (!empty) {
                    showCity();
                } else {
                    dialogUtil.showDialog("加载中");
                    InputStream is = null;
                    FileOutputStream os = null;
                    try {
                        is = getAssets().open("ADDRESS");
                        File file = new File("data/data/com.elnerel.jinxiang/databases/ADDRESS");
                        os = new FileOutputStream(file);
                        int len = 0;
                        byte[] b = new byte[1024];
                        while ((len = is.read(b)) > 0) {
                            os.write(b, 0, len);
                        }
                        // Closed explicitly so the file is fully written before showCity reads it;
                        // closeQuietly below covers streams left open by a failure.
                        os.close();
                        showCity();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a failed copy the picker is not shown and the user is told the city
                        // list could not be loaded.
                        ToastUtil.showLong(context, "获取城市列表失败...");
                    } finally {
                        closeQuietly(is);
                        closeQuietly(os);
                    }

                    // Reached on both success and failure of the copy, so the loading dialog never
                    // stays up from this path.
                    dialogUtil.cancelDialog();
                }
                break;
            case R.id.homeText:
                // The three shortcut labels overwrite whatever alias the user typed.
                aliasText.setText(getString(R.string.home));
                break;
            case R.id.compantText:
                aliasText.setText(getString(R.string.company));
                break;
            case R.id.parentHomeText:
                aliasText.setText(getString(R.string.parenthome));
                break;
            case R.id.adrDtlDtlSave:
                // Checks run in order: name, mobile, region, street address; the first failure
                // shows a toast and returns without sending a request.
                strName = adrDtlName.getText().toString().trim();
                if (TextUtils.isEmpty(strName)) {
                    ToastUtil.showShort(context, "请输入收件人名称");
                    return;
                }
                strMobile = adrDtlMobile.getText().toString().trim();
                // Only length is checked after trimming: "138 0000 0000" keeps its inner spaces,
                // is 13 characters and is rejected.
                if (strMobile.length() != 11) {
                    ToastUtil.showShort(context, "请输入正确的手机号码");
                    return;
                }
                strProCity = adrDtlProCity.getText().toString().trim();
                // Both are required, so a region shown as text without a resolved id still blocks
                // saving.
                if (TextUtils.isEmpty(strProCity) || TextUtils.isEmpty(selectCityId)) {
                    ToastUtil.showShort(context, "请输入省市区");
                    return;
                }
                strDtlAdr = adrDtlDtlAdr.getText().toString().trim();
                if (TextUtils.isEmpty(strDtlAdr)) {
                    ToastUtil.showShort(context, "请输入详细地址");
                    return;
                }
                if (adrDtlIsDefault.isChecked()) {
                    isDefault = "1";
                } else {
                    isDefault = "-1";
                }

                if ("update".equals(type)) {
                    updateAddress();
                } else {
                    addAddress();
                }
                break;

            default:
                break;
        }
    }

    // 编辑收货地址
    void updateAddress() {
        // The alias is encoded only when non-empty; if encoding fails the raw text is kept, and an
        // empty alias is sent as an empty parameter.
        String trim = aliasText.getText().toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            try {
                trim = URLEncoder.encode(trim, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        try {
            // The handler cancels this dialog on every result message it receives.
            dialogUtil.showDialog("加载中.");
            // strName and strDtlAdr are re-read from the views in onClick before every save, so
            // encoding them in place here happens once per request. The mobile number is encoded
            // as it is appended.
            strDtlAdr = URLEncoder.encode(strDtlAdr, "utf-8");
            strName = URLEncoder.encode(strName, "utf-8");
            // The record to change is identified by the id of the Address received in onCreate.
            url = "https://rest.mall.example/v3/mall/update-wms-shipping-address.html?access-token="
                    + token
                    + "&fields=id,address,shippingToName,shippingToPhone,isDefault,addressAlias&expand=sysHatDistrict&sysHatDistrictId="
                    + selectCityId + "&address=" + strDtlAdr + "&shippingToName="
                    + strName + "&shippingToPhone=" + URLEncoder.encode(strMobile, "utf-8") + "&isDefault="
                    + isDefault + "&wmsShippingAddressId=" + address.getId()
                    + "&addressAlias=" + trim;
            // This constructor makes a GET request; Volley calls these listeners on the main
            // thread, and they post 17 when AddressJsonAnaly.analyOK accepts the body, 19 when it
            // does not, and 20 on a network or Volley error.
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("-------update", response);
                            if (AddressJsonAnaly.analyOK(response)) {
                                handler.obtainMessage(17).sendToTarget();
                            } else {
                                handler.obtainMessage(19).sendToTarget();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.obtainMessage(20).sendToTarget();
                }
            });
            queue.add(stringRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 添加收货地址
    void addAddress() {
        // Same alias handling as updateAddress.
        String trim = aliasText.getText().toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            try {
                trim = URLEncoder.encode(trim, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        try {
            dialogUtil.showDialog("加载中.");
            strDtlAdr = URLEncoder.encode(strDtlAdr, "utf-8");
            strName = URLEncoder.encode(strName, "utf-8");
            // Same query as the update request, but sent to the create endpoint and without a
            // record id.
            url = "https://rest.mall.example/v3/mall/create-wms-shipping-address.html?access-token="
                    + token
                    + "&fields=id,address,shippingToName,shippingToPhone,isDefault,addressAlias&expand=sysHatDistrict&sysHatDistrictId="
                    + selectCityId + "&address=" + strDtlAdr + "&shippingToName="
                    + strName + "&shippingToPhone=" + URLEncoder.encode(strMobile, "utf-8") + "&isDefault="
                    + isDefault + "&addressAlias=" + trim;

            // Result codes here are 65 for an accepted response, 67 for a rejected one and 68 for
            // a network or Volley error.
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("------addressResponse", response);
                            if (AddressJsonAnaly.analyOK(response)) {
                                handler.obtainMessage(65).sendToTarget();
                            } else {
                                handler.obtainMessage(67).sendToTarget();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.obtainMessage(68).sendToTarget();
                }
            });
            queue.add(stringRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns result codes into UI actions; every message, handled or not, ends by cancelling the
     * loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 17:
                    // 编辑收货地址成功
                    setResult(RESULT_OK);
                    // Runs after setResult(RESULT_OK) so the caller receives the result, then
                    // closes with the same slide animation used by back.
                    AddressDetailAty.this.finish();
                    overridePendingTransition(R.anim.slide_in_from_left_fast,
                            R.anim.slide_out_to_right_fast);
                    break;
                case 19:
                    // 编辑收货地址失败
                    ToastUtil.showLong(context, "对不起,更新失败...");
                    break;
                case 20:
                // Network errors from both requests share one toast.
                case 68:
                    ToastUtil.showNetError(context);
                    break;
                case 65:
                    // 添加收货地址成功
                    setResult(RESULT_OK);
                    AddressDetailAty.this.finish();
                    overridePendingTransition(R.anim.slide_in_from_left_fast,
                            R.anim.slide_out_to_right_fast);
                    break;
                case 67:
                    // 添加收货地址失败
                    ToastUtil.showLong(context, "添加失败...");
                    break;
                // 129 opens the picker and 130 reports a failed city-list load.
                case 129:
                    // 获取城市列表成功
                    showCity();
                    break;
                case 130:
                    ToastUtil.showLong(context, "获取城市列表失败...");
                    break;
            }
            dialogUtil.cancelDialog();
        }
    };

    // 展示城市弹框
    void showCity() {
        // Each call restarts at level 0 with the province list and an empty accumulator, so
        // reopening discards any partial selection.
        ll.setVisibility(View.VISIBLE);
        adrDtlList.setVisibility(View.VISIBLE);
        cityDao.open();
        provinces = cityDao.getProvinces();
        cityDao.close();

        cityAdp = new AddressCityAdp(context, provinces);
        adrDtlList.setAdapter(cityAdp);
        level = 0;
        strProCity = "";
        // The listener is replaced on each call; level decides whether a click picks a province, a
        // city or a district.
        adrDtlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (level) {
                    case 0:
                        // 获取省份
                        provinceName = provinces.get(position);
                        // With province P, city C and district A, the text grows as "P", then "P C
                        // ", then "P C A": the space-separated form that onCreate splits.
                        strProCity += provinceName;
                        cityDao.open();
                        cities = cityDao.getCities(provinceName);
                        cityDao.close();
                        cityAdp.setDataSource(cities);
                        // Advances to cities; the next click indexes into cities, which must
                        // already be loaded into the adapter.
                        level = 1;
                        break;
                    case 1:
                        // 获取城市
                        cityName = cities.get(position);
                        cityDao.open();
                        areas = cityDao.getAreas(provinceName, cityName);
                        cityDao.close();
                        strProCity += " " + cityName + " ";
                        cityAdp.setDataSource(areas);
                        level = 2;
                        break;
                    case 2:
                        // 获取区域
                        areaName = areas.get(position);
                        cityDao.open();
                        selectCityId = cityDao.getAreaId(provinceName, cityName,
                                areaName);
                        cityDao.close();
                        strProCity += areaName;
                        adrDtlProCity.setText(strProCity);
                        ll.setVisibility(View.GONE);
                        adrDtlList.setVisibility(View.GONE);
                        cityDao.close();
                        break;
                }
            }
        });
    }

    /**
     * Accepts null and swallows an IOException from close, so callers can call it in finally for
     * streams that may never have opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through back so the system back key first closes an open picker.
        back();
    }

    void back() {
        // An open picker is hidden instead of leaving the screen, and the partial choice is
        // dropped because showCity starts over.
        if (adrDtlList.getVisibility() == View.VISIBLE) {
            ll.setVisibility(View.GONE);
            adrDtlList.setVisibility(View.GONE);
            cityDao.close();
        } else {
            this.finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast,
                    R.anim.slide_out_to_right_fast);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate so no further requests are dispatched after the
        // activity is gone.
        queue.stop();
    }
}
