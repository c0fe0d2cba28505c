/*
 * Renders each CardHistoryBean as a single TextView built in code, with no layout file. The list
 * and context go to AbsListAdapter, which supplies getItem and getContext.
 */
package com.elnerel.jinxiang.user.goodscard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.user.goodscard.bean.CardHistoryBean;

import java.util.ArrayList;

/**
 * A goods card's history, one row per transaction: date, kind and amount.
 */
public class GoodsCardHistory extends AbsListAdapter<CardHistoryBean> {

    public GoodsCardHistory(ArrayList<CardHistoryBean> history, Context context) {
        super(context, history);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other view, or null, gets a
        // new TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        // Padding is set on every bind, for reused and new rows alike, and setPadding takes
        // pixels, not dp.
        row.setPadding(30, 30, 30, 30);
        CardHistoryBean item = getItem(position);
        // Fields are joined by two spaces, with the rmb string placed right before the amount, as
        // in "date  kind  <rmb>amount".
        row.setText(item.getDateCreated() + "  " + item.getGiftCardTransactionType() + "  "
                + getContext().getString(R.string.rmb) + item.getAmount());
        return row;
    }
}
