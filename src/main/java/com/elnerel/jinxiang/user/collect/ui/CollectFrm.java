/*
 * Shows the signed-in user's saved items under three tabs: products in a grid, and two kinds of
 * story in a list. Each tab's data comes page by page from a REST service through Volley. The
 * first load or a tab click calls one of three fetch methods with INIT, and scrolling to the
 * bottom calls the same method with REFRESH for the next page. Each response is parsed and turned
 * into a numbered message for the Handler, which closes the loading dialog and builds or updates
 * the adapter matching the current type. The fields type, currentPage, pageCount and isLast are
 * shared by all these steps and decide when another page may be requested.
 */
package com.elnerel.jinxiang.user.collect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.listener.VideoPlayListener;
import com.elnerel.jinxiang.common.ui.WebViewActivity;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.adapter.JinJiListAdp;
import com.elnerel.jinxiang.jinji.json.JinJiJsonAnaly;
import com.elnerel.jinxiang.jinji.ui.JinjiArticleDetailAty;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.shesaid.adapter.StoryListAdp;
import com.elnerel.jinxiang.shesaid.bean.StoryData;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.elnerel.jinxiang.shesaid.json.StoryJsonAnaly;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.elnerel.jinxiang.user.collect.adapter.CollectGoodListAdp;
import com.elnerel.jinxiang.user.collect.json.CollectJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏页面
 */
public class CollectFrm extends Fragment implements AdapterView.OnItemClickListener
        , View.OnClickListener,AbsListView.OnScrollListener {

    /**
     * Set in onCreateView and used afterwards for view lookups, adapters, dialogs and toasts.
     */
    private FragmentActivity activity;
    GridView collectGrid;
	 CollectGoodListAdp adapter;
	ArrayList<CollectGood> dataSource;
	DialogUtil dialogUtil;
    RequestQueue queue;
    UserInfoDao userInfoDao;
    String token;
    /**
     * Request code for the product detail screen; onActivityResult only forwards the result to
     * super.
     */
    final int GO_GOOD_DETAIL = 1;
    /**
     * Values of type; onClick sets it, and the Handler and onScroll read it to pick the matching
     * adapter and fetch method.
     */
    private static final int JINJI=1;
    private static final int SHESAID=2;
    private static final int MEIWU=3;
    private JinJiListAdp jinJiAdapter;
    private StoryListAdp sheSaidAdapter;
    private ArrayList<StoryItem> storyItems;

    /**
     * Starts on the product tab, matching the tab highlighted in onActivityCreated.
     */
    int type=MEIWU;
    /**
     * Status passed into the fetch methods and captured by their listeners: INIT produces messages
     * 65 to 68, REFRESH produces 33 to 36.
     */
    private static final int REFRESH=11;
    private static final int INIT=22;
    /**
     * Starts true, so onScroll loads nothing until a first page reports more pages; onScroll also
     * sets it true before each page request, so repeated scroll callbacks during one fetch do not
     * fire duplicate requests.
     */
    boolean isLast=true;
    /**
     * Read from the response metadata on INIT only, and compared against currentPage to decide
     * whether more pages exist.
     */
    int pageCount=0;
    int currentPage=1;
    private TextView jinJi;
    private TextView sheSaid;
    private TextView meiWu;
    private ListView listView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // No parent is given, so the layout's root is inflated without layout params from a
        // container.
        return inflater.inflate(R.layout.fragment_collect, null,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports this screen to the analytics helper under the given string resource.
        GAUtil.addToGA(activity,R.string.collect_fragment);
        findViews();
        setListener();
        queue = Volley.newRequestQueue(activity);
        dialogUtil = new DialogUtil(activity);
        userInfoDao = new UserInfoDao(getActivity());
        // The token comes from the local user table; without one nothing is fetched and all three
        // lists stay empty.
        getToken();
        if (!TextUtils.isEmpty(token)) {
            type=MEIWU;
           meiWu.setTextColor(getResources().getColor(R.color.bule));
            // Requests page 1 of products; the Handler draws the grid when message 65 arrives.
            network(INIT);
        }
    }

    void findViews(){
		// Views are looked up through the activity, which works here because onActivityCreated
		// runs after this fragment's view is in the hierarchy.
		collectGrid=(GridView)activity.findViewById(R.id.collectGrid);
        jinJi = (TextView) activity.findViewById(R.id.jinji);
        sheSaid = (TextView) activity.findViewById(R.id.shesaid);
        meiWu = (TextView) activity.findViewById(R.id.meiwu);
        listView = (ListView) activity.findViewById(R.id.listView);
    }

    void setListener(){
        // Both the grid and the list share this fragment's click and scroll handlers, which branch
        // on type.
        collectGrid.setOnItemClickListener(this);
        collectGrid.setOnScrollListener(this);
        jinJi.setOnClickListener(this);
        sheSaid.setOnClickListener(this);
        meiWu.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }


    /**
     * Opens the user table, reads the stored user and closes it again; if no user row exists,
     * token keeps whatever value it had before.
     */
    void getToken() {
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (userInfo != null) {
            token = userInfo.getToken();
        }
    }

    /**
     * Fetches one page of saved "jinji" stories for currentPage and turns the outcome into a
     * Handler message: null parse gives 67 or 35, an empty page 66 or 34, a filled page 65 or 33,
     * and a network error 68 or 36.
     */
    void getJinjiList(final int status) {
        getToken();
        dialogUtil.showDialog(getString(R.string.loading));
                StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/list-crm-user-like-home-jin-ji.html?fields=id,crmUserId,homeJinJiId&expand=crmUser,homeJinJi&access-token=" + token+"&page="+currentPage,
         new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            StoryData storyData = null;
            // The parsed items are stored in storyItems only on success; the adapter is built or
            // updated later from that field by the Handler.
            storyData = JinJiJsonAnaly.analyJinJiList(response);
            if (storyData == null) {
                if (status==INIT){
                    // On the first page the raw response travels with the message, though the
                    // Handler has no case for 67 and only closes the dialog.
                    handler.obtainMessage(67, response).sendToTarget();
                }else {
                    handler.obtainMessage(35).sendToTarget();
                }

            } else if (storyData.getStoryItems().size() == 0) {
                if (status==INIT){
                    handler.obtainMessage(66).sendToTarget();
                }else {
                    handler.obtainMessage(34).sendToTarget();
                }

            } else {
                storyItems=storyData.getStoryItems();
                if (status == INIT) {
                    try {
                        // Page count is read from data._meta.pageCount on the first page only; on
                        // a JSON error it keeps its previous value.
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("data").getJSONObject("_meta");
                        pageCount = jsonObject.getInt("pageCount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // With pageCount 3 and currentPage 1 this clears isLast so scrolling may load page
                // 2; this method never sets it back to true, leaving that to onScroll and onClick.
                if (pageCount > currentPage) {
                    isLast = false;
                }
                if (status == INIT) {
                    handler.obtainMessage(65).sendToTarget();
                } else {
                    handler.obtainMessage(33).sendToTarget();
                }
            }
        }
    }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (status==INIT){
                handler.obtainMessage(68).sendToTarget();
            }else {
                handler.obtainMessage(36).sendToTarget();
            }
        }
    });
        // Ten-second timeout with zero retries, so a slow reply goes straight to the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
}

    /**
     * Same flow as getJinjiList, but against the "ta-shuo" story endpoint and parsed with
     * StoryJsonAnaly.
     */
    void getSheSaidList(final int status) {
        getToken();
        dialogUtil.showDialog(getString(R.string.loading));
                StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/list-crm-user-like-home-ta-shuo.html?&fields=id,crmUserId,homeTaShuoId&expand=crmUser,homeTaShuo&access-token=" + token+"&page="+currentPage,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("----------sheshaid",response);
                StoryData storyData = null;
                storyData = StoryJsonAnaly.analyStoryData(response);
                if (storyData == null) {
                    if (status == INIT) {
                        handler.obtainMessage(67, response).sendToTarget();
                    } else {
                        handler.obtainMessage(35).sendToTarget();
                    }

                } else if (storyData.getStoryItems().size() == 0) {
                    if (status == INIT) {
                        handler.obtainMessage(66).sendToTarget();
                    } else {
                        handler.obtainMessage(34).sendToTarget();
                    }

                } else {
                    storyItems=storyData.getStoryItems();
                    if (status == INIT) {
                        try {
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("data").getJSONObject("_meta");
                            pageCount = jsonObject.getInt("pageCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (pageCount > currentPage) {
                        isLast = false;
                    }
                    if (status == INIT) {
                        handler.obtainMessage(65).sendToTarget();
                    } else {
                        handler.obtainMessage(33).sendToTarget();
                    }
                }
            }
        }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (status == INIT) {
                handler.obtainMessage(68).sendToTarget();
            } else {
                handler.obtainMessage(36).sendToTarget();
            }
        }
    });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
}

	/**
	 * Fetches one page of saved products; unlike the story methods it replaces dataSource with
	 * just the page it received.
	 */
	void network(final int status) {
        getToken();
        Log.i("-----------","https://rest.shop.example/v4/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct"
                + "&page="+currentPage);
        dialogUtil.showDialog(getString(R.string.loading));
        StringRequest request = new StringRequest("https://rest.shop.example/v4/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct&access-token="
                + token+"&page="+currentPage,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("---------collect", response);
                dataSource = CollectJsonAnaly.analyCollectList(response);
                if (dataSource == null) {
                    if (status == INIT) {
                        handler.obtainMessage(67, response).sendToTarget();
                    } else {
                        handler.obtainMessage(35).sendToTarget();
                    }

                } else if (dataSource.size() == 0) {
                    if (status == INIT) {
                        handler.obtainMessage(66).sendToTarget();
                    } else {
                        handler.obtainMessage(34).sendToTarget();
                    }

                } else {
                    if (status == INIT) {
                        try {
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("data").getJSONObject("_meta");
                            pageCount = jsonObject.getInt("pageCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Here isLast is set both ways: with pageCount 2 and currentPage 2 it becomes
                    // true and no further page is requested.
                    if (pageCount > currentPage) {
                        isLast = false;
                    } else {
                        isLast = true;
                    }

                    if (status == INIT) {
                        handler.obtainMessage(65).sendToTarget();
                    } else {
                        handler.obtainMessage(33).sendToTarget();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (status == INIT) {
                    handler.obtainMessage(68).sendToTarget();
                } else {
                    handler.obtainMessage(36).sendToTarget();
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
	}

    /**
     * Swaps the list out for the grid before the null check, then binds the products and starts
     * the stock request for them.
     */
    void initGrid(ArrayList<CollectGood> dataSource) {
        listView.setVisibility(View.GONE);
        collectGrid.setVisibility(View.VISIBLE);
        if (activity == null) {
            return;
        }

        adapter = new CollectGoodListAdp(activity, dataSource);
        collectGrid.setAdapter(adapter);
        getCollectionStock();
    }

    void initListJinJi() {
        collectGrid.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (activity == null) {
            return;
        }
        // Binds the story items from the latest response; this runs only for message 65, so it
        // shows the first page.
        jinJiAdapter = new JinJiListAdp(activity, storyItems);
        listView.setAdapter(jinJiAdapter);
    }

    void initListSheSaid() {
        collectGrid.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The screen width gives square layout params, passed to the story adapter twice.
        int screenWidth = AppUtil.getWindowWidth(activity);
        AppUtil.getWindowWidth(activity);
        if (activity == null) {
            return;
        }
        sheSaidAdapter = new StoryListAdp(activity, storyItems,
                new RelativeLayout.LayoutParams(screenWidth, screenWidth), new RelativeLayout.LayoutParams(screenWidth, screenWidth), new VideoPlayListener() {
            @Override
            public void videoPlay(String videoAddr) {

            }
        });
        listView.setAdapter(sheSaidAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     // The item is read from the bound adapter's own data source rather than from the fragment
     // fields; the cast requires every adapter used here to extend AbsListAdapter.
     if (type==MEIWU){
         CollectGood collectGood=(CollectGood)((AbsListAdapter) collectGrid.getAdapter()).getDataSource().get(position);
         // Opens the product detail for the clicked product id, tagged as coming from the
         // collection, with GO_GOOD_DETAIL as the request code.
         startActivityForResult(new Intent(activity, GoodsDetailAty.class)
                 .putExtra("from", "usercollect").putExtra("productId", collectGood.getGood().getId()), GO_GOOD_DETAIL);
     }else if (type==JINJI){
         StoryItem storyItem = (StoryItem) ((AbsListAdapter) listView.getAdapter()).getDataSource().get(position);
         startActivity(new Intent(activity, JinjiArticleDetailAty.class).putExtra("saleId",storyItem.getStory().getId())
                .putExtra("id",storyItem.getId()).putExtra("from", "collect"));
     }else if (type==SHESAID){
         StoryItem storyItem = (StoryItem) ((AbsListAdapter) listView.getAdapter()).getDataSource().get(position);
         // Saved "she said" items open in the in-app web view, which loads the embed page for the
         // article id; title and cover image go along as extras.
         startActivity(new Intent(getContext(), WebViewActivity.class)
                 .putExtra("backName", getResources().getString(R.string.she_said))
                 .putExtra("title", storyItem.getArticle().getName())
                 .putExtra("imgUrl", storyItem.getArticle().getCover().getAbsoluteMediaUrl())
                 .putExtra("url", "http://prd.shop.example/embed/crm-article/view.html?id=" + storyItem.getArticle().getId())
                 .putExtra("id", storyItem.getId()));
     }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads created by Volley.newRequestQueue, so no queued request is
		// processed after the fragment is destroyed.
		if (queue != null) {
			queue.stop();
		}
	}

    @Override
    public void onClick(View v) {

         // Tapping the tab that is already active returns at once, so it never reloads or clears
         // its own list.
         if(type== JINJI&&v.getId()== R.id.jinji || (type==SHESAID&&v.getId()==R.id.shesaid)
                 || (type==MEIWU&&v.getId()==R.id.meiwu)){
             return;
         }
        // Clears the adapter of the view for the outgoing type, before type is changed below.
        if(type==MEIWU){
            collectGrid.setAdapter(null);
        }else {
            listView.setAdapter(null);
        }
        // Paging restarts at page 1, and isLast stays true until the new first page reports more
        // pages.
        currentPage=1;
        isLast=true;
        changeColor(v.getId());
        switch (v.getId()) {
            case R.id.jinji:
                // type is set before the request so that the Handler's 65 case builds the adapter
                // for this tab when the reply arrives.
                type=JINJI;
                getJinjiList(INIT);
                break;
            case R.id.shesaid:
                type=SHESAID;
                getSheSaidList(INIT);
                break;
            case R.id.meiwu:
                type=MEIWU;
                network(INIT);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the tapped tab's text in the accent colour and resets the other two to black;
     * unknown ids change nothing.
     */
    void changeColor(int id) {
        switch (id) {
            case R.id.jinji:
                jinJi.setTextColor(getResources().getColor(R.color.bule));
                sheSaid.setTextColor(getResources().getColor(R.color.black));
                meiWu.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.shesaid:
                jinJi.setTextColor(getResources().getColor(R.color.black));
                sheSaid.setTextColor(getResources().getColor(R.color.bule));
                meiWu.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.meiwu:
                jinJi.setTextColor(getResources().getColor(R.color.black));
                sheSaid.setTextColor(getResources().getColor(R.color.black));
                meiWu.setTextColor(getResources().getColor(R.color.bule));
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {



    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more when the last row is visible, for example firstVisibleItem 10 plus
        // visibleItemCount 6 equal to totalItemCount 16. With no adapter all three are 0, so the
        // check passes, but isLast is then still true.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isLast) {
            // Set before the request so later scroll callbacks skip; the Handler clears it again
            // on message 33 or 36.
            isLast = true;
            // Moves to the next page before the request, because the fetch methods read
            // currentPage when they build the URL.
            currentPage++;
            switch (type){
                case JINJI:
                    getJinjiList(REFRESH);
                    break;
                case SHESAID:
                    getSheSaidList(REFRESH);
                    break;
                case MEIWU:
                    network(REFRESH);
                    break;
                default:
                    break;
            }
        }

    }


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each message closes the loading dialog first, including 66 and 67, which match no
            // case below.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                // first page loaded
                case 65:
                    // Builds the view for whichever tab is active when the reply arrives.
                    if (type==JINJI){
                        initListJinJi();
                    }
                    if (type==SHESAID){
                        initListSheSaid();
                    }
                    if (type==MEIWU){
                        initGrid(dataSource);
                    }
                    break;
                // no more data / parse error while paging
                case 34:
                case 35:
                    // An empty page or an unparseable page while scrolling both show the same
                    // all-loaded toast; isLast stays true, so scrolling stops requesting.
                    ToastUtil.showShort(activity, getString(R.string.all_data_has_been_loaded));
                    break;
                // next page loaded
                case 33:
                    // Allows another page while more remain, for example pageCount 4 and
                    // currentPage 2.
                    if (pageCount > currentPage) {
                        isLast = false;
                    }
                    switch (type){
                        case JINJI:
                            jinJiAdapter.update(storyItems);
                            break;
                        case SHESAID:
                            sheSaidAdapter.update(storyItems);
                            break;
                        case MEIWU:
                            // Passes only the newly fetched product page to the adapter, then
                            // requests stock for that page's ids.
                            adapter.undate(dataSource);
                            getCollectionStock();
                            break;
                        default:
                            break;
                    }
                   break;
                // network errors
                case 36:
                    // A failed page request rolls currentPage back and reopens paging so the next
                    // scroll retries the same page. It then falls through to 68 to show the
                    // network error toast.
                    currentPage--;
                    isLast = false;
                case 68:
                    ToastUtil.showNetError(activity);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds a bracketed, comma-separated list of the current product ids, for example ids 5, 8
     * and 9 give "[5,8,9]". It then asks the stock endpoint for those products. It is reached only
     * after a non-empty product page.
     */
    void getCollectionStock() {
        StringBuffer stringBuffer = new StringBuffer();


        try {
            stringBuffer.append("[");
            for (int i = 0; i < dataSource.size() - 1; i++) {
                stringBuffer.append(dataSource.get(i).getGood().getId() + ",");
            }
            // The last id is appended without a trailing comma, which is why the loop above stops
            // one short of the end.
            stringBuffer.append(dataSource.get(dataSource.size() - 1).getGood().getId());
            stringBuffer.append("]");
        } catch (Exception e) {
        }

        StringRequest request = new StringRequest("https://rest.shop.example/v4/wms/list-mall-product-mku-stock.html?mallProductIds=" + stringBuffer.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (BaseJsonAnaly.analyOK(response)) {
                            try {
                                JSONObject dataJson = new JSONObject(response).getJSONObject("data")
                                        .getJSONObject("mallProductMkuStock");
                                Iterator<String> iterator = dataJson.keys();
                                // Stock is applied only when the reply holds exactly one key per
                                // loaded product. Each key is matched by string equality against
                                // every product id, and the adapter is then redrawn.
                                if(dataJson.length()==dataSource.size()){
                                    while (iterator.hasNext()) {
                                        String s = iterator.next();
                                        for (int i = 0; i < dataSource.size(); i++) {
                                            if (s.equals(dataSource.get(i).getGood().getId())) {
                                                dataSource.get(i).getGood().setMallProductSkuStock(dataJson.getString(s));
                                                break;
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A stock error only closes any open dialog; products keep whatever stock values
                // they already had.
                dialogUtil.cancelDialog();

            }
        });
        // Twenty-second timeout with zero retries for the stock lookup.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        queue.add(request);
    }

}
