/*
 * Lets a user choose and crop an avatar, request an SMS verification code for a mobile number, and
 * register an account, then fetches and stores the new user's profile locally. Avatar capture runs
 * through onActivityResult with the CAMERA, LOCAL and CROP request codes, all of which work on one
 * file in the avatar directory that buildEntity later uploads. Network work runs in Volley
 * callbacks or on a plain thread, and each outcome is posted as a numbered message to the handler,
 * which closes the progress dialog and moves the flow on. Registration is a chain: register posts
 * 65 with a token, the handler calls saveUserInfo, and its 33 message saves the profile and closes
 * the screen.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.network.UploadFile;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ImageUtil;
import com.elnerel.jinxiang.util.SDUtil;
import com.elnerel.jinxiang.util.ToastUtil;
import com.elnerel.jinxiang.view.CircleImageView;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class RegisterAty extends Activity implements View.OnClickListener {

	ImageView commonBack;
	TextView commonTitle;

	/**
	 * Shows the cropped avatar once it is saved; tapping it opens the picture chooser popup.
	 */
	CircleImageView regIcon;
	EditText regMobileNo;
	EditText regVerifyCode;
	TextView regGetVerifyCode;
	EditText regNickName;
	EditText regPassword;
	EditText regConfirmPassword;
	TextView regJXAgreement;
	Button regConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context must be set before DialogUtil is built from it and before any toast or
		// request uses it.
		context = this;
		setContentView(R.layout.activity_register);

		dialogUtil = new DialogUtil(context);

		// findViews must run before setListener and before the title is set, or those calls would
		// hit null views.
		findViews();
		setListener();

		commonTitle.setText(getResources().getString(R.string.register));
	}

	void findViews() {
		commonBack = (ImageView) findViewById(R.id.commonBack);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		regIcon = (CircleImageView) findViewById(R.id.regIcon);
		regMobileNo = (EditText) findViewById(R.id.regMobileNo);
		regVerifyCode = (EditText) findViewById(R.id.regVerifyCode);
		regGetVerifyCode = (TextView) findViewById(R.id.regGetVerifyCode);
		regNickName = (EditText) findViewById(R.id.regNickName);
		regPassword = (EditText) findViewById(R.id.regPassword);
		regConfirmPassword = (EditText) findViewById(R.id.regConfirmPassword);
		regJXAgreement = (TextView) findViewById(R.id.regJXAgreement);
		regConfirm = (Button) findViewById(R.id.regConfirm);
	}

	void setListener() {
		commonBack.setOnClickListener(this);
		regIcon.setOnClickListener(this);
		regGetVerifyCode.setOnClickListener(this);
		regJXAgreement.setOnClickListener(this);
		regConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBack:
			// Every way out of this screen sets RESULT_OK: back, the back key and a finished
			// registration. The caller cannot tell these apart by result code.
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
			break;
		case R.id.regIcon:
			showPicSelect();
			break;
		case R.id.regGetVerifyCode:
			// The number is read only when a code is requested. If it is empty after trimming, a
			// toast shows and no request is made.
			strMobile = regMobileNo.getText().toString().trim();
			if (TextUtils.isEmpty(strMobile)) {
				ToastUtil.showShort(context, "请输入手机号");
			} else {
				getVerifyCode();
			}
			break;
		case R.id.regJXAgreement:
			startActivity(new Intent(context, WebViewActivity.class)
					.putExtra("title",
							getResources().getString(R.string.jx_agreement))
					.putExtra("url",
							"http://prd.shop.example/embed/default/terms.html"));
			break;
		case R.id.regConfirm:
			// Checks run in a fixed order: avatar, mobile, code, nickname, password, then matching
			// confirmation. Only the first failing check shows a toast, and register runs only
			// when all of them pass.
			if (hasAvatar) {
				// The mobile is read again here, so the number submitted is whatever the box holds
				// now.
				strMobile = regMobileNo.getText().toString().trim();
				if (TextUtils.isEmpty(strMobile)) {
					ToastUtil.showShort(context, "请输入手机号");
				} else {
					strVerifyCode = regVerifyCode.getText().toString().trim();
					if (TextUtils.isEmpty(strVerifyCode)) {
						ToastUtil.showShort(context, "请输入验证码");
					} else {
						strNickname = regNickName.getText().toString().trim();
						if (TextUtils.isEmpty(strNickname)) {
							ToastUtil.showShort(context, "请输入昵称");
						} else {
							// Passwords are trimmed, so leading and trailing spaces are dropped
							// both for the comparison and for the value sent.
							strPassword = regPassword.getText().toString()
									.trim();
							if (TextUtils.isEmpty(strPassword)) {
								ToastUtil.showShort(context, "请输入密码");
							} else {
								strConfirmPassword = regConfirmPassword
										.getText().toString().trim();
								// A non-empty password with an empty confirmation fails this check
								// and shows the mismatch toast.
								if (strPassword
										.equals(strConfirmPassword)) {
									register();
								} else {
									ToastUtil.showShort(context, "两次密码输入不一致!");
								}
							}
						}
					}
				}
			} else {
				ToastUtil.showShort(context, "请选择头像");
			}
			break;
		}
	}

	/*************************************************************************
	 ******* 获取头像 *************
	 ************************************************************************/
	Context context;
	DialogUtil dialogUtil;
	PopupWindow popupWindow;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * camera, gallery and crop results apart.
	 */
	final int CAMERA = 1;
	final int LOCAL = 2;
	final int CROP = 3;

	/**
	 * The camera output, the saved crop and the upload all use this one path, so each new avatar
	 * overwrites the previous file.
	 */
	final String AVATAR_PATH = SDUtil.getAvatarDirPath();
	final String AVATAR_NAME = "avatar.jpeg";
	/**
	 * Stays false until a crop result is saved to the avatar file, and a failed save sets it back
	 * to false. This makes registration depend on a successfully saved image.
	 */
	boolean hasAvatar;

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

	/**
	 * The popup fills the screen and is anchored to the bottom of regLayout. The empty
	 * ColorDrawable background, together with the focusable and outside-touchable settings, lets a
	 * touch outside the buttons or the back key close it.
	 */
	void showPicSelect() {
		View view = getLayoutInflater().inflate(
				R.layout.select_picture_layout, null);
		popupWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		Button camera = (Button) view.findViewById(R.id.camera);
		Button local = (Button) view.findViewById(R.id.local);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		camera.setOnClickListener(SelectPicListener);
		local.setOnClickListener(SelectPicListener);
		cancel.setOnClickListener(SelectPicListener);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(findViewById(R.id.regLayout),
				Gravity.BOTTOM, 0, 0);
	}

	void camera() {
		// The dialog opened here stays up until onActivityResult cancels it.
		dialogUtil.showDialog("准备中");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File avatarFile = new File(AVATAR_PATH, AVATAR_NAME);
		Uri uri = Uri.fromFile(avatarFile);
		// With EXTRA_OUTPUT the camera writes the picture straight to the avatar file, so the
		// CAMERA result reads that file rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, CAMERA);
		popupWindow.dismiss();
	}

	void local() {
		dialogUtil.showDialog("获取中");
		Intent intent = new Intent();
		// From API 19 the gallery uses ACTION_PICK; older versions use ACTION_GET_CONTENT. Both
		// point at the media store's external images.
		if (Build.VERSION.SDK_INT >= 19) {
			intent.setAction(Intent.ACTION_PICK);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, LOCAL);
		popupWindow.dismiss();
	}

	/**
	 * 裁剪图片
	 */
	public void cropImage(Uri uri, int outputX, int outputY) {
		// Asks the system crop activity for a 1:1 crop scaled to outputX by outputY. Because
		// return-data is true, the bitmap comes back in the result's data extra under the CROP
		// request code.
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
		// Cancelled or failed results skip all handling, but the dialog is still cancelled at the
		// end.
		if (resultCode == Activity.RESULT_OK) {
			File avatarFile = new File(AVATAR_PATH, AVATAR_NAME);
			switch (requestCode) {
			case CAMERA:
				// Example: a CAMERA result crops the file the camera just wrote, at 300 by 300.
				// The CROP result then saves the 300 by 300 bitmap back over that same file.
				Uri cameraUri = Uri.fromFile(avatarFile);
				cropImage(cameraUri, 300, 300);
				break;
			case LOCAL:
				// A null intent means no image URI came back, so a toast shows and no crop screen
				// opens.
				if (data != null) {
					Uri localUri = data.getData();
					cropImage(localUri, 300, 300);
				} else {
					ToastUtil.showShort(context, "保存失败，请重试");
				}
				break;
			case CROP:
				if (data != null) {
					Bitmap bitmap = data.getParcelableExtra("data");
					// The bitmap replaces whatever image was in the avatar file, and it is shown
					// only if the write succeeds.
					boolean saveOk = ImageUtil.saveBitmap(bitmap, avatarFile);
					if (saveOk) {
						regIcon.setImageBitmap(bitmap);
						hasAvatar = true;
					} else {
						ToastUtil.showShort(context, "保存失败，请重试");
						hasAvatar = false;
					}
				} else {
					ToastUtil.showShort(context, "保存失败，请重试");
				}
				break;
			}
		}
		// This runs for every result code, so the dialog closes even when the user cancels. For
		// CAMERA and LOCAL it closes right after the crop screen is launched.
		dialogUtil.cancelDialog();
	}

	/*************************************************************************
	 ** 获取验证码 **
	 *************************************************************************/
	String strMobile;

	RequestQueue volleyQueue;

	/**
	 * The queue is built on first use, shared by getVerifyCode and saveUserInfo, and stopped in
	 * onDestroy.
	 */
	private RequestQueue getVolleyQueue() {
		if (volleyQueue == null) {
			volleyQueue = Volley.newRequestQueue(context);
		}
		return volleyQueue;
	}

	void getVerifyCode() {
		dialogUtil.showDialog("正在发送验证码");
		RequestQueue requestQueue = getVolleyQueue();
		// Sends a GET with the URL-encoded mobile. The outcome goes to the handler as 17 on
		// success, 19 with the server's reason on a rejection, or 20 on a request error.
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v1/profile/send-mobile-auth-token.html?mobile="
						+ Uri.encode(strMobile),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						if (JsonAnaly.analyOK(s)) {
							handler.obtainMessage(17).sendToTarget();
						} else {
							handler.obtainMessage(19,
									JsonAnaly.analyFailedReason(s))
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						handler.obtainMessage(20).sendToTarget();
					}
				});
		requestQueue.add(request);
	}

	/*************************************************************************
	 ** 注册 **
	 *************************************************************************/
	String strVerifyCode, strNickname, strPassword, strConfirmPassword;

	MultipartEntity buildEntity() {
		// Builds a multipart body from the four validated text fields, each as UTF-8, plus the
		// saved avatar file as image/jpeg. Any exception while building returns null instead of a
		// partial entity.
		MultipartEntity entity = null;
		try {
			entity = new MultipartEntity();
			entity.addPart("CrmUser[mobile]", new StringBody(strMobile, Charset
					.forName("UTF-8")));
			entity.addPart("CrmUser[name]", new StringBody(strNickname,
					Charset.forName("UTF-8")));
			entity.addPart("password", new StringBody(strPassword, Charset
					.forName("UTF-8")));
			entity.addPart("mobileVerifyToken", new StringBody(strVerifyCode,
					Charset.forName("UTF-8")));
			File avatarFile = new File(AVATAR_PATH, AVATAR_NAME);
			entity.addPart("avatar", new FileBody(avatarFile, "image/jpeg"));
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	void register() {
		dialogUtil.showDialog("注册中，请稍候");
		// The upload runs on its own thread and reports back only through handler messages. It
		// posts 67 when postMethod returns null, 65 with the token when one is parsed, and 66
		// otherwise.
		new Thread(new Runnable() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void run() {
				MultipartEntity entity = buildEntity();
				String result = UploadFile.postMethod(
						"https://rest.shop.example/v1/profile/register.html", entity);
				if (result == null) {
					handler.obtainMessage(67).sendToTarget();
				} else {
					String token = JsonAnaly.analyToken(result);
					if (token != null) {
						handler.obtainMessage(65, token)
								.sendToTarget();
					} else {
						handler.obtainMessage(66).sendToTarget();
					}
				}
			}
		}).start();
	}

	void saveUserInfo(final String token) {
		RequestQueue queue = getVolleyQueue();
		// Fetches the new user's profile using the token as access-token, with a fixed list of
		// fields and expansions.
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v1/profile/view-crm-user.html"
				+ "?access-token=" + token
				+ "&fields=id,email,name,params,mobile,birthday"
				+ "&expand=avatar,baseGender,omSaleOrderCount,crmCouponCount,"
				+ "crmUserLikeMallProductCount", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				UserInfo userInfo = JsonAnaly.analyUserInfo(s);
				if (userInfo != null) {
					// The token is set on the parsed UserInfo, so the object posted as 33 carries
					// it into the DAO.
					userInfo.setToken(token);
					handler.obtainMessage(33, userInfo)
							.sendToTarget();
				} else {
					handler.obtainMessage(35).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				handler.obtainMessage(36).sendToTarget();
			}
		});
		queue.add(request);
	}

	/*************************************************************************
	 ** 通信 **
	 *************************************************************************/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String failMsg;
			switch (msg.what) {
			// verify code sent
			case 17:
				dialogUtil.cancelDialog();
				ToastUtil.showShort(context, "验证码发送成功");
				break;
			// verify code rejected, obj holds the reason
			case 19:
				failMsg = msg.obj.toString();
				dialogUtil.cancelDialog();
				ToastUtil.showShort(context, failMsg);
				break;
			// request errors: verify code, user info, register without response
			case 20:
			case 36:
			case 67:
				dialogUtil.cancelDialog();
				ToastUtil.showNetError(context);
				break;
			// user info not parsed, or register returned no token
			case 35:
			case 66:
				dialogUtil.cancelDialog();
				ToastUtil.showShort(context, "注册失败");
				break;
			// registered, obj holds the access token
			case 65:
				// 65 leaves the progress dialog open because registration continues with the
				// profile fetch. The dialog closes on 33, 35 or 36.
				String token = msg.obj.toString();
				saveUserInfo(token);
				break;
			// user info loaded
			case 33:
				dialogUtil.cancelDialog();
				UserInfo userInfo = (UserInfo) msg.obj;
				UserInfoDao dao = new UserInfoDao(context);
				dao.open();
				// The profile is written only when dao.exists reports it absent. The DAO is closed
				// whether or not it was written.
				if (!dao.exists(userInfo)) {
					dao.saveUserInfo(userInfo);
				}
				dao.close();
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_from_left_fast,
						R.anim.slide_out_to_right_fast);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue only if a request ever created it.
		if (volleyQueue != null) {
			volleyQueue.stop();
		}
		super.onDestroy();
	}
}
