/*
 * Login entry screen that plays a full-window looping video behind three choices: register,
 * account login, or WeiXinUtil login. Register and account login run as child screens for a
 * result, and any RESULT_OK from them makes this screen finish with an isLogin extra set to true.
 * WeiXinUtil login stores a marker action through SharedPreferencesUtil before it starts. onResume
 * later reads that marker and the login status to decide whether to finish the same way. The
 * playback position is saved in a field by onPause and restored by onResume.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnerel.jinxiang.util.AppUtil;
import com.elnerel.jinxiang.util.ResourceMgr;
import com.elnerel.jinxiang.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.util.WeiXinUtil;

public class LoginActivity extends Activity implements View.OnClickListener{
    VideoView firstVideo;
    TextView firstRegister;
    Button firstJXLogin;
    ImageView firstWeChatIcon;

    /**
     * Request codes for startActivityForResult; onActivityResult does not tell them apart.
     */
    final int REGISTER = 1;
    final int JX_LOGIN = 2;
    String videoPath;
    MediaController mediaController;
    /**
     * Set once initVideo has attached the controller and completion listener, so later videoPlay
     * calls only restart playback.
     */
    boolean initVideoOk;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume.
     */
    int position;
    Context context;
    int width, height;
    ResourceMgr resourceMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = LoginActivity.this;
        setContentView(R.layout.activity_first);
        findViews();
        setListener();
        resourceMgr = new ResourceMgr(context);
        // The video path is read only after copyVideo has run.
        resourceMgr.copyVideo();
        videoPath = resourceMgr.getVideoPath();
        width = AppUtil.getWindowWidth(context);
        height = AppUtil.getWindowHeight(context);
        // Sizing the video view to the window's width and height makes it cover the whole screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        firstVideo.setLayoutParams(params);
        videoPlay();
    }

    void findViews(){
        firstVideo = (VideoView) findViewById(R.id.firstVideo);
        firstRegister = (TextView) findViewById(R.id.firstRegister);
        firstJXLogin = (Button) findViewById(R.id.firstJXLogin);
        firstWeChatIcon = (ImageView) findViewById(R.id.firstWeChatIcon);
    }

    void setListener(){
        firstRegister.setOnClickListener(this);
        firstJXLogin.setOnClickListener(this);
        firstWeChatIcon.setOnClickListener(this);
    }

    /******************************* video **************************************/
    public void videoPlay(){
        if (!initVideoOk){
            initVideo();
        }else{
            startPlay();
        }
    }

    void initVideo(){
        mediaController = new MediaController(context);
        // The controller is attached but hidden, so no playback controls show over the video.
        mediaController.setVisibility(View.GONE);
        firstVideo.setMediaController(mediaController);
        mediaController.setMediaPlayer(firstVideo);

        // Restarting on completion makes the video loop.
        firstVideo.setOnCompletionListener(VideoCompletionListener);
        startPlay();
        initVideoOk = true;
    }

    void startPlay(){
        // The path is set again on each start, so playback begins from the start of the file.
        firstVideo.setVideoPath(videoPath);
        firstVideo.start();
    }

    void stopPlay(){
        if (firstVideo.isPlaying()){
            firstVideo.stopPlayback();
        }
    }

    MediaPlayer.OnCompletionListener VideoCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            startPlay();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(context);
        String action = spfUtil.getAction();

        // The marker is stored by wechatLogin before the external login starts, so this branch
        // only runs on a resume after such an attempt. Only status 0 closes the screen with
        // isLogin; any other status leaves it open.
        if (action.equals("wxLogin")){
            switch (spfUtil.getLoginStatus()){
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("isLogin", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                    break;
            }

            // Resetting the marker to the string "null" means each attempt is checked once,
            // whatever the status was.
            spfUtil.setAction("null");
        }

        // mediaController is only non-null after initVideo, so the first resume after onCreate
        // skips this block; later resumes seek back to the position saved in onPause.
        if (firstVideo != null && mediaController != null){
            firstVideo.seekTo(position);
            firstVideo.resume();
            firstVideo.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (firstVideo != null && firstVideo.isPlaying()){
            firstVideo.pause();
            // The position is only updated when the video was playing; otherwise the last saved
            // value stays.
            position = firstVideo.getCurrentPosition();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlay();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.firstRegister:
                intent = new Intent(context, RegisterAty.class);
                startActivityForResult(intent, REGISTER);
                overridePendingTransition(R.anim.slide_in_from_right_fast
                        , R.anim.slide_out_to_left_fast);
                break;
            case R.id.firstJXLogin:
                intent = new Intent(context, JXLoginAty.class);
                startActivityForResult(intent, JX_LOGIN);
                overridePendingTransition(R.anim.slide_in_from_right_fast
                        , R.anim.slide_out_to_left_fast);
                break;
            case R.id.firstWeChatIcon:
                wechatLogin();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked: a RESULT_OK from either the register screen or the login
        // screen closes this one with isLogin set to true, passing the login on to whoever started
        // it.
        if (resultCode == RESULT_OK){
            Intent intent = new Intent();
            intent.putExtra("isLogin", true);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
        }
    }

    void wechatLogin(){
        SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(context);
        // The marker must be stored before login starts, since onResume looks for it when this
        // screen comes back to the front.
        spfUtil.setAction("wxLogin");
        WeiXinUtil.getInstance().initWXApi(LoginActivity.this);
        WeiXinUtil.getInstance().wxLogin();
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, but without the "isLogin" extra. The result is set before
        // super.onBackPressed finishes the screen, so that it is the one delivered.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }
}
