package com.elnerel.jinxiang.bluebox.adapter;

import android.content.Context;

import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;

import java.util.ArrayList;

/**
 * The goods of one past box; the grid that shows them sets its own number of columns.
 */
public class BlueBoxListAdp extends BlueBoxGoodsAdp {

    public BlueBoxListAdp(Context context, ArrayList<BlueBoxDetail> details, int columns) {
        super(context, details);
    }
}
