/*
 * Shows a paged, pull-to-refresh list of story items fetched as JSON from a REST endpoint, and
 * opens a detail screen when a row is tapped. onViewCreated sets the listeners and calls init,
 * which creates the Volley queue, shows a loading dialog and requests page 1. The Volley callbacks
 * parse each response and post a numeric status code to the handler. The handler closes the dialog
 * and refresh animation, then builds or updates the adapter or shows a toast. The fields
 * storyItems, totalCount, currentPage and isLast are shared by the callbacks, the handler and
 * onPullUpToRefresh: load-more appends to storyItems, and a failed page rolls currentPage back.
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.jinxiang.jinji.adapter.JinJiListAdp;
import com.elnerel.jinxiang.jinji.json.JinJiJsonAnaly;
import com.elnerel.jinxiang.jinji.ui.JinJiDetailAty;
import com.elnerel.jinxiang.shesaid.bean.StoryData;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;

import java.util.ArrayList;

/**
 * Implements both the row click listener and the two-way refresh listener, so setListener
 * registers this one instance for both.
 */
public class CollocationFra extends Fragment implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    PullToRefreshListView jinJiList;// 金匠集合列表
    JinJiListAdp adapter;// 金匠集合适配器
    /**
     * Item total from the response meta, overwritten on the first load and on each refresh; a
     * pull-up compares storyItems.size() with it to decide whether another page exists.
     */
    int totalCount;// 故事列表总数
    Context context;
    RequestQueue queue;// volley队列
    /**
     * Rows behind the adapter: replaced on the first load or a refresh, appended to by load-more,
     * and indexed by onItemClick.
     */
    ArrayList<StoryItem> storyItems;// 金匠集合列表
    TextView jinJiNone;// 空数据显示
    StoryData storyData;
    DialogUtil dialogUtil;// Dialog提示
    /**
     * Last page requested: reset to 1 when a first-load or refresh response arrives,
     * pre-incremented before a load-more, and decremented again if that page fails or cannot be
     * parsed.
     */
    int currentPage;// 当前页码
    /**
     * Despite the comment, true blocks further pull-up requests. It is set when a page request
     * starts or when everything is loaded. It is cleared by a load-more page with items, by a
     * load-more page that failed or could not be read, by a pull-up with nothing loaded yet, or
     * by an initial load or refresh that returns fewer than totalCount items.
     */
    boolean isLast;// 数据更新处理中，更新完成后才可再次更新
    /**
     * These values are both the status passed to loadData and, as is or with an offset, the
     * handler's what codes: first-load results use 1 to 4, refresh results 17 to 20, load-more
     * results 33 to 36, and 64 means no further page.
     */
    final int STATUS_INIT = 1;// 数据初始加载
    final int STATUS_REFRESH = 2;// 下拉刷新
    final int STATUS_LOAD_MORE = 3;// 上拉加载
    // 消息处理类
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();// 加载动画--消失
            jinJiList.onRefreshComplete();// 停止刷新动画
            switch (msg.what) {
                // 初始加载数据成功，加载列表数据
                case 1:
                    initList();// 初始化列表数据
                    break;
                // 已经获取所有数据，提示
                case 64:
                    jinJiList.onRefreshComplete();// 停止刷新动画
                    ToastUtil.showShort(context,
                            R.string.all_data_has_been_loaded);
                    break;
                // 下拉刷新获取数据成功，执行更新
                case 17:
                    updateList();
                    break;
                // 没有更多数据
                case 18:
                    // Keeps the rows already shown; with none shown yet there is no adapter.
                    if (adapter != null) {
                        // A refresh that returned no items has already replaced storyItems with
                        // that empty list, so storyItems is set back to the data the adapter is
                        // showing.
                        storyItems = (ArrayList<StoryItem>) adapter.getDataSource();
                    }
                    ToastUtil.showShort(context, R.string.not_get_to_the_data);
                    break;
                // A load-more page parsed but was empty; currentPage keeps its incremented value.
                case 34:
                    ToastUtil.showShort(context, R.string.all_data_has_been_loaded);
                    break;
                // 获取金匠集合列表数据失败，提示
                case 2:// 加载列表数据失败
                case 3:
                case 4:
                    ToastUtil.showShort(context, R.string.failed_to_load);
                    break;
                // 解析数据失败
                case 19:
                case 35:
                    ToastUtil.showShort(context, R.string.failed_to_load);
                    break;
                // 下拉刷新失败
                case 20:
                    ToastUtil.showNetError(context);
                    break;
                // 加载更多成功
                case 33:
                    isLast = false;
                    updateList();
                    break;
                // 网络请求失败，提示检查网络
                case 36:
                    ToastUtil.showNetError(context);
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached once here, so init, the toasts and the detail intent all use the same context.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_collocation, container,
                false);

        // 查找布局中的view
        findViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Listeners are set before init, so the list already has its refresh and click listeners
        // when the first page arrives.
        super.onViewCreated(view, savedInstanceState);

        // 设置相关事件监听器
        setListener();

        // 初始化
        init();
    }


    // 查找布局中的view
    void findViews(View view) {
        jinJiList = (PullToRefreshListView) view.findViewById(R.id.jinJiList);
        jinJiNone = (TextView) view.findViewById(R.id.jinJiNone);
    }

    // 设置相关事件监听器
    void setListener() {
        jinJiList.setOnItemClickListener(this);// Item点击监听
        // BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
        // onPullUpToRefresh, on the same list.
        jinJiList.setMode(PullToRefreshBase.Mode.BOTH);// 设置可下拉刷新与加载更多模式
        jinJiList.setOnRefreshListener(this);// 下拉刷新调用监听
    }

    // 初始化
    void init() {
        // A new queue is made each time the view is created; onDestroy stops it.
        queue = Volley.newRequestQueue(context);
        // 提示框工具类
        dialogUtil = new DialogUtil(context);
        // The dialog stays up until the handler receives the message with the first-load result.
        dialogUtil.showDialog(getString(R.string.loading));
        loadData(STATUS_INIT, 1);
    }

    // 网络请求--加载数据
    void loadData(final int status, int page) {
        // Base query without a page; the page parameter is appended by the switch below.
        String url = "https://rest.shop.example/v4/home/list-home-jin-ji.html?fields=id,referenceTable,referenceId,crmUserId&expand=crmArticle,mallSaleHeader,crmUser&mallSaleHeaderType=40";
        Log.i("---------colloca",url);
        // The first load and a refresh always ask for page 1, whatever page is passed. Only
        // load-more uses the argument: with currentPage 1, onPullUpToRefresh pre-increments and
        // the URL ends in &page=2.
        switch (status) {
            case STATUS_INIT:
            case STATUS_REFRESH:
                url = url + "&page=1";
                break;
            case STATUS_LOAD_MORE:
                url = url + "&page=" + page;
                break;
        }
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The branch depends on which kind of request was sent, captured in the
                        // final status parameter.
                        switch (status) {
                            case STATUS_REFRESH:// 下拉刷新
                            case STATUS_INIT:// 初始化
                                // Reset as soon as any first-load or refresh response arrives,
                                // even one that later fails to parse.
                                currentPage = 1;// 重置页码
                                storyData = JinJiJsonAnaly
                                        .analyJinJiList(response);
                                Log.i("-----jinji", response);
                                if (storyData != null) {
                                    _meta meta = storyData.getMeta();
                                    // totalCount and storyItems are overwritten before the size
                                    // checks, so an empty or missing item list also replaces the
                                    // list field.
                                    totalCount = meta.getTotalCount();
                                    storyItems = storyData.getStoryItems();
                                    if (storyItems != null) {
                                        if (storyItems.size() > 0) {
                                            // Example: 10 items with totalCount 10 sets isLast, so
                                            // the next pull-up only shows the all-loaded toast; 10
                                            // items of 25 clears it.
                                            if (storyItems.size() >= totalCount) {
                                                isLast = true;
                                            } else {
                                                isLast = false;
                                            }
                                            if (status == STATUS_INIT) {
                                                handler.obtainMessage(
                                                        STATUS_INIT)
                                                        .sendToTarget();
                                            } else {
                                                // STATUS_REFRESH + 15 is 17, the refresh-success
                                                // code.
                                                handler.obtainMessage(
                                                        STATUS_REFRESH + 15)
                                                        .sendToTarget();
                                            }
                                        } else {
                                            if (status == STATUS_INIT) {
                                                // A first load with an empty list sends 2; a refresh
                                                // sends STATUS_REFRESH + 16, which is 18.
                                                handler.obtainMessage(
                                                        STATUS_REFRESH)
                                                        .sendToTarget();
                                            } else {
                                                handler.obtainMessage(
                                                        STATUS_REFRESH + 16)
                                                        .sendToTarget();
                                            }
                                        }
                                    } else {
                                        // A first load with no item list sends 3; a refresh sends
                                        // 19.
                                        if (status == STATUS_INIT) {
                                            handler.obtainMessage(
                                                    STATUS_LOAD_MORE)
                                                    .sendToTarget();
                                        } else {
                                            handler.obtainMessage(19)
                                                    .sendToTarget();
                                        }
                                    }
                                } else {
                                    if (status == STATUS_INIT) {
                                        handler.obtainMessage(STATUS_LOAD_MORE)
                                                .sendToTarget();
                                    } else {
                                        handler.obtainMessage(19)
                                                .sendToTarget();
                                    }
                                }
                                break;
                            case STATUS_LOAD_MORE:// 上拉加载
                                storyData = JinJiJsonAnaly
                                        .analyJinJiList(response);
                                if (storyData != null) {
                                    ArrayList<StoryItem> arrayList = storyData
                                            .getStoryItems();
                                    if (arrayList != null) {
                                        if (arrayList.size() > 0) {
                                            // The new rows are appended to storyItems itself; the
                                            // handler then sets that list as the adapter's data.
                                            storyItems.addAll(arrayList);
                                            handler.obtainMessage(33)
                                                    .sendToTarget();
                                        } else {
                                            handler.obtainMessage(34)
                                                    .sendToTarget();
                                        }
                                    } else {
                                        // The page is rolled back so the next pull-up asks for it
                                        // again; for example, if page 3 fails, currentPage returns
                                        // to 2 and is pre-incremented to 3 next time.
                                        isLast = false;
                                        currentPage--;
                                        handler.obtainMessage(35)
                                                .sendToTarget();
                                    }
                                } else {
                                    isLast = false;
                                    currentPage--;
                                    handler.obtainMessage(35)
                                            .sendToTarget();
                                }
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                switch (status) {
                    case STATUS_INIT:// 初始化加载
                        // Error codes: first load 3 + 1 = 4, refresh 2 + 18 = 20, load-more 36.
                        handler.obtainMessage(STATUS_LOAD_MORE + 1)
                                .sendToTarget();
                        break;
                    case STATUS_REFRESH:// 下拉刷新
                        handler.obtainMessage(STATUS_REFRESH + 18)
                                .sendToTarget();
                        break;
                    case STATUS_LOAD_MORE:// 上拉加载更多
                        isLast = false;
                        currentPage--;
                        handler.obtainMessage(36).sendToTarget();
                        break;
                }
            }
        });
        // A 10-second timeout, no retries and a backoff multiplier of 1, so a slow request fails
        // once instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                1.0F));
        queue.add(request);
    }

    // 初始化列表并实例化适配器
    void initList() {
        // With null data no adapter is created, so updateList and the code-18 branch later see no
        // adapter.
        if (storyItems != null) {
            adapter = new JinJiListAdp(context, storyItems);
            jinJiList.setAdapter(adapter);
        }
    }

    // 列表刷新
    void updateList() {
        // A refresh or load-more after a failed first load finds no adapter, so one is built from
        // storyItems instead.
        if (adapter == null) {
            initList();
            return;
        }
        adapter.setDataSource(storyItems);
    }

    // 下拉刷新调用
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(STATUS_REFRESH, 1);
    }

    // 上拉加载更多调用
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stops overlapping pull-ups: isLast is set before the request and cleared when a page
        // arrives with items, or fails or cannot be read (the same page is asked for again). After
        // an empty page it stays true, so later pull-ups only show the all-loaded toast until a
        // refresh recomputes it.
        if (!isLast) {
            isLast = true;
            if (storyItems != null) {
                if (storyItems.size() < totalCount) {
                    loadData(STATUS_LOAD_MORE, ++currentPage);
                } else {
                    handler.obtainMessage(64).sendToTarget();
                }
            } else {
                // The first load failed, so there is nothing to page after: the pull-up ends with
                // the failed-load toast.
                isLast = false;
                handler.obtainMessage(35).sendToTarget();
            }
        } else {
            handler.obtainMessage(64).sendToTarget();
        }
    }

    // 列表点击事件监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows are looked up by the row id cast to int, not by position, so the adapter's item ids
        // must be indices into storyItems.
        String saleId = storyItems.get((int) id).getStory().getId();
        String imgUrl = "";
        Cover cover = storyItems.get((int) id).getStory().getCover();
        if (cover != null) {
            // The cover is optional; without one the detail screen receives an empty image URL.
            imgUrl = cover.getAbsoluteMediaUrl();
        }
        startActivity(new Intent(context, JinJiDetailAty.class)
                .putExtra("imgUrl", imgUrl)
                .putExtra("saleId", saleId)
                .putExtra("name", storyItems.get((int) id).getStory().getName())
                .putExtra("id", storyItems.get((int) id).getId())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The slide animation is applied through the host activity, because the fragment starts
        // the screen on its behalf.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast,
                R.anim.slide_out_to_left_fast);
    }

    // 生命周期方法: 摧毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts dispatch of this fragment's pending requests.
        queue.stop();
    }
}
