/*
 * Runs the sign-up screen: it collects a mobile number, an SMS verification code, a nickname and a
 * password, and returns the resulting login token to the calling activity. The code request is a
 * Volley GET. Registration is a multipart form POST sent from a background thread through
 * UploadFile.postMethod. Both paths report back through one Handler, which closes the progress
 * dialog and then shows a toast, finishes with the token, or reports a network error. A separate
 * avatar flow runs camera or gallery, then the system crop screen, then saves the bitmap to a
 * file. The WeChat button just hands control back to the caller.
 */
package com.elnerel.jinxiang.login.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.listener.SelectPictureListener;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SelectPictureUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.util.UploadFile;
import com.elnerel.jinxiang.common.wechat.login.WeChatLogin;
import com.elnerel.jinxiang.login.json.LoginJsonAnaly;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 注册界面
 */
public class RegisterAty extends Activity implements View.OnClickListener {
    View commonBackLayout;
    TextView commonBackName, commonTitle;

    EditText regMobileNo, regVerifyCode, regNickName, regPassword;
    TextView regGetVerifyCode;
    Button regConfirm;

    PopupWindow popupWindow;

    Context context;

    DialogUtil dialogUtil;

    RequestQueue queue;

    /**
     * Filled from the input fields in onClick before getVerifyCode or register runs; buildEntity
     * reads them, so they must be set before it is called.
     */
    String strMobile, strVerifyCode, strNickname, strPassword, strConfirmPassword;

    private WeChatLogin weChatLogin;
    private View weichart;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so they must
     * stay distinct.
     */
    final int CAMERA = 1;
    final int LOCAL = 2;
    final int CROP = 3;

    /**
     * The camera writes its full-size photo to this file, and the CROP branch later replaces it
     * with the cropped bitmap.
     */
    final String AVATAR_PATH = SDUtil.getAvatarDirPath();
    final String AVATAR_NAME = "avatar.jpeg";

    /**
     * Becomes true only after a cropped bitmap is saved, and false if saving fails; other outcomes
     * leave it unchanged.
     */
    boolean hasAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_register);

        // One queue per activity instance; onDestroy stops it.
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);

        GAUtil.addToGA(this, R.string.register_activity);


        // Must run before setListener and the setText calls below, which dereference the views it
        // assigns.
        findViews();

        setListener();

        commonBackName.setText(getResources().getString(R.string.welcome));
        commonTitle.setText(getResources().getString(R.string.register));
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);

        regMobileNo = (EditText) findViewById(R.id.regMobileNo);
        regVerifyCode = (EditText) findViewById(R.id.regVerifyCode);
        regGetVerifyCode = (TextView) findViewById(R.id.regGetVerifyCode);
        regNickName = (EditText) findViewById(R.id.regNickName);
        regPassword = (EditText) findViewById(R.id.regPassword);
        regConfirm = (Button) findViewById(R.id.regConfirm);

        weichart =findViewById(R.id.weichart);

    }

    void setListener() {
        commonBackLayout.setOnClickListener(this);

        regGetVerifyCode.setOnClickListener(this);
        regConfirm.setOnClickListener(this);
        weichart.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                backNoting();
                break;
            case R.id.regGetVerifyCode:
                // Trimmed before the check, so a number made only of spaces counts as empty and no
                // request is sent.
                strMobile = regMobileNo.getText().toString().trim();
                if (TextUtils.isEmpty(strMobile)) {
                    ToastUtil.showShort(context, R.string.please_input_mobile_phone_no);
                    return;
                }
                getVerifyCode();
                break;
            case R.id.regConfirm:
                // Fields are checked in screen order and the first empty one stops the click. For
                // example, if the mobile is filled and the code is blank, only the code toast
                // appears and nickname is not checked; register runs only when all four are
                // non-empty.
                strMobile = regMobileNo.getText().toString().trim();
                if (TextUtils.isEmpty(strMobile)) {
                    ToastUtil.showShort(context, R.string.please_input_mobile_phone_no);
                    return;
                }

                strVerifyCode = regVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(strVerifyCode)) {
                    ToastUtil.showShort(context, R.string.please_input_verify_code);
                    return;
                }

                strNickname = regNickName.getText().toString().trim();
                if (TextUtils.isEmpty(strNickname)) {
                    ToastUtil.showShort(context, R.string.please_input_nickname);
                    return;
                }

                strPassword = regPassword.getText().toString().trim();
                if (TextUtils.isEmpty(strPassword)) {
                    ToastUtil.showShort(context, R.string.please_input_password);
                    return;
                }

                register();
                break;
            case  R.id.weichart:
                wechatLogin();
                break;
        }
    }
     /**
      * Reports RESULT_OK with a "wx" extra instead of "token", so the caller can tell a WeChat
      * request from a finished registration.
      */
     void wechatLogin(){
         Intent i1 =new Intent();
         i1.putExtra("wx","wx");
         setResult(RESULT_OK,i1);
         finish();


     }

    /**
     * 显示选择图片的弹出窗
     */
    void showPicSelect() {
        // The returned window is kept so that the cancel, camera and local callbacks can dismiss
        // it; those callbacks depend on this assignment having happened.
        popupWindow = SelectPictureUtil.showPicSelect(this, new SelectPictureListener() {
            @Override
            public void onCamera() {
                camera();
            }

            @Override
            public void onLocal() {
                local();
            }

            @Override
            public void onCancel() {
                popupWindow.dismiss();
            }
        }, findViewById(R.id.regLayout));
    }

    /**
     * 拍照获取头像
     */
    void camera() {
        // The loading dialog shown here is cancelled at the end of onActivityResult, which runs
        // whatever result the camera returns.
        dialogUtil.showDialog(getString(R.string.loading));
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File avatarFile = new File(AVATAR_PATH, AVATAR_NAME);
        Uri imageUri = Uri.fromFile(avatarFile);
        // EXTRA_OUTPUT makes the camera write to the avatar file instead of returning a thumbnail;
        // the CAMERA branch later crops that same file.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, CAMERA);
        popupWindow.dismiss();
    }

    /**
     * 从本地获取头像
     */
    void local() {
        dialogUtil.showDialog(getString(R.string.loading));
        Intent localIntent = new Intent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            localIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            localIntent.setAction(Intent.ACTION_PICK);
        }
        localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        /* 取得相片后返回本画面 */
        startActivityForResult(localIntent, LOCAL);
        popupWindow.dismiss();
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri, int outputX, int outputY) {
        // Asks the system crop activity for a 1:1 square of outputX by outputY pixels. Because
        // return-data is true, the bitmap comes back in the "data" extra that the CROP branch
        // reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);


        startActivityForResult(intent, CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The dialog is cancelled below in every case, so a
        // cancelled camera or gallery still clears the loading spinner.
        if (resultCode == RESULT_OK) {
            File avatarFile = new File(AVATAR_PATH, AVATAR_NAME);
            switch (requestCode) {
                case CAMERA:
                    Uri cameraImageUri = Uri.fromFile(avatarFile);
                    // A photo and a gallery pick both go through the same 300 by 300 crop before
                    // anything is saved.
                    cropImage(cameraImageUri, 300, 300);
                    break;
                case LOCAL:
                    if (data != null) {
                        Uri localimageUri = data.getData();
                        cropImage(localimageUri, 300, 300);
                    } else {
                        ToastUtil.showShort(context, R.string.avatar_selection_failed_please_try_again);
                    }
                    break;
                case CROP:
                    if (data != null) {
                        // This extra is present because cropImage requested return-data.
                        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                        // Removing the old file first means a failed save leaves no earlier avatar
                        // behind.
                        if (avatarFile.exists()) {
                            avatarFile.delete();
                        }
                        boolean saved = FileUtil.saveAvatar(bitmap, avatarFile);
                        if (saved) {
                            hasAvatar = true;
                        } else {
                            ToastUtil.showShort(context, R.string.avatar_selection_failed_please_try_again);
                            hasAvatar = false;
                        }
                    } else {
                        ToastUtil.showShort(context, R.string.avatar_selection_failed_please_try_again);
                    }
                    break;
            }
        }
        dialogUtil.cancelDialog();
    }

    /**
     * 获取验证码
     */
    void getVerifyCode() {

        dialogUtil.showDialog(getString(R.string.verify_code_sending));
        // The mobile number is URI-encoded so that characters such as a plus sign or a space do
        // not break the query string.
        StringRequest stringRequest = new StringRequest("https://rest.shop.example/v3/profile/send-mobile-auth-token.html?mobile=" + Uri.encode(strMobile),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Success posts code 65. Failure posts code 67 with the server's reason as
                        // msg.obj, and the handler shows that text directly.
                        if (LoginJsonAnaly.analyOK(response)) {
                            handler.obtainMessage(65).sendToTarget();
                        } else {

                            handler.obtainMessage(67, LoginJsonAnaly.analyFailedReason(response)).sendToTarget();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        handler.obtainMessage(68).sendToTarget();
                    }
                }
        );
        queue.add(stringRequest);
    }

    /**
     * Builds the four UTF-8 form fields from the str* fields set in onClick. Any exception makes
     * it return null, and register passes that null straight to postMethod.
     */
    MultipartEntity buildEntity(){

        MultipartEntity entity = null;
        try{
            entity = new MultipartEntity();
            entity.addPart("CrmUser[mobile]", new StringBody(strMobile, Charset.forName("UTF-8")));
            entity.addPart("CrmUser[name]", new StringBody(strNickname, Charset.forName("UTF-8")));
            entity.addPart("password", new StringBody(strPassword, Charset.forName("UTF-8")));
            entity.addPart("mobileVerifyToken", new StringBody(strVerifyCode, Charset.forName("UTF-8")));
        }catch (Exception e){
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    /**
     * 注册
     */
    void register() {


        dialogUtil.showDialog(getString(R.string.registering));
        // The blocking POST runs off the main thread. Its outcome reaches the UI only through
        // handler messages.
        new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                MultipartEntity entity = buildEntity();
                String response = UploadFile.postMethod("https://rest.shop.example/v3/profile/register.html",entity);

                // A null response counts as a network failure (131). A response with no token
                // counts as a rejected registration (130). A token finishes the screen (129).
                if (response == null) {
                    handler.obtainMessage(131).sendToTarget();
                } else {
                    String token = LoginJsonAnaly.analyToken(response);
                    if (token != null) {
                        handler.obtainMessage(129, token).sendToTarget();
                    } else {
                        handler.obtainMessage(130).sendToTarget();
                    }
                }
            }
        }).start();
    }



    /**
     * Built without an explicit Looper, so it handles messages on the thread that created the
     * activity. Cancelling the dialog first covers both the sending and registering dialogs for
     * every outcome.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                // 验证码发送成功
                case 65:
                    ToastUtil.showShort(context, R.string.verify_code_send_ok);
                    break;
                // 验证码发送失败
                case 67:
                    // Code 67 is the only code that relies on the reason text put in msg.obj by
                    // getVerifyCode.
                    String failedReason = msg.obj.toString();
                    ToastUtil.showShort(context, failedReason);
                    break;
                // 网络请求失败
                case 68:
                case 131:
                    ToastUtil.showNetError(context);
                    break;
                // 注册成功
                case 129:
                    // The caller receives RESULT_OK with a "token" extra. The slide animation is
                    // applied right after finish so that it replaces the default exit transition.
                    String token = msg.obj.toString();
                    Intent intent = new Intent();
                    intent.putExtra("token", token);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                    break;
                // 注册失败
                case 130:
                    ToastUtil.showShort(context, R.string.register_failed);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backNoting();
    }

    /**
     * The caller receives RESULT_CANCELED with no extras. The slide runs in the opposite direction
     * to the one used after a successful registration.
     */
    void backNoting() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the queue's dispatchers so that requests still queued are not processed after the
        // activity is gone.
        queue.stop();
    }
}
