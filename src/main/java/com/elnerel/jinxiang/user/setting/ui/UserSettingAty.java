/*
 * Drives a user settings screen: a list of seven option rows built from two parallel resource
 * arrays, a logout button, and an avatar change flow. On create it reads the saved token from the
 * local user database and fetches the profile over Volley. The reply is parsed and posted to the
 * handler, which rewrites the phone, WeChat and live rows. Avatar changes go through the camera or
 * gallery, then the system crop activity, save the returned bitmap to one fixed file and upload it
 * on a background thread, again reporting through the handler. bandWX and onResume share the key
 * "type" in the "login" preferences to notice a finished WeChat binding.
 */
package com.elnerel.jinxiang.user.setting.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.OptionLayoutAdp;
import com.elnerel.jinxiang.common.bean.OptionLayout;
import com.elnerel.jinxiang.common.listener.SelectPictureListener;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SelectPictureUtil;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.util.UploadFile;
import com.elnerel.jinxiang.common.wechat.login.WeChatLogin;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.json.LoginJsonAnaly;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.elnerel.jinxiang.user.address.ui.AddressMgrAty;
import com.elnerel.jinxiang.user.json.UserJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.elnerel.jinxiang.user.userlive.ui.CreateLiveActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Acts as its own click listener for the back area and the logout button, and as the item listener
 * for the option list.
 */
public class UserSettingAty extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	Context context;
	UserInfoDao userInfoDao;
	String token;//用户token
	ListView userSettingList;
	Button userSettingExit;
	View commonBackLayout;
	TextView commonBackName, commonTitle;
	/**
	 * Parallel arrays where index i of resData and textData forms row i, so both must keep the
	 * same length and order; onItemClick and the handler address rows 4, 5 and 6 by these
	 * positions.
	 */
	int[] resData = new int[]{R.mipmap.change_avatar, R.mipmap.change_nickname, R.mipmap.changepassworld,R.mipmap.my_address, R.mipmap.bandphone, R.mipmap.bandwx, R.mipmap.contact_us};
	int[] textData = new int[]{R.string.change_avatar, R.string.modify_nickname, R.string.changepassword,R.string.my_receiver_address, R.string.bandphone, R.string.bandweixin, R.string.livestring};
	OptionLayoutAdp adapter;
	ArrayList<OptionLayout> dataSource;
	private RequestQueue queue;
	PopupWindow popupWindow;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the flows apart by them, so
	 * they must stay distinct.
	 */
	final int CAMERA = 1;
	final int LOCAL = 2;
	final int CROP = 3;
	final int BANDWX = 4;
	final int BANDMOBILE = 5;
	/**
	 * The camera output, the crop save and the upload each rebuild the same path, AVATAR_PATH plus
	 * "avatar.jpeg".
	 */
	final String AVATAR_PATH = SDUtil.getAvatarDirPath();
	final String AVATAR_NAME = "avatar.jpeg";
	DialogUtil dialogUtil;
	/**
	 * Bound phone and WeChat id from the last profile fetch; they stay null until the handler
	 * receives one, and onItemClick gates rows 2, 4 and 5 on them.
	 */
	String bandPhone;
	String bandWX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_user_setting);
		GAUtil.addToGA(this, R.string.user_setting_activity);
		// The queue is stopped in onDestroy, so requests still queued then are not dispatched.
		queue= Volley.newRequestQueue(context);
		userInfoDao = new UserInfoDao(context);
		// The DAO is opened only around each read or clear and closed straight after.
		userInfoDao.open();
		token = userInfoDao.getUserInfo().getToken();
		userInfoDao.close();
		findViews();
		setListener();
		commonBackName.setText(R.string.user);
		commonTitle.setText(R.string.user_setting);
		// loadData needs the list view from findViews, and getUserInfo comes after it because the
		// handler edits dataSource and adapter, which loadData builds.
		loadData();
		dialogUtil = new DialogUtil(context);
		getUserInfo();
	}

	void findViews(){
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		userSettingList = (ListView) findViewById(R.id.userSettingList);
		userSettingExit = (Button) findViewById(R.id.userSettingExit);
	}

	void setListener(){
		commonBackLayout.setOnClickListener(this);
		userSettingExit.setOnClickListener(this);
		userSettingList.setOnItemClickListener(this);
	}

	/**
	 * Builds one OptionLayout per index, with the image from resData and the text resolved from
	 * textData, giving seven rows in array order.
	 */
	void loadData(){
		dataSource = new ArrayList<OptionLayout>();
		for(int i=0;i<resData.length;i++){
			OptionLayout bean = new OptionLayout();
			bean.setImgResId(resData[i]);
			bean.setText(getResources().getString(textData[i]));
			dataSource.add(bean);
		}
		adapter = new OptionLayoutAdp(context, dataSource, false);
		userSettingList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断是否是绑定微信成功之后返回的,如果是则更新界面
		SharedPreferences login = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		String type = login.getString("type", null);

		// equals is called on the literal, so a missing key (null) is simply false; resetting the
		// key to empty makes the refresh run once per binding.
		if("bindok".equals(type)){
			getUserInfo();
			login.edit().putString("type","").commit();
		}
	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	/**
	 * Fetches the profile with the stored token and reports to the handler: 65 with the parsed
	 * UserInfo after the token is set on it, 67 when parsing gives null, and 68 on a network
	 * error, which only closes the dialog.
	 */
	void getUserInfo() {
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v3/profile/view-crm-user.html?access-token=" + token + "&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UserInfo userInfo = UserJsonAnaly.analyUserInfo(response);
						if (userInfo != null) {
							userInfo.setToken(token);
							handler.obtainMessage(65, userInfo).sendToTarget();
						} else {
							handler.obtainMessage(67).sendToTarget();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commonBackLayout:
				back();
				break;
			case R.id.userSettingExit:
				// Logout clears the stored user and resets the saved cart count to 0 before
				// leaving.
				userInfoDao.open();
				userInfoDao.clearUserInfo();
				userInfoDao.close();
				new ShopCartShowUtil(context).saveNumber(0);
				back();
				break;
		}
	}

	/**
	 * The popup is kept in a field so camera(), local() and onCancel can dismiss it.
	 */
	void showPicSelect() {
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
		}, findViewById(R.id.settingLayout));
	}

	void camera() {
		dialogUtil.showDialog(getString(R.string.loading));
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File avatarFile = new File(AVATAR_PATH, "avatar.jpeg");
		Uri uri = Uri.fromFile(avatarFile);
		// The camera app writes the photo to the fixed avatar file, so the CAMERA branch crops
		// that file rather than reading the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, CAMERA);
		popupWindow.dismiss();
	}

	void local() {
		dialogUtil.showDialog(getString(R.string.loading));
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		if (Build.VERSION.SDK_INT >= 19) {
			intent.setAction(Intent.ACTION_PICK);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		/* 取得相片后返回本画面 */
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, LOCAL);
		popupWindow.dismiss();
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void cropImage(Uri uri, int outESize, int outESize2) {
		// Requests a square crop (aspect 1:1) scaled to outESize by outESize2 pixels, returned as
		// the bitmap extra "data" that the CROP branch reads; both callers pass 300 by 300.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outESize);
		intent.putExtra("outputY", outESize2);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		intent.putExtra("return-data", true); // 返回数据
		startActivityForResult(intent, CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For any result other than RESULT_OK nothing is processed, but the loading dialog
		// opened by camera() or local() is still closed below.
		if(resultCode == RESULT_OK){
			// Binding results only need a profile refresh; returning here also skips the
			// cancelDialog at the end.
			if (requestCode == BANDMOBILE || requestCode == BANDWX) {
				getUserInfo();
				return;
			}
			File avatarFile = new File(AVATAR_PATH, "avatar.jpeg");
			switch (requestCode) {
				// 如果是调用相机拍照时
				case CAMERA:
					// The photo is already in avatarFile, so it is cropped from there.
					Uri cameraUri = Uri.fromFile(avatarFile);
					cropImage(cameraUri, 300, 300);
					break;
				// 如果是直接从相册获取
				case LOCAL:
					if (data != null) {
						Uri localUri = data.getData();
						cropImage(localUri, 300, 300);
					} else {
						ToastUtil.showShort(context, R.string.avatar_selection_failed_please_try_again);
					}
					break;
				// 返回的裁剪后的图片
				case CROP:
					if (data != null) {
						// The bitmap comes in the "data" extra because cropImage set return-data;
						// it overwrites the same avatar file that updateAvatar then uploads.
						Bitmap bitmap = data.getParcelableExtra("data");
						boolean saveOk = FileUtil.saveAvatar(bitmap, avatarFile);
						if(saveOk){
							updateAvatar();
						}else{
							ToastUtil.showShort(context, R.string.avatar_selection_failed_please_try_again);
						}
					} else {
						ToastUtil.showShort(context, R.string.avatar_selection_failed_please_try_again);
					}
					break;
			}
		}

		// Reached by CAMERA and LOCAL too, even though they have just started the crop activity.
		dialogUtil.cancelDialog();
	}

	/**
	 * Uploads avatar.jpeg as the multipart field "avatar" on a new thread because postMethod
	 * returns its result directly; it posts 20 when there is no reply, 17 when a token parses from
	 * the reply, and 19 otherwise.
	 */
	void updateAvatar() {
		new Thread(new Runnable() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void run() {
				MultipartEntity entity = new MultipartEntity();
				File avatarFile = new File(AVATAR_PATH, "avatar.jpeg");
				FileBody avatar = new FileBody(avatarFile, "image/jpeg");
				entity.addPart("avatar", avatar);
				String result = UploadFile.postMethod("https://rest.shop.example/v3/profile/update-crm-user.html?access-token=" + token,
						entity);
				if (result == null) {
					handler.obtainMessage(20).sendToTarget();
				} else {
					if (LoginJsonAnaly.analyToken(result) != null) {
						handler.obtainMessage(17).sendToTarget();
					} else {
						handler.obtainMessage(19).sendToTarget();
					}
				}
			}
		}).start();
	}

	// 65:获取用户信息成功 67:获取用户信息失败 17:头像上传成功 19:头像上传失败, 其余消息只关闭对话框
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog first, whether or not it has a case below.
			dialogUtil.cancelDialog();
			switch (msg.what) {
				case 65:
					UserInfo newUserInfo = (UserInfo) msg.obj;
					bandPhone = newUserInfo.getBandMobile();
					bandWX = newUserInfo.getWxOpenId();
					// The literal text "null" counts as unbound just like empty; a bound phone
					// replaces row 4's label with the number itself, keeping the row's icon.
					if(!TextUtils.isEmpty(bandPhone) && !"null".equals(bandPhone)){
						dataSource.remove(4);
						OptionLayout bean = new OptionLayout();
						bean.setText(bandPhone);
						bean.setImgResId(resData[4]);
						dataSource.add(4, bean);
					}
					// A bound WeChat id swaps row 5's label for the bound text.
					if(!TextUtils.isEmpty(bandWX) && !"null".equals(bandWX)){
						dataSource.remove(5);
						OptionLayout bean = new OptionLayout();
						bean.setText(getResources().getString(R.string.bandedwx));
						bean.setImgResId(resData[5]);
						dataSource.add(5, bean);
					}
					String liveSwitch = newUserInfo.getLiveSwitch();
					// 直播项可能已在之前的刷新中移除
					if (!"1".equals(liveSwitch) && dataSource.size() > 6) {
						dataSource.remove(6);
					}
					adapter.notifyDataSetChanged();
					break;
				// A failed profile parse (67) shows the same avatar failure toast as a failed
				// upload (19).
				case 19:
				case 67:
					ToastUtil.showShort(context, R.string.avatar_change_failed);
					break;
				case 17:
					ToastUtil.showShort(context, R.string.avatar_change_ok);
					// A successful upload closes the screen.
					back();
					break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long longid) {
		// index is the list position, which follows the resData/textData order.
		switch (index) {
			case 0:
				showPicSelect();
				break;
			case 1:
				startActivity(new Intent(context, UpdateNicknameAty.class));
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				break;
			case 2:
				// Password reset is offered only once DataUtil reports a bound phone.
				if(DataUtil.netDataIsEmpty(bandPhone)){
					ToastUtil.showShort(context,"请先绑定手机");
				}else {
					startActivity(new Intent(context, ResetPasswordAty.class));
					overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				}
				break;
			case 3:
				startActivity(new Intent(context, AddressMgrAty.class));
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				break;
			case 4:
				// Binding starts only while no phone is bound; the result returns under BANDMOBILE
				// and triggers a profile refresh in onActivityResult.
				if(DataUtil.netDataIsEmpty(bandPhone)){
					Intent intent = new Intent(context, BandActivity.class);
					startActivityForResult(intent,BANDMOBILE);
				}
				break;
			case 5:
				// The WeChat flow starts only while no WeChat id is bound.
				if(DataUtil.netDataIsEmpty(bandWX)){
					bandWX();
				}
				break;
			case 6:
				// Position 6 is reachable only while the handler has kept the live row.
				Intent intent = new Intent(context, CreateLiveActivity.class);
				startActivity(intent);
				break;
		}
	}

	/*
	 * 点击手机返回键返回上一层
	 */
	@Override
	public void onBackPressed() {
		// Sets RESULT_OK before the default back handling, then back() applies the slide-out
		// animation.
		setResult(RESULT_OK);
		super.onBackPressed();
		back();
	}

	/*
	 * 处理返回逻辑
	 */
	void back() {
		// Logout, the back area, a successful upload and the back key all end here, so the caller
		// receives RESULT_OK and the reverse slide animation plays.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
	}

	void bandWX() {
		// Stores type "bind" in the same "login" preferences that onResume checks for "bindok",
		// and sets the WeChat login action, before the WeChat flow starts.
		WeChatLogin weChatLogin = new WeChatLogin(this);
		SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(context);
		spfUtil.setAction(getString(R.string.action_we_chat_login));
		SharedPreferences login = getSharedPreferences("login", Activity.MODE_PRIVATE);
		login.edit().putString("type","bind").commit();
		weChatLogin.weChatLogin();
	}
}
