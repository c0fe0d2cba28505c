/*
 * Shows a product grid filtered by category tabs, with pull-to-refresh and paged loading as the
 * user scrolls. Once the host activity is created it fetches the category list. On success a
 * Handler message builds one tab per category plus a leading "all" tab, then requests the first
 * product list. Each Volley callback parses its response and posts a result code to
 * GoodFragHandler, which updates the grid and dismisses the loading dialog or shows a toast. Tab
 * clicks, refresh and last-item events share currentClsId, currentPage, pageCount, loadAll and
 * dataSource, so every request builds its URL from the selected category.
 */
package com.elnerel.jinxiang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.GoodListAdp;
import com.elnerel.jinxiang.bean.Good;
import com.elnerel.jinxiang.bean.GoodItem;
import com.elnerel.jinxiang.bean.GoodTag;
import com.elnerel.jinxiang.bean._meta;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.library.PullToRefreshBase;
import com.elnerel.jinxiang.library.PullToRefreshGridView;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ToastUtil;

import java.util.ArrayList;

public class GoodFragment extends Fragment implements AdapterView.OnItemClickListener {

    HorizontalScrollView goodTagHScroll;
    LinearLayout goodTagLayout;
    PullToRefreshGridView goodGrid;

    /**
     * Holds the last parsed response; each callback overwrites it, and its items either become
     * dataSource or are appended to it.
     */
    Good goodObj;
    ArrayList<GoodTag> tags;
    /**
     * The list the grid shows. Initial and refresh loads replace it, load-more appends to it, and
     * onItemClick indexes into it.
     */
    ArrayList<GoodItem> dataSource;
    GoodListAdp adapter;

    RequestQueue queue;
    DialogUtil dialogUtil;

    /**
     * Width of one tab, a quarter of the window's decor view; for example, 1080 px gives 270 px,
     * so four tabs fill the strip. TagClickListener also uses it as its scroll unit.
     */
    int width;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, and findViews looks its views
        // up through the activity rather than through this returned view.
        return inflater.inflate(R.layout.fragment_good, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        width = getActivity().getWindow().getDecorView().getWidth() / 4;

        findViews();
        setListener();

        // The fragment starts on the "all" category, so the first product request carries no class
        // filter.
        currentClsId = null;

        // One dialog stays up across the category request and the first product request; the
        // handler cases dismiss it.
        dialogUtil = new DialogUtil(getActivity());
        dialogUtil.showDialog("加载中");

        // initGrid runs before any response arrives. The adapter starts from the current
        // dataSource, and later results reach it through updateGrid's setDataSource branch.
        queue = Volley.newRequestQueue(getActivity());
        getTagData();
        initGrid();
    }

    void findViews() {
        goodTagHScroll = (HorizontalScrollView) getActivity().findViewById(R.id.goodTagHScroll);
        goodTagLayout = (LinearLayout) getActivity().findViewById(R.id.goodTagLayout);
        goodGrid = (PullToRefreshGridView) getActivity().findViewById(R.id.goodGrid);
    }

    void setListener() {
        goodGrid.setOnItemClickListener(this);
        goodGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A refresh always restarts at page 1 and re-enables the "all loaded" toast for
                // the current category.
                currentPage = 1;
                loadAll = false;
                refreshGoodData();
            }
        });

        goodGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // With currentPage 2 and pageCount 3, the next bottom hit requests page 3. Once
                // currentPage reaches pageCount the toast shows once, because loadAll is then set.
                if (currentPage < pageCount) {
                    loadMoreGoodData(++currentPage);
                } else if (!loadAll) {
                    ToastUtil.showShort(getActivity(), "已经加载完全部内容");
                    loadAll = true;
                }
            }
        });
    }

    /**
     * Selected category id; null or empty means no filter, which is the "all" tab.
     */
    String currentClsId;
    /**
     * Keeps the "everything loaded" toast to once per category selection or refresh.
     */
    boolean loadAll;

    //请求商品分类数据
    void getTagData() {
        StringRequest requestTag = new StringRequest("https://rest.store.example/v1/mall/list-mall-product-class.html?fields=id,name", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null result from the parser counts as failure and an empty list as "no
                // categories". Only a non-empty list goes on to build tabs.
                tags = JsonAnaly.analyGoodTag(response);

                if (tags == null) {
                    handler.obtainMessage(handler.what_getGoodCls_fail).sendToTarget();
                } else if (tags.size() == 0) {
                    handler.obtainMessage(handler.what_getGoodCls_null).sendToTarget();
                } else {
                    handler.obtainMessage(handler.what_getGoodCls_suc).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(handler.what_error1).sendToTarget();
            }
        });

        queue.add(requestTag);
    }

    void initTag() {
        // The loop runs tags.size()+1 times: index 0 is the "all" tab and index i maps to
        // tags.get(i - 1), so 3 categories give ids 0 to 3. The view id doubles as that index,
        // which TagClickListener relies on.
        for (int i = 0; i <= tags.size(); i++) {
            TextView tv = new TextView(getActivity());
            tv.setWidth(width);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 15, 0, 15);
            tv.setId(i);    //(0为全部，后推1）

            if (i == 0) {
                tv.setText(getResources().getString(R.string.all));
                tv.setTextColor(getResources().getColor(R.color.light_green));
                tv.setTextSize(15);
            } else {
                tv.setText(tags.get(i - 1).getName());
                tv.setTextColor(getResources().getColor(R.color.light_grey));
                tv.setTextSize(13);
            }

            tv.setOnClickListener(new TagClickListener());
            goodTagLayout.addView(tv);
        }
    }

    //请求商品数据
    void initGoodData() {
        String url;

        // A null or empty currentClsId requests the unfiltered list; otherwise the class id is
        // inserted as a search parameter.
        if (TextUtils.isEmpty(currentClsId)) {
            url = "https://rest.store.example/v1/mall/list-mall-product.html?fields=id,name,salePrice&expand=cover";
        } else {
            url = "https://rest.store.example/v1/mall/list-mall-product.html?MallProductSearch[mallProductClassId]=" + currentClsId + "&fields=id,name,salePrice&expand=cover";
        }

        Log.d("good", url);

        StringRequest requestGood = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                goodObj = JsonAnaly.analyGoodList(response);
                if (goodObj != null) {
                    dataSource = goodObj.getItems();
                    if (dataSource == null) {
                        handler.obtainMessage(handler.what_getGoodList_fail).sendToTarget();
                    } else if (dataSource.size() == 0) {
                        handler.obtainMessage(handler.what_getGoodList_null).sendToTarget();
                    } else {
                        //设置属性值
                        _meta meta = goodObj.getMeta();
                        // Paging state comes from the server's metadata only on a non-empty
                        // result, so a failed or empty load keeps the previous currentPage and
                        // pageCount. No page parameter is sent here; the server's reported page is
                        // taken as is.
                        currentPage = meta.getCurrentPage();
                        pageCount = meta.getPageCount();

                        handler.obtainMessage(handler.what_getGoodList_suc).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(handler.what_getGoodList_fail).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(handler.what_error2).sendToTarget();
            }
        });

        queue.add(requestGood);
    }

    //刷新数据
    void refreshGoodData() {
        String url;

        if (TextUtils.isEmpty(currentClsId)) {
            url = "https://rest.store.example/v1/mall/list-mall-product.html?fields=id,name,salePrice&expand=cover";
        } else {
            url = "https://rest.store.example/v1/mall/list-mall-product.html?MallProductSearch[mallProductClassId]=" + currentClsId + "&fields=id,name,salePrice&expand=cover";
        }

        // This uses the same URL as initGoodData but pinned to page 1. Success replaces
        // dataSource, so the grid drops any pages loaded earlier.
        StringRequest requestGood = new StringRequest(url + "&page=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                goodObj = JsonAnaly.analyGoodList(response);
                if (goodObj != null) {
                    dataSource = goodObj.getItems();
                    if (dataSource == null) {
                        handler.obtainMessage(handler.what_refresh_fail).sendToTarget();
                    } else if (dataSource.size() == 0) {
                        handler.obtainMessage(handler.what_refresh_null).sendToTarget();
                    } else {
                        _meta meta = goodObj.getMeta();
                        currentPage = meta.getCurrentPage();
                        pageCount = meta.getPageCount();

                        handler.obtainMessage(handler.what_refresh_suc).sendToTarget();
                    }

                } else {
                    handler.obtainMessage(handler.what_refresh_fail).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(handler.what_error3).sendToTarget();
            }
        });

        queue.add(requestGood);
    }

    //加载更多数据 page-->页数
    void loadMoreGoodData(final int page) {
        String url;

        if (TextUtils.isEmpty(currentClsId)) {
            url = "https://rest.store.example/v1/mall/list-mall-product.html?fields=id,name,salePrice&expand=cover";
        } else {
            url = "https://rest.store.example/v1/mall/list-mall-product.html?MallProductSearch[mallProductClassId]=" + currentClsId + "&fields=id,name,salePrice&expand=cover";
        }

        //添加页码
        StringRequest requestGood = new StringRequest(url + "&page=" + page, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                goodObj = JsonAnaly.analyGoodList(response);
                if (goodObj != null) {
                    ArrayList<GoodItem> items = goodObj.getItems();
                    if (items != null) {
                        // Items are appended to the existing list, which assumes an earlier
                        // initial or refresh load has already set dataSource.
                        dataSource.addAll(items);
                    }
                    if (items == null) {
                        handler.obtainMessage(handler.what_loadMore_fail).sendToTarget();
                    } else if (dataSource.size() == 0) {
                        handler.obtainMessage(handler.what_loadMore_null).sendToTarget();
                    } else {
                        handler.obtainMessage(handler.what_loadMore_suc).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(handler.what_loadMore_fail).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This undoes the increment made in onLastItemVisible so the next bottom hit
                // retries the same page; a failed page 3 resets currentPage to 2.
                currentPage = page - 1;
                handler.obtainMessage(handler.what_error4).sendToTarget();
            }
        });

        queue.add(requestGood);
    }

    /**
     * The handler is created at field initialisation, so it binds to the looper of the thread
     * constructing the fragment. Every Volley callback reports through it instead of touching
     * views directly.
     */
    GoodFragHandler handler = new GoodFragHandler();

    /**
     * Result codes come in groups of three per request (success, empty, failure), plus one
     * network-error code per request. The values only need to be distinct constants because
     * handleMessage switches on them.
     */
    class GoodFragHandler extends Handler {
        final int what_getGoodCls_suc = 17;
        final int what_getGoodCls_fail = 19;
        final int what_getGoodCls_null = 18;

        final int what_getGoodList_suc = 1;
        final int what_getGoodList_fail = 3;
        final int what_getGoodList_null = 2;

        final int what_refresh_suc = 33;
        final int what_refresh_fail = 35;
        final int what_refresh_null = 34;

        final int what_loadMore_suc = 49;
        final int what_loadMore_fail = 51;
        final int what_loadMore_null = 50;

        final int what_error1 = 20;
        final int what_error2 = 4;
        final int what_error3 = 36;
        final int what_error4 = 52;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Tabs are built before the product request is sent, so the "all" tab exists when
                // results arrive.
                case what_getGoodCls_suc:
                    initTag();
                    initGoodData();
                    break;

                case what_getGoodCls_fail:
                    dialogUtil.cancelDialog();
                    ToastUtil.showShort(getActivity(), "获取分类列表失败");
                    break;

                case what_getGoodCls_null:
                    dialogUtil.cancelDialog();
                    ToastUtil.showShort(getActivity(), "暂无分类");
                    break;

                case what_error1:
                    dialogUtil.cancelDialog();
                    ToastUtil.showNetError(getActivity());
                    break;

                case what_getGoodList_suc:
                    updateGrid();
                    dialogUtil.cancelDialog();
                    break;

                case what_getGoodList_fail:
                case what_loadMore_fail:
                    ToastUtil.showShort(getActivity(), "获取商品数据失败");
                    dialogUtil.cancelDialog();
                    break;

                // Every empty result clears the shared list and redraws, so the grid shows nothing
                // rather than stale items.
                case what_getGoodList_null:
                case what_refresh_null:
                case what_loadMore_null:
                    goodGrid.onRefreshComplete();
                    dialogUtil.cancelDialog();
                    dataSource.clear();
                    updateGrid();
                    ToastUtil.showShort(getActivity(), "未获取到商品");
                    break;

                case what_error2:
                case what_error4:
                case what_error3:
                    // Network errors from all three product requests end the pull indicator, hide
                    // the dialog and show the shared network-error toast.
                    goodGrid.onRefreshComplete();
                    dialogUtil.cancelDialog();
                    ToastUtil.showNetError(getActivity());
                    break;

                case what_refresh_suc:
                case what_loadMore_suc:
                    goodGrid.onRefreshComplete();
                    updateGrid();
                    dialogUtil.cancelDialog();
                    break;

                case what_refresh_fail:
                    goodGrid.onRefreshComplete();
                    dialogUtil.cancelDialog();
                    ToastUtil.showShort(getActivity(), "获取商品列表失败");
                    break;
            }
        }
    }

    /**
     * Highlights the clicked tab, greys out the rest, scrolls the strip and reloads products for
     * the chosen category, matching tabs by view id.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < goodTagLayout.getChildCount(); i++) {
                View view = goodTagLayout.getChildAt(i);

                //是textView
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    if (v.getId() == tv.getId()) {
                        tv.setTextColor(getResources().getColor(R.color.light_green));
                        tv.setTextSize(15);

                        //滚动
                        goodTagHScroll.scrollTo(tv.getId() * width - width - width / 2, 0);

                        //对数据进行刷新
                        dialogUtil.showDialog("加载中");
                        loadAll = false;

                        // Id 0 is the "all" tab; the other ids map back to tags with the same
                        // minus-one offset used in initTag.
                        if (v.getId() == 0) {
                            currentClsId = null;
                            initGoodData();
                        } else {
                            currentClsId = tags.get(v.getId() - 1).getId();
                            initGoodData();
                        }
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.light_grey));
                        tv.setTextSize(13);
                    }
                }
            }
        }
    }

    //当前第几页
    int currentPage = 1;
    /**
     * Total pages the server reports for the current category; the last-item listener compares it
     * with currentPage to decide whether to load more.
     */
    int pageCount;

    void initGrid() {
        adapter = new GoodListAdp(getActivity(), dataSource);
        goodGrid.setAdapter(adapter);
    }

    void updateGrid() {
        // Creates the adapter on first use. After that it hands the adapter the current list
        // reference, which may be a new list after an initial or refresh load.
        if (adapter == null) {
            initGrid();
        } else {
            adapter.setDataSource(dataSource);
        }
    }

    //点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's row id is used as the index into dataSource. The detail screen gets the
        // product id and a "from" marker, and the hosting activity is then finished.
        startActivity(new Intent(getActivity(), GoodDetailAty.class).putExtra("from", "goodList").putExtra("productId", dataSource.get((int) id).getId()));
        getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        getActivity().finish();
    }
}
