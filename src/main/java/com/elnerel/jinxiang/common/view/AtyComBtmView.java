/*
 * A five-tab bottom navigation bar inflated into this LinearLayout, where each tab is a layout
 * holding a label and an icon and is identified by an index constant. The hosting activity calls
 * config to register itself and its own tab, which highlights that tab and dims the rest. Tapping
 * a different tab starts that tab's activity with a fade and finishes the current one, so the next
 * screen rebuilds the bar rather than it switching in place. The cart tab also carries a count
 * badge, sized by digit count in setShopCartNumber.
 */
package com.elnerel.jinxiang.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.ui.BlueBoxVIPAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsThingsAtyn;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.shopcart.ui.ShopCartAty;
import com.elnerel.jinxiang.user.ui.UserAty;

public class AtyComBtmView extends LinearLayout {
	/**
	 * These are tab indexes: config and every click listener compare against them, and updateRes
	 * switches on them.
	 */
	public static final int JinJiIndex = 0;
	public static final int SheSaidIndex = 1;
	public static final int GoodThingsIndex = 2;
	public static final int ShopCartIndex = 3;
	public static final int UserIndex = 4;
	View commonJinJiLayout, commonSheSaidLayout, commonGoodThingsLayout,
			commonShopCartLayout, commonUserLayout;
	TextView commonJinJi, commonSheSaid, commonGoodThings, commonShopCart,
			commonShopCartNumber, commonUser;
	ImageView commonJinJiImg, commonSheSaidImg, commonGoodThingsImg,
			commonShopCartImg, commonUserImg;
	/**
	 * These hold the badge size computed by showNumberSize and are used only there.
	 */
	int numberWidth, numberHeight;
	/**
	 * Set by config and null until then, so config must run before any tap reaches intentAty.
	 */
	Activity activity;
	/**
	 * Index of the highlighted tab. It stays 0, the first tab, until config sets it, and a tap on
	 * the tab with this index does nothing.
	 */
	int curIndex = 0;
	RelativeLayout.LayoutParams numberParams;

	public AtyComBtmView(Context context) {
		super(context);
		init(context);
	}

	public AtyComBtmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AtyComBtmView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Every constructor runs this. Inflating with this as root adds the layout's children to the
	 * bar, which findViews needs before it can look them up, and setListener in turn needs the
	 * views findViews stored.
	 */
	void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.activity_common_bottom,
				this);
		findViews();
		setListener();

	}

	void findViews() {
		commonJinJiLayout = findViewById(R.id.commonJinJiLayout);
		commonJinJi = (TextView) findViewById(R.id.commonJinJi);
		commonJinJiImg = (ImageView) findViewById(R.id.commonJinJiImg);

		commonSheSaidLayout = findViewById(R.id.commonSheSaidLayout);
		commonSheSaid = (TextView) findViewById(R.id.commonSheSaid);
		commonSheSaidImg = (ImageView) findViewById(R.id.commonSheSaidImg);

		commonGoodThingsLayout = findViewById(R.id.commonGoodThingsLayout);
		commonGoodThings = (TextView) findViewById(R.id.commonGoodThings);
		commonGoodThingsImg = (ImageView) findViewById(R.id.commonGoodThingsImg);

		commonShopCartLayout = findViewById(R.id.commonShopCartLayout);
		commonShopCart = (TextView) findViewById(R.id.commonShopCart);
		commonShopCartNumber = (TextView) findViewById(R.id.commonShopCartNumber);
		commonShopCartImg = (ImageView) findViewById(R.id.commonShopCartImg);

		commonUserLayout = findViewById(R.id.commonUserLayout);
		commonUser = (TextView) findViewById(R.id.commonUser);
		commonUserImg = (ImageView) findViewById(R.id.commonUserImg);

	}

	void setListener() {
		commonJinJiLayout.setOnClickListener(new MyClickListener(JinJiIndex));
		commonSheSaidLayout
				.setOnClickListener(new MyClickListener(SheSaidIndex));
		commonGoodThingsLayout.setOnClickListener(new MyClickListener(
				GoodThingsIndex));
		commonShopCartLayout
				.setOnClickListener(new MyClickListener(ShopCartIndex));
		commonUserLayout.setOnClickListener(new MyClickListener(UserIndex));
	}

	public void setNumber(int number) {
		// Alias for setShopCartNumber.
		setShopCartNumber(number);
	}

	public void setShopCartNumber(int number) {
		// Zero hides the badge. A count of 1–9 gives a badge one unit wide and 10–99 gives two
		// units. Any other value, including a negative one, gives three units and shows the
		// max_number string instead of the count. For example, 42 gives a badge two units wide
		// showing "42".
		if (number == 0) {
			commonShopCartNumber.setVisibility(View.GONE);
		} else if (number > 0 && number < 10) {
			showNumberSize(1);
			commonShopCartNumber.setText(String.valueOf(number));
		} else if (9 < number && number < 100) {
			showNumberSize(2);
			commonShopCartNumber.setText(String.valueOf(number));
		} else {
			showNumberSize(3);
			commonShopCartNumber.setText(R.string.max_number);
		}
	}

	void showNumberSize(int times) {
		// Width scales with times while height stays one unit, so a one-digit badge is square and
		// wider ones stretch sideways. getDimension returns pixels as a float, which is truncated
		// to int here.
		numberWidth = (int) getResources().getDimension(
				R.dimen.shop_cart_number_round_width)
				* times;
		numberHeight = (int) getResources().getDimension(
				R.dimen.shop_cart_number_round_width);
		// Fresh RelativeLayout params replace the old ones on every call, so the RIGHT_OF rule is
		// added again each time. The badge's parent must be a RelativeLayout for these params to
		// apply.
		numberParams = new RelativeLayout.LayoutParams(numberWidth,
				numberHeight);
		numberParams.addRule(RelativeLayout.RIGHT_OF, R.id.commonShopCartImg);
		commonShopCartNumber.setLayoutParams(numberParams);
		// Visibility is set here because a zero count may have hidden the badge earlier.
		commonShopCartNumber.setVisibility(View.VISIBLE);
	}

	/**
	 * The hosting activity must call this before any tab is tapped, and index should be one of the
	 * five constants. Any other value leaves the tabs as they were inflated.
	 */
	public void config(Activity activity, int index) {
		this.activity = activity;
		curIndex = index;
		updateRes(index);
	}

	void updateRes(int index) {
		// Each case sets all five tabs: the chosen tab gets light_green text and its _ss icon, and
		// the others get black_text and their _dd icons. Because every tab is reset, no earlier
		// highlight lingers.
		switch (index) {
		case JinJiIndex:
			commonJinJi.setTextColor(getResources().getColor(R.color.light_green));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_ss);
			commonSheSaid.setTextColor(getResources().getColor(R.color.black_text));
			commonSheSaidImg.setImageResource(R.mipmap.icon_mall_dd);
			commonGoodThings.setTextColor(getResources().getColor(R.color.black_text));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_she_said_dd);
			commonShopCart.setTextColor(getResources().getColor(R.color.black_text));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_dd);
			commonUser.setTextColor(getResources().getColor(R.color.black_text));
			commonUserImg.setImageResource(R.mipmap.icon_user_dd);
			break;
		case SheSaidIndex:
			commonJinJi.setTextColor(getResources().getColor(R.color.black_text));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_dd);
			commonSheSaid.setTextColor(getResources().getColor(R.color.light_green));
			commonSheSaidImg.setImageResource(R.mipmap.icon_mall_ss);
			commonGoodThings.setTextColor(getResources().getColor(R.color.black_text));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_she_said_dd);
			commonShopCart.setTextColor(getResources().getColor(R.color.black_text));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_dd);
			commonUser.setTextColor(getResources().getColor(R.color.black_text));
			commonUserImg.setImageResource(R.mipmap.icon_user_dd);
			break;
		case GoodThingsIndex:
			commonJinJi.setTextColor(getResources().getColor(R.color.black_text));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_dd);
			commonSheSaid.setTextColor(getResources().getColor(R.color.black_text));
			commonSheSaidImg.setImageResource(R.mipmap.icon_mall_dd);
			commonGoodThings.setTextColor(getResources().getColor(R.color.light_green));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_she_said_ss);
			commonShopCart.setTextColor(getResources().getColor(R.color.black_text));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_dd);
			commonUser.setTextColor(getResources().getColor(R.color.black_text));
			commonUserImg.setImageResource(R.mipmap.icon_user_dd);
			break;
		case ShopCartIndex:
			commonJinJi.setTextColor(getResources().getColor(R.color.black_text));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_dd);
			commonSheSaid.setTextColor(getResources().getColor(R.color.black_text));
			commonSheSaidImg.setImageResource(R.mipmap.icon_mall_dd);
			commonGoodThings.setTextColor(getResources().getColor(R.color.black_text));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_she_said_dd);
			commonShopCart.setTextColor(getResources().getColor(R.color.light_green));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_ss);
			commonUser.setTextColor(getResources().getColor(R.color.black_text));
			commonUserImg.setImageResource(R.mipmap.icon_user_dd);
			break;
		case UserIndex:
			commonJinJi.setTextColor(getResources().getColor(R.color.black_text));
			commonJinJiImg.setImageResource(R.mipmap.icon_jin_ji_dd);
			commonSheSaid.setTextColor(getResources().getColor(R.color.black_text));
			commonSheSaidImg.setImageResource(R.mipmap.icon_mall_dd);
			commonGoodThings.setTextColor(getResources().getColor(R.color.black_text));
			commonGoodThingsImg.setImageResource(R.mipmap.icon_she_said_dd);
			commonShopCart.setTextColor(getResources().getColor(R.color.black_text));
			commonShopCartImg.setImageResource(R.mipmap.icon_shop_cart_dd);
			commonUser.setTextColor(getResources().getColor(R.color.light_green));
			commonUserImg.setImageResource(R.mipmap.icon_user_ss);
			break;
		}
	}

	/**
	 * Click handler bound at construction to one tab's index, which is compared with curIndex on
	 * each tap.
	 */
	class MyClickListener implements OnClickListener {
		int index;

		public MyClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// A tap on the current tab is ignored. The switch below keys on the clicked view's id,
			// not on index, and each case updates curIndex before navigating.
			if (index != curIndex) {
				switch (v.getId()) {
				case R.id.commonJinJiLayout:
					curIndex = JinJiIndex;
					intentAty(JinJiAty.class);
					break;
				case R.id.commonGoodThingsLayout:
					curIndex = GoodThingsIndex;
					intentAty(GoodsThingsAtyn.class);
					break;
				case R.id.commonSheSaidLayout:
					curIndex = SheSaidIndex;
					intentAty(BlueBoxVIPAty.class);
					break;
				case R.id.commonShopCartLayout:
					curIndex = ShopCartIndex;
					intentAty(ShopCartAty.class);
					break;
				case R.id.commonUserLayout:
					curIndex = UserIndex;
					intentAty(UserAty.class);
					break;
				}
			}
		}

	}

	void intentAty(Class<?> cls) {
		// overridePendingTransition must come right after startActivity to apply the fade to this
		// switch. Finishing the caller keeps tab screens from piling up on the back stack.
		activity.startActivity(new Intent(getContext(), cls));
		activity.overridePendingTransition(R.anim.alpha_in,
				R.anim.alpha_out);
		activity.finish();
	}
}
