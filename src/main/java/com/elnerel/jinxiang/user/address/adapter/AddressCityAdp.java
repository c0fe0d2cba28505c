/*
 * Shows each region name as a plain padded TextView row, one row per string in the list the
 * adapter was given.
 */
package com.elnerel.jinxiang.user.address.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.jinxiang.common.adapter.AbsListAdapter;

import java.util.ArrayList;

/**
 * The names of one level of the region picker: provinces, then cities, then areas.
 */
public class AddressCityAdp extends AbsListAdapter<String> {

    public AddressCityAdp(Context context, ArrayList<String> names) {
        super(context, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a TextView; any other view is replaced
        // by a new one, so the cast never fails.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        row.setPadding(30, 30, 30, 30);
        row.setText(getItem(position));
        return row;
    }
}
