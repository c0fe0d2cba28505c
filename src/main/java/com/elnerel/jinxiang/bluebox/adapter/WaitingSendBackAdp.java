/*
 * Shows the goods of a box from the given list. When the flag is set, every real item gets a
 * visible mark with a fixed label; otherwise the base class leaves all marks hidden.
 */
package com.elnerel.jinxiang.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;

import java.util.ArrayList;

/**
 * Goods of a box being returned or kept; with bought set, each is marked as bought.
 */
public class WaitingSendBackAdp extends BlueBoxGoodsAdp {
    /**
     * Fixed at construction and applied to all items alike, never per item.
     */
    private final boolean bought;

    public WaitingSendBackAdp(ArrayList<BlueBoxDetail> details, Context context, boolean bought) {
        super(context, details);
        this.bought = bought;
    }

    @Override
    protected void bind(int position, BlueBoxDetail detail, TextView mark, Button delete) {
        super.bind(position, detail, mark, delete);
        if (bought) {
            mark.setText("已购买");
            mark.setVisibility(View.VISIBLE);
        }
    }
}
