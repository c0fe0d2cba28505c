/*
 * Changes the user's nickname on the server. onClick checks that the trimmed input is not empty,
 * then updateNickname shows a loading dialog and reads the access token from the local user
 * database. It posts the name as a multipart form on a background thread. That thread reports the
 * outcome as message code 17, 19 or 20 to the handler, which closes the dialog and either goes
 * back or shows a toast. Every route out of the screen goes through back, which adds the slide-out
 * transition.
 */
package com.elnerel.jinxiang.user.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.util.UploadFile;
import com.elnerel.jinxiang.login.json.LoginJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 修改昵称
 */
public class UpdateNicknameAty extends Activity implements View.OnClickListener {
    Context context;
    View commonBackLayout;
    TextView commonBackName;
    TextView commonTitle;
    EditText updateNicknameInput;
    Button updateNicknameOk;
    UserInfoDao userInfoDao;
    String token;

    String strNickname;             // 昵称
    DialogUtil dialogUtil;
    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can touch views. Only the worker in updateNickname posts to it,
     * after dialogUtil is set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog(); // 关闭加载指示框
            switch (msg.what) {
                case 17: // 修改成功
                    back();
                    break;
                case 19: // 修改失败
                    ToastUtil.showShort(context, "修改失败，请重试");
                    break;
                case 20: // 网络错误
                    ToastUtil.showNetError(context);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_update_nickname);
        GAUtil.addToGA(this,R.string.update_nickname_activity);

        findViews();
        setListener();
        commonBackName.setText(R.string.user_setting);
        commonTitle.setText(R.string.modify_nickname);

        // The DAO is only opened later, in updateNickname, for the single token read.
        userInfoDao = new UserInfoDao(context);
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        updateNicknameInput = (EditText) findViewById(R.id.updateNicknameInput);
        updateNicknameOk = (Button) findViewById(R.id.updateNicknameOk);
    }

    void setListener() {
        commonBackLayout.setOnClickListener(this);
        updateNicknameOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout: // 返回
                back();
                break;
            case R.id.updateNicknameOk: // 修改昵称
                // The trimmed text is kept in strNickname, which the background thread reads when
                // it builds the form.
                strNickname = updateNicknameInput.getText().toString().trim();
                if (TextUtils.isEmpty(strNickname)) {
                    ToastUtil.showShort(context, "请输入新昵称");
                } else {
                    updateNickname();
                }
                break;
        }
    }

    /**
     * 修改昵称
     */
    void updateNickname() {
        /* 发送加载指示 */
        dialogUtil = new DialogUtil(context);
        // A new dialog is made on every submit; the handler cancels whichever one was made last.
        dialogUtil.showDialog("修改中");

        // The token is read on the main thread before the worker starts, so the thread only uses
        // the field.
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MultipartEntity mEntity = new MultipartEntity();
                    /* 客户名称 */
                    mEntity.addPart("CrmUser[name]", new StringBody(strNickname, Charset.forName("UTF-8")));
                    // The token is added to the URL without URL encoding.
                    String reString = UploadFile.postMethod("https://api.example/v3/profile/update-crm-user.html?access-token=" + token, mEntity);
                    // A null reply from UploadFile.postMethod is treated as a network error (code
                    // 20). Any reply that analyToken can read counts as success (17), and anything
                    // else as failure (19).
                    if (reString == null) {
                        handler.obtainMessage(20).sendToTarget();
                    } else if (LoginJsonAnaly.analyToken(reString) != null) { // json格式可解析，修改成功
                        handler.obtainMessage(17).sendToTarget();
                    } else { // 修改失败
                        handler.obtainMessage(19).sendToTarget();
                    }
                } catch (Exception e) {
                    // An exception here counts as failure.
                    e.printStackTrace();
                    handler.obtainMessage(19).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already finished the activity, so back() here only adds its
        // transition.
        back();
    }

    /**
     * Shared exit path for the back button, the system back key and a successful update.
     */
    void back() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }
}
