/*
 * Shows the mall home screen: a header of featured products, channels and brands sits above a
 * paged grid of goods, with search, filter and double-back-to-exit handling. onCreate finds the
 * views, wires listeners and sets up shared helpers, then loadData fetches the home modules. Every
 * network callback posts a numbered message to handler, which shows the data or falls back to the
 * cache. showData fills the three header grids, attaches the header and calls getGoods, which
 * loads page one and then fetches stock for both the header products and the listed goods.
 * Scrolling to the end calls loadMoreGoods, whose page waits in goodsItems until handler case 33
 * appends it to items. Successful home and first-page responses are saved in ListCacheDao and
 * replayed when the matching request errors (and, for the home modules, when the response parses
 * to null or to an empty list).
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.MallProductTag;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.sqlite.dao.ListCacheDao;
import com.elnerel.jinxiang.common.ui.NewSearchAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.AtyComBtmView;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.common.view.HeaderGridView;
import com.elnerel.jinxiang.goodthings.adapter.GoodsListAdp;
import com.elnerel.jinxiang.goodthings.adapter.ModuleProductAdp;
import com.elnerel.jinxiang.goodthings.adapter.ModuleProductBrandAdp;
import com.elnerel.jinxiang.goodthings.adapter.ModuleProductChannelAdp;
import com.elnerel.jinxiang.goodthings.bean.GoodThings;
import com.elnerel.jinxiang.goodthings.bean.Goods;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.bean.ModuleProduct;
import com.elnerel.jinxiang.goodthings.bean.ModuleProductBrand;
import com.elnerel.jinxiang.goodthings.brand.ui.BrandListAty;
import com.elnerel.jinxiang.goodthings.channel.ui.ChannelListAty;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodThingsAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * Raw home modules as parsed by GoodsJsonAnaly; showData splits them by reference table into
     * the product, channel and brand lists declared here.
     */
    ArrayList<GoodThings> goodThingses;
    ArrayList<ModuleProductBrand> productBrands;
    ArrayList<MallProductTag> productChannels;
    ArrayList<ModuleProduct> products;

    ModuleProductAdp productAdp;
    ModuleProductChannelAdp productChannelAdp;
    ModuleProductBrandAdp productBrandAdp;

    TextView productAll;
    TextView productChannelAll;
    TextView productBrandAll;

    private RelativeLayout searchEditText;
    private ImageView fileterText;
    private HeaderGridView headerGridView;

    CustomGridView productGrid;
    CustomGridView productChannelGrid;
    CustomGridView productBrandGrid;

    /**
     * Goods shown in the bottom grid; it grows as pages are appended in handler case 33 and is
     * replaced outright by getGoods and by the case 4 cache fallback.
     */
    ArrayList<GoodsItem> items;
    GoodsListAdp goodsListAdp;
    RequestQueue queue;
    /**
     * Holds the last search result so that handler case 4097 can read its scheme after the search
     * callback posts the message.
     */
    Goods goods;

    int screenWidth;
    int picWidth;

    /**
     * Server-reported count of all goods, compared against items.size() to decide whether another
     * page exists.
     */
    int totalCount;
    /**
     * Page last requested; getGoods resets it to 1, and only the scroll listener increments it
     * before calling loadMoreGoods.
     */
    int currentPage;
    /**
     * Paging guard: true when everything is loaded or while a page request is in flight, and
     * cleared only when a page arrives (case 33) or the first page is short of totalCount.
     */
    boolean isLast;

    private ListCacheDao listCacheDao;

    Context context;

    DialogUtil dialogUtil;

    /**
     * Request codes that onActivityResult uses to tell the detail screen's result apart from the
     * search screen's.
     */
    final int GO_DETAIL = 1;
    final int GO_SEARCH = 2;

    /**
     * Time of the last back press that showed the exit toast; it is 0 until the first press, so
     * the first press always shows the toast.
     */
    long mBackPressed;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    static final int TIME_INTERVAL = 1500;// 设置两次点击的事件差
    DisplayImageOptions options;

    AtyComBtmView commonBottom;
    ShopCartShowUtil shopCartShowUtil;
    private View view;
    /**
     * The URL-encoded keyword already prefixed with &keyword=; search sets it and case 4097
     * forwards it to GoodsListAty.
     */
    String searchTerms;
    int getgoodscount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.goodthings_aty);

        // Starts GoodsThingsAtyn at once; this activity still goes on to build its own screen and
        // load its data below.
        Intent intent = new Intent(context, GoodsThingsAtyn.class);
        startActivity(intent);

        GAUtil.addToGA(this, R.string.good_things_activity);
        // Order matters: setListener and init use the views found here, and loadData needs the
        // queue, cache DAO and dialog that init creates.
        findViews();
        setListener();
        init();
        loadData();
    }

    void findViews() {
        headerGridView = (HeaderGridView) findViewById(R.id.goodsthings_gridview);
        // The header is inflated with no parent and only attached to headerGridView in showData,
        // so its child views are looked up on view rather than on the activity.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_good_things, null);

        searchEditText = (RelativeLayout) view.findViewById(R.id.searchEditText);
        productGrid = (CustomGridView) view.findViewById(R.id.productGrid);
        productAll = (TextView) view.findViewById(R.id.productAll);
        productChannelGrid = (CustomGridView) view.findViewById(R.id.productChannelGrid);
        productChannelAll = (TextView) view.findViewById(R.id.productChannelAll);
        productBrandGrid = (CustomGridView) view.findViewById(R.id.productBrandGrid);
        productBrandAll = (TextView) view.findViewById(R.id.productBrandAll);

        // commonBottom belongs to the activity layout, not to the inflated header.
        commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
        fileterText = (ImageView) view.findViewById(R.id.fileterText);
    }

    void setListener() {
        productGrid.setOnItemClickListener(this);
        productAll.setOnClickListener(this);

        productChannelGrid.setOnItemClickListener(this);
        productChannelAll.setOnClickListener(this);

        productBrandGrid.setOnItemClickListener(this);
        productBrandAll.setOnClickListener(this);
        // 筛选点击事件
        fileterText.setOnClickListener(this);

        searchEditText.setOnClickListener(this);

        headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                // showData adds view as the grid's header, and the code treats the header as the
                // first two positions, so location 2 maps to items index 0.
                GoodsItem goodsItem = items.get(location - 2);
                String productId = goodsItem.getId();

                Intent intent = new Intent(context, GoodsDetailAty.class).putExtra("productId",
                        productId).putExtra("from", "GoodThings");
                // Started for a result: GoodsDetailAty may return search terms, which
                // onActivityResult turns into a GoodsListAty launch.
                startActivityForResult(intent, GO_DETAIL);
            }
        });
        // Paging is driven from onScrollStateChanged.
        headerGridView.setOnScrollListener(this);
    }

    void init() {
        shopCartShowUtil = new ShopCartShowUtil(context);
        commonBottom.config(this, 2);

        screenWidth = AppUtil.getWindowWidth(context);
        // Half the screen width, passed to each header adapter as the picture size; for example,
        // 1080 px gives 540.
        picWidth = screenWidth / 2;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sizes the search box to half the screen width as well.
        searchEditText.setLayoutParams(params);
        // One queue serves every request in this class and is stopped in onDestroy.
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        listCacheDao = new ListCacheDao(context);
        // Shared by all adapters: EXACTLY scales images to the target size, RGB_565 uses 2 bytes
        // per pixel instead of 4, and disk caching is on.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false).cacheOnDisk(true).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a cart count changed on another screen appears
        // here.
        int number = shopCartShowUtil.getNumber();
        commonBottom.setNumber(number);
    }

    void loadData() {
        StringRequest requestGood = new StringRequest("https://rest.shop.example/v4/home/list-home-mall.html"
                + "?fields=id,referenceTable,referenceId&expand=mallProductBrand,mallProductTag,mallProduct,mallProductSkuStock"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The parse result picks the message: 67 for null, 66 for an empty list and 65 for
                // data; the handler then shows the data or falls back to the cache.
                goodThingses = GoodsJsonAnaly.analyGoodThings(response);
                Log.i("------loadData", response);
                if (goodThingses == null) {
                    handler.obtainMessage(67).sendToTarget();
                } else if (goodThingses.size() == 0) {
                    handler.obtainMessage(66).sendToTarget();
                } else {
                    handler.obtainMessage(65).sendToTarget();
                    // Only a non-empty response replaces the cached copy, so the cache keeps the
                    // last usable home data.
                    listCacheDao.open();
                    listCacheDao.saveString("goodthings", response);
                    listCacheDao.close();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network failure also goes to the cache fallback, as case 68.
                handler.obtainMessage(68).sendToTarget();
            }
        });
        // 10 s timeout, zero retries and a backoff multiplier of 1.0, so a failed request goes
        // straight to the error listener.
        requestGood.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(requestGood);
    }

    void getGoods() {
        // The handler cancels this dialog on every message, and this response listener also
        // cancels it directly.
        dialogUtil.showDialog(getString(R.string.loading));
        currentPage = 1;
        StringRequest request = new StringRequest("https://rest.shop.example/v4/mall/list-mall-product.html"
                + "?sortField=displayOrder&"
                + "fields=id,name,salePrice,originalPrice,oneSentenceDesc"
                + "&expand=cover", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogUtil.cancelDialog();
                Goods goods = GoodsJsonAnaly.analyGoodsList(response);
                // An unparsable first page is retried through handler case 2.
                if (goods == null) {
                    getgoodscount++;
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    totalCount = goods.getMeta().getTotalCount();
                    items = goods.getItems();
                    // Example: a totalCount of 20 with 20 items sets isLast, so scrolling requests
                    // nothing more; with 20 of 45 it stays false and paging continues.
                    if (totalCount == items.size()) {
                        isLast = true;

                    } else {
                        isLast = false;

                    }
                    // A fresh adapter replaces any previous one, so a reload starts the list over.
                    goodsListAdp = new GoodsListAdp(context, items, options);
                    headerGridView.setAdapter(goodsListAdp);
                    getgoodscount = 0;
                    listCacheDao.open();
                    listCacheDao.saveString("goodlist", response);
                    listCacheDao.close();
                    // Both stock lookups run only after the first page arrives: getStock covers
                    // the header products built in showData, and getgoodsStock covers the page
                    // just loaded.
                    getStock();
                    getgoodsStock(items);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                dialogUtil.cancelDialog();

                    // Any error falls back to the cached goodlist response in case 4.
                    handler.obtainMessage(4).sendToTarget();

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Requests one page and parks its items in goodsItems; the handler then appends them (33) or
     * shows a toast for an empty page (34), an unparsable one (35) or a network failure (36). This
     * listener does not cancel the dialog itself; the handler does so for every message.
     */
    void loadMoreGoods(int page) {
        dialogUtil.showDialog(getString(R.string.loading));

        StringRequest request = new StringRequest("https://rest.shop.example/v4/mall/list-mall-product.html"
                + "?sortField=displayOrder&"
                + "fields=id,name,salePrice,originalPrice,oneSentenceDesc"
                + "&expand=cover" + "&page=" + page, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Goods goods = GoodsJsonAnaly.analyGoodsList(response);
                if (goods == null) {
                    handler.obtainMessage(35).sendToTarget();
                } else {
                    // Kept in a field because the handler, not this callback, merges the page into
                    // items.
                    goodsItems = goods.getItems();

                    if (goodsItems == null) {
                        handler.obtainMessage(35).sendToTarget();
                    } else {
                        if (goodsItems.size() == 0) {
                            handler.obtainMessage(34).sendToTarget();
                        } else {
                            handler.obtainMessage(33).sendToTarget();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                handler.obtainMessage(36).sendToTarget();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Encodes the keyword as UTF-8 form data, so a space becomes +; if encoding throws, the raw
     * text is used unchanged.
     */
    void search(String searchTerms) {
        dialogUtil.showDialog(getString(R.string.loading));
        try {
            searchTerms = URLEncoder.encode(searchTerms, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Assigns the field, not the parameter, so that case 4097 can forward the encoded query.
        this.searchTerms = "&keyword=" + searchTerms;
        StringRequest request = new StringRequest("https://rest.shop.example/v3/search/search-mall-product.html"
                + "?fields=id,name,salePrice,originalPrice&expand=cover" + this.searchTerms,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("-------search", response);
                        goods = GoodsJsonAnaly.analyGoodsList(response);
                        // A null result, missing items or an empty list all show the search error
                        // toast (4112), and a network error does the same.
                        if (goods == null || goods.getItems() == null || goods.getItems().size() == 0) {
                            handler.obtainMessage(4112).sendToTarget();
                        } else {
                            handler.obtainMessage(4097).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                handler.obtainMessage(4112).sendToTarget();
            }
        });
        // Search gets a longer 15 s timeout, still with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Splits goodThingses by referenceTable: MallProduct rows go to products, MallProductTag rows
     * to channels, and any other value to brands. A grid gets an adapter only when its list is
     * non-empty. It must run after goodThingses is set, from case 65 or the cache fallback, and it
     * ends by loading the goods list.
     */
    void showData() {
        products = new ArrayList<ModuleProduct>();
        productChannels = new ArrayList<MallProductTag>();
        productBrands = new ArrayList<ModuleProductBrand>();
        for (int i = 0; i < goodThingses.size(); i++) {
            GoodThings goodThings = goodThingses.get(i);
            // equals is called on the table name, so each parsed row needs a non-null
            // referenceTable.
            if (goodThings.getReferenceTable().equals("MallProduct")) {
                products.add(goodThings.getPopular());

            } else if (goodThings.getReferenceTable().equals("MallProductTag")) {
                productChannels.add(goodThings.getTag());
            } else {
                productBrands.add(goodThings.getBrand());
            }
        }

        if (products.size() > 0) {
            productAdp = new ModuleProductAdp(context, products, picWidth, options);
            productGrid.setAdapter(productAdp);
        }

        if (productChannels.size() > 0) {
            productChannelAdp = new ModuleProductChannelAdp(context, productChannels, picWidth, options);
            productChannelGrid.setAdapter(productChannelAdp);
        }

        if (productBrands.size() > 0) {
            productBrandAdp = new ModuleProductBrandAdp(context, productBrands, picWidth, options);
            productBrandGrid.setAdapter(productBrandAdp);
        }

        // Attaches the header on each call, then loads the goods, whose adapter is set after the
        // header.
        headerGridView.addHeaderView(view);
        getGoods();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same launch as productAll, plus an extra nextaty marker for GoodsListAty.
            case R.id.fileterText:// 筛选
                Intent filter_intent = new Intent(context, GoodsListAty.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", false).putExtra("searchTerms", "").putExtra("nextaty", "nextaty");
                startActivity(filter_intent);
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
            case R.id.searchEditText:// 搜素点击事件
                Intent searchIntent = new Intent(context, NewSearchAty.class);
                startActivityForResult(searchIntent, GO_SEARCH);
                break;
            case R.id.productAll:
                Intent intentAll = new Intent(context, GoodsListAty.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", false).putExtra("searchTerms", "");
                startActivity(intentAll);
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
            case R.id.productBrandAll:
                Intent brandAll = new Intent(context, BrandListAty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(brandAll);
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
            case R.id.productChannelAll:
                Intent channelAll = new Intent(context, ChannelListAty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(channelAll);
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen can hand back search terms and a brand flag; they open a goods list
        // filtered that way.
        if (requestCode == GO_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            String searchTerms = bundle.getString("searchTerms");
            boolean showBrand = bundle.getBoolean("showBrand");

            Intent intent = new Intent(this, GoodsListAty.class).
                    putExtra("searchTerms", searchTerms).putExtra("showBrand", showBrand);
            startActivity(intent);
        }

        if (requestCode == GO_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // 直接搜素关键字
                String searchTerms = bundle.getString("searchTerms");
                search(searchTerms);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.productGrid:// 商品
                // The product grid looks up products by click position.
                String productId = products.get(position).getId();
                Intent intent = new Intent(context, GoodsDetailAty.class)
                        .putExtra("productId", productId)
                        .putExtra("from", "GoodThings");
                startActivity(intent);
                break;
            case R.id.productChannelGrid:// 渠道
                // The channel and brand grids index their lists by the adapter's row id and build
                // a query fragment for the list screen, for example &mallProductTagId=12.
                String channelSearch = "&mallProductTagId=" + productChannels.get((int) id).getId();
                Intent channelIntent = new Intent(context, GoodsListChannelAty.class)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", false)
                        .putExtra("searchTerms", channelSearch);
                startActivity(channelIntent);
                break;
            case R.id.productBrandGrid:// 品牌
                String brandSearch = "&mallProductBrandId=" + productBrands.get((int) id).getId();
                Intent brandIntent = new Intent(context, GoodsListChannelAty.class)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", true)
                        .putExtra("searchTerms", brandSearch);
                startActivity(brandIntent);
                break;
        }
        // Runs after every branch, including a parent id that matched no case.
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 1500 ms exits. For example, with the toast at t=10000, a press
            // at 11200 finishes, while a press at 11600 shows the toast again and restarts the
            // window.
            if (mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()) {
                finish();
                return false;
            } else {
                ToastUtil.showShort(context, getResources().getString(R.string.press_an_exit));
                mBackPressed = System.currentTimeMillis();
                return true;
            }
        }
        // Other keys are reported as unhandled.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so that no further requests are processed once the
        // activity is destroyed.
        queue.stop();
    }

    /**
     * Every network callback funnels through here by message code, so UI work runs on the thread
     * that created the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the loading dialog for any code, so each request's outcome ends the
            // spinner.
            dialogUtil.cancelDialog();
            Goods goods;
            String get;
            switch (msg.what) {
                case 4097:

                    // Reads the field set by search, not the local goods declared above. An empty
                    // scheme opens GoodsListAty with the stored keyword; otherwise the scheme is
                    // opened as a URI with ACTION_VIEW, and a failure to start it is ignored.
                    String scheme = GoodThingsAty.this.goods.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        Intent searchIntent = new Intent(GoodThingsAty.this, GoodsListAty.class)
                                .putExtra("searchTerms", searchTerms)
                                .putExtra("backName", getString(R.string.good_things))
                                .putExtra("showBrand", false);
                        startActivity(searchIntent);
                    } else {
                        try {
                            Uri uri = Uri.parse(scheme);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 4112:
                    ToastUtil.showShort(context,getString(R.string.searcherror));
                    break;
                case 33:
                    // Appends the buffered page, building an adapter if none exists yet (as when
                    // case 2 loaded page one), or else feeding the list back to the existing one.
                    if (items == null) {
                        items = new ArrayList<GoodsItem>();
                    }
                    items.addAll(goodsItems);
                    if (goodsListAdp == null) {
                        goodsListAdp = new GoodsListAdp(context, items, options);
                        headerGridView.setAdapter(goodsListAdp);
                    } else {
                        goodsListAdp.setDataSource(items);
                    }
                    // Fetches stock only for the new page, then reopens paging.
                    getgoodsStock(goodsItems);
                    isLast = false;
                    break;
                // isLast stays true after these codes and after 36, so scrolling asks for no
                // further pages.
                case 34:
                case 35:
                    // 数据返回异常，已经到了最后一页。
                    ToastUtil.showShort(context,context.getString(R.string.to_get_data_failure));
                    break;
                case 36:
                    ToastUtil.showNetError(context);
                    break;
                case 65:
                    showData();
                    break;
                case 66:
                case 67:
                case 68:
                    // The home modules failed, came back empty or did not parse: the last saved
                    // home response is replayed through showData, or a toast shows if none was
                    // saved.
                    listCacheDao.open();
                    get = listCacheDao.getString("goodthings");
                    listCacheDao.close();
                    if (!TextUtils.isEmpty(get)){
                        goodThingses = GoodsJsonAnaly.analyGoodThings(get);
                        showData();
                    }else{
                        ToastUtil.showShort(context,getString(R.string.network_request_failure));
                    }

                    break;
                case 20:
                    ToastUtil.showNetError(context);
                    break;
                case 2:
                    // Retries the first page through loadMoreGoods (currentPage is 1 here), which
                    // appends to items rather than replacing them.
                    loadMoreGoods(currentPage);
                    break;
                case 4:
                    // The goods list failed: the grid is rebuilt from the cached first page, with
                    // no stock lookup and no change to isLast.
                    listCacheDao.open();
                    get = listCacheDao.getString("goodlist");
                    listCacheDao.close();
                    if (!TextUtils.isEmpty(get)){
                        goods = GoodsJsonAnaly.analyGoodsList(get);
                        items = goods.getItems();
                        goodsListAdp = new GoodsListAdp(context, items, options);
                        headerGridView.setAdapter(goodsListAdp);
                    }else{
                        ToastUtil.showShort(context,getString(R.string.network_request_failure));
                    }

                    break;


            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Acts once the grid settles with its last row visible; isLast is set first so
                // that repeated idle events send no duplicate request.
                if (!isLast && view.getLastVisiblePosition() == view.getCount() - 1) {
                    isLast = true;
                    // Example: 20 items of 45 requests page 2; once items reach 45, only the
                    // all-loaded toast shows.
                    if (items.size() < totalCount) {
                        currentPage++;
                        loadMoreGoods(currentPage);
                    } else {
                        ToastUtil.showShort(context, R.string.all_data_has_been_loaded);
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    /**
     * Builds a bracketed id list from products, such as [7,9,12], and asks the stock endpoint for
     * those ids. With an empty products list the get throws, the exception is swallowed, and the
     * request goes out with only the opening bracket.
     */
    void getStock() {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("[");
            for (int i = 0; i < products.size() - 1; i++) {
                ModuleProduct product = products.get(i);
                sb.append(product.getId() + ",");
            }
            sb.append(products.get(products.size() - 1).getId());
            sb.append("]");
        } catch (Exception e) {
        }

        StringRequest wmsRequest = new StringRequest("https://rest.shop.example/v4/wms/list-mall-product-mku-stock.html"
                + "?mallProductIds=" + sb.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stock is applied only when the response passes analyOK. Each key is
                        // matched to the product with the same id, its stock string is stored, and
                        // then the header grid refreshes.
                        if (BaseJsonAnaly.analyOK(response)) {
                            Log.i("--------collectstock", response);

                            try {
                                JSONObject jo_1 = new JSONObject(response);
                                JSONObject jo_2 = jo_1.getJSONObject("data");
                                JSONObject jo = jo_2.getJSONObject("mallProductMkuStock");
                                Iterator iterator = jo.keys();
                                // A key count that differs from the number of products leaves
                                // every product's stock unchanged.
                                if (jo.length() == products.size()) {
                                    while (iterator.hasNext()) {
                                        String key = (String) iterator.next();
                                        for (int i = 0; i < products.size(); i++) {
                                            if (key.equals(products.get(i).getId())) {
                                                products.get(i).setMallProductSkuStock(jo.getString(key));
                                                break;
                                            }
                                        }

                                    }
                                    productAdp.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // An error only dismisses the dialog; products keep their previous stock.
                dialogUtil.cancelDialog();
            }
        });
        wmsRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        queue.add(wmsRequest);
    }

    /**
     * Works like getStock but for a goods page: the list to update is passed as a final parameter,
     * so the callback writes stock into exactly the items it asked about and then refreshes
     * goodsListAdp.
     */
    void getgoodsStock(final ArrayList<GoodsItem> goods) {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("[");
            for (int i = 0; i < goods.size() - 1; i++) {
                GoodsItem product = goods.get(i);
                sb.append(product.getId() + ",");
            }
            sb.append(goods.get(goods.size() - 1).getId());
            sb.append("]");
        } catch (Exception e) {
        }

        StringRequest wmsRequest = new StringRequest("https://rest.shop.example/v4/wms/list-mall-product-mku-stock.html"
                + "?mallProductIds=" + sb.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (BaseJsonAnaly.analyOK(response)) {
                            Log.i("--------collectstock", response);

                            try {
                                JSONObject jo_1 = new JSONObject(response);
                                JSONObject jo_2 = jo_1.getJSONObject("data");
                                JSONObject jo = jo_2.getJSONObject("mallProductMkuStock");
                                Iterator iterator = jo.keys();
                                // For an appended page the count is compared against that page
                                // only, for example 20 keys for 20 items.
                                if (jo.length() == goods.size()) {
                                    while (iterator.hasNext()) {
                                        String key = (String) iterator.next();
                                        for (int i = 0; i < goods.size(); i++) {
                                            if (key.equals(goods.get(i).getId())) {
                                                goods.get(i).setMallProductSkuStock(jo.getString(key));
                                                break;
                                            }
                                        }

                                    }
                                    goodsListAdp.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dialogUtil.cancelDialog();
            }
        });
        wmsRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        queue.add(wmsRequest);
    }


    /**
     * Last page fetched by loadMoreGoods, held until handler case 33 merges it into items.
     */
    ArrayList<GoodsItem> goodsItems;

}
