/*
 * Inflates the fragment_jin_ji layout into its container and holds no state or logic of its own.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnerel.jinxiang.R;

public class JinJiFra extends Fragment {

	public JinJiFra() {
		// Required empty public constructor
	}

	/**
	 * Passing false for attachToRoot leaves attaching to the fragment manager, which adds the view
	 * to container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_jin_ji, container, false);
	}

}
