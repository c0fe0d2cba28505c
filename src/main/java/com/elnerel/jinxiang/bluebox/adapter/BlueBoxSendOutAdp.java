package com.elnerel.jinxiang.bluebox.adapter;

import android.content.Context;

import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;

/**
 * The goods the stylist put in a box that is on its way.
 */
public class BlueBoxSendOutAdp extends BlueBoxGoodsAdp {

    public BlueBoxSendOutAdp(Context context, BlueBoxBean bean) {
        super(context, bean.getMallBlueBoxDetailStylistChoosed());
    }
}
