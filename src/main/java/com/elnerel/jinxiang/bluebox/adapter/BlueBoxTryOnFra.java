/*
 * Lists the stylist's goods for a box being tried on. bind shows a mark, with a fixed label, on
 * each detail the user has selected, after the base class has hidden it.
 */
package com.elnerel.jinxiang.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;

/**
 * The goods being tried on; the ones the user keeps are marked.
 */
public class BlueBoxTryOnFra extends BlueBoxGoodsAdp {

    public BlueBoxTryOnFra(BlueBoxBean bean, Context context) {
        super(context, bean.getMallBlueBoxDetailStylistChoosed());
    }

    @Override
    protected void bind(int position, BlueBoxDetail detail, TextView mark, Button delete) {
        super.bind(position, detail, mark, delete);
        // The base call has just hidden the mark, so unselected goods on recycled cells show none.
        if (detail.isSelect()) {
            mark.setText("留下");
            mark.setVisibility(View.VISIBLE);
        }
    }
}
