package com.elnerel.jinxiang.bluebox.adapter;

import android.content.Context;

import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;

import java.util.ArrayList;

/**
 * The goods of one past box, in a grid of the given number of columns.
 */
public class BlueBoxListAdp extends BlueBoxGoodsAdp {
    final int columns;

    public BlueBoxListAdp(Context context, ArrayList<BlueBoxDetail> details, int columns) {
        super(context, details);
        this.columns = columns;
    }
}
