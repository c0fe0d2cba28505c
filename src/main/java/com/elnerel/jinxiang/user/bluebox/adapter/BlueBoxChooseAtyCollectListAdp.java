/*
 * Lists CollectGood entries so one can be picked for a blue box. Each row is drawn by the shared
 * BlueBoxChooseRow with the goods' cover, name and price, and an empty detail line.
 */
package com.elnerel.jinxiang.user.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.user.bean.CollectGood;

import java.util.ArrayList;

/**
 * Liked or recently seen goods, to pick one for the blue box.
 */
public class BlueBoxChooseAtyCollectListAdp extends AbsListAdapter<CollectGood> {

    /**
     * The arguments come goods first, then context, the reverse of the superclass constructor.
     */
    public BlueBoxChooseAtyCollectListAdp(ArrayList<CollectGood> goods, Context context) {
        super(context, goods);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsItem good = getItem(position).getGood();
        // The price goes to the row as GoodsItem returns it, unformatted, while the cart list
        // formats a double.
        return BlueBoxChooseRow.bind(getContext(), convertView, parent, good.getCover(), good.getName(), "", good.getPrice());
    }
}
