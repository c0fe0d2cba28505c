/*
 * Shows cart lines (OrderDetail, as built by ShopCartJsonAnaly) so one can be picked for a blue
 * box, drawn by the shared BlueBoxChooseRow. The detail line joins the SKU's size and colour, and
 * the price is the product's sale price formatted by DataUtil.
 */
package com.elnerel.jinxiang.user.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.MallProductSku;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;

import java.util.ArrayList;

/**
 * The cart's goods, to pick one for the blue box.
 */
public class BlueBoxChooseAtyShopCartList extends AbsListAdapter<OrderDetail> {

    public BlueBoxChooseAtyShopCartList(ArrayList<OrderDetail> details, Context context) {
        super(context, details);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MallProductSku sku = getItem(position).getProductSku();
        // A null size or colour becomes empty, and the trim at the bind call removes the leftover
        // space: size "M" with no colour gives "M " and then "M", and both null give "".
        String detail = (sku.getSize() == null ? "" : sku.getSize()) + " " + (sku.getBaseColor() == null ? "" : sku.getBaseColor());
        // The row shows the product's unit sale price, the same value ShopCartJsonAnaly stores as
        // the line's price, not that price times the quantity.
        return BlueBoxChooseRow.bind(getContext(), convertView, parent, sku.getProduct().getCover(), sku.getProduct().getName(),
                detail.trim(), DataUtil.formatDouble(sku.getProduct().getSalePrice()));
    }
}
