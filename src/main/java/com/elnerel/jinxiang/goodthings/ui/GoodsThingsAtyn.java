/*
 * Hosts the goods listing fragment under a top bar and a shared bottom bar, and shows a category
 * popup fed from the network. onCreate finds the views, wires listeners, then runs init, which
 * builds the cart helper, the fragment and the Volley queue that later calls need. A tap on the
 * category image sends a request whose response posts code 65 to the handler, which opens a grid
 * popup below the title bar. Dismissing the popup hides the overlay view and turns the arrow back.
 * The back key exits only on a second press within TIME_INTERVAL.
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.AtyComBtmView;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;
import com.elnerel.jinxiang.goodthings.adapter.CateGroyAdapter;
import com.elnerel.jinxiang.goodthings.bean.CateGroyBean;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GoodsThingsAtyn extends FragmentActivity implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Created in init and read on every onResume to refresh the cart count on the bottom bar.
     */
    ShopCartShowUtil shopCartShowUtil;
    private AtyComBtmView commonBottom;
    private View searchImage;
    int currentTyle = 1;
    GoodsThingsAtyn context;
    private TextView goodsThingText;
    private View goodsThingView;
    private View categroyImage;
    private RequestQueue queue;
    /**
     * Replaced by each category response; the popup's adapter and its item click listener both
     * read this list, so a later response changes what a click resolves to.
     */
    private ArrayList<CateGroyBean> cateGroyBean;
    /**
     * Made visible when the popup opens and hidden again in onDismiss.
     */
    private View layout;
    private View scanningView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_things_atyn);
        context = this;
        // findViews must come first, because setLisenter and init dereference the views it
        // assigns.
        findViews();
        setLisenter();
        // init creates the request queue used by netWorkCategroy and onDestroy, so no category
        // request can be sent before onCreate ends.
        init();
    }

    void findViews() {
        commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
        searchImage = findViewById(R.id.searchImage);
        goodsThingView = findViewById(R.id.goodsThingsView);
        categroyImage = findViewById(R.id.categroyImage);
        scanningView = findViewById(R.id.scanning);
        scanningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,ScanningCodeAty.class);
                // The scan screen receives this mode number as the "ScanMode" extra.
                intent.putExtra("ScanMode", 768);
                startActivity(intent);
            }
        });
        layout = findViewById(R.id.layout);
    }

    void init() {
        shopCartShowUtil=new ShopCartShowUtil(this);
        // Marks item 2 of the shared bottom bar for this screen.
        commonBottom.config(this, 2);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new GoodsThingsFra()).commit();
        queue=Volley.newRequestQueue(context);
    }

    void setLisenter() {
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the goods list with an empty search term, so no keyword filter is passed.
                startActivity(new Intent(context, GoodsListAty.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", false)
                        .putExtra("searchTerms","")
                        .putExtra("nextaty","nextaty")
                );
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            }
        });
        categroyImage.setOnClickListener(this);
    }

    /**
     * Time of the last unconsumed back press, starting at 0, so the first press always falls
     * outside the window. For example, presses at t and t+1000 ms exit, while a second press at
     * t+2000 ms only shows the hint again and resets the time.
     */
    long mBackPressed;
    static final int TIME_INTERVAL = 1500;

    @Override
    protected void onResume() {
        super.onResume();
        int number=shopCartShowUtil.getNumber();
        commonBottom.setNumber(number);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads, so category responses still in flight are not
        // delivered once the activity is torn down.
        queue.stop();
        super.onDestroy();
    }

    // A second back press within TIME_INTERVAL exits; the first one only shows a hint.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()) {
                finish();
            } else {
                ToastUtil.showShort(context, getResources().getString(R.string.press_an_exit));
                mBackPressed = System.currentTimeMillis();
                return true;
            }
        }
        // The second press calls finish() and then also returns false, so the default back
        // handling still runs.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.categroyImage:
                netWorkCategroy();
                break;
        }
    }

    /**
     * Bound to the looper of the thread creating the activity, the main thread, so the popup is
     * built on the UI thread. Only code 65 is acted on here; the other codes sent by
     * netWorkCategroy fall through the switch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65:
                    showCategroyPop();
                    break;
            }
        }
    };

    public void showCategroyPop() {
        // The popup spans the full display width, and its height is half the display plus 100 px,
        // so a 1920 px tall display gives 1060 px.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        View contentView = LayoutInflater.from(context).inflate(R.layout.categroy_pop,
                null);
        CustomGridView gridVie = (CustomGridView) contentView.findViewById(R.id.gridView);
        gridVie.setAdapter(new CateGroyAdapter(cateGroyBean, context));
        gridVie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    startActivity(new Intent(context, GoodsListAty.class)
                            .putExtra("backName", getString(R.string.good_things))
                            .putExtra("showBrand", false)
                            .putExtra("searchTerms", "&keyword=" + URLEncoder.encode(cateGroyBean.get(i).getName(), "UTF-8")));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            }
        });
        final PopupWindow popup = new PopupWindow(contentView, w, getWindowManager().getDefaultDisplay().getHeight() / 2 + 100);
        popup.setClippingEnabled(false);
        // A non-null background lets the popup react to outside touches; together with focusable,
        // a tap outside or a back press dismisses it and triggers onDismiss.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setAnimationStyle(R.style.PopTop);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setOnDismissListener(this);
        // Reads the system status bar height if the platform defines that resource, and uses 0
        // otherwise.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // The y offset is the status bar height plus 50 dp, which places the popup just under a 50
        // dp title bar measured from the top of the screen.
        popup.showAtLocation((View) findViewById(R.id.top), Gravity.NO_GRAVITY, 0, statusBarHeight + ThemeUtil.dpToPx(context, 50));
        layout.setVisibility(View.VISIBLE);

        // Turns the category arrow from 0 to 180 degrees in 300 ms; onDismiss plays the reverse.
        ObjectAnimator.ofFloat(categroyImage, "rotation", 0, 180).setDuration(300).start();
    }

    void netWorkCategroy() {

        // Each tap sends a fresh request, with no caching.
        StringRequest stringRequestGoods = new StringRequest("https://rest.mall.example/v5/mall/list-mall-product-class.html?mallProductCategoryId=1&fields=id,name&expand=latestMallProduct", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cateGroyBean = GoodsJsonAnaly.getCateGroyBean(s);
                // A null or empty parse posts 67 instead of 65, so the popup opens only when there
                // are categories to show.
                if (cateGroyBean != null && cateGroyBean.size() > 0) {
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
        queue.add(stringRequestGoods);
    }

    @Override
    public void onDismiss() {
        layout.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(categroyImage, "rotation", 180, 0).setDuration(300).start();
    }
}
