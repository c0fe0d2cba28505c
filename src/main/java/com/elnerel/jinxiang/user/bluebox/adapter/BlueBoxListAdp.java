/*
 * Shows one plain padded TextView row per blue box with its name, status text and chosen counts,
 * reusing a recycled row only when it is a TextView.
 */
package com.elnerel.jinxiang.user.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxListBean;

import java.util.ArrayList;

/**
 * The user's blue boxes, one row each: name, status and the number of goods chosen.
 */
public class BlueBoxListAdp extends AbsListAdapter<BlueBoxListBean> {

    public BlueBoxListAdp(ArrayList<BlueBoxListBean> boxes, Context context) {
        super(context, boxes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        row.setPadding(30, 30, 30, 30);
        BlueBoxListBean box = getItem(position);
        // The counts are the raw strings from the JSON and are not added: user "3" and stylist "2"
        // show "3+2件". A missing user count is "", which shows "+2件".
        row.setText(box.getName() + "  " + box.getMallBlueBoxHeaderStatus() + "  " + box.getUserChoosedQuantity() + "+" + box.getStylistChoosedQuantity() + "件");
        return row;
    }
}
