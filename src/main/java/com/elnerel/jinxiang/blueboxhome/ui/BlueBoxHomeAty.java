/*
 * Builds a screen with a shared bottom bar: onCreate inflates the layout, finds the bar, then
 * configures it.
 */
package com.elnerel.jinxiang.blueboxhome.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.view.AtyComBtmView;

/**
 * 蓝盒首页
 * 
 */
public class BlueBoxHomeAty extends Activity {

	private AtyComBtmView commonBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_box_home_aty);
		// This must run after setContentView and before init, because init calls config on
		// commonBottom, which stays null until findViews assigns it.
		findViews();
		setlisenter();
		init();
	}

	void findViews() {
		this.commonBottom = (AtyComBtmView) this
				.findViewById(R.id.commonBottom);
	}

	void setlisenter() {

	}

	void init() {
		commonBottom.config(this, 1);
	}

}
