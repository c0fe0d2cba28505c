/*
 * Builds one list of mixed rows from a chain of requests: advertisement rows of type "10", pairs
 * of goods of type "20", and a brand row of type "30". netWork fetches the ads. On success, code
 * 65 clears the list, adds the ad rows and asks for goods page 1. Code 1 records the page count,
 * appends the goods pairs and asks for the brand row, and code 129 appends that row. Pulling down
 * restarts the whole chain. Pulling up loads the next goods page while allPageCount exceeds
 * currentpage, and code 33 appends its pairs and fetches another brand row. All list changes
 * happen in the handler on the main thread.
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.jinxiang.goodthings.adapter.GoodsListAdpnn;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementBean;
import com.elnerel.jinxiang.goodthings.bean.Goods;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.bean.NewBrandBean;
import com.elnerel.jinxiang.goodthings.bean.NewGoodsListBean;
import com.elnerel.jinxiang.goodthings.json.AdvertisementJsonAnaly;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;

import java.util.ArrayList;

public class GoodsThingsFra extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    PullToRefreshListView listView;
    private GoodsListAdpnn adapter;
    /**
     * The single backing list for the adapter. It is cleared only by createHeadBean, so goods and
     * brand rows accumulate across pages until the next pull-down.
     */
    ArrayList<NewGoodsListBean> newGoodsList = new ArrayList<>();
    boolean isInit = true;
    /**
     * Last goods page loaded successfully. It is reset to 1 by a first-page load and increased by
     * one for each successful load-more.
     */
    int currentpage = 1;
    int allPageCount = 1;
    ArrayList<AdvertisementBean> advertisements;
    Goods goods;
    Context context;
    RequestQueue queue;
    NewBrandBean newBrandBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         context=getContext();
        // Each fragment instance owns its own queue, stopped in onDestroy.
        queue = Volley.newRequestQueue(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_goods_things, container, false);
        listView = (PullToRefreshListView) views.findViewById(R.id.listView);
        // BOTH enables pull-down (full refresh) and pull-up (next page) on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        return views;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the chain only after the view exists, because the handler touches listView.
        netWork();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so every posted message, including codes with no case below
            // such as 3, 4, 35, 36 and 64, ends the refresh indicator.
            listView.onRefreshComplete();
            switch (msg.what) {
                case 1:
                    // Page count comes from the first-page response, so later pull-ups compare
                    // against it.
                    allPageCount = goods.getMeta().getPageCount();
                    createGoodsListBean();
                    break;
                case 65:
                    createHeadBean();
                    break;
                case 67:
                    ToastUtil.showShort(context, getString(R.string.to_get_data_failure));
                    break;
                case 68:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                case 129:
                    createNewBrandBean();
                    break;
                case 33:
                    createGoodsListBean();
                    break;
            }
        }
    };

    void createHeadBean() {
        // Clearing here is what turns a pull-down into a full rebuild rather than an append.
        newGoodsList.clear();
        for (int i = 0; i < advertisements.size(); i++) {
            NewGoodsListBean newGoodsListBean = new NewGoodsListBean();
            newGoodsListBean.setAdvertisementBean(advertisements.get(i));
            newGoodsListBean.setType("10");
            newGoodsList.add(newGoodsListBean);
        }
        showList();
        // Goods page 1 is requested only after the ad rows are in place, so the ads stay at the
        // top of the list.
        networkGoodsList(false);
    }

    private void showList() {
        // The adapter is created on the first call only; later calls just notify it of changes to
        // newGoodsList.
        if (adapter == null) {
            adapter = new GoodsListAdpnn(context, newGoodsList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    void netWork() {

        StringRequest stringRequestAdv = new StringRequest("https://rest.mall.example/v5/home/list-advertisement.html?fields=id,name,advertisementHeaderTemplateKey&expand=homeAdvertisementDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                advertisements = AdvertisementJsonAnaly.getAdvertisements(s);
                if (advertisements != null && advertisements.size() > 0) {
                    handler.obtainMessage(65).sendToTarget();
                } else {
                    handler.obtainMessage(67).sendToTarget();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequestAdv);
    }

    void networkGoodsList(final boolean isLoadmore) {
        // isInit picks the page: 1 for a fresh load, otherwise currentpage + 1. For example, with
        // currentpage 2 a pull-up requests page 3, and a success then sets currentpage to 3.
        if (isLoadmore) {
            isInit = false;
        } else {
            isInit = true;
        }
        Log.i("----------uu", "https://rest.mall.example/v4/mall/list-mall-product.html?sortField=displayOrder&fields=id,name,salePrice,originalPrice,oneSentenceDesc&expand=cover&per-page=12&page=" + (isInit?1:(currentpage + 1)));
        StringRequest stringRequestGoods = new StringRequest("https://rest.mall.example/v4/mall/list-mall-product.html?sortField=displayOrder&fields=id,name,salePrice,originalPrice,oneSentenceDesc&expand=cover&per-page=12&page=" + (isInit?1:(currentpage + 1)), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                goods = GoodsJsonAnaly.analyGoodsList(s);
                // A response that parses to null or has no items posts 3 or 35, which only stop
                // the refresh indicator and leave the list unchanged.
                if (goods == null || goods.getItems() == null) {
                    if (isLoadmore) {
                        handler.obtainMessage(35).sendToTarget();
                    } else {
                        handler.obtainMessage(3).sendToTarget();
                    }
                } else {
                    if (isLoadmore) {
                        // currentpage is advanced only after a successful load-more, so a failed
                        // pull-up retries the same page.
                        currentpage++;
                        handler.obtainMessage(33).sendToTarget();
                    } else {
                        currentpage = 1;
                        handler.obtainMessage(1).sendToTarget();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isLoadmore) {
                    handler.obtainMessage(36).sendToTarget();
                } else {
                    handler.obtainMessage(4).sendToTarget();
                }

            }
        });
        queue.add(stringRequestGoods);
    }

    void networkBrand() {
        // Uses the current goods page number, so each goods page is followed by a matching brand
        // row.
        StringRequest stringRequestNewBrand = new StringRequest("https://rest.mall.example/v5/home/brand-recommend.html?fields=id,name,originalPrice,salePrice&expand=cover&page=" + currentpage, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                newBrandBean = GoodsJsonAnaly.getNewBrandBean(s);
                handler.obtainMessage(129).sendToTarget();
            }
        }, new Response.ErrorListener() {
            // A brand failure posts nothing and leaves the list as it was built so far.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }
        );
        queue.add(stringRequestNewBrand);
    }

    // Goods are shown two per row; an odd last item is left out.
    void createGoodsListBean() {
        // With the request's 12 items per page this makes 6 rows; with 7 items the loop runs 3
        // times, and the item at index 6 is dropped.
        for (int i = 0; i < goods.getItems().size() / 2; i++) {
            NewGoodsListBean goodsListBean = new NewGoodsListBean();
            goodsListBean.setItem((GoodsItem) goods.getItems().get(i * 2));
            goodsListBean.setItemR((GoodsItem) goods.getItems().get(i * 2 + 1));
            goodsListBean.setType("20");
            newGoodsList.add(goodsListBean);
        }
        showList();
        // Each goods page, first or later, triggers one brand request, so a type "30" row follows
        // every page of pairs.
        networkBrand();
    }

    void createNewBrandBean() {
        NewGoodsListBean goodsListBean = new NewGoodsListBean();
        goodsListBean.setType("30");
        goodsListBean.setNewBrandBean(newBrandBean);
        newGoodsList.add(goodsListBean);

        if (adapter == null) {
            adapter = new GoodsListAdpnn(context, newGoodsList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        netWork();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When the last page is already loaded, code 64 is posted only so the handler ends the
        // pull-up indicator.
        if (allPageCount > currentpage) {
            networkGoodsList(true);
        } else {
            handler.obtainMessage(64).sendToTarget();
        }
    }
}
