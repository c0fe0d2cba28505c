/*
 * Lists the user's blue boxes. Each box that has chosen items gets a title line with its name and
 * done date and a grid of those items, added to a vertical layout. onCreate reads the token,
 * builds the queue and sends one list request, and the response listener posts to handler, which
 * builds the views on message 65. Tapping an item opens that product's detail screen, and the back
 * view closes the activity with a reverse slide.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.adapter.BlueBoxListAdp;
import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.bluebox.json.JsonBlueBox;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

public class BlueBoxListAty extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View backImageView;
	private BlueBoxListAty context;
	private LinearLayout ll;
	private String  token;
	private RequestQueue queue;
	/**
	 * Set by the response listener just before message 65 is posted, and read by initViews.
	 */
	private ArrayList<BlueBoxBean>blueBoxList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_blue_box_list_aty);
		GAUtil.addToGA(this, R.string.bluebox_list);
		findViews();
		init();
		setLisenter();
		netWork();

	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	private void init() {
		getToken();
		queue = Volley.newRequestQueue(context);

	}

	/**
	 * 设置监听
	 */
	void setLisenter(){
		backImageView.setOnClickListener(this);

	}

	/**
	 * 得到token
	 */
	private void getToken(){
		UserInfoDao dao=new UserInfoDao(context);
		dao.open();
		token=dao.getUserInfo().getToken();
		dao.close();

	}
	/**
	 * 初始化组件
	 */
	void findViews(){

		backImageView=findViewById(R.id.backImageView);
		ll=(LinearLayout) findViewById(R.id.ll);
	}
	
	void netWork(){
		// fields and expand ask for each box's id, name, done date and stylist-chosen details,
		// which are the values initViews reads.
		StringRequest request=new StringRequest("https://rest.boxshop.example/v4/mall/list-mall-blue-box.html?access-token="+token+"&fields=id,name&expand=doneDate,mallBlueBoxDetailStylistChoosed",new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				blueBoxList=JsonBlueBox.getBlueBoxList(response);

				// Messages 67 and 68 are posted for an unparsed list and a failed request, but
				// handler has no case for them, so the layout stays empty.
				if(blueBoxList==null){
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
		queue.add(request);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Runs once per response, and views are appended to ll without removing earlier ones.
		for(int i=0;i<blueBoxList.size();i++){
			final ArrayList<BlueBoxDetail> details=blueBoxList.get(i).getMallBlueBoxDetailStylistChoosed();
			if(details==null||details.size()==0){
				// A box with no chosen details is left out; the later boxes still show.
				continue;
			}
			TextView text=new TextView(context);
			text.setPadding(20,10,0,20);
			// The name and done date are joined with two spaces.
			text.setText(blueBoxList.get(i).getName()+"  "+blueBoxList.get(i).getDoneDate());

			CustomGridView listView=new CustomGridView(context);
			// The grid and its adapter both get the column count from getnum.
			listView.setNumColumns(getnum(details.size()));
			listView.setHorizontalSpacing(10);
			listView.setVerticalSpacing(10);
			BlueBoxListAdp adapter=new BlueBoxListAdp(context, details, getnum(details.size()));
			listView.setAdapter(adapter);
			// One listener serves every grid, and onItemClick reads the item from the grid that
			// was tapped, so positions are local to that box.
			listView.setOnItemClickListener(this);
			
			ll.addView(text);
			ll.addView(listView);
		}
	}

	/**
	 * 决定一行的个数
	 */
	int getnum(int count){

		// Maps the item count to columns so rows fill evenly: 1, 2 and 3 items use that many
		// columns, and 4 items use 2, giving two rows of two. Five or more use 3, so 7 items make
		// rows of 3, 3 and 1. A count of 0 would also give 3, but initViews skips empty lists
		// before calling.
		int i=0;
		switch(count){
			case 1:
				i=1;
				break;
			case 2:
				i=2;
				break;
			case 3:
				i=3;
				break;
			case 4:
				i=2;
				break;
			default:
				i=3;
		}
		return i;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.backImageView:
				finish();
				// This is the reverse of the slide BlueBoxAty uses when it opens this list.
				overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
				break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tapped item is cast to BlueBoxDetail. Its SKU's product id and the from value
		// goodsList go to the detail screen.
		BlueBoxDetail data= (BlueBoxDetail) adapterView.getAdapter().getItem(position);
		if(data!=null){

			startActivity(new Intent(context,GoodsDetailAty.class).putExtra("productId", data.getMallProductSku().getProduct().getId()).putExtra("from", "goodsList"));
			overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
		}
	}

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

				case 65:

					initViews();

					break;

			}


		}

	};


}
