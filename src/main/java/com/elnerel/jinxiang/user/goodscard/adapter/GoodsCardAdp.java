/*
 * Lists gift cards as fixed-ratio tiles showing card number, face amount, balance and date, each
 * prefixed by a localized label. getView pairs each row with a ViewHolder, which sizes the row and
 * caches its text views, then fills them from the card at that position.
 */
package com.elnerel.jinxiang.user.goodscard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;
import com.elnerel.jinxiang.user.goodscard.bean.GoodsCardBean;

import java.util.ArrayList;

public class GoodsCardAdp extends BaseAdapter {

    ArrayList<GoodsCardBean> list;
    Context context;
    private final int windowWidth;

    public GoodsCardAdp(ArrayList<GoodsCardBean> list, Context context) {
        this.list = list;
        this.context = context;

        windowWidth = AppUtil.getWindowWidth(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // On reuse, a new holder is built from the recycled view instead of reading its tag, which
        // also reapplies the layout params; only the inflate branch stores the tag.
        if (view != null) {
            holder = new ViewHolder(view);
        } else {
            view = View.inflate(context, R.layout.goodscardlistadp, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder.update(position);
        return view;
    }

    class ViewHolder {

        TextView cardID;
        TextView time;
        TextView amount;
        TextView balance;

        ViewHolder(View view) {
            // Sized like the service-card rows: screen width less 20dp, height width*433/800 by
            // integer division. For example, 1000px wide gives 433000/800 = 541.
            int margin = ThemeUtil.dpToPx(context, 20);
            view.setLayoutParams(new AbsListView.LayoutParams(windowWidth - margin,
                    (windowWidth - margin) * 433 / 800));
            cardID = (TextView) view.findViewById(R.id.cardID);
            amount = (TextView) view.findViewById(R.id.amount);
            balance = (TextView) view.findViewById(R.id.balance);
            time = (TextView) view.findViewById(R.id.time);
        }

        /**
         * Looks the card up in the adapter's list on each call, so the holder keeps no card
         * reference.
         */
        void update(int position) {
            GoodsCardBean card = list.get(position);
            cardID.setText(context.getString(R.string.cardno) + card.getCardNo());
            amount.setText(context.getString(R.string.rmb) + card.getCardAmount());
            balance.setText(context.getString(R.string.balance) + context.getString(R.string.rmb)
                    + card.getCardBalance());
            // The date shown is activateTime, which GoodsCardJSON fills from the JSON "expireDate"
            // field.
            time.setText(context.getString(R.string.youxiaoqi) + "\n" + card.getActivateTime());
        }
    }

}
