/*
 * Shows a pull-to-refresh list of articles fetched page by page over Volley, with promotional
 * items and an optional placeholder placed in front, plus a one-time image advertisement overlay.
 * init starts four requests on one queue: a top-placeholder flag, the promotions, the first list
 * page and the advertisement. Each list response is turned into a numeric message for handler,
 * which runs on the main thread. The handler hides the loading dialog, ends the refresh, and then
 * builds, updates or restores the list, falling back to the last cached first page when the
 * initial load fails. currentPage, loadedCount, totalCount and isLast carry paging state between
 * pull-ups and responses.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean._meta;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.sqlite.dao.ListCacheDao;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.jinxiang.jinji.adapter.JinJiListAdp;
import com.elnerel.jinxiang.jinji.bean.Advertisement;
import com.elnerel.jinxiang.jinji.json.AdvertisementJsonAnaly;
import com.elnerel.jinxiang.jinji.json.JinJiJsonAnaly;
import com.elnerel.jinxiang.shesaid.bean.StoryData;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorvirex.MarketingHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JinjiArticleDetailFrg extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    Context context;
    ShopCartShowUtil shopCartShowUtil;
    DialogUtil dialogUtil;
    ListCacheDao dao;
    private View advertisementRL;
    private ImageView advertisementImage;
    StoryData storyData;
    /**
     * Backing list for the adapter; after initList or updateList it holds the promotions and
     * placeholder ahead of the server items, and onItemClick indexes it with the adapter's row id.
     */
    ArrayList<StoryItem> storyItems;
    /**
     * Last page number requested; a first-page response resets it to 1, and it is stepped back by
     * one when a load-more request fails or cannot be read, so the next pull-up asks for the same
     * page.
     */
    int currentPage;
    /**
     * Total item count reported in the meta of the latest first-page response.
     */
    int totalCount;
    /** The items of storyItems that came from the server's pages; the promotions in front are not counted. */
    int loadedCount;
    /**
     * True when no further pull-up request should be sent, either because all pages are in or
     * because a load is already running.
     */
    boolean isLast;
    StoryItem chuXiaoStory;
    private StoryData chuXiaoData;
    private SharedPreferences advertiseSharePrefernce;
    private Advertisement advertisement;

    /**
     * Set to true only by a successful getJinJiTop response and never reset; addTopItems reads it
     * when the list is built.
     */
    boolean JinJiTop = false;
    SharedPreferences chuxiao;
    /**
     * Raw body of the latest initial load that returned items, written to the cache under "jinji"
     * by message 1.
     */
    String jinjiListStirng = null;
    /**
     * Status values passed to loadData; they choose the page parameter and which set of message
     * codes a response sends.
     */
    final int STATUS_INIT = 1;
    final int STATUS_REFRESH = 2;
    final int STATUS_LOAD_MORE = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The cache DAO is opened and closed around each use in handler.
        dao = new ListCacheDao(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is created in init, so it is null if the view was never created; stopping it halts
        // the queue's dispatchers once the fragment is destroyed.
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jinji_article_detail_frg, container, false);
        // Views must be found before setListener and init, which use them.
        findViews(view);
        setListener();
        init();
        return view;
    }

    void findViews(View view) {
        jinJiList = (PullToRefreshListView) view.findViewById(R.id.jinJiList);
        jinJiNone = (TextView) view.findViewById(R.id.jinJiNone);
        advertisementRL = view.findViewById(R.id.advertisementRL);
        advertisementImage = (ImageView) view.findViewById(R.id.advertisementImage);
    }

    void setListener() {
        jinJiList.setOnItemClickListener(this);
        // BOTH enables pull-down, which reloads page 1 through onPullDownToRefresh, and pull-up,
        // which asks for the next page through onPullUpToRefresh.
        jinJiList.setMode(PullToRefreshBase.Mode.BOTH);
        jinJiList.setOnRefreshListener(this);
        advertisementRL.setOnClickListener(null);
        // Tapping the advertisement container only hides it.
        advertisementRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementRL.setVisibility(View.GONE);
            }
        });
        advertisementImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advertisement != null) {
                    // The link opens through ACTION_VIEW only when the advertisement has a
                    // non-empty URL, and the overlay is hidden first.
                    if (!TextUtils.isEmpty(advertisement.getUrl())) {
                        advertisementRL.setVisibility(View.GONE);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.getUrl())));
                    }
                }
            }
        });
    }

    void init() {
        shopCartShowUtil = new ShopCartShowUtil(context);
        // The queue must exist before the requests below are added; an existing one is reused if
        // init runs again.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog(getString(R.string.loading));
        advertiseSharePrefernce = context.getSharedPreferences(
                "advertisement", Context.MODE_PRIVATE);
        chuxiao=context.getSharedPreferences(
                "chuxiao", Context.MODE_PRIVATE);
        // first launch stores the start time, later launches update the end time
        if (chuxiao.getLong("start",0)==0){
            chuxiao.edit().putLong("start",System.currentTimeMillis()).commit();
        }else {
            // This write comes before chuXiaoIsVisible, so the check below already sees the
            // current launch time.
            chuxiao.edit().putLong("end",System.currentTimeMillis()).commit();
        }
        // Outside the visibility window the promotions request is never sent, chuXiaoData stays
        // null and addTopItems adds no promotions.
        if (chuXiaoIsVisible()) {
            getChuXiaoDetail();
        }
        getJinJiTop();
        // The four requests run in parallel on one queue; addTopItems uses JinJiTop and
        // chuXiaoData as they stand when the first page is handled.
        loadData(STATUS_INIT, 1);
        getAdvertisement();
    }

    void showadvertisement(final Advertisement advertisement) {
        // The stored id belongs to the last advertisement whose image finished loading; a matching
        // id keeps the overlay hidden, so each advertisement is shown once.
        String id = advertiseSharePrefernce.getString("id", null);
        if (!advertisement.getId().equals(id)) {
            ImageLoader.getInstance().displayImage(advertisement.getCover().getAbsoluteMediaUrl(), advertisementImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The overlay becomes visible, and the id is stored, only after the bitmap
                    // arrives, so an image that fails to load leaves the advertisement eligible on
                    // a later launch.
                    advertisementRL.setVisibility(View.VISIBLE);
                    advertisementImage.setImageBitmap(bitmap);
                    advertiseSharePrefernce.edit().putString("id", advertisement.getId()).commit();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // A cancelled load hides the overlay; a failed load leaves its visibility
                    // unchanged.
                    advertisementRL.setVisibility(View.GONE);
                }
            });
        } else {
            advertisementRL.setVisibility(View.GONE);
        }
    }

    void getJinJiTop() {
        StringRequest stringRequest = new StringRequest("https://rest.shop-api.example/v3/home/magic-window.html", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a response that BaseJsonAnaly accepts is read; the flag comes from
                // data.android.JinJiTop, and a missing key or bad JSON leaves JinJiTop unchanged.
                if (BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean jinJiTop = jsonObject.getJSONObject("data").getJSONObject("android").getBoolean("JinJiTop");
                        if (jinJiTop) {
                            JinJiTop = true;
                        }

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
        queue.add(stringRequest);
    }

    void getAdvertisement() {
        StringRequest stringRequest = new StringRequest("https://rest.shop-api.example/v4/home/view-ad-content.html?fields=id,name,url&expand=image", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The field is overwritten with each parsed result, and the image click handler
                // reads it; a null result or a network error shows nothing.
                advertisement = AdvertisementJsonAnaly.getAdvertisement(response);
                if (advertisement != null) {
                    showadvertisement(advertisement);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(stringRequest);
    }

    void loadData(final int status, int page) {
        String url = "https://rest.shop-api.example/v4/home/list-home-jin-ji.html?fields=id,referenceTable,referenceId,crmUserId&expand=crmArticle,mallSaleHeader,crmUser&mallSaleHeaderType=10";
        // Initial load and refresh always ask for page 1 and ignore the page argument; only
        // load-more uses it.
        switch (status) {
            case STATUS_INIT:
                url += "&page=1";
                break;
            case STATUS_REFRESH:
                url += "&page=1";
                break;
            case STATUS_LOAD_MORE:
                url += "&page=" + page;
                break;
        }
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // For INIT, a list with items sends 1, an empty list sends 2, and a
                        // missing list or unreadable body sends 3; REFRESH sends 17, 18 and 19 for
                        // the same cases.
                        switch (status) {
                            case STATUS_INIT:
                            case STATUS_REFRESH:
                                currentPage = 1;
                                storyData = JinJiJsonAnaly.analyJinJiList(response);
                                Log.i("-----jinji", response);
                                if (storyData != null) {
                                    _meta meta = storyData.getMeta();
                                    // Example: totalCount 25 with 10 items on page 1 gives
                                    // loadedCount 10 and isLast false, which allows pull-up; 25
                                    // items out of 25 sets isLast true.
                                    totalCount = meta.getTotalCount();
                                    // storyItems is replaced even when the new list is empty;
                                    // message 18 then restores it from the adapter.
                                    storyItems = storyData.getStoryItems();
                                    if (storyItems != null) {
                                        if (storyItems.size() > 0) {
                                            loadedCount = storyItems.size();
                                            if (storyItems.size() >= totalCount) {
                                                isLast = true;
                                            } else {
                                                isLast = false;
                                            }
                                            if (status == STATUS_INIT) {
                                                // Only an initial load with items is cached;
                                                // refreshed pages are not saved.
                                                jinjiListStirng = response;
                                                handler.obtainMessage(1).sendToTarget();
                                            } else {
                                                handler.obtainMessage(17).sendToTarget();
                                            }
                                        } else {
                                            if (status == STATUS_INIT) {
                                                handler.obtainMessage(2).sendToTarget();
                                            } else {
                                                handler.obtainMessage(18).sendToTarget();
                                            }
                                        }
                                    } else {
                                        if (status == STATUS_INIT) {
                                            handler.obtainMessage(3).sendToTarget();
                                        } else {
                                            handler.obtainMessage(19).sendToTarget();
                                        }
                                    }
                                } else {
                                    if (status == STATUS_INIT) {
                                        handler.obtainMessage(3).sendToTarget();
                                    } else {
                                        handler.obtainMessage(19).sendToTarget();
                                    }
                                }
                                break;
                            case STATUS_LOAD_MORE:
                                storyData = JinJiJsonAnaly.analyJinJiList(response);
                                if (storyData != null) {
                                    ArrayList<StoryItem> items = storyData.getStoryItems();
                                    if (items != null) {
                                        if (items.size() > 0) {
                                            // New items are appended after the existing list,
                                            // which already has the top items in front, so those
                                            // are not added again.
                                            storyItems.addAll(items);
                                            loadedCount += items.size();
                                            handler.obtainMessage(33).sendToTarget();
                                        } else {
                                            handler.obtainMessage(34).sendToTarget();
                                        }
                                    } else {
                                        // For an unreadable page the page number is rolled back
                                        // and isLast cleared so the same page can be asked for
                                        // again; an empty page (message 34) leaves isLast true.
                                        isLast = false;
                                        currentPage--;
                                        handler.obtainMessage(35).sendToTarget();
                                    }
                                } else {
                                    isLast = false;
                                    currentPage--;
                                    handler.obtainMessage(35).sendToTarget();
                                }
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures send 4, 20 or 36; only load-more changes paging state,
                        // rolling back currentPage in the same way as for an unreadable page.
                        switch (status) {
                            case STATUS_INIT:
                                handler.obtainMessage(4).sendToTarget();
                                break;
                            case STATUS_REFRESH:
                                handler.obtainMessage(20).sendToTarget();
                                break;
                            case STATUS_LOAD_MORE:
                                isLast = false;
                                currentPage--;
                                handler.obtainMessage(36).sendToTarget();
                                break;
                        }
                    }
                });
        // 10 second timeout, no retries, backoff multiplier 1.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(10000, 0,
                        1f));
        queue.add(stringRequest);
    }

    void initList() {
        // With no items nothing is built and the adapter stays null, so a later refresh goes
        // through initList again.
        if (storyItems != null) {
            addTopItems();
            adapter = new JinJiListAdp(context, storyItems);
            jinJiList.setAdapter(adapter);
        }
    }

    /** Puts the marketing placeholder and the promotions in front of storyItems. */
    void addTopItems() {
        // The placeholder, a StoryItem of type -1, needs both the server flag and an active
        // marketing key.
        if (JinJiTop) {
            if (MarketingHelper.currentMarketing(context).isActive("S7KEFG7H")) {
                StoryItem storyItem = new StoryItem();
                storyItem.setType(-1);
                storyItems.add(0, storyItem);
            }
        }
        if (chuXiaoData != null) {
            if (chuXiaoData.getStoryItems() != null) {
                if (chuXiaoData.getStoryItems().size() > 0) {
                    // Promotions are inserted at index 0 after the placeholder, so the final order
                    // is promotions, then the placeholder, then the server items.
                    storyItems.addAll(0, chuXiaoData.getStoryItems());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into storyItems, which holds the top items too; the
        // row's story supplies the sale id, name and cover passed to the detail screen.
        String saleId = storyItems.get((int) id).getStory().getId();
        Cover cover = storyItems.get((int) id).getStory().getCover();
        String imgUrl = "";
        // A story without a cover sends an empty image URL.
        if (cover != null) {
            imgUrl = cover.getAbsoluteMediaUrl();
        }
        startActivity(new Intent(context, JinjiArticleDetailAty.class).putExtra("imgUrl", imgUrl)
                .putExtra("saleId", saleId).putExtra("name", storyItems.get((int) id).getStory().getName())
                .putExtra("id", storyItems.get((int) id).getId()).putExtra("cover", (Parcelable) cover)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ((JinJiAty) context).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    long mBackPressed;
    static final int TIME_INTERVAL = 1500;

    PullToRefreshListView jinJiList;
    TextView jinJiNone;
    JinJiListAdp adapter;
    RequestQueue queue;

    void getChuXiaoDetail() {
        // Same list endpoint with mallSaleHeaderType 50 instead of 10; the parsed result is kept
        // for addTopItems, and errors are ignored.
        StringRequest stringRequest = new StringRequest("https://rest.shop-api.example/v4/home/list-home-jin-ji.html?fields=id,referenceTable,referenceId,crmUserId&expand=crmArticle,mallSaleHeader,crmUser&mallSaleHeaderType=50",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        chuXiaoData = JinJiJsonAnaly.analyJinJiList(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(stringRequest);
    }

    // promotions are shown only within one day of the first launch
    boolean chuXiaoIsVisible() {
        boolean isVisible = false;
        long start = chuxiao.getLong("start", 0);
        long end = chuxiao.getLong("end", 0);
        // Example: on the first launch end is still 0, so end - start is negative and promotions
        // show; a launch 25 hours later gives 90,000,000 ms, which is above the 86,400,000 limit.
        if (end - start < 24 * 60 * 60 * 1000) {
            isVisible = true;
        }

        return isVisible;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh reloads page 1; its response replaces storyItems, and updateList adds the top
        // items again.
        loadData(STATUS_REFRESH, 1);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // isLast is set before the request so repeated pulls during a load only show "all loaded".
        // Message 33 clears it again after new items arrive; a page that failed or could not be
        // read clears it too, and is asked for again on the next pull-up.
        if (!isLast) {
            isLast = true;
            if (storyItems != null) {
                // Example: with totalCount 25 and loadedCount 20, page currentPage+1 is requested;
                // at 25 of 25, message 64 reports that everything is loaded and isLast stays true.
                if (loadedCount < totalCount) {
                    loadData(STATUS_LOAD_MORE, ++currentPage);
                } else {
                    handler.obtainMessage(64).sendToTarget();
                }
            }
        } else {
            handler.obtainMessage(64).sendToTarget();
        }
    }

    void updateList() {
        // The first usable page builds the adapter; after that the refreshed items are pushed into
        // the existing adapter.
        if (adapter == null) {
            initList();
        } else {
            // A refreshed first page comes without the placeholder and the promotions.
            addTopItems();
            adapter.setDataSource(storyItems);
        }
    }

    // message codes: 1-4 initial load, 17-20 refresh, 33-36 load more, 64 no more data
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first hides the loading dialog and ends any pull-to-refresh animation.
            dialogUtil.cancelDialog();
            jinJiList.onRefreshComplete();
            switch (msg.what) {
                case 2:
                case 3:
                case 4:
                    // initial load gave nothing usable, fall back to the cached list
                    dao.open();
                    String jinji = dao.getString("jinji");
                    if (TextUtils.isEmpty(jinji)) {
                        dao.close();
                        ToastUtil.showShort(context, R.string.failed_to_load);
                        jinJiNone.setVisibility(View.VISIBLE);
                        jinJiList.setVisibility(View.GONE);
                    } else {
                        storyData = JinJiJsonAnaly.analyJinJiList(jinji);
                        dao.close();
                        storyItems = storyData.getStoryItems();
                        initList();
                    }
                    break;
                case 1:
                    initList();
                    // The raw response is cached after the list is shown, for use when a later
                    // initial load fails.
                    dao.open();
                    dao.saveString("jinji", jinjiListStirng);
                    dao.close();
                    break;
                case 17:
                    updateList();
                    break;
                case 18:
                    // The refresh replaced storyItems with an empty list, so it is restored from
                    // the adapter, which still holds the previous items.
                    storyItems = (ArrayList<StoryItem>) adapter.getDataSource();
                    ToastUtil.showShort(context, R.string.not_get_to_the_data);
                    break;
                case 19:
                    ToastUtil.showShort(context, R.string.failed_to_load);
                    break;
                case 20:
                    ToastUtil.showNetError(context);
                    break;
                case 34:
                    ToastUtil.showShort(context, R.string.all_data_has_been_loaded);
                    break;
                case 33:
                    // Pull-up paging is allowed again after a page added items.
                    isLast = false;
                    // The new page was appended to storyItems, which already holds the promotions.
                    adapter.setDataSource(storyItems);
                    break;
                case 36:
                    ToastUtil.showNetError(context);
                    break;
                case 35:
                    ToastUtil.showShort(context, R.string.failed_to_load);
                    break;
                case 64:
                    // Message 64 is also sent while a load is already running, and it repeats the
                    // refresh completion done above.
                    jinJiList.onRefreshComplete();
                    ToastUtil.showShort(context, R.string.all_data_has_been_loaded);
                    break;
            }
        }
    };
}
