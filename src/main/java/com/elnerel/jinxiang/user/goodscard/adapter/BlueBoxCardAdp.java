/*
 * Shows service cards as fixed-ratio tiles in a list. Each row is sized from the screen width
 * cached at construction. The card's period text picks a red or blue background, and its status
 * key shows or hides an expiry mark.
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
import com.elnerel.jinxiang.common.view.CustomImageView;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;
import com.elnerel.jinxiang.user.goodscard.bean.SeverCardBean;

import java.util.ArrayList;

public class BlueBoxCardAdp extends BaseAdapter {

    ArrayList<SeverCardBean> list;
    Context context;
    /**
     * Read once in the constructor; every row's size is derived from it.
     */
    private final int windowWidth;

    public BlueBoxCardAdp(ArrayList<SeverCardBean> list, Context context) {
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
        // Ids are list positions, not card ids.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on each call and the passed-in view is not reused, so no holder is
        // kept.
        view = View.inflate(context, R.layout.blueboxcard_adp, null);
        // Width is the screen width less 20dp; height keeps a 433:800 ratio with integer division.
        // For example, a 1080px screen with a 60px margin gives 1020 × 552.
        int margin = ThemeUtil.dpToPx(context, 20);
        view.setLayoutParams(new AbsListView.LayoutParams(windowWidth - margin,
                (windowWidth - margin) * 433 / 800));
        TextView cardNo = (TextView) view.findViewById(R.id.cardNo);
        TextView cardAmount = (TextView) view.findViewById(R.id.cardAmount);
        TextView expireDate = (TextView) view.findViewById(R.id.expireDate);
        TextView time = (TextView) view.findViewById(R.id.time);
        CustomImageView imageView = (CustomImageView) view.findViewById(R.id.imageView);
        View overTime = (View) view.findViewById(R.id.overTime);

        SeverCardBean card = list.get(position);

        time.setText(card.getCardPeriodl());
        // Any period text containing "12", such as "12" or "120", picks the red image; all other
        // text gets blue.
        if (card.getCardPeriodl().contains("12")) {
            imageView.setImageResource(R.mipmap.card_red);
        }else {
            imageView.setImageResource(R.mipmap.card_blue);
        }
        cardNo.setText(card.getCardNo());
        cardAmount.setText(context.getString(R.string.rmb) + card.getCardAmount());
        expireDate.setText(context.getString(R.string.youxiaoqi) + "\n"
                + card.getExpireDate());
        
        // 状态不是"20"时显示过期标记
        if (!"20".equals(card.getStylistServiceCardStatusKey())) {
            overTime.setVisibility(View.VISIBLE);
        }else {
            overTime.setVisibility(View.GONE);
        }

        return view;
    }

}
