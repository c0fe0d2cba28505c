/*
 * Lets the user choose preferred clothing styles and save them to the server. On create, the style
 * list is fetched first; its success posts a message whose handler then fetches the user's saved
 * style ids, and only after that is the grid adapter built with those ids preselected. The shared
 * fields list, historyIds and likeStyleAdp carry data between these asynchronous steps, and the
 * save button and detail popup both read and change the selection held in likeStyleAdp. Saving
 * needs at least three selected ids; a successful save opens UserSizeAty. Tapping a grid item
 * shows a full-screen popup pager of that style's images with a checkbox that adds or removes the
 * style from the selection.
 */
package com.elnerel.jinxiang.blueboxhome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.blueboxhome.adapter.LikeStyleAdp;
import com.elnerel.jinxiang.blueboxhome.bean.LikeStyle;
import com.elnerel.jinxiang.blueboxhome.json.JsonLikeStyle;
import com.elnerel.jinxiang.common.app.JXApplication;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风格选择 activity
 */
public class UserStyleAty extends Activity implements OnClickListener {
    /**
     * Styles parsed from the styles response; stays null until that response arrives, and
     * onRestart and initGridView rely on it being set.
     */
    ArrayList<LikeStyle> list;
    Context context;
    private RequestQueue queue;
    private CustomGridView gridView;
    private View backImageView;
    /**
     * Created during construction, so it runs on the main thread: 65 loads the saved selection
     * after styles arrive, 68 shows the network failure toast, 257 opens the size screen after a
     * successful save, 258 shows the save failure toast.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65:
                    getHistory();
                    break;
                case 68:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                case 257:
                    startActivity(new Intent(context, UserSizeAty.class).putExtra("history", history));
                    overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                    break;
                case 258:
                    ToastUtil.showShort(context, getString(R.string.savefail));
                    break;
                default:
                    break;
            }
        }
    };
    private String token;
    private View save;
    private String history;
    /**
     * Saved style ids read from the profile response and handed to the adapter as its starting
     * selection.
     */
    private ArrayList<String> historyIds;
    private LikeStyleAdp likeStyleAdp;
    private DisplayImageOptions options;
    /**
     * Side length in pixels of each page-indicator dot, from integer division of the window width,
     * e.g. 1080 / 88 = 12.
     */
    private int dotWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before findViews, and the views found before setLisenter
        // and init use them.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_style_aty);
        GAUtil.addToGA(UserStyleAty.this, R.string.bluebox_apply_style);
        JXApplication.getInstance().addActivity(this);
        findViews();
        setLisenter();
        init();
    }

    void findViews() {
        backImageView = findViewById(R.id.backImageView);
        gridView = (CustomGridView) findViewById(R.id.gridView);
        save = findViewById(R.id.save);
    }

    void setLisenter() {
        backImageView.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    void init() {
        queue = Volley.newRequestQueue(context);
        dotWidth = AppUtil.getWindowWidth(context) / 88;
        // RGB_565 stores 2 bytes per pixel instead of 4, and images are cached in memory and on
        // disk for reuse across popups.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
        // The token must be loaded before getHistory and saveStyle, which put it in their URLs.
        getToken();
        // Starts the load chain: styles, then saved ids, then the grid.
        getStyle();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen reloads the saved selection, so the grid shows the server's
        // current state, once the style list has loaded.
        if (list != null) {
            getHistory();
        }
    }

    /**
     * 分析历史选择的风格id
     */
    void inithistory(String history) {
        // Reads data.blueBoxStyleIds as strings; if parsing fails before the new list is made,
        // historyIds keeps its earlier value (null on first load), and the grid is built anyway.
        try {
            JSONObject obj = new JSONObject(history).getJSONObject("data");
            JSONArray array = obj.getJSONArray("blueBoxStyleIds");
            historyIds = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                historyIds.add(array.getString(i));
            }
            initGridView();
        } catch (JSONException e) {
            e.printStackTrace();
            initGridView();
        }
    }

    void getHistory() {
        // Asks for the user profile with blueBoxStyleIds expanded; the token is the last query
        // parameter.
        String url = "https://rest.elnerel.com/v4/blue-box/view-user-info.html?" + "fields=id,clothingSize,pantsSize,shoeSize,height,weight," + "bust,waist,hip,wechat&expand=birthday,wmsShippingAddress,blueBoxStyleIds," + "blueBoxUserTagIds&access-token=" + token;
        StringRequest request = new StringRequest(url, new Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                // A non-OK body still builds the grid, just without refreshed saved ids.
                if (BaseJsonAnaly.analyOK(arg0)) {
                    inithistory(arg0);
                } else {
                    initGridView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Besides the toast, the grid is still built so the loaded styles remain
                // selectable.
                handler.obtainMessage(68).sendToTarget();
                initGridView();
            }
        });
        queue.add(request);
    }

    /**
     * 获取风格列表
     */
    void getStyle() {
        // The fields and expand parameters request the cover and image data that the grid and
        // detail pager display.
        String url = "https://rest.elnerel.com/v4/blue-box/styles.html?fields=id,name,displayOrder&expand=cover,image";
        StringRequest request = new StringRequest(url, new Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                list = JsonLikeStyle.getStyles(arg0);
                // A null or empty list never triggers getHistory, so likeStyleAdp stays null and
                // pressing save shows the failure toast.
                if (list != null && list.size() != 0) {
                    handler.obtainMessage(65).sendToTarget();
                } else {
                    handler.obtainMessage(68).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(request);
    }

    /**
     * 保存选择的风格
     */
    void saveStyle(String saveids) {
        // saveids arrives as a bracketed list such as [4,9,12] and is sent as a query parameter.
        String url = "https://rest.elnerel.com/v4/blue-box/save-styles.html?" + "access-token=" + token + "&blueBoxStyleIds=" + saveids;
        StringRequest request = new StringRequest(url, new Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                if (BaseJsonAnaly.analyOK(arg0)) {
                    // An OK body posts 257, a non-OK body 258, and a network error 68.
                    handler.obtainMessage(257).sendToTarget();
                } else {
                    handler.obtainMessage(258).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(request);
    }

    /**
     * 初始化 gridview
     */
    void initGridView() {
        // The adapter always gets a list; an empty one means nothing is preselected.
        if (historyIds == null) {
            historyIds = new ArrayList<String>();
        }
        // Each call builds a new adapter seeded with historyIds, and the item-click callback opens
        // the detail popup for the tapped style.
        likeStyleAdp = new LikeStyleAdp(list, context, historyIds, new LikeStyleAdp.ItemClickCallBack() {
            @Override
            public void click(int position) {
                showDetailViewPager(list.get(position));
            }
        });
        gridView.setAdapter(likeStyleAdp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                this.finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                break;
            case R.id.save:
                // A null adapter means the grid was never built because the styles failed or are
                // still loading.
                if (likeStyleAdp == null) {
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                }
                ArrayList<String> ids = likeStyleAdp.getSelectId();
                String saveids = "[";
                // Fewer than three ids is rejected; for ["4","9","12"] the loop appends "4," and
                // "9," and the last step gives "[4,9,12]".
                if (ids.size() >= 3) {
                    for (int i = 0; i < ids.size() - 1; i++) {
                        saveids = saveids + ids.get(i) + ",";
                    }
                    saveids = saveids + ids.get(ids.size() - 1) + "]";
                    saveStyle(saveids);
                } else {
                    ToastUtil.showShort(context, getString(R.string.minnum));
                }
                break;
            default:
                break;
        }
    }

    void getToken() {
        // The database is opened only for this single read and closed right after.
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        UserInfo info = dao.getUserInfo();
        token = info.getToken();
        dao.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads, so queued requests are not sent after
        // the activity is gone.
        queue.stop();
    }


    void showDetailViewPager(final LikeStyle likeStyle) {
        // Styles without an image list open no popup.
        if (likeStyle.getImage() == null) {
            return;
        }

        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.userstyle_detail_viewpager, null);
        final PopupWindow popupWindow = new PopupWindow(rl, AppUtil.getWindowWidth(context), AppUtil.getWindowHeight(context));
        final ViewPager viewpager = (ViewPager) rl.findViewById(R.id.viewpager);
        CheckBox checkbox = (CheckBox) rl.findViewById(R.id.checkbox);
        // The checkbox is set before its listener is attached, so this initial setChecked does not
        // add the id a second time.
        if (likeStyleAdp.getSelectId().contains(likeStyle.getId())) {
            checkbox.setChecked(true);
        }
        checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the adapter's selection and closes the popup at once.
                if (isChecked) {
                    likeStyleAdp.addSelectId(likeStyle.getId());
                } else {
                    likeStyleAdp.deleteId(likeStyle.getId());
                }
                popupWindow.dismiss();
            }
        });
        final LinearLayout ll = (LinearLayout) rl.findViewById(R.id.ll);
        // One LayoutParams instance is shared by every dot: a dotWidth square with half of
        // dotWidth as margin on each side, e.g. a 12 px dot spaced 24 px apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotWidth);
        final ImageView[] views = new ImageView[likeStyle.getImage().size()];
        for (int i = 0; i < likeStyle.getImage().size(); i++) {
            params.leftMargin = dotWidth / 2;
            params.rightMargin = dotWidth / 2;
            ImageView dot = new ImageView(context);
            // The first dot starts green because the pager opens on page 0.
            if (i == 0) {
                dot.setImageResource(R.drawable.round_dot_green);
            } else {
                dot.setImageResource(R.drawable.round_dot_white);
            }
            dot.setLayoutParams(params);
            ll.addView(dot);
            ImageView iv = new ImageView(context);
            // Tapping an image closes the popup.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Each image entry is cast to Cover, and its absolute URL is loaded with the shared
            // options.
            ImageLoader.getInstance().displayImage(((Cover) likeStyle.getImage().get(i)).getAbsoluteMediaUrl(), iv, options);
            views[i] = iv;
        }

        // Pages come from the prebuilt views array; instantiateItem returns the view itself as the
        // page key, so isViewFromObject can compare by identity.
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The removed view stays in the array and is added again if the pager brings that
                // page back.
                container.removeView(views[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views[position]);
                return views[position];
            }
        });
        viewpager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Dot j matches page j because dots and images were created in the same loop
                // order.
                int childCount = ll.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    if (i == j) {
                        ((ImageView) ll.getChildAt(j)).setImageResource(R.drawable.round_dot_green);
                    } else {
                        ((ImageView) ll.getChildAt(j)).setImageResource(R.drawable.round_dot_white);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        // With clipping off, the popup may extend past the screen bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAlphaAnima);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        Resources resources = context.getResources();
        // Looks up the framework's config_showNavigationBar flag; an id of 0 means the resource
        // does not exist and the bar is treated as absent.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        int implicit = 0;
        if (id > 0) {
            implicit = resources.getBoolean(id) ? 1 : 0;
        }
        int navigationBarheight = 0;
        if (implicit == 1) {
            // The bar height is read only when the framework reports a navigation bar; otherwise
            // the offset stays 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarheight = resources.getDimensionPixelSize(resourceId);
            }
        }
        // With bottom gravity, the y offset lifts the popup by the navigation bar height, so its
        // bottom edge sits above the bar.
        popupWindow.showAtLocation((View) findViewById(R.id.rootrl), Gravity.BOTTOM, 0, navigationBarheight);

    }

    /**
     * Converts dp to pixels with rounding, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, truncated
     * to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
