/*
 * Lets the user enter a new shipping address (recipient name, mobile number,
 * province/city/district, street detail and a default flag) and submit it to a server. Tapping the
 * region field parses a local plist on a background thread into a Province → City → Area tree. The
 * single ListView then steps through the three levels, tracked by the level field. Saving checks
 * the fields in order, then sends a Volley GET with every value in the query string. The parse
 * thread and the Volley callbacks report back only through handler message codes, and the handler
 * dismisses the loading dialog for every message it gets.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.AreaAdp;
import com.elnerel.jinxiang.adapter.CityAdp;
import com.elnerel.jinxiang.adapter.ProvinceAdp;
import com.elnerel.jinxiang.bean.Address;
import com.elnerel.jinxiang.bean.Area;
import com.elnerel.jinxiang.bean.City;
import com.elnerel.jinxiang.bean.Province;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.PlistHandler;
import com.elnerel.jinxiang.util.ResourceMgr;
import com.elnerel.jinxiang.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 收货地址详细页面
 */
public class AddressDetailAty extends Activity implements View.OnClickListener{

	/**
	 * Set to this activity in onCreate and used for toasts, adapters, the database and the request
	 * queue.
	 */
	Context context;
    /**
     * Access token from the stored user record, appended to the save URL; it is left unset when no
     * record exists.
     */
    String token;
    String url;

    ImageView commonBack;
    TextView commonTitle, adrDtlProCity;
    EditText adrDtlName, adrDtlMobile, adrDtlDtlAdr;
    CheckBox adrDtlIsDefault;
    Button adrDtlDtlSave;
    ListView adrDtlList;

    /**
     * isDefault is sent as-is: "1" when the checkbox is ticked, "-1" otherwise. strProCity is also
     * built up piece by piece while the region list is tapped through.
     */
    String strName, strMobile, strProCity, strDtlAdr, isDefault="-1";//默认为不是
    /**
     * Id of the chosen area, taken from the plist key at the third level; it is set only when a
     * district is tapped, and saving is refused without it.
     */
    String selectCityId;

	UserInfoDao userInfoDao;
    DialogUtil dialogUtil;

    /**
     * provinces is filled on the parse thread and read on the UI thread after message 65. cities
     * and areas hold the list currently in the adapter, so a clicked position indexes them
     * directly.
     */
    ArrayList<Province> provinces;
    ArrayList<City> cities;
    ArrayList<Area> areas;

    Address address;
    String type;
    /**
     * Created lazily on the first save and stopped in onDestroy.
     */
    RequestQueue queue;

    /**
     * Which list is showing: 0 provinces, 1 cities, 2 districts.
     */
    int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_address_detail);
        findViews();
        setListener();

        //从数据库获取用户信息
        userInfoDao = new UserInfoDao(context);
        // The database is opened only for this single read and closed right after it.
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();

        if (userInfo != null) {
            token = userInfo.getToken();
        }
        dialogUtil = new DialogUtil(context);
    }

    void findViews() {
        commonBack = (ImageView) findViewById(R.id.commonBack);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        adrDtlName  = (EditText) findViewById(R.id.adrDtlName);
        adrDtlMobile  = (EditText) findViewById(R.id.adrDtlMobile);
        adrDtlProCity  = (TextView) findViewById(R.id.adrDtlProCity);
        adrDtlDtlAdr  = (EditText) findViewById(R.id.adrDtlDtlAdr);
        adrDtlIsDefault = (CheckBox) findViewById(R.id.adrDtlIsDefault);
        adrDtlDtlSave = (Button) findViewById(R.id.adrDtlDtlSave);
        adrDtlList = (ListView) findViewById(R.id.adrDtlList);
    }

    void setListener() {
        commonBack.setOnClickListener(this);
        adrDtlProCity.setOnClickListener(this);
        adrDtlDtlSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBack:
                back();
                break;
            case R.id.adrDtlProCity:
                ResourceMgr resourceMgr = new ResourceMgr(context);
                // The resource is loaded only when hasPList reports no plist, so the file at
                // getPListPath exists before parsing starts.
                if (!resourceMgr.hasPList()) {
                    resourceMgr.loadResource();
                }
                parserPList(resourceMgr.getPListPath());

                break;
            case R.id.adrDtlDtlSave:
                // Fields are checked in screen order; the first failing one shows a toast and the
                // break skips saving.
                strName = adrDtlName.getText().toString().trim();
                if (TextUtils.isEmpty(strName)) {
                    ToastUtil.showShort(context, "请输入收件人名称");
                    break;
                }
                strMobile = adrDtlMobile.getText().toString().trim();
                // Only the length is checked: exactly 11 characters after trimming, with no check
                // on the characters themselves.
                if (strMobile.length() != 11) {
                    ToastUtil.showShort(context, "请输入正确的手机号码");
                    break;
                }
                strProCity = adrDtlProCity.getText().toString().trim();
                // Both the displayed text and the area id are required, so typed or leftover text
                // alone is not enough.
                if (TextUtils.isEmpty(strProCity) || TextUtils.isEmpty(selectCityId)) {
                    ToastUtil.showShort(context, "请输入省市区");
                    break;
                }
                strDtlAdr = adrDtlDtlAdr.getText().toString().trim();
                if (TextUtils.isEmpty(strDtlAdr)) {
                    ToastUtil.showShort(context, "请输入详细地址");
                    break;
                }
                // The checkbox is read again on each save attempt, so an unticked box resets an
                // earlier "1".
                if (adrDtlIsDefault.isChecked()) {
                    isDefault = "1";
                } else {
                    isDefault = "-1";
                }
                addAddress();
                break;
            default:
                break;
        }
    }

    /**
     * Parsing runs off the UI thread. Results reach the UI only through handler: 65 shows the
     * province list, and 66 reports empty data. On a parse or IO exception the stack trace is
     * printed and 66 is posted.
     */
    void parserPList(final String path) {
        dialogUtil.showDialog("加载中");
        new Thread(new Runnable() {
    		public void run() {
                SAXParserFactory factory;
				try {
					factory = SAXParserFactory.newInstance();
	                SAXParser saxParser = factory.newSAXParser();
	                PlistHandler plistHandler = new PlistHandler();
	                // The parsed map nests province name → city name → (area id → area name),
	                // which the loops below rebuild as beans.
	                saxParser.parse(new File(path), plistHandler);
	                HashMap<String, Object> provinceData = plistHandler.getMapResult();

	                if (provinceData != null && provinceData.size() > 0) {
	                	// This field is written on the background thread and only read by showCity
	                	// once message 65 arrives on the UI thread.
	                	provinces = new ArrayList<Province>();
		                for (Iterator proIt = provinceData.keySet().iterator(); proIt.hasNext();) {
		                	Object proKeyObj = proIt.next();

		                	Province province = new Province();
		                	province.setName(proKeyObj.toString());

		                	// One list per province, shared by all of its cities and attached to
		                	// the province after each city is added.
		                	ArrayList<City> cities = new ArrayList<City>();
		                	HashMap<String, Object> cityData = (HashMap<String, Object>) provinceData.get(proKeyObj);
		                	for (Iterator cityIt = cityData.keySet().iterator(); cityIt.hasNext();) {
		                		City city = new City();
		                		Object cityKeyObj = cityIt.next();
		                		city.setName(cityKeyObj.toString());

		                		ArrayList<Area> areas = new ArrayList<Area>();
		                		HashMap<String, Object> areaData = (HashMap<String, Object>) cityData.get(cityKeyObj);
		                		for (Iterator areaIt = areaData.keySet().iterator(); areaIt.hasNext();) {
		                			Area area = new Area();
		                			Object areaKeyObj = areaIt.next();
		                			// The area key becomes the id sent to the server, and its
		                			// value becomes the displayed name.
		                			area.setId(areaKeyObj.toString());
		                			Object areaValObj = areaData.get(areaKeyObj);
		                			area.setName(areaValObj.toString());
		                			areas.add(area);
		                		}
		                		cities.add(city);
		                		city.setAreas(areas);
		                		province.setCities(cities);
		                	}
		                	provinces.add(province);
		                }
		                // Sent only after the whole tree is built, so showCity never sees a
		                // half-filled list.
		                handler.obtainMessage(65).sendToTarget();
	                } else {
	                	handler.obtainMessage(66).sendToTarget();
	                }
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					handler.obtainMessage(66).sendToTarget();
				} catch (SAXException e) {
					e.printStackTrace();
					handler.obtainMessage(66).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(66).sendToTarget();
				}

            }
    	}).start();
    }

    /**
     * 添加新的收货地址
     */
    void addAddress() {
    	try {
    		// Messages 17, 19 and 20 close this dialog in the handler.
    		dialogUtil.showDialog("加载中.");
    		if (queue == null) {
    			queue = Volley.newRequestQueue(context);
    		}

    		// Only the name and street detail are URL-encoded; the mobile number and area id are
    		// appended raw. The fields are overwritten with encoded text, but each save reads them
    		// fresh from the EditTexts, so they are never encoded twice.
    		strDtlAdr = URLEncoder.encode(strDtlAdr, "utf-8");
    		strName = URLEncoder.encode(strName, "utf-8");

            // All values travel in the query string of a GET request, along with fields/expand
            // parameters that select the returned data.
            url = "https://rest.shop-api.example/v1/mall/create-wms-shipping-address.html?access-token="+token+"&fields=id,address,shippingToName,shippingToPhone,isDefault&expand=sysHatDistrict&sysHatDistrictId="+selectCityId+"&address="+strDtlAdr+"&shippingToName="+strName+"&shippingToPhone="+strMobile+"&isDefault="+isDefault;

            StringRequest request = new StringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    // JsonAnaly.analyOK decides between success (17) and a server-side failure
                    // (19).
                    if (JsonAnaly.analyOK(result)) {
                    	handler.obtainMessage(17).sendToTarget();
                    } else {
                    	handler.obtainMessage(19).sendToTarget();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                	// Any network or HTTP error from Volley becomes message 20.
                	handler.obtainMessage(20).sendToTarget();
                }

            });

            queue.add(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread. 20 = network error, 19 = add failed, 17 = saved, 65/66 = region list loaded or
     * failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    ToastUtil.showNetError(context);
                    break;
                case 19:
                    ToastUtil.showLong(context, "添加失败...");
                    break;
                case 17:
                    // RESULT_OK tells the calling screen that an address was added before this one
                    // closes.
                    setResult(RESULT_OK);
                    AddressDetailAty.this.finish();
                    break;
                case 65:
                	showCity();
                	break;
                case 66:
                	ToastUtil.showLong(context, "获取城市列表失败...");
                	break;
                default:
                    break;
            }

            // Runs for every message code, including unknown ones, so the loading dialog never
            // stays open after a reply.
            dialogUtil.cancelDialog();
        };
    };

    void showCity() {
    	adrDtlList.setVisibility(View.VISIBLE);
        adrDtlList.setAdapter(new ProvinceAdp(context, provinces));
        // Each time the list opens it restarts at the province level with an empty region string.
        level = 0;
        strProCity="";
        adrDtlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (level) {
				case 0:
					// The position indexes whichever list the adapter currently shows, which is
					// why cities and areas are kept in fields.
					cities = provinces.get(position).getCities();
					// Example: tapping province A, then city B, then district C builds "A B C": a
					// space follows each of the first two names but not the last.
					strProCity+=provinces.get(position).getName()+" ";
					adrDtlList.setAdapter(new CityAdp(context, cities));
					level = 1;
					break;
				case 1:
					areas = cities.get(position).getAreas();
					strProCity+=cities.get(position).getName() + " ";
					adrDtlList.setAdapter(new AreaAdp(context, areas));
					level=2;
					break;
				case 2:
					String areaName = areas.get(position).getName();
					strProCity+=areaName;
					// Only the district's id is kept; province and city survive only as text in
					// strProCity.
					selectCityId = areas.get(position).getId();

					adrDtlProCity.setText(strProCity);
					// level stays 2 after hiding, so the listener is reset only when showCity runs
					// again.
					adrDtlList.setVisibility(View.GONE);

					break;
				default:
					break;
				}
			}
		});
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Stops the queue's dispatchers so no further requests are processed once the activity
            // is destroyed.
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // back() either hides the region list or finishes the activity
        back();
    }

    void back() {
    	// While the region list is open, back only hides it; the text field keeps its previous
    	// value, since setText runs only after a district is picked.
    	if (adrDtlList.getVisibility() == View.VISIBLE) {
            adrDtlList.setVisibility(View.GONE);
        } else {
            finish();
            // The slide animation runs only when the activity actually closes.
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
        }
    }

}
