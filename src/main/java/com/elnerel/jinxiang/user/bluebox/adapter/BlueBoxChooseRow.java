/*
 * Binds one row for both blue-box pick lists, so liked goods and cart goods look the same. It
 * inflates the layout only when no row is recycled, then sets the image, name, detail and a price
 * prefixed with the currency string.
 */
package com.elnerel.jinxiang.user.bluebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One row of the goods the user can add to a blue box: picture, name, detail and price.
 */
class BlueBoxChooseRow {

    /**
     * Returns the recycled or newly inflated row, which the adapter's getView returns as is.
     */
    static View bind(Context context, View convertView, ViewGroup parent, Cover cover, String name, String detail, String price) {
        if (convertView == null) {
            // Passing parent with false takes the parent's layout params without attaching the
            // row, since the list attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.bluebox_choose_list_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.blueBoxChooseImage);
        // Cancelling any pending load on a recycled ImageView stops an earlier row's picture from
        // arriving late and overwriting this row.
        ImageLoader.getInstance().cancelDisplayTask(image);
        // The placeholder is set first, so a row without a cover, or one still loading, never
        // shows the previous item's picture.
        image.setImageResource(R.mipmap.loading);
        if (cover != null) {
            ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), image);
        }
        ((TextView) convertView.findViewById(R.id.blueBoxChooseName)).setText(name);
        ((TextView) convertView.findViewById(R.id.blueBoxChooseDetail)).setText(detail);
        ((TextView) convertView.findViewById(R.id.blueBoxChoosePrice)).setText(context.getString(R.string.rmb) + price);
        return convertView;
    }
}
