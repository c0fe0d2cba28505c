/*
 * Search screen that keeps recent terms in the "searchhistory" preferences as one string under
 * "history", with entries joined by "fgx" and the newest first. init lists those entries and adds
 * a footer button that clears them. Submitting a non-blank term saves it and returns it in the
 * "searchTerms" extra. Tapping a history row returns that row's text the same way. Back returns
 * RESULT_OK with no extra.
 */
package com.elnerel.jinxiang.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.AppUtil;

/**
 * 搜索页面
 * 
 */
public class NewSearchAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText editText;
	private Button searchBUtton;
	private ImageView backImage;
	private ListView listView;
	SharedPreferences searchhistory;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_new_search_aty);
		findViews();
		setListener();
		init();
	}

	void findViews() {
		editText = (EditText) findViewById(R.id.editText);
		searchBUtton = (Button) findViewById(R.id.search_button);
		backImage = (ImageView) findViewById(R.id.backImageView);
		listView = (ListView) findViewById(R.id.listView);
	}

	void setListener() {
		searchBUtton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		listView.setOnItemClickListener(this);

	}

	void init() {
		searchhistory = getSharedPreferences("searchhistory", 0);
		String history = searchhistory.getString("history", null);
		if (history != null) {
			// Each piece between "fgx" separators becomes one row. For example, "ab" + "fgx" +
			// "cd" shows "ab" and "cd".
			String split[] = history.split("fgx");
			listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, split));
		}

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		AppUtil.getWindowWidth(context);
		// The footer gets AbsListView.LayoutParams because ListView lays out its rows, footers
		// included, with that type.
		ll.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Button button = new Button(context);
		button.setText("清空历史");
		button.setPadding(10, 10, 10, 10);
		button.setMinHeight(0);
		button.setMinimumHeight(0);
		button.setBackgroundResource(R.drawable.button_hollow_xgreen);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears every key in the preferences file, not only "history". Removing the
				// adapter leaves only the footer visible.
				searchhistory.edit().clear().apply();
				listView.setAdapter(null);
			}
		});
		ll.addView(button);
		listView.addFooterView(ll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			editText.clearFocus();
			String str = editText.getText().toString().trim();
			// Empty or whitespace-only input is ignored and the screen stays open.
			if (!TextUtils.isEmpty(str)) {
				saveSearchHistory(str);
				Intent intent = new Intent();
				intent.putExtra("searchTerms", str);
				// The caller reads the chosen term from the "searchTerms" extra.
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.backImageView:
			editText.clearFocus();
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Prepends newStr unless it is already present, keeping at most 15 entries.
	 */
	void saveSearchHistory(String newStr) {
		String history = searchhistory.getString("history", null);
		if (!TextUtils.isEmpty(history)) {
			boolean isep = false; // 判断是否有重复
			String split[] = history.split("fgx");
			for (int i = 0; i < split.length; i++) {
				if (newStr.equals(split[i])) {
					isep = true;
					break;
				}
			}
			// With 15 or more entries, the text after the last "fgx" (the oldest entry) is cut off
			// first. For example, 15 entries become 14, and the new term makes 15 again. A
			// duplicate writes nothing, so the trim is not stored.
			if (split.length >= 15) {
				int index15 = history.lastIndexOf("fgx");
				history = history.substring(0, index15);
			}
			if (!isep) {
				searchhistory.edit().putString("history", newStr + "fgx" + history).apply();
			}
		} else { // 第一次
			// With no stored history, the term is saved alone with no separator.
			searchhistory.edit().putString("history", newStr).apply();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 底部清空按钮所在行没有数据项
		Object item = listView.getAdapter().getItem(position);
		// The footer row's item is null, so str stays null and no result is returned.
		String str = item == null ? null : item.toString();
		editText.clearFocus();
		// Only positions inside the adapter's count, which includes the footer, can return a term.
		if (str != null && position <= listView.getAdapter().getCount() - 1) {
			Intent intent = new Intent();
			intent.putExtra("searchTerms", str);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
