/*
 * Shows one mall product, looked up by the product id passed in the intent extras, and lets the
 * user put a chosen size and color into the cart, collect the product, or share it. onCreate reads
 * the extras and the stored token, then getGoodDetail requests the product; the Volley callbacks
 * post numeric codes to the handler, and showDetail builds the image pager, attribute rows,
 * description blocks and size/color choices from bean. Cart and collect actions first check the
 * token; without one they open login for a result and resume in onActivityResult. The popup keeps
 * the chosen color, size, stock and buyCount in fields; confirming resolves a SKU id from the
 * detail's JSON maps and sends a set-cart request, and success opens the cart screen. Leaving the
 * screen goes to a place picked by the "from" extra.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.GoodDynamicAttrListAdp;
import com.elnerel.jinxiang.adapter.ViewPagerAdp;
import com.elnerel.jinxiang.bean.Cover;
import com.elnerel.jinxiang.bean.GoodDetail;
import com.elnerel.jinxiang.bean.MallProductAttribute;
import com.elnerel.jinxiang.bean.MallProductDescribe;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.AppUtil;
import com.elnerel.jinxiang.util.DataUtil;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ImageLoaderUtil;
import com.elnerel.jinxiang.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.util.ToastUtil;
import com.elnerel.jinxiang.util.WeiXinUtil;
import com.elnerel.jinxiang.view.CustomGridView;
import com.elnerel.jinxiang.view.KeyValueView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodDetailAty extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    ImageView goodDtlBack;
    TextView goodDtlTitle;

    ViewPager goodDtlViewPager;
    ViewPagerAdp viewPagerAdp;

    TextView goodDtlName;
    TextView goodDtlPrice;
    TextView goodDtlShopCar;
    TextView goodDtlCollect;
    TextView goodDtlShare;

    /**
     * Wrapper for the attribute rows, made visible only when the detail has at least one
     * attribute.
     */
    View goodDtlParamsLayout;
    View goodDtlFixedParamsLayout;
    LinearLayout goodDtlFixedParamsParent;
    /**
     * showDetail always sets this section to GONE.
     */
    View goodDtlUnsetParamsLayout;
    LinearLayout goodDtlUnsetParamsParent;
    View goodDtlDescribeLayout;
    LinearLayout goodDtlDescribeParent;

    View goodDtlStatusLayout;//动态属性
    LinearLayout goodDtlStatusParent;
    Button goodDtlStatusJoinShopCart;

    /**
     * A new PopupWindow is built on each showPop, while popView is inflated once and reused, so
     * the listeners that setPop installs on its controls replace the earlier ones.
     */
    PopupWindow popupWindow;
    DialogUtil dialogUtil;
    View popView;//选择动态属性的popupwindow
    ImageView chooseClose;
    TextView chooseName;
    TextView chooseColorTag;
    CustomGridView chooseColorGrid;
    TextView chooseSizeTag;
    CustomGridView chooseSizeGrid;
    TextView chooseBuyReduction;
    EditText chooseSumEdt;
    TextView chooseBuyAdd;
    Button chooseConfirm;

    /**
     * Used as both the width and the height of the image pager, and as the width of every
     * description image.
     */
    int screenWidth;
    String productId;//列表获取，用于获取详情
    /**
     * Null until the detail response parses; it is set in the Volley callback before the handler
     * is told to show it.
     */
    GoodDetail bean;

    ImageLoaderUtil loaderUtil;
    RequestQueue queue;
    Context context;

    ArrayList<View> views;
    ArrayList<String> colors;
    ArrayList<String> sizes;
    /**
     * Current popup choice; setPop resets it to the first entry each time the popup opens.
     */
    String selectColor;
    String selectSize;
    String mallProductSkuId;
    /**
     * Key last built by getStock, the color text followed by the size text.
     */
    String map;
    /**
     * Stock of the currently chosen color and size; it is 0 when that pair has no SKU, and it caps
     * buyCount.
     */
    int stock = 0;
    /**
     * Quantity to add, reset to 1 whenever the popup opens and kept at 1 or more by the minus
     * button.
     */
    int buyCount;
    UserInfoDao userInfoDao;
    /**
     * An empty token means the user is not logged in; it is reread from the local store after a
     * successful login result.
     */
    String token;
    /**
     * Request codes that tell onActivityResult which action to resume once login returns.
     */
    final int JoinCart_LOGIN = 1;
    final int Collect_LOGIN = 2;
    /**
     * Starts false on each launch and changes only after a successful collect or uncollect
     * response, so the first tap always sends a collect request.
     */
    boolean isCollected;

    /**
     * Picks the screen back() returns to; id and imgUrl are read only when it is "story".
     */
    String from;
    String id;//storyId
    String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_good_detail);
        screenWidth = AppUtil.getWindowWidth(context);
        Bundle bundle = getIntent().getExtras();
        // All setup, including view lookup, listeners, the loading dialog and the detail request,
        // runs only when the intent carries extras.
        if (bundle!=null){
            productId = bundle.getString("productId");//列表获取，用于获取详情
            from = bundle.getString("from");
            if ("story".equals(from)){
                id = bundle.getString("id");
                imgUrl = bundle.getString("imgUrl");
            }
            queue = Volley.newRequestQueue(context);
            loaderUtil = new ImageLoaderUtil();

            findViews();
            setListener();

            dialogUtil = new DialogUtil(context);
            // The loading dialog stays up until the handler receives any message, because
            // handleMessage cancels it first.
            dialogUtil.showDialog("加载中");

            // The store is opened only for this single read and closed right away; the same
            // pattern repeats after login.
            userInfoDao = new UserInfoDao(context);
            userInfoDao.open();
            UserInfo userInfo = userInfoDao.getUserInfo();
            userInfoDao.close();
            token = userInfo.getToken();

            getGoodDetail();
        }
    }
    /**
     * Popup controls are found through popView rather than the activity, since the popup layout is
     * not part of the content view.
     */
    void findViews(){
        goodDtlBack = (ImageView) findViewById(R.id.goodDtlBack);
        goodDtlTitle = (TextView) findViewById(R.id.goodDtlTitle);

        goodDtlViewPager = (ViewPager) findViewById(R.id.goodDtlViewPager);

        goodDtlName = (TextView) findViewById(R.id.goodDtlName);
        goodDtlPrice = (TextView) findViewById(R.id.goodDtlPrice);
        goodDtlShopCar = (TextView) findViewById(R.id.goodDtlShopCar);
        goodDtlCollect = (TextView) findViewById(R.id.goodDtlCollect);
        goodDtlShare = (TextView) findViewById(R.id.goodDtlShare);

        goodDtlParamsLayout = findViewById(R.id.goodDtlParamsLayout);
        goodDtlFixedParamsLayout = findViewById(R.id.goodDtlFixedParamsLayout);
        goodDtlFixedParamsParent = (LinearLayout) findViewById(R.id.goodDtlFixedParamsParent);
        goodDtlUnsetParamsLayout = findViewById(R.id.goodDtlUnsetParamsLayout);
        goodDtlUnsetParamsParent = (LinearLayout) findViewById(R.id.goodDtlUnsetParamsParent);
        goodDtlDescribeLayout = findViewById(R.id.goodDtlDescribeLayout);
        goodDtlDescribeParent = (LinearLayout) findViewById(R.id.goodDtlDescribeParent);

        goodDtlStatusLayout = findViewById(R.id.goodDtlStatusLayout);
        goodDtlStatusParent = (LinearLayout) findViewById(R.id.goodDtlStatusParent);
        goodDtlStatusJoinShopCart = (Button) findViewById(R.id.goodDtlStatusJoinShopCart);

        // Inflated with a null parent, so the popup's size comes from the PopupWindow constructor
        // in showPop and not from the layout's root params.
        popView = getLayoutInflater().inflate(R.layout.popupwindow_choose,null);
        chooseClose = (ImageView) popView.findViewById(R.id.chooseClose);
        chooseName = (TextView) popView.findViewById(R.id.chooseName);
        chooseColorTag = (TextView) popView.findViewById(R.id.chooseColorTag);
        chooseColorGrid = (CustomGridView) popView.findViewById(R.id.chooseColorGrid);
        chooseSizeTag = (TextView) popView.findViewById(R.id.chooseSizeTag);
        chooseSizeGrid = (CustomGridView) popView.findViewById(R.id.chooseSizeGrid);
        chooseBuyReduction = (TextView) popView.findViewById(R.id.chooseBuyReduction);
        chooseSumEdt = (EditText) popView.findViewById(R.id.chooseSumEdt);
        chooseBuyAdd = (TextView) popView.findViewById(R.id.chooseBuyAdd);
        chooseConfirm = (Button) popView.findViewById(R.id.chooseConfirm);
    }

    void setListener(){
        goodDtlBack.setOnClickListener(this);
        goodDtlShopCar.setOnClickListener(this);
        goodDtlCollect.setOnClickListener(this);
        goodDtlShare.setOnClickListener(this);
        goodDtlStatusJoinShopCart.setOnClickListener(this);
        // The page change callbacks below are empty, so registering this listener has no visible
        // effect.
        goodDtlViewPager.addOnPageChangeListener(this);
    }

    /**
     * The fields and expand parameters ask for the name, brief, price, images, attributes,
     * descriptions, colors, sizes and the two SKU maps that the rest of the screen reads.
     */
    void getGoodDetail(){
        String url = "https://api.shop.example/v1/mall/view-mall-product.html?" +
                "mallProductId="+productId+
                "&fields=id,name,brief,productId,salePrice" +
                "&expand=image,mallProductBrand,mallProductAttribute,mallProductDescribe,color,size,mallProductSkuMap,mallProductSkuStock";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null parse result counts as failure (code 19); a transport error is code 20,
                // and a parsed bean leads to code 17.
                bean = JsonAnaly.analyGoodDetail(response);
                if (bean!=null){
                    handler.obtainMessage(17).sendToTarget();
                }else{
                    handler.obtainMessage(19).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(20).sendToTarget();
            }
        });
        queue.add(request);
    }
    /**
     * Routes request outcomes onto the main thread by code: 17 shows the detail, 19 and 66 show
     * failure toasts, 20 and 67 show the network error toast, and 65 opens the cart.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, whichever code arrives, so cart results also cancel the
            // dialog.
            dialogUtil.cancelDialog();
            switch(msg.what){
                case 17:showDetail();
                    break;
                case 19:
                    ToastUtil.showShort(context,"获取商品详情失败");
                    break;
                case 20:
                case 67:ToastUtil.showNetError(context);
                    break;
                case 65:
                    // The cart screen receives the new SKU id and a needClose flag, and this
                    // screen finishes after starting it.
                    startActivity(new Intent(context,ShopCartAty.class)
                                    .putExtra("needClose",true)
                                    .putExtra("mallProductSkuId",mallProductSkuId)
                    );
                    overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                    finish();
                    break;
                case 66:
                    ToastUtil.showShort(context,"加入购物车失败");
                    break;
            }
        }
    };
    /**
     * Each section appears only when its list is non-null and non-empty; an empty name gives the
     * title a fixed fallback label and leaves the name view blank, and the price gets a yuan sign
     * only when it is present.
     */
    void showDetail(){
        if (bean.getImages()!=null && bean.getImages().size()>0)
            initViewPager(bean.getImages());

        goodDtlTitle.setText(TextUtils.isEmpty(bean.getName())?"商品详情":bean.getName());
        goodDtlName.setText(TextUtils.isEmpty(bean.getName())?"":bean.getName());
        goodDtlPrice.setText(TextUtils.isEmpty(bean.getSalePrice())?"":"￥"+bean.getSalePrice());
        if (bean.getAttributes()!=null && bean.getAttributes().size()>0){
            goodDtlParamsLayout.setVisibility(View.VISIBLE);
            initAttributes(bean.getAttributes());
        }else
            goodDtlParamsLayout.setVisibility(View.GONE);
        goodDtlUnsetParamsLayout.setVisibility(View.GONE);
        if (bean.getDescribes()!=null && bean.getDescribes().size()>0){
            goodDtlDescribeLayout.setVisibility(View.VISIBLE);
            initDescribes(bean.getDescribes());
        }else
            goodDtlDescribeLayout.setVisibility(View.GONE);

        colors = bean.getColors();
        sizes = bean.getSizes();
        // The choice section is hidden only when both lists are empty, so one non-empty list is
        // enough to show it.
        if ((sizes == null || sizes.size()==0) && (colors == null || colors.size()==0)){
            goodDtlStatusLayout.setVisibility(View.GONE);
        }else{
            goodDtlStatusLayout.setVisibility(View.VISIBLE);
            initStatus();
        }
    }

    void initViewPager(ArrayList<Cover> images){
        // Makes the pager square: on a 1080 px wide screen it becomes 1080 by 1080.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,screenWidth);
        goodDtlViewPager.setLayoutParams(params);
        views = new ArrayList<>();
        // Adds one center-cropped ImageView per cover, in list order, and loads each image from
        // its absolute URL.
        for(int i=0;i<images.size();i++){
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loaderUtil.displayImage(images.get(i).getAbsoluteMediaUrl(),iv);
            views.add(iv);
        }
        viewPagerAdp = new ViewPagerAdp(views);
        goodDtlViewPager.setAdapter(viewPagerAdp);
    }

    void initAttributes(ArrayList<MallProductAttribute> attributes){
        // Rows are appended without clearing the parent first, so every call adds a new set of
        // key/value rows.
        for (int i=0;i<attributes.size();i++){
            KeyValueView view = new KeyValueView(context);
            view.setKey(attributes.get(i).getName());
            view.setValue(attributes.get(i).getValue());
            goodDtlFixedParamsParent.addView(view);
        }
    }

    void initDescribes(ArrayList<MallProductDescribe> describes){
        int padding = (int) getResources().getDimension(R.dimen.padding_15dp);
        for (int i = 0;i<describes.size();i++){
            View view;
            // Type key "10" is a padded text block, "20" is an image, and any other key is skipped
            // by the continue below without adding a view.
            if ("10".equals(describes.get(i).getMallProductDescribeTypeKey())){
                view = new TextView(context);
                ((TextView)view).setLineSpacing(1.5f,1.5f);
                view.setPadding(padding,padding,padding,padding);
                ((TextView)view).setText(describes.get(i).getText());
            }else if("20".equals(describes.get(i).getMallProductDescribeTypeKey())){
                view = new ImageView(context);
                LinearLayout.LayoutParams params;
                // An empty width gives a square image; otherwise the height is scaled to the
                // screen width.
                if (TextUtils.isEmpty(describes.get(i).getCover().getMediaWidth())){
                    params = new LinearLayout.LayoutParams(screenWidth,screenWidth);
                }else{
                    int picHeight = Integer.parseInt(describes.get(i).getCover().getMediaHeight());
                    int picWidth = Integer.parseInt(describes.get(i).getCover().getMediaWidth());
                    // Multiplying before dividing keeps integer precision: 1080 * 1200 / 800 =
                    // 1620 for a 800 by 1200 picture on a 1080 px screen.
                    int newHeight = screenWidth*picHeight/picWidth;
                    params = new LinearLayout.LayoutParams(screenWidth,newHeight);
                }
                ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(params);
                loaderUtil.displayImage(describes.get(i).getCover().getAbsoluteMediaUrl(),(ImageView)view);
            }else
                continue;
            goodDtlDescribeParent.addView(view);
        }
    }

    void initStatus(){
        // Sizes are handled before colors, so the size row appears above the color row in the
        // choice section.
        setDynamicAttr(sizes,getResources().getString(R.string.optional_size),chooseSizeGrid,chooseSizeTag);
        setDynamicAttr(colors, getResources().getString(R.string.optional_color),chooseColorGrid,chooseColorTag);
    }

    /**
     * For a non-empty list, adds a summary row to the page and fills the matching popup grid; for
     * an empty or null list, only the grid and its label are hidden.
     */
    void setDynamicAttr(ArrayList<String> data,String name,GridView grid,TextView tag){
        KeyValueView view;
        if (data != null && data.size()>0){
            view = buildStatusView(data,name);
            goodDtlStatusParent.addView(view);
            // The column count comes from the length of the longest entry, through DataUtil.
            int maxLen = DataUtil.getArraMaxLen(data);
            int numColumns = DataUtil.getGridNumColumns(maxLen);
            grid.setNumColumns(numColumns);
            grid.setHorizontalSpacing((int)getResources().getDimension(R.dimen.choose_tag_margin));
            grid.setVerticalSpacing((int)getResources().getDimension(R.dimen.choose_tag_margin));
            tag.setVisibility(View.VISIBLE);
            grid.setVisibility(View.VISIBLE);
            GoodDynamicAttrListAdp adapter = new GoodDynamicAttrListAdp(context,data);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(DynamicAttrItemClickListener);
        }else{
            tag.setVisibility(View.GONE);
            grid.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both grids: the adapter marks the tapped position, and the grid is matched by view
     * id so the choice goes to selectSize or selectColor.
     */
    AdapterView.OnItemClickListener DynamicAttrItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((GoodDynamicAttrListAdp)parent.getAdapter()).setIndex(position);
            if (parent.getId()==chooseSizeGrid.getId())
                selectSize = ((GoodDynamicAttrListAdp)parent.getAdapter()).getDataSource().get(position);
            else
                selectColor = ((GoodDynamicAttrListAdp)parent.getAdapter()).getDataSource().get(position);

            // Stock is recomputed for the new color/size pair and the plus and minus buttons are
            // enabled or greyed to match; buyCount itself is left as it was.
            stock = getStock(selectColor,selectSize);
            updateCountButtons();
        }
    };

    /**
     * 根据选择的颜色和尺寸获取库存
     */
    int getStock(String color,String size){
        try {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(color))
                sb.append(color);
            if (!TextUtils.isEmpty(size))
                sb.append(size);
            map = sb.toString();
            JSONObject skuMap = bean.getMallProductSkuMap();
            JSONObject skuStock = bean.getMallProductSkuStock();
            if (skuMap.has(map) && skuStock.has(skuMap.getString(map))){
                return skuStock.getInt(skuMap.getString(map));
            }else
                return 0;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds the summary row: ["S","M"] joins to "S | M | ", and cutting at the last "|" leaves "S
     * | M " with a trailing space.
     */
    KeyValueView buildStatusView(ArrayList<String> data,String key){
        KeyValueView view = new KeyValueView(context);
        view.setKey(key);
        StringBuilder sb = new StringBuilder();
        for (String attr : data){
            sb.append(attr).append(" | ");
        }
        String str = sb.substring(0,sb.lastIndexOf("|"));
        view.setValue(str);
        return view;
    }

    /**
     * Required by ViewPager.OnPageChangeListener; the three page callbacks do nothing.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.goodDtlBack:
                back();
                break;
            // The bottom cart entry and the choice section's button both open the same popup once
            // a token is present.
            case R.id.goodDtlShopCar:
            case R.id.goodDtlStatusJoinShopCart:
                if (TextUtils.isEmpty(token)){
                    startActivityForResult(new Intent(context,LoginActivity.class),JoinCart_LOGIN);
                    overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
                else
                    showPop();
                break;
            case R.id.goodDtlCollect:
                if (TextUtils.isEmpty(token)){
                    startActivityForResult(new Intent(context,LoginActivity.class),Collect_LOGIN);
                    overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
                else{
                    // Sends collect or uncollect depending on the flag, which changes only when a
                    // response succeeds.
                    if (!isCollected)
                        collect();
                    else
                        unCollect();
                }
                break;
            case R.id.goodDtlShare:
                // Sharing is ignored until the detail has loaded, because the title, link and text
                // all come from bean.
                if (bean == null)
                    break;
                // Saves the "wxShare" action in shared preferences before the share API is set up
                // and the name, a link built from the product id and the brief are shared.
                new SharedPreferencesUtil(context).setAction("wxShare");
                WeiXinUtil.getInstance().initWXApi(this);
                WeiXinUtil.getInstance().showShare(bean.getName(),"http://share.shop.example/appshare0828/productDetail/index.html?shareid="+bean.getId(),bean.getBrief());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The interrupted action resumes only when login returns data with isLogin true; a
        // cancelled login returns no data and nothing happens.
        switch (requestCode){
            case JoinCart_LOGIN:
                if (data!=null){
                    boolean isLogin = data.getBooleanExtra("isLogin",false);
                    if (isLogin){
                        userInfoDao.open();
                        token = userInfoDao.getUserInfo().getToken();
                        userInfoDao.close();
                        showPop();
                    }
                }
                break;
            case Collect_LOGIN:
                if (data!=null){
                    boolean isLogin = data.getBooleanExtra("isLogin",false);
                    if (isLogin){
                        userInfoDao.open();
                        token = userInfoDao.getUserInfo().getToken();
                        userInfoDao.close();
                        if (!isCollected)
                            collect();
                        else
                            unCollect();
                    }
                }
                break;
        }
    }

    /**
     * Sends the token and product id as query parameters; isCollected becomes true only on an OK
     * response, a failed response shows the server's reason, and a transport error shows Volley's
     * message.
     */
    void collect(){
        StringRequest request = new StringRequest("https://api.shop.example/v1/profile/crm-user-like-mall-product.html?" +
                "access-token="+token+
                "&mallProductId="+productId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (JsonAnaly.analyOK(response)){
                    ToastUtil.showShort(context,"收藏成功");
                    isCollected = true;
                }else
                    ToastUtil.showShort(context,JsonAnaly.analyFailedReason(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showShort(context,error.getMessage());
            }
        });
        queue.add(request);
    }
    /**
     * Mirrors collect, with the opposite endpoint, and clears isCollected only on success.
     */
    void unCollect(){
        StringRequest request = new StringRequest("https://api.shop.example/v1/profile/crm-user-unlike-mall-product.html?" +
                "access-token="+token+
                "&mallProductId="+productId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (JsonAnaly.analyOK(response)){
                    ToastUtil.showShort(context,"已取消收藏");
                    isCollected = false;
                }else
                    ToastUtil.showShort(context,JsonAnaly.analyFailedReason(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showShort(context,error.getMessage());
            }
        });
        queue.add(request);
    }

    /**
     * 设置PopupWindow出现时Activity变透明
     */
    void setWindowAlpha(float f){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    /**
     * PopupWindow选择页面
     */
    void setPop(){
        chooseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        chooseName.setText(TextUtils.isEmpty(bean.getName())?"":bean.getName());

        if (colors!=null && colors.size()>0){
            selectColor = colors.get(0);
        }
        if (sizes!=null && sizes.size()>0){
            selectSize = sizes.get(0);
        }
        stock = getStock(selectColor,selectSize);
        buyCount=1;
        chooseSumEdt.setText(buyCount+"");
        updateCountButtons();

        chooseBuyAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys the plus button when this step will reach stock and refuses to go past it.
                // With stock 3, the step from 2 greys the button and raises the count to 3; with
                // stock 0 the count stays at 1.
                if (buyCount >= stock-1){
                    chooseBuyAdd.setEnabled(false);
                    chooseBuyAdd.setTextColor(getResources().getColor(R.color.light_grey));
                }
                if (buyCount >= stock)
                    return;
                buyCount++;
                chooseSumEdt.setText(buyCount+"");
                chooseBuyReduction.setEnabled(true);
                chooseBuyReduction.setTextColor(getResources().getColor(R.color.black));
            }
        });
        chooseBuyReduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below 1. Stepping down from 2 greys the minus button, and
                // any step down re-enables plus.
                if (buyCount == 1){
                    chooseBuyReduction.setEnabled(false);
                    chooseBuyReduction.setTextColor(getResources().getColor(R.color.light_grey));
                }else{
                    if (buyCount==2){
                        chooseBuyAdd.setEnabled(true);
                        chooseBuyAdd.setTextColor(getResources().getColor(R.color.black));
                        chooseBuyReduction.setEnabled(false);
                        chooseBuyReduction.setTextColor(getResources().getColor(R.color.light_grey));
                    }
                    buyCount--;
                    chooseSumEdt.setText(buyCount+"");
                    chooseBuyAdd.setEnabled(true);
                    chooseBuyAdd.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        chooseConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入购物车
                popupWindow.dismiss();
                try {
                    // Rebuilds the same color-plus-size key as getStock. getString throws when the
                    // key is absent, which shows the failure toast and sends no request.
                    String map= "";
                    if (!TextUtils.isEmpty(selectColor))
                        map = map+selectColor;
                    if (!TextUtils.isEmpty(selectSize))
                        map = map+selectSize;
                    JSONObject mapObj = bean.getMallProductSkuMap();
                    mallProductSkuId = mapObj.getString(map);
                    addToShopcart();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(context,"加入购物车失败");
                }
            }
        });
    }

    /**
     * Derives both buttons from the current count and stock: with count 1 and stock 5, plus is
     * enabled and minus greyed; with stock 0, both are greyed.
     */
    private void updateCountButtons(){
        boolean canAdd = buyCount < stock;
        chooseBuyAdd.setEnabled(canAdd);
        chooseBuyAdd.setTextColor(getResources().getColor(canAdd?R.color.black:R.color.light_grey));
        boolean canReduce = buyCount > 1;
        chooseBuyReduction.setEnabled(canReduce);
        chooseBuyReduction.setTextColor(getResources().getColor(canReduce?R.color.black:R.color.light_grey));
    }

    /**
     * Sends the SKU id, buyCount and token; the result goes back through the handler as code 65 on
     * success, 66 on a failed response and 67 on a transport error.
     */
    void addToShopcart(){

        String url = "https://api.shop.example/v1/cart/set-cart.html?" +
                "mallProductSkuId="+mallProductSkuId +
                "&quantity="+buyCount+
                "&access-token="+token;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (JsonAnaly.analyOK(response)){
                    handler.obtainMessage(65).sendToTarget();
                }else
                    handler.obtainMessage(66).sendToTarget();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(67).sendToTarget();
            }
        });
        queue.add(request);
    }

    /**
     * 打开pop
     */
    void showPop(){
        // Full width, with the height taken from a dimension resource; the background drawable
        // together with outside touchability lets a touch outside the popup close it.
        popupWindow = new PopupWindow(popView,WindowManager.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.choose_layout_height));
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAnim);
        popupWindow.setOutsideTouchable(true);
        // Runs before showing, so the popup opens with the default choice and a count of 1.
        setPop();//根据选择的数据设置控件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        setWindowAlpha(0.5f);
        // Anchored to the bottom of the activity's root layout.
        popupWindow.showAtLocation(findViewById(R.id.goodDtlLayout), Gravity.BOTTOM,0,0);
    }

    @Override
    public void onBackPressed() {
        // back() already picks the destination and finishes; the default back handling still runs
        // afterwards.
        back();
        super.onBackPressed();
    }

    void back(){
        // A "story" origin reopens the story detail with its id and image URL, "userCenter"
        // returns RESULT_OK to the caller, and any other origin starts the main screen; every path
        // ends by finishing this screen.
        if ("story".equals(from))
            startActivity(new Intent(context,StoryDetailAty.class)
                    .putExtra("id",id)
                    .putExtra("imgUrl",imgUrl));
        else if ("userCenter".equals(from))
            setResult(RESULT_OK);
        else
            startActivity(new Intent(context,MainActivity.class));

        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue's dispatchers when the screen is destroyed.
        queue.stop();
    }
}
