/*
 * Shows the signed-in user's current blue box, with a title and a fragment chosen by the box's
 * header status key, above a shared bottom bar with the cart count. netWorkCurrent fetches the box
 * with the stored token, and its listeners post 65 (box parsed), 67 (nothing parsed) or 68
 * (network error) to handler. handler swaps the fragment in the rl container. The box is fetched
 * on create and again on each restart, and the cart number is refreshed on each resume.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.bluebox.json.JsonBlueBox;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.AtyComBtmView;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

public class BlueBoxAty extends FragmentActivity {
	private TextView topText;//头部textview
	private AtyComBtmView commonBottom;//底部购物车
	private ShopCartShowUtil shopCartShowUtil;//购物车显示util
	private View blueBoxList;
	private String token;
	private BlueBoxAty context;
	private RequestQueue queue;
	/**
	 * Written by the response listener before message 65 is posted, and read only while that
	 * message is handled.
	 */
	private BlueBoxBean blueBoxBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_blue_box_aty);
		GAUtil.addToGA(this, R.string.bluebox);
		findViews();
		init();
	}

	private void init() {
		queue = Volley.newRequestQueue(context);
		getToken();
		commonBottom.config(this, 1);
		shopCartShowUtil=new ShopCartShowUtil(context);
		netWorkCurrent();


	}

	@Override
	protected void onResume() {
		super.onResume();
//刷新购物车
		int number =shopCartShowUtil.getNumber();
		// The cart count is read again on every resume, so it matches changes made on other
		// screens.
		commonBottom.setNumber(number);
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests tagged with this activity in netWorkCurrent, so no response is
		// handled after destroy. Pending handler messages are cleared too.
		queue.cancelAll(context);
		queue.stop();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		//重新获取数据
		netWorkCurrent();
	}

	/**
	 * 初始化组件
	 */
	private void findViews() {
		commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
		topText=(TextView) findViewById(R.id.topText);
		blueBoxList=findViewById(R.id.blueboxList);
		
		blueBoxList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(context,BlueBoxListAty.class));
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			}
		});

	}

	/**
	 * 得到token
	 */
	private void getToken() {
		UserInfoDao dao=new UserInfoDao(context);
		dao.open();
		token=dao.getUserInfo().getToken();
		dao.close();
	}


	/**
	 * 网络访问，获取当前的蓝盒子
	 */
	void netWorkCurrent(){
		StringRequest request=new StringRequest("https://rest.boxshop.example/v4/mall/current-mall-blue-box.html?access-token="+token,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				blueBoxBean=JsonBlueBox.getBlueBox(response);
				if(blueBoxBean==null){
					handler.obtainMessage(67).sendToTarget();
				}else{
					handler.obtainMessage(65).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();
			}
		});
		// A 10000 ms timeout with 0 retries means a slow server gives one toast through message 68
		// rather than repeated requests.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag ties the request to this activity for cancelAll in onDestroy.
		request.setTag(context);
		queue.add(request);
	}
	/**
	 * 设置fragment
	 */
	void setFragment(Fragment f){
		// commitAllowingStateLoss lets a result that arrives after the activity saved its state
		// still replace the fragment instead of throwing. That change may be lost if the state is
		// later restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.rl, f).commitAllowingStateLoss();
	}

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

				case 65:
					// 用户有当前的蓝盒子，按状态显示
					String statusKey=blueBoxBean.getMallBlueBoxHeaderStatusKey();
					if ("10".equals(statusKey)) {
						// 选择商品
						topText.setText(getString(R.string.chooseing));
						SelectFragment selectFragment = new SelectFragment();
						setFragment(selectFragment);
					} else if ("20".equals(statusKey)) {

						// 等待发货
						topText.setText(getString(R.string.waitingsendout));
						WaitingSendOutFragment fragment = new WaitingSendOutFragment();
						setFragment(fragment);
					} else if ("30".equals(statusKey)) {
						// 已经发货
						topText.setText(getString(R.string.hassendout));
						SendOutFragment sendOutFragment = new SendOutFragment();
						setFragment(sendOutFragment);
					} else if ("40".equals(statusKey)) {
						topText.setText(getString(R.string.receive_start_try));
						// 开始试用
						TryOnFragment fragment = new TryOnFragment();
						setFragment(fragment);
					}
					if ("51".equals(statusKey)) {
						// 等待寄回
						topText.setText(getString(R.string.waitingback));
						WaitingSendBackFragment sendOutFragment = new WaitingSendBackFragment();
						setFragment(sendOutFragment);

					}
					if ("52".equals(statusKey)) {
						topText.setText(getString(R.string.waitingreceive));
						WaitingReceiveFragment fragment = new WaitingReceiveFragment();
						setFragment(fragment);
					}
					if ("53".equals(statusKey)) {
						topText.setText(getString(R.string.waitingshouhuo));
						WaitingShouHuoFragment fragment = new WaitingShouHuoFragment();
						setFragment(fragment);
					}

					if ("70".equals(statusKey)) {
						//完成试用
						topText.setText(getString(R.string.complete));
						OverFragment fragment = new OverFragment();
						setFragment(fragment);
					}
					break;
				case 67:
					// 用户没有当前的蓝盒子

					topText.setText(getString(R.string.blue_box));
					NoBlueBoxFragmen noBlueBoxFragmen = new NoBlueBoxFragmen();
					setFragment(noBlueBoxFragmen);

					break;
				case 68:
					// A failed request only shows a toast, and the fragment shown before stays on
					// screen.
					ToastUtil.showShort(context,getString(R.string.network_request_failure));
					break;
			}


		}
	};


}
