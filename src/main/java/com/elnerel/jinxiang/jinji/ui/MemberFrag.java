/*
 * Shows a pull-to-refresh list of nearby VIP stores, topped by a row for the user's service card,
 * and opens map navigation or an image viewer from the rows. A Baidu location fix triggers the
 * page-1 store request, while a separate card request with the stored token decides whether that
 * top row shows as VIP. Both Volley callbacks post `what` codes to `handler`, which builds or
 * refreshes the adapter on the main thread. Paging state (`currentPage`, `pageCount`,
 * `canReFlash`) is taken from the server's `_meta` block and gates pull-up loading.
 * `onViewCreated` must run `init` after `listView` exists, because every handler message touches
 * it.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.ScaleImageView;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.Util.JZLocationConverter;
import com.elnerel.jinxiang.jinji.adapter.LocationShopAdp;
import com.elnerel.jinxiang.jinji.bean.LocationShop;
import com.elnerel.jinxiang.jinji.json.LocationShopJsonAnaly;
import com.elnerel.jinxiang.user.goodscard.bean.SeverCardBean;
import com.elnerel.jinxiang.user.goodscard.json.GoodsCardJSON;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//用户所在的位置VIP门店列表
public class MemberFrag extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listView;
    /**
     * Data behind the adapter; once `initList` has run, index 0 holds `headShop` and store rows
     * follow.
     */
    private ArrayList<LocationShop> shopList;
    private LocationShopAdp adapter;
    private LocationClient locationClient;
    private Context context;
    /**
     * Set once in `init` and read by `initLocation` to choose the location mode and whether to
     * open GPS.
     */
    boolean GPSIsEnerble = false;
    boolean WiFiIsEnerble = false;
    /**
     * Both are strings of the last fix in bd09ll (the coordinate type set in `initLocation`), or
     * null after a failed fix.
     */
    String longitude; // 经度
    String latitude; // 纬度
    /**
     * Last page number the server reported; load-more requests `currentPage + 1`.
     */
    int currentPage = 1;
    int pageCount = 0;
    /**
     * True only while the last parsed `_meta` had `currentPage < pageCount`.
     */
    boolean canReFlash = false;
    /**
     * Passed to `netWorkList`: REFLASH reloads page 1 and replaces the list, LOADMORE appends the
     * next page.
     */
    static final int REFLASH = 0x1;
    static final int LOADMORE = 0x2;
    private RequestQueue queue;
    private String token;
    private int windowWidth;
    private int windowHeight;

    private DisplayImageOptions options;

    /**
     * Card row placed at index 0 of every refreshed list; it is changed in place by the card
     * answer, so it shows correctly whichever request finishes first.
     */
    LocationShop headShop;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One queue serves both the card and store requests and is stopped in `onDestroy`.
        queue = Volley.newRequestQueue(getContext());

        headShop = new LocationShop();
        windowWidth = AppUtil.getWindowWidth(getContext());
        windowHeight = AppUtil.getWindowHeight(getContext());
        // Shared by every image loaded into the full-screen viewer in `showImage`.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        GAUtil.addToGA(getActivity(), "VIPAty");
        context = getContext();
    }


    /**
     * Starts both asynchronous flows; the store list is requested only later, from the location
     * callback.
     */
    void init() {
        getToken();
        // The header row is the card row from the start, non-VIP until the card answer says
        // otherwise; without a stored token the card request is skipped.
        headShop.setIsVIP("false");
        if (!TextUtils.isEmpty(token)) {
            netWorkServeCardList();
        }


        // GPS state is read before `initLocation` so the first option set already uses the right
        // mode.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否正常启动
        GPSIsEnerble = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // 定位初始化
        locationClient = new LocationClient(getActivity().getApplicationContext());
        // The answer arrives in `onConnectHotSpotMessage`, which may rebuild the location options.
        locationClient.requestHotSpotState();//请求热点
        initLocation();
        // The listener is registered before `start` so the first fix is not missed.
        locationClient.registerLocationListener(new MyLocationListener());
        locationClient.start();
    }

    /**
     * 百度地图的监听器
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any result other than the three error types counts as a fix, and its coordinates are
            // kept.
            if (location.getLocType() != BDLocation.TypeServerError && location.getLocType() != BDLocation.TypeNetWorkException && location.getLocType() != BDLocation.TypeCriteriaException) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
                // 定位一次就够了
                locationClient.stop();
            } else {
                latitude = null;
                longitude = null;
                locationClient.stop();
            }
            // Runs in both branches, so a failed fix still loads page 1, with `lat` and `lng` left
            // empty in the URL.
            netWorkList(REFLASH);
        }

        /**
         * 热点状态回调，i 为 1 时视为WiFi可用
         */
        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            // Switches to Battery_Saving mode when GPS is off, because `initLocation` checks GPS
            // first and WiFi second.
            if (i == 1) {
                WiFiIsEnerble = true;
                initLocation();
            }
        }
    }

    /**
     * Opens and closes the user DAO around a single read; an empty token makes `init` skip the
     * card request.
     */
    void getToken() {

        UserInfoDao userInfoDao = new UserInfoDao(getContext());
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }


    ArrayList<SeverCardBean> severCardList;

    /**
     * The access token goes last in the query string, after the fixed field and expand lists.
     */
    void netWorkServeCardList() {

        String baseUrl = "https://api.store.example/v5/profile/list-stylist-service-card.html?fields=id,cardNo,cardAmount,cardPeriod&expand=expireDate,cardPeriod,stylistServiceCardStatusKey&access-token=";
        String url = baseUrl + token;
        Log.i("----------", baseUrl);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                severCardList = GoodsCardJSON.getSeverCardList(s);
                // A null or empty parse posts 3, so the top row stays non-VIP.
                if (severCardList != null && severCardList.size()>0 ) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(3).sendToTarget();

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
     * Handler created on the main thread, so it runs there; Volley also delivers responses there,
     * and messages posted from a response are handled only after that response method returns.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code ends the pull-to-refresh animation, so codes 67 and 68 do nothing else.
            listView.onRefreshComplete();
            switch (msg.what) {
                // Only the first card is used: its status key (when non-empty) and expiry date are
                // copied onto `headShop`.
                case 1:
                    headShop.setIsVIP("true");
                    String stylistServiceCardStatusKey = severCardList.get(0).getStylistServiceCardStatusKey();
                    if (!TextUtils.isEmpty(stylistServiceCardStatusKey)) {
                        headShop.setStylistServiceCardStatus(stylistServiceCardStatusKey);
                    }
                    headShop.setEffectiveDate(severCardList.get(0).getExpireDate());
                    // The card answer can arrive before the first store page builds the adapter;
                    // `initList` then shows the already updated `headShop`.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 3:
                    headShop.setIsVIP("false");
                    break;
                case 4:
                    headShop.setIsVIP("false");
                    break;

                // Posted after a load-more response; the new rows are already in `shopList` when
                // this runs.
                case 33:
                    adapter.notifyDataSetChanged();
                    break;

                // Posted on a page-1 refresh; `shopList` has been replaced by the time this runs,
                // so a new adapter is built around the fresh list.
                case 65:
                    initList();
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // BOTH mode turns pull-down into a new location fix and pull-up into the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // Called here and not in `onCreate`, because the handler's messages need `listView`.
        init();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 maps to index 0, the card row, so only store rows start navigation.
        if (position>1) {
            LocationShop item = shopList.get(position - 1);
            // Store coordinates are converted from bd09 to WGS84, and the map URLs below mark the
            // destination as wgs84.
            JZLocationConverter.LatLng latLng = JZLocationConverter.bd09ToWgs84(new JZLocationConverter.LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())));

            Uri uri;
            // If the Baidu map app is installed, a Baidu direction URL is built; otherwise an Amap
            // navigation URL, which puts longitude before latitude.
            if (isAvilible(getContext(), "com.baidu.BaiduMap")) {
                uri=Uri.parse("http://api.map.baidu.com/direction?origin=latlng:"+latitude+","+longitude+"|name:我的位置&destination=latlng:"+latLng.getLatitude()+","+latLng.getLongitude()+"|name:"+item.getName()+"&coord_type=wgs84&referer=示例应用");
                Log.i("---------","http://api.map.baidu.com/direction?origin=latlng:"+latitude+","+longitude+"|name:我的位置&destination=latlng:"+latLng.getLatitude()+","+latLng.getLongitude()+"|name:"+item.getName()+"&coord_type=wgs84&referer=示例应用");
            } else {
                uri=Uri.parse("http://uri.amap.com/navigation?from="+longitude+","+latitude+",我的位置&to="+latLng.getLongitude()+","+latLng.getLatitude()+","+item.getName()+"&src=com.elnerel.jinxiang&coordinate=wgs84&callnative=1");
            }
            startActivity(new Intent(Intent.ACTION_VIEW,uri));

            Log.i("-----------", position + "--");
        }

    }

    /**
     * Scans every installed package name for an exact match; a null package list gives false.
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<>();
        // 从packageInfos中将包名逐一取出，压入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarting the client yields a new fix, and the listener then reloads page 1 with it.
        locationClient.start();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without another page, code 67 only stops the refresh spinner before the toast.
        if (canReFlash) {
            netWorkList(LOADMORE);
        } else {
            handler.obtainMessage(67).sendToTarget();
            ToastUtil.showShort(getContext(), getString(R.string.all_data_has_been_loaded));
        }
    }

    /**
     * 在全屏弹窗中浏览门店图片
     */
    void showImage(final LocationShop item) {

        ArrayList<Cover> image = item.getImage();
        // With no images, nothing is shown.
        if (item.getImage() != null && item.getImage().size() != 0) {

            ViewPager viewPager = new ViewPager(getContext());

            boolean isvisible = false;
            int iq = 0;
            int rid;
            // The navigation bar height is added only when the platform resource says the bar is
            // shown and both resource ids exist; otherwise `iq` stays 0.
            rid = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (rid > 0) {
                isvisible = getResources().getBoolean(rid);
            }

            // 有虚拟导航栏时弹窗高度加上导航栏高度
            if (isvisible) {
                rid = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (rid > 0) {
                    iq = getResources().getDimensionPixelSize(rid);
                }
            }

            // Example: a 1920 px window with a 144 px navigation bar gives a 2064 px popup, which
            // clipping off in a later step lets extend over the bar.
            final PopupWindow popupWindow = new PopupWindow(viewPager, windowWidth,windowHeight+iq);


            // All image views are created up front, one per image, and the pager adapter reuses
            // them by position.
            final ScaleImageView[] imageView1 = new ScaleImageView[image.size()];


            for (int i = 0; i < image.size(); i++) {
                ScaleImageView imageView = new ScaleImageView(getContext());
                // Tapping any image closes the whole viewer.
                imageView.setCallBack(new GoodsDetailAty.MClickCallBack() {
                    @Override
                    public void click() {
                        popupWindow.dismiss();
                    }
                });
                ImageLoader.getInstance().displayImage(image.get(i).getAbsoluteMediaUrl(), imageView, options);
                imageView1[i] = imageView;
            }


            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return imageView1.length;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // The view is only detached, so the array keeps it and can add it again when
                    // the page is instantiated again.
                    container.removeView(imageView1[position]);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(imageView1[position]);
                    return imageView1[position];
                }
            });

            popupWindow.setClippingEnabled(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.maxblack)));
            popupWindow.setAnimationStyle(R.style.PopAlphaAnima);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            // Anchored to `listView` only to get a window token; the popup fills the screen.
            popupWindow.showAtLocation(listView, 80, 0, 0);

        }
    }


    /**
     * 获取门店列表
     */
    private void netWorkList(final int mode) {

        String url;
        // With no usable latitude, the same URL is sent with empty `lat` and `lng`.
        if (!DataUtil.netDataIsEmpty(latitude)) {
            JZLocationConverter.LatLng latLng = JZLocationConverter.bd09ToWgs84(new JZLocationConverter.LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
            url = "https://api.store.example/v5/offline/list-offline-store.html?fields=id,name,perCapita,address,longitude,latitude,memberBenefits,displayOrder&expand=cover,image,offlineStoreType,distance,offlineStoreDescribe&lat=" + latLng.getLatitude() + "&lng=" + latLng.getLongitude() + "&page=";
        } else {
            url = "https://api.store.example/v5/offline/list-offline-store.html?fields=id,name,perCapita,address,longitude,latitude,memberBenefits,displayOrder&expand=cover,image,offlineStoreType,distance,offlineStoreDescribe&lat=&lng=&page=";
        }

        // A refresh also resets `currentPage`, so a later failure still leaves paging counted from
        // page 1.
        if (mode == REFLASH) {
            url += 1;
            currentPage = 1;
        } else {
            // Example: after page 2 of 5, this requests page 3.
            url += (currentPage + 1);
        }
        Log.i("-------------", url);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            private ArrayList<LocationShop> list;

            @Override
            public void onResponse(String s) {
                list = LocationShopJsonAnaly.getShopList(s);
                // An empty page posts 67 and leaves both `shopList` and the paging fields
                // unchanged.
                if (list.size() > 0) {
                    if (mode == REFLASH) {
                        // The message is posted before the assignment, but it runs only after
                        // `onResponse` returns, so `initList` sees the new list.
                        handler.obtainMessage(65).sendToTarget();
                        shopList = null;
                        shopList = list;
                    } else {
                        // Rows are appended to the same list the adapter holds, so notifying it is
                        // enough.
                        handler.obtainMessage(33).sendToTarget();
                        shopList.addAll(list);
                    }

                    // Paging is read from `data._meta`; if parsing fails, the earlier
                    // `currentPage` and `canReFlash` stay in force.
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        jsonObject1 = jsonObject1.getJSONObject("_meta");
                        currentPage = jsonObject1.getInt("currentPage");
                        pageCount = jsonObject1.getInt("pageCount");
                        // Example: currentPage 3 and pageCount 3 give false, so the next pull-up
                        // only shows the all-loaded toast.
                        canReFlash = currentPage < pageCount;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.obtainMessage(67).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only stops the spinner, and the current rows stay.
                handler.obtainMessage(68).sendToTarget();

            }
        });
        queue.add(stringRequest);

    }

    private void initList() {

        // The card row is inserted after each replacement, so it is present exactly once per
        // refresh.
        shopList.add(0, headShop);
        // A new adapter is built on every refresh; the row callback opens the image viewer for the
        // tapped store.
        adapter = new LocationShopAdp(context, shopList,new LocationShopAdp.MCallback() {
            @Override
            public void click(LocationShop item) {
                showImage(item);

            }
        });
        listView.setAdapter(adapter);
    }


    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // Priority is GPS, then WiFi, then device sensors alone.
        if (GPSIsEnerble) {
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        } else if (WiFiIsEnerble) {
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        } else {
            option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        }
        // Fixes come back in bd09ll, which is why `netWorkList` and `onItemClick` convert from
        // bd09 before use.
        option.setCoorType("bd09ll");// 设置返回值的坐标类型。
        int span = 3000;
        // Periodic scanning is requested, but the listener stops the client after the first
        // result, so each start gives one fix.
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为3000ms
        if (GPSIsEnerble) {
            option.setOpenGps(true);// 使用gps
        }
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops location updates that may still be running when the fragment goes away, for
        // example before the first fix arrives.
        locationClient.stop();
        queue.stop();
    }


}
