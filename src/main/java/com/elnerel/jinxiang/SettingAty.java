/*
 * Shows an account settings screen with a three-entry option list and a sign-out button, and runs
 * the avatar change flow. Tapping the first entry opens a bottom popup. Choosing camera or gallery
 * starts an activity for result, and onActivityResult sends both into a 300 by 300 square crop.
 * The cropped bitmap is saved to one fixed avatar file, and that file is uploaded on a background
 * thread. The thread reports back only through message codes to the main-thread handler, which
 * dismisses the progress dialog, shows a toast and closes the screen on success.
 */
package com.elnerel.jinxiang;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.jinxiang.adapter.OptionLayoutAdp;
import com.elnerel.jinxiang.bean.OptionLayout;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.network.UploadFile;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ImageUtil;
import com.elnerel.jinxiang.util.SDUtil;
import com.elnerel.jinxiang.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class SettingAty extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener {

    Context context;
    ImageView commonBack;
    TextView commonTitle;

    ListView settingList;
    Button settingExitSign;

    ArrayList<OptionLayout> dataSource;
    OptionLayoutAdp adapter;

    // 设置列表项
    int[] resData = new int[]{R.mipmap.change_avatar, R.mipmap.change_nickname,
            R.mipmap.my_address};
    /**
     * resData and textData are paired by index in loadData, so both arrays must keep the same
     * length and order. That order also fixes the positions switched on in onItemClick.
     */
    int[] textData = new int[]{R.string.change_avatar, R.string.modify_nickname,
            R.string.my_receiver_address};

    // 头像修改

    final int CAMERA = 1;
    /**
     * LOCAL and CROP, with CAMERA above, are request codes given to startActivityForResult and
     * told apart in onActivityResult, so the three must stay distinct.
     */
    final int LOCAL = 2;
    final int CROP = 3;
    /**
     * AVATAR_PATH with AVATAR_NAME is the single file the camera writes to, the cropped bitmap
     * overwrites and the upload reads.
     */
    final String AVATAR_PATH = SDUtil.getAvatarDirPath();
    final String AVATAR_NAME = "avatar.jpeg";
    PopupWindow popupWindow;
    /**
     * Handles the popup buttons. camera and local dismiss the popup themselves after starting
     * their intent, while cancel only dismisses it.
     */
    View.OnClickListener SelectPicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera:
                    camera();

                    break;

                case R.id.local:
                    local();

                    break;

                case R.id.cancel:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    // network and storage
    String token;
    /**
     * token is read once in onCreate and used in the upload URL. userInfoDao is kept so sign-out
     * can reopen it.
     */
    UserInfoDao userInfoDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_setting);

        // The DAO is opened only for the read and closed right after. getUserInfo is dereferenced
        // directly, so a stored user is assumed here.
        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();

        findViews();
        setListener();
        commonTitle.setText(getResources().getString(R.string.account_setup));
        loadData();

        // camera, local, onActivityResult and the handler all call dialogUtil, so it must be set
        // before any of them can run.
        dialogUtil = new DialogUtil(context);
    }

    void findViews() {
        commonBack = (ImageView) findViewById(R.id.commonBack);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        settingList = (ListView) findViewById(R.id.settingList);
        settingExitSign = (Button) findViewById(R.id.settingExitSign);
    }

    void setListener() {
        commonBack.setOnClickListener(this);
        settingList.setOnItemClickListener(this);
        settingExitSign.setOnClickListener(this);
    }

    void loadData() {
        dataSource = new ArrayList<>();

        for (int i = 0; i < resData.length; i++) {
            OptionLayout bean = new OptionLayout();
            bean.setImgResId(resData[i]);
            bean.setTextResId(textData[i]);
            dataSource.add(bean);
        }
        adapter = new OptionLayoutAdp(context, dataSource);
        settingList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBack:
                back();

                break;

            // Sign-out clears the stored user info, then leaves with RESULT_OK through back(), the
            // same as the back arrow.
            case R.id.settingExitSign:

                userInfoDao.open();
                userInfoDao.clearUserInfo();
                userInfoDao.close();
                back();
        }
    }

    /**
     * 选择照片，进行裁剪
     */

    void showPicSelect() {
        View view = getLayoutInflater().inflate(R.layout.select_picture_layout, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        Button camera = (Button) view.findViewById(R.id.camera);
        Button local = (Button) view.findViewById(R.id.local);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        camera.setOnClickListener(SelectPicListener);
        local.setOnClickListener(SelectPicListener);
        cancel.setOnClickListener(SelectPicListener);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(findViewById(R.id.settingLayout), Gravity.BOTTOM, 0, 0);
    }

    void camera() {
        // The dialog stays up until onActivityResult calls cancelDialog, which it does for every
        // result, including a cancelled capture.
        dialogUtil.showDialog("准备中");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 根据文件地址创建文件
        File file = new File(AVATAR_PATH, AVATAR_NAME);
        // 把文件地址转换成Uri格式
        Uri uri = Uri.fromFile(file);
        // 设置系统相机拍摄照片完成后图片文件的存放地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Because EXTRA_OUTPUT is set, the camera writes the photo into the avatar file. For
        // CAMERA, onActivityResult therefore rebuilds the same Uri instead of reading the result
        // intent.
        startActivityForResult(intent, CAMERA);
        popupWindow.dismiss();
    }

    void local() {
        dialogUtil.showDialog("获取中");
        Intent intent = new Intent();

        /* 开启Pictures画面Type设定为image */

        /* 取得相片后返回本画面 */

        if (Build.VERSION.SDK_INT >= 19) {
            intent.setAction(Intent.ACTION_PICK);
        }else{
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, LOCAL);

        popupWindow.dismiss();
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to requestWidth by requestHeight. With
     * return-data set, the bitmap comes back in the "data" extra that the CROP case reads.
     */
    public void cropImage(Uri uriImage, int requestWidth, int requestHeight) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriImage, "image/*");// 设置裁剪intent Action为"com.android.camera.action.CROP"，Type为"image/*"
        intent.putExtra("crop", "true");// 设置为true
        intent.putExtra("aspectX", 1);// 裁剪框x的比例
        intent.putExtra("aspectY", 1);// 裁剪框y的比例
        intent.putExtra("outputX", requestWidth);// 裁剪后拿到的图片的宽
        intent.putExtra("outputY", requestHeight);// 裁剪后拿到的图片的高
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);// 把数据放在Bundle内传回来
        startActivityForResult(intent, CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK skips all cases but still reaches cancelDialog below.
        if (resultCode == RESULT_OK) {
            File file;
            Uri uri;
            Bitmap bitmap;

            switch (requestCode) {
                case CAMERA:
                    file = new File(AVATAR_PATH, AVATAR_NAME);
                    uri = Uri.fromFile(file);
                    // A camera photo and a gallery pick both go through the same 300 by 300 crop
                    // before anything is saved.
                    cropImage(uri, 300, 300);

                    break;

                case LOCAL:

                    if (data != null) {
                        uri = data.getData();
                        cropImage(uri, 300, 300);
                    } else {
                        ToastUtil.showShort(context, "保存失败，请重试");
                    }

                    break;

                case CROP:

                    if(data != null){
                        // The returned bitmap overwrites the avatar file, so the upload sends the
                        // cropped image and not the full photo.
                        bitmap = data.getParcelableExtra("data");


                        boolean isSucceed = ImageUtil.saveBitmap(bitmap,
                                new File(AVATAR_PATH, AVATAR_NAME));
                        if (isSucceed) {
                            updateAvatar();

                        } else {
                            ToastUtil.showShort(context, "头像选择失败，请重试");
                        }
                    } else{
                        ToastUtil.showShort(context, "保存头像失败，请重试");
                    }

                    break;
            }
        }

        // Runs for every request and result code. This closes the dialog opened in camera or local
        // even when the user backs out.
        dialogUtil.cancelDialog();


    }

    // 上传头像
    void updateAvatar() {

        // The network post runs off the main thread. Outcomes reach the UI only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void run() {

                MultipartEntity httpEntity = new MultipartEntity();
                File file = new File(AVATAR_PATH, AVATAR_NAME);
                // The image is sent as a multipart part named "avatar" with type image/jpeg.
                httpEntity.addPart("avatar", new FileBody(file, "image/jpeg"));


                String postResult = UploadFile
                        .postMethod("https://rest.shop.example/v1/profile/update-crm-user.html?" +
                                "access-token=" + token, httpEntity);

                // A null post result sends 36. Otherwise the body goes to JsonAnaly.analyToken: a
                // non-null value sends 33, and null sends 35.
                if (postResult == null) {
                    handler.obtainMessage(36).sendToTarget();

                } else {
                    String result = JsonAnaly.analyToken(postResult);
                    if (result != null) {
                        handler.obtainMessage(33).sendToTarget();
                    } else {
                        handler.obtainMessage(35).sendToTarget();

                    }
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before leaving, so the caller gets the same result as from back().
        setResult(RESULT_OK);
        super.onBackPressed();
        back();
    }

    /**
     * The slide animation is set after finish so that it applies to this screen's exit.
     */
    void back() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions follow the order of resData and textData: 0 opens the avatar popup, 1 opens
        // UpdateNicknameAty and 2 opens AddressMgrAty.
        switch (position) {
            case 0:
                showPicSelect();

                break;

            case 1:
                startActivity(new Intent(context, UpdateNicknameAty.class));
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);

                break;

            case 2:
                startActivity(new Intent(context, AddressMgrAty.class));
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);

                break;
        }
    }

    /**
     * Assigned in onCreate. It is declared here beside the handler that uses it.
     */
    DialogUtil dialogUtil;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed first for every message, whatever its code.
            dialogUtil.cancelDialog();

            switch (msg.what) {
                case 33: // 头像更换成功
                    ToastUtil.showShort(context, "头像更换成功");
                    // On success the screen closes with RESULT_OK, just as the back arrow does.
                    back();
                    break;

                case 19: // 更换头像失败
                case 35:
                case 36:
                    ToastUtil.showShort(context, "更换头像失败");
                    break;

            }
        }
    };

}
