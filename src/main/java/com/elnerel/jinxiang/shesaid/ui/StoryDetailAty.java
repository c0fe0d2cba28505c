/*
 * Shows one story: it reads a story id and a background image address from the launching intent,
 * blurs that image into the backdrop, fetches the story with Volley and, once the parsed story has
 * detail entries, fills a pager through an ImageAdapter and adds a row of indicator dots. Network
 * callbacks and a background download thread report back only through the shared handler, which
 * closes the loading dialog and then builds the pager, shows a toast or opens the share panel.
 * Sharing first tries to download the background image into the share directory, then builds a
 * ShareObj for the share panel. The queue, dialog and image options exist only after init, which
 * runs only when the intent carries extras.
 */
package com.elnerel.jinxiang.shesaid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.listener.OnShareListener;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ImageUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.ShareView;
import com.elnerel.jinxiang.common.wechat.share.WeChatShare;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.shesaid.adapter.ImageAdapter;
import com.elnerel.jinxiang.shesaid.bean.StoryDetail;
import com.elnerel.jinxiang.shesaid.bean.StoryMallSaleDetail;
import com.elnerel.jinxiang.shesaid.json.StoryJsonAnaly;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 单个故事详细页面
 */
public class StoryDetailAty extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    Context context;

    String storyId;// 故事id
    /**
     * Parsed response; it stays null until a request succeeds, and createShareImg uses that null
     * to refuse sharing.
     */
    StoryDetail storyDetail;
    String bgImgUrl;// 背景图片地址
    /**
     * Detail entries of the story; their count sets both the number of dots and the width of each
     * dot.
     */
    ArrayList<StoryMallSaleDetail> details;

    DisplayImageOptions options;
    ImageLoadingListener listener;

    ImageView storyDtlBgImg;
    ViewPager storyDtlViewPager;
    LinearLayout storyDtlDotLayout;

    RequestQueue queue;
    DialogUtil dialogUtil;

    LinearLayout.LayoutParams dotParams;
    int screenWidth;
    /**
     * Screen width split evenly among the dots, set in initViewPager.
     */
    int dotWidth;

    // 分享必要属性
    ShareObj shareObj;
    ShareView shareView;
    /**
     * Last path segment of bgImgUrl including its leading slash, so it can be appended directly to
     * the share directory path.
     */
    String picName;
    String localPicPath;
    SharedPreferencesUtil spfUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = StoryDetailAty.this;
        setContentView(R.layout.activity_story_detail);
        findViews();
        setListener();

        // Without extras init is skipped, so no request, queue or dialog exists; createShareImg
        // then returns early because storyDetail is still null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            storyId = bundle.getString("storyId");
            GAUtil.addToGA(StoryDetailAty.this, "StoryDetailAty_storyId_" + storyId);
            bgImgUrl = bundle.getString("bgImgUrl");
            init();
        }
    }

    /**
     * 查找控件
     */
    void findViews() {
        storyDtlBgImg = (ImageView) findViewById(R.id.storyDtlBgImg);
        storyDtlViewPager = (ViewPager) findViewById(R.id.storyDtlViewPager);
        storyDtlDotLayout = (LinearLayout) findViewById(R.id.storyDtlDotLayout);
    }

    /**
     * 给部分控件添加监听
     */
    void setListener() {
        storyDtlViewPager.addOnPageChangeListener(this);
        findViewById(R.id.storyDtlShare).setOnClickListener(this);
    }

    /**
     * 初始化
     */
    void init() {
        screenWidth = AppUtil.getWindowWidth(context);
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        // This dialog is closed by the first handler message that arrives, whether it comes from
        // the request or from a share download.
        dialogUtil.showDialog(getString(R.string.loading));
        // Resetting the view before loading clears the previous bitmap; memory and disk caching
        // let later loads of the same address skip the network.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
        listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only the blurred copy replaces the loaded image; if blurring returns null the
                // view keeps the unblurred bitmap.
                if (loadedImage != null) {
                    Bitmap bm = ImageUtil.blur(loadedImage, 0.2f, 7);
                    if (bm != null) {
                        ((ImageView) view).setImageBitmap(bm);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
        ImageLoader.getInstance().displayImage(bgImgUrl, storyDtlBgImg, options, listener);
        network();
    }

    /**
     * 联网获取数据
     */
    void network() {
        // The fields and expand parameters ask the server for the story's basic fields plus cover,
        // weather and sale detail data in one response.
        String url = "https://rest.shop.example/v3/mall/view-mall-sale.html?mallSaleId=" + storyId + "&fields=id,name,describe,displayDate,likeCount,readCount" + "&expand=cover,baseWeather,mallSaleDetail";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("------shesaiddetails", response);
                // 解析json数据
                storyDetail = StoryJsonAnaly.analyStoryDetail(response);
                // The outcome is reduced to a message code: 65 for a story with at least one
                // detail, 66 for an empty list, 67 for an unparsable response or a missing list.
                if (storyDetail != null) {
                    details = storyDetail.getDetails();
                    if (details != null) {
                        if (details.size() > 0) {
                            handler.obtainMessage(65).sendToTarget();
                        } else {
                            handler.obtainMessage(66).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(67).sendToTarget();
                    }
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
        // Ten-second timeout with zero retries, so a slow server produces one error callback and
        // message 68 instead of repeated attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * 更新显示ViewPager
     */
    void initViewPager() {
        storyDtlViewPager.setOffscreenPageLimit(1);
        storyDtlViewPager.setAdapter(new ImageAdapter(context, storyDetail));
        // Only reached through message 65, so details holds at least one entry and the divisor is
        // never zero; a 1080-pixel screen with 4 details gives dots 270 pixels wide that together
        // span the screen.
        dotWidth = screenWidth / details.size();
        dotParams = new LinearLayout.LayoutParams(dotWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < details.size(); i++) {
            // 动态创建小点对象
            ImageView dot = new ImageView(context);
            dot.setLayoutParams(dotParams);
            // Dot 0 starts green, matching what setCurrentDot gives when page 1 is selected.
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_green);
            } else {
                dot.setBackgroundResource(R.drawable.dot_white);
            }
            storyDtlDotLayout.addView(dot);
        }
    }

    /**
     * 跳转到故事详情
     */
    public void more() {
        // Page 1 is the first page for which onPageSelected shows the dot row.
        storyDtlViewPager.setCurrentItem(1);
    }

    /**
     * ViewPager监听方法
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * ViewPager监听方法
     */
    @Override
    public void onPageSelected(int position) {
        GAUtil.addToGA(StoryDetailAty.this, getString(R.string.jin_ji_detail_activity) + "pagerIndex" + position);
        // Page 0 hides the dot row; every later page shows it and highlights the dot at position
        // minus one.
        if (position == 0) {
            storyDtlDotLayout.setVisibility(View.GONE);
        } else {
            storyDtlDotLayout.setVisibility(View.VISIBLE);
            setCurrentDot(position);
        }
    }

    /**
     * ViewPager监听方法
     */
    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * 设置点高亮
     */
    void setCurrentDot(int postion) {
        for (int i = 0; i < storyDtlDotLayout.getChildCount(); i++) {
            View view = storyDtlDotLayout.getChildAt(i);
            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                // Pages are offset by one from dots: selecting page 3 highlights the child at
                // index 2 and turns the rest white.
                if (i == postion - 1) {
                    iv.setBackgroundResource(R.drawable.dot_green);
                } else {
                    iv.setBackgroundResource(R.drawable.dot_white);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.storyDtlShare:
                createShareImg();
                break;
        }
    }

    /**
     * 跳转到商品详情
     */
    public void buy(String productId) {
        startActivity(new Intent(context, GoodsDetailAty.class).putExtra("productId", productId).putExtra("from", "StoryDtl"));
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    /**
     * 生成分享图
     */
    public void createShareImg() {
        // Nothing is shared until a parsed story exists; this check also protects share, which
        // reads storyDetail without checking it.
        if (storyDetail == null) {
            return;
        }
        dialogUtil.showDialog(getString(R.string.loading));
        if (!TextUtils.isEmpty(bgImgUrl)) {
            // For an address ending in "/img/cover.jpg" this yields "/cover.jpg".
            picName = bgImgUrl.substring(bgImgUrl.lastIndexOf("/"), bgImgUrl.length());
            // The download runs off the main thread; its result returns through the handler as 257
            // on success or 258 on failure, and both codes open the share panel.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess = FileUtil.downloadShareImage(bgImgUrl, picName);
                    if (isSuccess) {
                        handler.obtainMessage(257).sendToTarget();
                    } else {
                        handler.obtainMessage(258).sendToTarget();
                    }
                }
            }).start();
        } else {
            // Without an image address there is nothing to download, so the dialog is closed here
            // and sharing goes ahead without a picture.
            dialogUtil.cancelDialog();
            share(false);
        }
    }

    /**
     * Created together with the activity on the main thread, so messages posted from the download
     * thread are handled on the UI thread, where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for every code, including 66, which has no case and so only
            // ends the loading state.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65:// 显示ViewPager
                    initViewPager();
                    break;
                case 67:
                    ToastUtil.showShort(context, getString(R.string.to_get_data_failure));
                    break;
                case 68:// 网络错误
                    ToastUtil.showNetError(context);
                    break;
                case 257:// 分享
                    share(true);
                    break;
                case 258:// 分享
                    share(false);
                    break;
            }
        }
    };

    /**
     * 分享
     *
     * @param isSuccess 图片下载成功
     */
    void share(boolean isSuccess) {
        // 分享内容
        String tile = storyDetail.getName();
        String description = storyDetail.getDescribe();
        String url = "http://www.shop.example/embed/mall-sale/view.html?id=";
        // A downloaded picture is passed by its local path, otherwise an empty picture path is
        // passed; both cases link to the web page built from the story id.
        if (isSuccess) {
            localPicPath = SDUtil.getShareDirPath() + picName;
            shareObj = new ShareObj(tile, description, localPicPath, url + storyDetail.getId());
        } else {
            shareObj = new ShareObj(tile, description, "", url + storyDetail.getId());
        }

        // A new helper and panel are built on each call, so each share press gets a fresh listener
        // that uses the current shareObj.
        spfUtil = new SharedPreferencesUtil(context);
        shareView = new ShareView(context);
        shareView.setOnShareListener(new OnShareListener() {
            @Override
            public void onShareShow() {
                // The window is dimmed to half opacity while the panel shows and restored to full
                // opacity in onDismiss.
                AppUtil.setWindowAlpha(StoryDetailAty.this, 0.5f);
            }

            @Override
            public void onWeChatFriend() {
                // The WeChat share action is recorded in preferences before shareObj is handed to
                // WeChatShare.
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare = new WeChatShare(StoryDetailAty.this);
                weChatShare.shareFriend(shareObj);
                shareView.hidePop();
            }

            @Override
            public void onWeChatTimeLine() {
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare = new WeChatShare(StoryDetailAty.this);
                weChatShare.shareTimeLine(shareObj);
                shareView.hidePop();
            }

            @Override
            public void onSinaWeiBo() {
                // 新浪
                startActivity(new Intent(context, SinaShareAty.class).putExtra("shareObj", shareObj));
                // Sina sharing is handed to another activity, which receives shareObj through the
                // intent extras; the panel is hidden once that activity is started.
                shareView.hidePop();
            }

            @Override
            public void onDismiss() {
                AppUtil.setWindowAlpha(StoryDetailAty.this, 1f);
            }
        });
        shareView.showAtLocation(findViewById(R.id.storyDtlLayout));
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // close finishes the activity and applies the right-sliding exit animation after the
        // default back handling.
        close();
    }

    /**
     * 关闭
     */
    public void close() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    /**
     * 停止网络请求队列
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The queue is null when init never ran; stopping it halts pending requests once the
        // activity is no longer visible.
        if (queue != null) {
            queue.stop();
        }
    }
}
