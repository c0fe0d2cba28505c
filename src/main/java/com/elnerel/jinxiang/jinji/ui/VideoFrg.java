/*
 * Shows a pull-to-refresh list of story entries fetched page by page over HTTP with Volley, above
 * a header video that is downloaded to local storage before it plays. onCreateView finds the
 * views, wires the listeners and calls init, which sizes rows from the screen width and sends the
 * first request. The Volley callbacks only parse and post numbered codes to one Handler; the
 * Handler updates the adapter, saves or restores the first page's JSON in a sqlite cache, or shows
 * toasts. The pull handlers, the Volley callbacks and item clicks share storyItems, currentPage,
 * totalCount and isLast.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean._meta;
import com.elnerel.jinxiang.common.listener.VideoPlayListener;
import com.elnerel.jinxiang.common.sqlite.dao.ListCacheDao;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.jinxiang.shesaid.adapter.StoryListAdp;
import com.elnerel.jinxiang.shesaid.bean.StoryData;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.elnerel.jinxiang.shesaid.json.StoryJsonAnaly;
import com.elnerel.jinxiang.shesaid.ui.StoryDetailAty;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;

import java.util.ArrayList;

/**
 * Implements the click, item-click and pull listener interfaces itself, so the fragment instance
 * is what setListener registers on the close button and the list.
 */
public class VideoFrg extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    // -------------------------------------常量---------------------------------
    static final int TIME_INTERVAL = 1500;
    // -------------------------------------控件---------------------------------
    View homeVideoLayout;//顶部视频播放控件布局
    VideoView homeVideo;//顶部视频控件
    ImageView homeVideoClose;//顶部视频关闭按钮
    PullToRefreshListView storyList;//头部轮播列表下方的三种类型列表
    TextView homeNone;//没有任何数据提示
    // -------------------------------------变量---------------------------------
    ShopCartShowUtil shopCartShowUtil;//购物车数量显示和仲裁
    @SuppressWarnings("unused")
    long mBackPressed;
    DialogUtil dialogUtil;//对话框辅助类
    /**
     * Created once in init and stopped in onDestroy; every page request goes through this one
     * queue.
     */
    RequestQueue queue;//请求队列实例
    //listview item布局的LayoutParams
    RelativeLayout.LayoutParams storyItemParams, articleItemParams;
    StoryListAdp adapter;//她说列表适配器
    Context context;//上下文环境
    StoryData storyData;//说的实体类
    int screenWidth;//屏幕参数,当前屏幕宽度
    /**
     * Derived from screenWidth in init; videoHeight gets the same 3/4 ratio as articleItemHeight.
     */
    int storyItemHeight, articleItemHeight, videoHeight;//她说列表的三种不同的高度
    MediaController mediaController;//视频播放控制
    //当前页,总数
    int currentPage, totalCount;
    //是否为最后一页,视频是否已初始化
    boolean isLast, initVideoOk;
    //刷新状态
    final int STATUS_INIT = 1;
    /**
     * These three statuses pick the page parameter in loadData and which set of message codes the
     * callbacks send: 1–4 for init, 17–20 for refresh, 33–36 for load-more.
     */
    final int STATUS_REFRESH = 2;
    final int STATUS_LOAD_MORE = 3;
    //她说列表Json数据缓存
    String shesadStirng = null;
    //自定义的sqlite缓存类
    ListCacheDao dao = null;
    //她说列表数据
    ArrayList<StoryItem> storyItems;

    //-----------------------------------fragment生命周期-----------------------------
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole fragment, because the dao, the queue, the dialogs and the toasts are
        // all built from it.
        context = getContext();
        dao = new ListCacheDao(context);
        GAUtil.addToGA(getActivity(), "videofragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before setListener and init, since both dereference the found views;
        // init also starts the first load.
        View inflate = inflater.inflate(R.layout.fragment_video_frg, container, false);
        findViews(inflate);
        setListener();
        init();
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is created in onCreateView, so it exists here only if the view was created.
        queue.stop();
        // Drops codes still queued from Volley callbacks or the download thread, so that
        // handleMessage does not touch views after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);

    }


    //-----------------------------------控件初始化-----------------------------
    void findViews(View view) {
        //找控件
        homeVideoLayout = view.findViewById(R.id.homeVideoLayout);
        homeVideo = (VideoView) view.findViewById(R.id.homeVideo);
        homeVideoClose = (ImageView) view.findViewById(R.id.homeVideoClose);
        storyList = (PullToRefreshListView) view.findViewById(R.id.homeList);
        homeNone = (TextView) view.findViewById(R.id.homeNone);
    }

    void setListener() {
        homeVideoClose.setOnClickListener(this);
        storyList.setOnItemClickListener(this);
        // BOTH enables pull-down, which calls onPullDownToRefresh, and pull-up, which calls
        // onPullUpToRefresh.
        storyList.setMode(PullToRefreshBase.Mode.BOTH);
        storyList.setOnRefreshListener(this);
    }


    //-----------------------------------其他init-----------------------------
    void init() {
        shopCartShowUtil = new ShopCartShowUtil(context);
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        dialogUtil = new DialogUtil(context);

        //获取屏幕参数
        screenWidth = AppUtil.getWindowWidth(context);
        //设置三种列表的高度,布局参数,视频的高度
        storyItemHeight = screenWidth * 7 / 5;
        // Example: a 1080-pixel-wide screen gives story rows of 1080*7/5 = 1512 and article rows
        // and the video of 1080*3/4 = 810.
        articleItemHeight = screenWidth * 3 / 4;
        videoHeight = screenWidth * 3 / 4;
        storyItemParams = new RelativeLayout.LayoutParams(screenWidth, storyItemHeight);
        articleItemParams = new RelativeLayout.LayoutParams(screenWidth, articleItemHeight);
        // The header video layout takes the article row params, which have the same height as
        // videoHeight.
        homeVideoLayout.setLayoutParams(articleItemParams);
        //加载数据
        dialogUtil.showDialog(getString(R.string.loading));//加载中...
        // The page argument is not used for STATUS_INIT, because the switch in loadData fixes page
        // 1.
        loadData(STATUS_INIT, 1);
    }


    //-----------------------------------数据请求-----------------------------
    void loadData(final int status, int page) {
        //她说列表请求地址
        String url = "https://rest.shop.example/v3/home/list-home-ta-shuo.html?fields=id,referenceTable,referenceId&expand=crmArticle,mallSaleHeader";
        // Init and refresh always ask for page 1; only load-more appends the page it is given,
        // e.g. 3 gives "&page=3".
        switch (status) {
            case STATUS_REFRESH:
            case STATUS_INIT:
                url += "&page=1";
                break;
            case STATUS_LOAD_MORE:
                url += "&page=" + page;
                break;
            default:
                break;
        }
        // A StringRequest built with only a URL is a GET, and Volley delivers both listeners on
        // the main thread.
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        Log.i("----------tashuo", response);
                        switch (status) {
                            case STATUS_REFRESH:
                            case STATUS_INIT:
                                //初始化页面
                                currentPage = 1;
                                //解析她说数据
                                storyData = StoryJsonAnaly.analyStoryData(response);
                                //判空
                                if (storyData != null) {
                                    //提取元数据
                                    _meta meta = storyData.getMeta();
                                    // totalCount is the server's total across all pages;
                                    // onPullUpToRefresh compares the loaded count against it.
                                    totalCount = meta.getTotalCount();

                                    //提取她说列表
                                    storyItems = storyData.getStoryItems();
                                    if (storyItems != null) {
                                        if (storyItems.size() > 0) {
                                            // Example: 10 items with a totalCount of 8 marks the
                                            // last page; 10 of 25 leaves load-more open.
                                            if (storyItems.size() >= totalCount) {
                                                isLast = true;
                                            } else {
                                                isLast = false;
                                            }
                                            if (status == STATUS_INIT) {
                                                handler.obtainMessage(1).sendToTarget();
                                                // This is assigned after sendToTarget, but the
                                                // message is handled later on this same main thread,
                                                // so case 1 reads the new string when it saves the
                                                // cache.
                                                shesadStirng = response;
                                            } else {
                                                // A successful refresh replaces the list but does
                                                // not update the cache; only the init load writes
                                                // it.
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
                                //解析她说数据
                                storyData = StoryJsonAnaly.analyStoryData(response);
                                //判空
                                if (storyData != null) {
                                    ArrayList<StoryItem> items = storyData.getStoryItems();
                                    if (items != null) {
                                        if (items.size() > 0) {
                                            // Appends the new page to the list that the adapter
                                            // gets again in case 33.
                                            storyItems.addAll(items);
                                            handler.obtainMessage(33).sendToTarget();
                                        } else {
                                            handler.obtainMessage(34).sendToTarget();
                                        }
                                    } else {
                                        handler.obtainMessage(35).sendToTarget();
                                    }
                                } else {
                                    handler.obtainMessage(35).sendToTarget();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                },
                //把返回的错误和异常都一并处理
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        switch (status) {
                            case STATUS_INIT:
                                // Init errors share the cache fallback in the handler with the
                                // empty and parse-fail cases.
                                handler.obtainMessage(4).sendToTarget();
                                break;
                            case STATUS_REFRESH:
                                handler.obtainMessage(20).sendToTarget();
                                break;
                            case STATUS_LOAD_MORE:
                                // Undoes the ++currentPage and the closed isLast set in
                                // onPullUpToRefresh, so the next pull asks for the same page
                                // again, e.g. page 2 fails, currentPage goes back to 1, and the
                                // next pull requests 2.
                                isLast = false;
                                currentPage--;
                                handler.obtainMessage(36).sendToTarget();
                                break;
                            default:
                                break;
                        }
                    }
                });
        //防止volley的重复请求
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                1.0f));
        // The policy above sets a 10000 ms timeout, zero retries and a backoff multiplier of 1, so
        // each load sends one request at most.
        queue.add(request);
    }


    //-----------------------------------消息处理-----------------------------
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every code first dismisses the loading dialog and ends the pull indicator, whichever
            // path sent it.
            dialogUtil.cancelDialog();
            storyList.onRefreshComplete();

            switch (msg.what) {
                /*-------------她说------------*/
                case 1://初始化列表并保存缓存
                    //初始化并显示她说列表
                    initList();
                    //保存数据
                    dao.open();
                    // Stores the raw first-page JSON under "shesad"; the dao is opened and closed
                    // around each access.
                    dao.saveString("shesad", shesadStirng);
                    dao.close();
                    break;
                case 2://列表中没有内容
                case 3://数据解析失败
                case 4://请求失败
                    dao.open();
                    // Codes 2, 3 and 4 fall back to the JSON cached by the last successful init;
                    // with no cache the empty-text view replaces the list. An empty server list
                    // therefore still shows cached rows if any exist.
                    String shesad = dao.getString("shesad");
                    dao.close();
                    if (TextUtils.isEmpty(shesad)) {
                        homeNone.setVisibility(View.VISIBLE);
                        storyList.setVisibility(View.GONE);
                    } else {
                        storyData = StoryJsonAnaly.analyStoryData(shesad);
                        storyItems = storyData.getStoryItems();
                        initList();
                    }
                    break;
                case 17://更新列表
                    // After a refresh storyItems holds only page 1 and currentPage was reset to 1,
                    // so load-more starts again from page 2.
                    updateList();
                    break;
                case 18://下拉刷新数据为空
                    // The rows already shown stay, and so the list that a tap indexes.
                    storyItems = (ArrayList<StoryItem>) adapter.getDataSource();
                    ToastUtil.showShort(context, R.string.not_get_to_the_data);
                    break;
                case 19://下拉刷新请求数据失败
                case 35://加载更多请求数据失败
                    ToastUtil.showShort(context, R.string.failed_to_load);//加载失败
                    break;
                case 20://下拉刷新异常
                case 36://加载更多异常
                    ToastUtil.showNetError(context);//网络异常
                    break;
                case 33://加载更多成功
                    // Reopens load-more, which onPullUpToRefresh closed before sending the
                    // request; 34 and 35 leave it closed.
                    isLast = false;
                    updateList();
                    break;
                case 34://加载更多数据为空
                    ToastUtil.showShort(context, R.string.all_data_has_been_loaded);//全部数据已经加载完毕
                    break;
                case 64://加载完毕
                    // Code 64 comes from onPullUpToRefresh when no further page is requested.
                    storyList.onRefreshComplete();
                    ToastUtil.showShort(context, R.string.all_data_has_been_loaded);//全部数据已经加载完毕
                    break;
                case 129://加载视频完成并显示
                    // obj is the local file path posted by downloadVideo.
                    String localPath = msg.obj.toString();
                    // The controller and completion listener are set up once; later videos only
                    // change the path and start.
                    if (!initVideoOk) {
                        initVideo(localPath);
                    } else {
                        startPlay(localPath);
                    }
                    break;
                case 130://加载视频失败
                    ToastUtil.showShort(context, R.string.failed_to_load);
                    break;
                default:
                    break;
            }

        }
    };


    //------------------------------------列表处理-----------------------------
    void initList() {
        adapter = new StoryListAdp(context, storyItems, storyItemParams, articleItemParams, videoPlayListener);
        storyList.setAdapter(adapter);
    }

    void updateList() {
        if (adapter == null) {
            initList();
        } else {
            adapter.setDataSource(storyItems);
        }
    }


    //------------------------------------功能-----------------------------
    void downloadVideo(final String path) {
        //从path截取视频文件名
        final String videoName = path.substring(path.lastIndexOf("/"), path.length());
        // The name keeps its leading slash, e.g. "…/v/a.mp4" gives "/a.mp4", which is appended
        // directly to the video directory path below; a path with no slash makes lastIndexOf
        // return -1 and substring throw.
        dialogUtil.showDialog(getString(R.string.loading));//加载中...
        // The download runs on its own thread and reports only through codes 129 and 130, so all
        // view work stays on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean downloadOk = FileUtil.downloadVideo(path, videoName);
                if (downloadOk) {
                    String localPath = SDUtil.getVideoDirPath() + videoName;
                    handler.obtainMessage(129, localPath).sendToTarget();
                } else {
                    handler.obtainMessage(130).sendToTarget();
                }
            }
        }).start();
    }

    void initVideo(final String path) {

         /*----------------播放控件----------------*/
        mediaController = new MediaController(context);
        // The controller is attached but hidden, so playback shows no on-screen controls.
        mediaController.setVisibility(View.GONE);
        homeVideo.setMediaController(mediaController);
        mediaController.setMediaPlayer(homeVideo);
        homeVideo.setOnCompletionListener(VideoCompletionListener);

        startPlay(path);

        // Set only after the first start, so later 129 messages skip straight to startPlay.
        initVideoOk = true;
    }

    //播放视频
    void startPlay(String videoPath) {
        homeVideo.setVideoPath(videoPath);
        homeVideo.start();
    }

    //终止视频播放
    void stopPlay() {
        // stopPlayback is called only while playing, but the header is hidden in every case.
        if (homeVideo.isPlaying()) {
            homeVideo.stopPlayback();//停止视频播放
        }
        homeVideoLayout.setVisibility(View.GONE);
    }


    //-----------------------------------监听器-----------------------------
    //下拉上拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //下拉刷新,重置现列表
        loadData(STATUS_REFRESH, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //上滑加载更多列表
        if (!isLast) {
            // Closed before the request is sent, so repeated pulls cannot start a second page
            // load; case 33 and the load-more error path reopen it. Example: 10 loaded of 25
            // requests page currentPage+1 = 2. If storyItems is null, nothing is requested or
            // posted.
            isLast = true;
            if (storyItems != null) {
                if (storyItems.size() < totalCount) {
                    loadData(STATUS_LOAD_MORE, ++currentPage);
                } else {
                    handler.obtainMessage(64).sendToTarget();
                }
            }
        } else {
            // Reached while a load-more is pending, or after a load-more returned empty or failed
            // to parse.
            handler.obtainMessage(64).sendToTarget();
        }
    }

    //关闭视频
    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, in setListener.
        switch (v.getId()) {
            case R.id.homeVideoClose:
                stopPlay();
                break;
            default:
                break;
        }
    }

    //她说列表的查看详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes storyItems by the row id the list reports, not by position; only entries of type
        // 0 open the detail screen.
        if (storyItems.get((int) id).getType() == 0) {
            //点击选中她说
            String storyId = storyItems.get((int) id).getStory().getId();
            Cover cover = storyItems.get((int) id).getStory().getCover();
            // An empty URL is passed when the story has no cover.
            String bgImgUrl = "";
            if (cover != null) {
                bgImgUrl = cover.getAbsoluteMediaUrl();
            }
            startActivity(new Intent(context, StoryDetailAty.class)
                    .putExtra("storyId", storyId)
                    .putExtra("bgImgUrl", bgImgUrl));
            // Replaces the default transition with the slide animations.
            getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        }
    }


        /*----------------播放监听----------------*/

    VideoPlayListener videoPlayListener = new VideoPlayListener() {

        // Handed to StoryListAdp in initList; the adapter calls it with a remote video path, which
        // is shown in the header after it downloads.
        @Override
        public void videoPlay(String path) {
            //显示视频播放布局
            homeVideoLayout.setVisibility(View.VISIBLE);
            //开始下载创建视频并播放
            downloadVideo(path);
        }
    };

    /**
     * Installed by initVideo; its body is empty, so the end of playback changes no state here.
     */
    MediaPlayer.OnCompletionListener VideoCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    };


}
