/*
 * Shows one topic, fetched by the id from the launching intent: a cover image scaled to the screen
 * width above a grid of products, with a tap opening a product detail screen. onCreate sets up the
 * queue, dialog and image options, binds the views and calls netWork. Its Volley callbacks post a
 * what code, and on success the handler fills the cover and grid from advertisementDetails. The
 * share button runs createShareImg, which downloads the cover on a background thread; share then
 * builds a ShareObj with or without that local image and shows the share popup. The destroyed flag
 * and the message removal in onDestroy keep the handler from touching views once the activity is
 * gone.
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.listener.OnShareListener;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.common.view.ShareView;
import com.elnerel.jinxiang.common.wechat.share.WeChatShare;
import com.elnerel.jinxiang.goodthings.adapter.GoodsListAdp;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementDetails;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GoodsAdvertisement extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Same object as this, kept so anonymous listeners can pass the activity.
     */
    private GoodsAdvertisement context;
    private RequestQueue queue;
    String id;
    private DialogUtil dialogUtil;
    /**
     * Null until the topic response parses; createShareImg returns early while it is null, and the
     * handler builds the views only after it is set.
     */
    private AdvertisementDetails advertisementDetails;
    ImageView goodsBrandImg;
    CustomGridView goodsBrandGrid;
    SharedPreferencesUtil spfUtil;// sharepreference工具类
    ShareView shareView;// 分享页面
    private ScrollView scrollView;
    private GoodsListAdp goodsListAdp;
    private View backImageView;
    DisplayImageOptions options;
    View goodsBrandLayout;
    private String imgUrl;
    private String picName;//图片名称
    private View shareIamge;
    ShareObj shareObj;
    private int windowWidth;
    /**
     * Set in onDestroy; the download thread may still post a result after that, and the handler
     * ignores it.
     */
    private boolean destroyed;

    /**
     * Distinct what codes: 257 and 258 come from the download thread, 65, 67 and 68 from the
     * network callbacks.
     */
    final int STATUS_IMAGE = 257;
    final int STATUS_WEB = 258;
    final int STATUS_INIT_BRAND = 65;
    final int NO_DATA = 67; //数据为空
    final int REQUEST_ERROE = 68; //网络请求失败
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            // Every handled message closes the loading dialog, including the two share results
            // posted by the download thread.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case STATUS_INIT_BRAND:// 初始化品牌版块
                    initBrandInfo();
                    initList();
                    break;
                case NO_DATA:
                    ToastUtil.showShort(context, getString(R.string.to_get_data_failure));
                    break;
                case REQUEST_ERROE:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                case STATUS_IMAGE: //分享详情图片存在
                    share(true);
                    break;
                case STATUS_WEB://分享详情图片不存在，直接分享
                    share(false);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_advertisement);
        context = this;
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);

        // RGB_565 uses two bytes per pixel instead of four; the same options are passed to the
        // grid adapter.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .build();
        // Topic id appended to the request URL in netWork.
        id = getIntent().getStringExtra("id");
        windowWidth = AppUtil.getWindowWidth(context);
        findViews();
        netWork();
    }

    void findViews() {
        goodsBrandLayout = findViewById(R.id.goodsBrandLayout);
        goodsBrandImg = (ImageView) findViewById(R.id.goodsBrandImg);
        goodsBrandGrid = (CustomGridView) findViewById(R.id.goodsBrandGrid);
        backImageView = findViewById(R.id.backImageView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Posted so the scroll runs after layout, moving the content 20 pixels down.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 20);
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,R.anim.slide_out_to_right_fast);
            }
        });
        shareIamge = findViewById(R.id.shareImage);
        shareIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareImg();
            }
        });
    }

    //点击分享按钮事件
    public void createShareImg(){
        if (advertisementDetails == null) {
            return;
        }
        dialogUtil.showDialog(getString(R.string.loading));
        Cover cover = advertisementDetails.getCover();
        if (cover!=null){
            imgUrl = cover.getAbsoluteMediaUrl();
        }else{
            imgUrl = "";
        }
        if (!TextUtils.isEmpty(imgUrl)){
            // picName keeps the leading slash: a URL ending in /img/a.jpg gives /a.jpg, so share
            // can append it straight to the share directory path.
            picName = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());
            // The download runs off the main thread; its result returns through the handler, which
            // closes the dialog and calls share with or without the image.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean downloadOK = FileUtil.downloadShareImage(imgUrl,picName);
                    if (downloadOK){
                        handler.obtainMessage(STATUS_IMAGE).sendToTarget();
                    }else{
                        handler.obtainMessage(STATUS_WEB).sendToTarget();
                    }
                }
            }).start();
        }else{
            // With no cover URL there is nothing to download, so the dialog is closed here and
            // sharing goes ahead without a picture.
            dialogUtil.cancelDialog();
            share(false);
        }
    }



    // 网络请求
    void netWork() {
        String url = "https://rest.shop.example/v5/home/view-topic.html?fields=id,title,describe&expand=image,mallProduct&topicId="+id;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null parse result sends NO_DATA; any Volley error sends REQUEST_ERROE
                        // instead.
                        advertisementDetails = GoodsJsonAnaly.getAdvertisementDetails(response);
                        if (advertisementDetails==null) {
                            handler.obtainMessage(NO_DATA).sendToTarget();
                        }else{
                            handler.obtainMessage(STATUS_INIT_BRAND).sendToTarget();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(REQUEST_ERROE).sendToTarget();
            }
        });
        queue.add(request);
    }

    // 分享
    void share(boolean isPic) {
        // Title, description and a web link to this topic make up the share content.
        String shareTitle = advertisementDetails.getTitle();
        String shareSubtitle = advertisementDetails.getDescribe();
        String shareUrl = "http://prd.shop.example/embed/topic/view.html?id="+advertisementDetails.getId();
        Log.i("----------",shareTitle+"--"+shareSubtitle+"--"+shareUrl);
        if (isPic){
            // Local path of the file downloaded by createShareImg; picName already starts with a
            // slash.
            String shareImageUrl = SDUtil.getShareDirPath()+picName;
            shareObj = new ShareObj(shareTitle, shareSubtitle, shareImageUrl, shareUrl);
        }else{
            shareObj = new ShareObj(shareTitle, shareSubtitle, "", shareUrl);
        }

        // A new preferences helper and a new popup are created on every share.
        spfUtil = new SharedPreferencesUtil(context);
        shareView = new ShareView(context);
        shareView.setOnShareListener(new OnShareListener() {
            @Override
            public void onShareShow() {
                // The window is dimmed to half opacity while the popup shows and restored to full
                // in onDismiss.
                AppUtil.setWindowAlpha(context,0.5F);
            }

            @Override
            public void onWeChatFriend() {
                // The share action is recorded in preferences before handing off to WeChat.
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare = new WeChatShare(context);
                weChatShare.shareFriend(shareObj);
                shareView.hidePop();
            }

            @Override
            public void onWeChatTimeLine() {
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare = new WeChatShare(context);
                weChatShare.shareTimeLine(shareObj);
                shareView.hidePop();
            }

            @Override
            public void onSinaWeiBo() {
                startActivity(new Intent(context, SinaShareAty.class)
                        .putExtra("shareObj", shareObj));
                shareView.hidePop();
            }

            @Override
            public void onDismiss() {
                AppUtil.setWindowAlpha(context,1.0F);
            }
        });
        shareView.showAtLocation(findViewById(R.id.advertisment));
    }

    //初始化品牌信息
    void initBrandInfo() {
        // Without a cover the banner is hidden; the handler still builds the grid afterwards.
        if (advertisementDetails.getCover() == null) {
            goodsBrandImg.setVisibility(View.GONE);
            return;
        }
        Log.i("---------image",advertisementDetails.getCover().getAbsoluteMediaUrl());
        int mediaHeight = Integer.parseInt(advertisementDetails.getCover().getMediaHeight());
        int mediaWidth = Integer.parseInt(advertisementDetails.getCover().getMediaWidth());
        // The height keeps the cover's aspect ratio at full width: for a 1080 window and a 750 by
        // 500 image, 1080*500/750 = 720. Multiplying before dividing keeps integer precision.
        goodsBrandImg.setLayoutParams(new LinearLayout.LayoutParams(windowWidth,windowWidth*mediaHeight/mediaWidth));
        ImageLoader.getInstance().displayImage(advertisementDetails.getCover().getAbsoluteMediaUrl(),goodsBrandImg,options);
    }

    // 初始化商品列表
    void initList() {
        // The adapter shows the same list that onItemClick indexes by position.
        goodsListAdp = new GoodsListAdp(context,advertisementDetails.getList(),options);
        goodsBrandGrid.setAdapter(goodsListAdp);
        goodsBrandGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the topic's product list directly, and the element is cast to
        // GoodsItem to read the product id.
        String gotoId = ((GoodsItem) advertisementDetails.getList().get(position)).getId();
        startActivity(new Intent(context, GoodsDetailAty.class)
                .putExtra("productId", gotoId)
                .putExtra("from", "goodsList"));
        overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
    }

    // 生命周期方法: 摧毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set and pending messages are removed, so neither queued messages nor later
        // posts from the download thread reach the views.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        // 停止请求队列
        queue.stop();
    }

}
