/*
 * Fills a list with one row per OptionLayout item, each inflated from option_layout with an icon,
 * a text and a right-hand image. Recycled rows carry their Holder in the view tag, so the child
 * view lookups run only when a row is first inflated. The showRight flag is set once in the
 * constructor and gives every row the same right-image visibility.
 */
package com.elnerel.jinxiang.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.OptionLayout;

import java.util.List;

public class OptionLayoutAdp extends AbsListAdapter<OptionLayout> {

	boolean showRight;

	public OptionLayoutAdp(Context context, List list, boolean showRight) {
		super(context, list);
		this.showRight = showRight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its Holder is attached as the tag.
			convertView = getInflater().inflate(R.layout.option_layout, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.update(getDataSource().get(position));
		return convertView;
	}

	class Holder {
		ImageView optionIcon, optionRight;
		TextView optionText;

		Holder(View view) {
			optionIcon = (ImageView) view.findViewById(R.id.optionIcon);
			optionText = (TextView) view.findViewById(R.id.optionText);
			optionRight = (ImageView) view.findViewById(R.id.optionRight);
		}

		void update(OptionLayout bean) {
			if (showRight) {
				optionRight.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the image's space, so the text sits in the same
				// place either way.
				optionRight.setVisibility(View.INVISIBLE);
			}

			optionIcon.setImageResource(bean.getImgResId());
			// the "bound to WeChat" label and 11-digit phone numbers are shown in the dimmed color
			if (getResources().getString(R.string.bandedwx).equals(bean.getText()) || bean.getText().trim().length() == 11) {
				optionText.setTextColor(getResources().getColor(R.color.line_color));
			} else {
				optionText.setTextColor(getResources().getColor(R.color.black_text));
			}
			optionText.setText(bean.getText());
		}
	}

}
