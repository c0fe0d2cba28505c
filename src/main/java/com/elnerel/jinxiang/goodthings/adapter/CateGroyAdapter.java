/*
 * Fills each cell with the category's name from the list handed to AbsListAdapter, reusing a
 * recycled view only when it is a TextView.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.goodthings.bean.CateGroyBean;

import java.util.ArrayList;

/**
 * The goods categories of the category popup, one cell each with its name.
 */
public class CateGroyAdapter extends AbsListAdapter<CateGroyBean> {

    public CateGroyAdapter(ArrayList<CateGroyBean> categories, Context context) {
        super(context, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        // Padding is in raw pixels, not dp, and is set on every bind so reused and new cells
        // match.
        cell.setPadding(20, 30, 20, 30);
        cell.setText(getItem(position).getName());
        return cell;
    }
}
