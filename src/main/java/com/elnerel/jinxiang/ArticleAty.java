/*
 * Shows a list of articles fetched once from a remote endpoint and plays an article's video in a
 * fixed-size panel above the list. The Volley callback and a background download thread never
 * touch views; they post numbered messages to the handler, which closes the loading dialog and
 * then builds the list, shows a toast, or starts playback. The adapter gets a play listener that
 * reveals the panel and starts the download. Playback setup runs only for the first video, and
 * stopping hides the panel again, both from the close button and when the screen stops.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.ArticleListAdp;
import com.elnerel.jinxiang.shesaid.bean.Article;
import com.elnerel.jinxiang.shesaid.json.StoryJsonAnaly;
import com.elnerel.jinxiang.common.listener.VideoPlayListener;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;

import java.util.ArrayList;

public class ArticleAty extends Activity implements View.OnClickListener {

    Context context;
    ArticleListAdp adapter;

    ImageView commonBack;
    TextView commonTitle;
    ListView articleList;
    ImageView articleClose;
    VideoView articleVideo;
    View articleVideoLayout;

    ArrayList<Article> articles;
    DialogUtil dialogUtil;
    RelativeLayout.LayoutParams params;
    MediaController mediaController;
    boolean initVideoOk;
    int screenWidth, videoHeight;

    /**
     * Created on the main thread, so its messages run there; this lets the download thread's
     * results reach the VideoView. Every message first cancels the dialog, which covers both the
     * initial loading dialog and the one shown before a video download.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {

                case 17:

                    initList();

                    break;

                case 18:

                    ToastUtil.showShort(context, "暂无数据");

                    break;

                case 19:

                    ToastUtil.showShort(context, "获取数据失败");

                    break;

                case 20:

                    ToastUtil.showNetError(context);

                    break;

                case 65:

                    String videoPath = msg.obj.toString();
                    // The first downloaded video sets up the controller and completion listener;
                    // later videos reuse that setup and only change the path.
                    if (!initVideoOk) {

                        initVideo(videoPath);

                    } else {

                        startPlay(videoPath);
                    }

                    break;

                case 66:

                    ToastUtil.showShort(context, "视频加载失败");

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_article);

        findViews();
        setListener();

        //设置视频布局
        screenWidth = AppUtil.getWindowWidth(context);
        // The panel keeps a 4:3 shape from the screen width, for example 1080 wide gives 1080 * 3
        // / 4 = 810 high; multiplying before dividing keeps integer precision.
        videoHeight = screenWidth * 3 / 4;
        params = new RelativeLayout.LayoutParams(screenWidth, videoHeight);

        commonTitle.setText(getResources().getString(R.string.article));
        articleVideoLayout.setLayoutParams(params);

        // Must exist before the request is sent, because every reply path ends in a handler
        // message that calls cancelDialog on it.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("加载中");

        getArticleList();
    }

    void findViews() {

        commonBack = (ImageView) this.findViewById(R.id.commonBack);
        commonTitle = (TextView) this.findViewById(R.id.commonTitle);

        articleVideoLayout = this.findViewById(R.id.articleVideoLayout);
        articleVideo = (VideoView) this.findViewById(R.id.articleVideo);
        articleClose = (ImageView) this.findViewById(R.id.articleVideoClose);

        articleList = (ListView) this.findViewById(R.id.articleList);
    }

    void setListener() {

        commonBack.setOnClickListener(this);
        articleClose.setOnClickListener(this);
    }

    /****** 生命周期部分 ******/

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen stops any running video and hides its panel, so returning shows only
        // the list.
        stopPlay();
    }

    void getArticleList() {

        RequestQueue queue = Volley.newRequestQueue(context);
        String articleListApi = "https://rest.shop.example/v1/article/list-crm-article.html?expand=cover,video";
        StringRequest request = new StringRequest(articleListApi,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {

                        // A null result from parsing is treated as a failed reply (message 19), an
                        // empty list as no data (18), and anything else builds the list (17).
                        articles = StoryJsonAnaly.analyArticleList(s);
                        if (articles == null) {
                            handler.obtainMessage(19).sendToTarget();
                        } else if (articles.size() == 0) {
                            handler.obtainMessage(18).sendToTarget();
                        } else {
                            handler.obtainMessage(17).sendToTarget();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        handler.obtainMessage(20).sendToTarget();
                    }
                }
        );
        queue.add(request);
    }

    void initList() {

        // The adapter gets the same layout params as the video panel, plus the listener through
        // which a row asks for playback.
        adapter = new ArticleListAdp(context, articles, params, videoPlayListener);
        articleList.setAdapter(adapter);
    }

    void updateList() {

        if (adapter != null) {

            adapter.setDataSource(articles);

        } else {

            initList();
        }
    }

    /****** 视频播放组件监听器 ******/

    VideoPlayListener videoPlayListener = new VideoPlayListener() {

        @Override
        public void videoPlay(String videoUrl) {

            // The panel is shown at once, before the download finishes, while the dialog covers
            // the wait.
            articleVideoLayout.setVisibility(View.VISIBLE);

            downloadVideo(videoUrl);
        }
    };

    //开启子线程下载视频
    void downloadVideo(final String videoUrl) {

        // The name keeps its leading slash, so ".../media/a.mp4" gives "/a.mp4", which is appended
        // to the video directory as is; a URL without a slash makes lastIndexOf return -1 and
        // substring throw.
        final String videoName = videoUrl.substring(videoUrl.lastIndexOf("/"), videoUrl.length());

        dialogUtil.showDialog("请稍候，正在加载视频");

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean downloadOk = FileUtil.downloadVideo(videoUrl, videoName);

                if (downloadOk) {

                    // Rebuilt from the same name passed to the download, so the path sent to the
                    // handler points at the file just saved.
                    String videoPath = SDUtil.getVideoDirPath() + videoName;
                    handler.obtainMessage(65, videoPath).sendToTarget();
                } else {

                    handler.obtainMessage(66).sendToTarget();
                }
            }
        }).start();
    }

    void initVideo(String videoPath) {

        mediaController = new MediaController(context);
        //不显示控制器
        mediaController.setVisibility(View.GONE);
        articleVideo.setMediaController(mediaController);
        mediaController.setMediaPlayer(articleVideo);

        articleVideo.setOnCompletionListener(VideoCompletionListener);
        articleVideo.requestFocus();

        //初始化完成，开始播放
        startPlay(videoPath);

        // Set after playback starts, so later messages skip this setup and go straight to
        // startPlay.
        initVideoOk = true;
    }

    void startPlay(String videoPath) {

        articleVideo.setVideoPath(videoPath);
        articleVideo.start();
    }

    void stopPlay() {

        // Only a playing video is stopped; the panel is hidden in every case.
        if (articleVideo.isPlaying()) {

            articleVideo.stopPlayback();
        }

        articleVideoLayout.setVisibility(View.GONE);
    }

    MediaPlayer.OnCompletionListener VideoCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {


        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.commonBack:

                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);

                break;

            case R.id.articleVideoClose:

                // The close button shares the same stop-and-hide path used when the screen stops.
                stopPlay();

                break;

        }
    }
}
