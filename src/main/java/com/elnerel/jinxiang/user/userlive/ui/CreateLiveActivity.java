/*
 * Lets the user create a live session by entering a title, picking and cropping a cover image, and
 * choosing goods from their collected list. Tapping the add row loads page one of the collection
 * and opens a pull-up-to-load popup; saving that popup merges the checked goods into selectData,
 * which a list under the form shows. Creating posts a multipart form on a worker thread, stores
 * the returned stream data in preferences, fetches a messenger token and opens a chatroom keyed by
 * the stream name. Volley callbacks and the worker thread report through handler message codes.
 * The cover file path and the paging fields are shared between these steps.
 */
package com.elnerel.jinxiang.user.userlive.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.listener.SelectPictureListener;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SelectPictureUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.util.UploadFile;
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshGridView;
import com.elnerel.jinxiang.jinji.ui.MMessageProvider;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.elnerel.jinxiang.user.collect.json.CollectJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.elnerel.jinxiang.user.userlive.adapter.LiveGoodsListAdp;
import com.elnerel.jinxiang.user.userlive.adapter.SelectLiveGoodsAdp;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateLiveActivity extends Activity implements View.OnClickListener {
	private CreateLiveActivity context;
	private View addRL,createLive,backImageView;
	private String token;
	private DialogUtil dialogUtil;
	private ImageView cover;
	private CustomListView listView;
	private ArrayList<CollectGood>dataSource;
	private RequestQueue queue;
	private LiveGoodsListAdp liveGoodsListAdp;
	private SelectLiveGoodsAdp selectLiveGoodsAdp;
	private UserInfo userInfo;
	private PopupWindow popupWindow;
	PullToRefreshGridView pullToRefreshGridView;
	//头像保存
	final String AVATAR_PATH = SDUtil.getAvatarDirPath();
	final String AVATAR_NAME = "cover.jpeg";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	final int CAMERA = 0x01;
	final int LOCAL = 0x02;
	final int CROP = 0x03;
	private String tokentoRong;//融云
	private String streamName;//直播返回key
	private String id;
	/**
	 * Status value for loading the first page. Any other value, such as the 10 sent on pull-up,
	 * means append to the loaded list.
	 */
	final int INIT =1001;
	private EditText titleEditText;
	/**
	 * currentPage is the next page to request and grows after each non-empty page. pageCount is
	 * refreshed only on an INIT load. isLast stops further pull-up loads.
	 */
	int currentPage =1;// 初始值为1
	int pageCount =1;// 总共的页数
	boolean isLast=false;

	private final static int PERMISSION_REQUEST_CODE = 1;
	/**
	 * Both permissions are requested together at startup on API 23 and above.
	 */
	private final static String[] permissionManifest = {
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog helper and the request queue must exist before any click can start a request.
		// getToken must run before any URL is built, because every URL embeds the token.
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_create_live);
		dialogUtil=new DialogUtil(this);
		queue= Volley.newRequestQueue(context);
		GAUtil.addToGA(this,"createLiveAty");
		getToken();
		findViews();
		setLisenter();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionCheck();
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the Volley dispatchers so queued requests no longer run once the activity is gone.
		queue.stop();
		super.onDestroy();
	}
	void findViews(){
		cover= (ImageView) findViewById(R.id.cover);
		listView= (CustomListView) findViewById(R.id.listView);
		addRL=findViewById(R.id.addRL);
		createLive=findViewById(R.id.createLive);
		titleEditText= (EditText) findViewById(R.id.titleEditText);
		backImageView= findViewById(R.id.backImageView);
	}
	void setLisenter(){
		cover.setOnClickListener(this);
		addRL.setOnClickListener(this);
		createLive.setOnClickListener(this);
		backImageView.setOnClickListener(this);
	}
	void getToken(){
		// Reads the stored user from the local database, keeping the whole record for the
		// messenger and its token for requests.
		UserInfoDao dao=new UserInfoDao(context);
		dao.open();
		userInfo=dao.getUserInfo();
		token=dao.getUserInfo().getToken();
		dao.close();
	}

	private void permissionCheck() {
		boolean allPermissonGranted = true;
		// Checks every permission and asks for all of them at once if any one is missing.
		for (final String permission : permissionManifest) {
			if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
				allPermissonGranted = false;
			}
		}
		if (!allPermissonGranted)
			ActivityCompat.requestPermissions(this, permissionManifest, PERMISSION_REQUEST_CODE);
	}


	/**
	 * Fetches one page of the user's collected goods. Results go to the handler by code: 65 or 33
	 * for a non-empty page, 66 or 34 for an empty one, 67 or 35 when parsing fails, and 68 or 36
	 * on a network error. The first number of each pair is for INIT loads. The handler acts only
	 * on 65 and 33; every code still closes the loading dialog.
	 */
	void getUserCollictionGoods(final int status) {
		dialogUtil.showDialog(getString(R.string.loading));
		String url = "https://rest.example"
				+ "/v4/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct&access-token=" + token + "&page=" + currentPage;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("---------collect", response);
						ArrayList<CollectGood> re  = new ArrayList<CollectGood>();
						re = CollectJsonAnaly.analyCollectList(response);
						if (re == null) {
							if(status==INIT){
								handler.obtainMessage(67,response).sendToTarget();
							}else {
								handler.obtainMessage(35).sendToTarget();
							}
						} else if (re.size() == 0) {
							if(status==INIT){
								handler.obtainMessage(66).sendToTarget();
							}else {
								handler.obtainMessage(34).sendToTarget();
							}
						} else {
							if(status==INIT){
								try {
									// pageCount is taken from data._meta.pageCount. If parsing
									// fails, the previous value stays.
									JSONObject object=new JSONObject(response);
									JSONObject jsonData=object.getJSONObject("data");
									JSONObject jsonMeta=jsonData.getJSONObject("_meta");
									pageCount = jsonMeta.getInt("pageCount");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// This is compared before currentPage is incremented. For example,
							// with pageCount 3, loading page 1 leaves isLast false, while loading
							// page 3 gives 3 > 3 false, so isLast becomes true.
							if (pageCount > currentPage) {
								isLast = false;
							} else {
								isLast = true;
							}
							// An INIT load replaces dataSource and opens the popup through code
							// 65. Other loads append to the same list the popup adapter already
							// holds, then refresh it through code 33.
							if(status==INIT){
								dataSource=re;
								handler.obtainMessage(65).sendToTarget();
								currentPage += 1;
							}else{
								currentPage += 1;
								dataSource.addAll(re);
								handler.obtainMessage(33).sendToTarget();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if(status==INIT){
					handler.obtainMessage(68).sendToTarget();
				}else {
					handler.obtainMessage(36).sendToTarget();
				}
			}
		});
		// A 10-second timeout with zero retries, so each page is attempted once.
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
	void showPop(){
		// Builds a new popup for each INIT load, with a new adapter over the current dataSource.
		View  view =(View) LayoutInflater.from(context).inflate(R.layout.createlivegoods, null);
		View  back = view.findViewById(R.id.back);// 返回
		View  save = view.findViewById(R.id.save);// 保存
		pullToRefreshGridView= (PullToRefreshGridView) view.findViewById(R.id.gridView);
		// Only pull-up is enabled, so the pull-down callback stays empty. Pull-up requests the
		// next page unless the last one was reached.
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只能往上拉
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (!isLast) {
					getUserCollictionGoods(10);
				}
			}
		});
		liveGoodsListAdp =new LiveGoodsListAdp(context,dataSource);
		pullToRefreshGridView.setAdapter(liveGoodsListAdp);
		// This local popup shadows the popupWindow field, which holds the picture-select popup
		// instead.
		final PopupWindow  popupWindow  = new PopupWindow(view,
				AppUtil.getWindowWidth(context),
				AppUtil.getWindowHeight(context)*4/5);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Closes the popup and merges the goods checked in it into the selected list.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				changeSelect();
			}
		});
		popupWindow.setClippingEnabled(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.PopAlphaAnim);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		// 显示在导航栏之上
		Resources resources = context.getResources();
		boolean isvisible=false;
		// Looks up framework resources by name. When a lookup returns 0, x stays 0 and the popup
		// sits at the very bottom. Otherwise it is lifted by the navigation bar height so the bar
		// does not cover it.
		int rid = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if(rid >0) {
			isvisible= resources.getBoolean(rid);
		}
		int x = 0;
		if(isvisible){
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				x = resources.getDimensionPixelSize(resourceId);
			}
		}
		popupWindow.showAtLocation(addRL,Gravity.BOTTOM, 0, x);
	}
	/**
	 * Goods chosen across all popup sessions. It feeds the list under the form and the
	 * mallProductIds upload field.
	 */
	ArrayList<CollectGood> selectData=new ArrayList<CollectGood>();
	private void changeSelect(){
		ArrayList<CollectGood> list=new ArrayList<CollectGood>();
		// Collects the items whose isSelect flag is the string "true".
		for(int i=0;i<dataSource.size();i++){
			if("true".equals(dataSource.get(i).getIsSelect())){
				list.add(dataSource.get(i));
			}
		}
		// If nothing is checked, the selection and the list stay unchanged.
		if(list.size()!=0) {
			if(selectData.size()>0){
				// Adds only goods whose id is not already selected. For example, with ids 1 and 2
				// selected and ids 2 and 3 checked, only 3 is added, giving 1, 2, 3.
				for(int j=0;j<list.size();j++){
					boolean isok=true;
					for(int k=0;k<selectData.size();k++){
						if(list.get(j).getGood().getId().equals(selectData.get(k).getGood().getId())){
							isok=false;
						}
					}
					if(isok){
						selectData.add(list.get(j));
					}
				}
			}else {
				selectData.addAll(list);
			}
			// The adapter is created once and reused later. Its delete callback passes an int, so
			// remove drops the item at that index.
			if(selectLiveGoodsAdp==null) {
				selectLiveGoodsAdp = new SelectLiveGoodsAdp(context, selectData, new SelectLiveGoodsAdp.DeleteCallBack() {
					@Override
					public void Delete(int id) {
						selectData.remove(id);
						selectLiveGoodsAdp.notifyDataSetChanged();
					}
				});
				listView.setAdapter(selectLiveGoodsAdp);
			}else {
				selectLiveGoodsAdp.notifyDataSetChanged();
			}
		}
	}
	void showPicSelect(){
		// Keeps the popup in the field so the camera, local and cancel callbacks can dismiss it.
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
		}, this.findViewById(R.id.title));
	}
	//相机获取
	void camera() {
		// The loading dialog shown here is closed in onActivityResult. The camera writes its
		// full-size image to the cover file.
		dialogUtil.showDialog(getString(R.string.loading));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(AVATAR_PATH,AVATAR_NAME);
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA);
		popupWindow.dismiss();
	}
	//相册获取
	void local(){
		dialogUtil.showDialog(getString(R.string.loading));
		Intent intent = new Intent();
		// ACTION_PICK is used from KitKat on; older versions use ACTION_GET_CONTENT over the same
		// image URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_PICK);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); // 开启Pictures画面Type设定为image
		startActivityForResult(intent, LOCAL);
		popupWindow.dismiss();
	}
	/**
	 * Builds the create form: the trimmed title, the selected ids when there are any, and the
	 * cover file as JPEG. Any exception makes it return null.
	 */
	MultipartEntity buildEntity() {
		MultipartEntity entity = null;
		try {
			entity = new MultipartEntity();
			entity.addPart("name", new StringBody(titleEditText.getText().toString().trim(), Charset.forName("UTF-8")));
			if(selectData.size()>0){
				StringBuffer stringBuffer=new StringBuffer();
				stringBuffer.append("[");
				// Joins the ids into a bracketed list. For example, ids 5 and 9 give "[5,9]", and
				// a single id 7 gives "[7]".
				for(int i=0;i<selectData.size();i++){
					if(i==(selectData.size()-1)){
						stringBuffer.append(selectData.get(i).getGood().getId()+"]");
					}else {
						stringBuffer.append(selectData.get(i).getGood().getId() + ",");
					}
				}
				entity.addPart("mallProductIds", new StringBody(stringBuffer.toString()));
			}
			File file = new File(AVATAR_PATH, AVATAR_NAME);
			entity.addPart("cover", new FileBody(file, "image/jpeg"));

		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
	void register() {
		// A blank title only shows a toast. Otherwise the upload runs on a worker thread, because
		// postMethod is called synchronously.
		if(DataUtil.netDataIsEmpty(titleEditText.getText().toString())){
			ToastUtil.showShort(context,"标题不能为空");
		}else {
			dialogUtil.showDialog("创建中请稍后...");
			new Thread(new Runnable() {
				@Override
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				public void run() {
					MultipartEntity entity = buildEntity();
					String result = UploadFile.postMethod("https://rest.example"
							+ "/v5/live/create.html?access-token=" + token, entity);
					// A null result means the request failed and sends code 131. On success,
					// streamName and id are set before code 129 is sent, so startLiving reads them
					// after they are assigned. Other results send code 130 with the server's
					// message.
					if (result == null) {
						handler.obtainMessage(131).sendToTarget();
					} else {
						Log.i("-----------result", result);
						if (BaseJsonAnaly.analyOK(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								JSONObject jsonData = jsonObject.getJSONObject("data");
								streamName=jsonData.getString("streamName");
								id=jsonData.getString("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.obtainMessage(129).sendToTarget();
						} else {
							String message="";
							try {
								JSONObject jsonObject=new JSONObject(result);
								JSONObject jsonData=jsonObject.getJSONObject("data");
								message=jsonData.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.obtainMessage(130, message).sendToTarget();
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.backImageView:
			finish();
			break;
		case R.id.cover:
			showPicSelect();
			break;
		case R.id.addRL:
			currentPage = 1;
			getUserCollictionGoods(INIT);
			break;
		case R.id.createLive:
			register();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog is closed for every result, including a cancelled one.
		dialogUtil.cancelDialog();
		if (resultCode ==RESULT_OK) {
			File file = new File(AVATAR_PATH, AVATAR_NAME);
			switch (requestCode) {
			case CAMERA:// 相机获取
				// The camera already wrote to the cover file, so the crop starts from that file.
				Uri cameraUri = Uri.fromFile(file);
				cropImage(cameraUri, 400, 300);
				break;
			case LOCAL:// 相册获取
				// A gallery pick supplies its URI in the result data. Without data, a toast is
				// shown and no crop starts.
				if (data != null) {
					Uri localUri = data.getData();
					cropImage(localUri, 400, 300);
				} else {
					ToastUtil.showShort(context, "图片选择失败");
				}
				break;
			case CROP:// 裁减获取
				Bitmap bitmap;
				try {
					// The crop wrote its output into the cover file, so the preview is decoded
					// from there.
					InputStream in = getContentResolver().openInputStream(Uri.fromFile(file));
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					cover.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	/**
	 * 剪切封面
	 */
	public void cropImage(Uri uri, int outputX, int outputY) {

		// Asks a crop activity to write a JPEG into the cover file instead of returning bitmap
		// data. The CROP branch therefore reads that file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(AVATAR_PATH, AVATAR_NAME)));
		// 图片格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CROP);
	}
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			if(pullToRefreshGridView !=null) {
				pullToRefreshGridView.onRefreshComplete();
			}
			switch (msg.what) {
			case 65:
				showPop();
				break;
			case 129:
				startLiving();
				break;
			case 130:
				ToastUtil.showShort(context,msg.obj.toString());
				break;
			case 33:
				liveGoodsListAdp.notifyDataSetChanged();
				break;
			}
		}
	};
	void startLiving(){
		// Saves the session name, id and stream name under the "live" preferences with a
		// synchronous commit, then starts the messenger setup.
		SharedPreferences sp = getSharedPreferences("live", 0);
		sp.edit()
				.putString("from", "living")
				.putString("name",titleEditText.getText().toString())
				.putString("id",id)
				.putString("streamName",streamName)
				.commit();
		getTokentoCustomer(streamName);
	}
	void getTokentoCustomer(final String s) {
		// Registers the message provider and the current user's profile with the messenger before
		// connecting.
		MMessageProvider provider =new MMessageProvider();
		provider.setUserId(userInfo.getId());
		RongIM.registerMessageTemplate(provider);
		RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(userInfo.getId(), userInfo.getName(), Uri.parse(userInfo.getAvatar_url())));
		RongIM.getInstance().setMessageAttachedUserInfo(true);
		// With no token, the login screen opens instead of requesting a messenger token.
		if (DataUtil.netDataIsEmpty(token)) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivityForResult(intent, 1001);
			overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
		} else {
			String url = "https://rest.example"
					+ "/v3/profile/authorize-messenger.html?access-token=" + token;
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// The messenger token is the "data" string of the response.
								// startChartRoom runs even if parsing fails, and then it uses
								// whatever tokentoRong held before.
								tokentoRong = jsonObject.getString("data").trim();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startChartRoom(s);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));
				}
			});
			queue.add(request);
		}
	}
	void startChartRoom(final String ss) {
		// Once connected, opens a chatroom whose id is "chatRoom" followed by the stream name. For
		// example, stream "abc" gives "chatRoomabc". Token and connection errors are only logged.
		RongIM.connect(tokentoRong, new RongIMClient.ConnectCallback() {
			public void onTokenIncorrect() {
				Log.i("---------r", "token error");
			}

			public void onSuccess(String s) {
				Log.i("----------","chatRoom"+ss);
				RongIM.getInstance().startConversation(context, Conversation.ConversationType.CHATROOM, "chatRoom"+ss, "锦尚志");
				CreateLiveActivity.this.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			}
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.i("-----------r", errorCode.toString());
			}
		});
	}

}
