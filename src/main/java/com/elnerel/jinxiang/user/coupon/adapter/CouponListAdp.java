/*
 * Binds Coupon objects to list rows through a view holder kept in each row view's tag, so recycled
 * rows skip the id lookups. getView inflates a row only when the list gives no recycled view. It
 * then has the holder write the coupon's name, discount, status and expiry into the row's four
 * text views.
 */
package com.elnerel.jinxiang.user.coupon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.user.coupon.bean.Coupon;

import java.util.ArrayList;

public class CouponListAdp extends AbsListAdapter<Coupon> {

    public CouponListAdp(Context context, ArrayList<Coupon> dataSource) {
        super(context, dataSource);
    }

    /**
     * Holds one row's four text views, looked up once when that row is inflated and reused for
     * every coupon the row later shows.
     */
    class Holder {
        TextView couponItemName, couponItemPrice, couponItemStatus, couponItemEndTime;

        Holder(View v) {
            couponItemName = (TextView) v.findViewById(R.id.couponItemName);
            couponItemPrice = (TextView) v.findViewById(R.id.couponItemPrice);
            couponItemStatus = (TextView) v.findViewById(R.id.couponItemStatus);
            couponItemEndTime = (TextView) v.findViewById(R.id.couponItemEndTime);
        }

        /**
         * Each field is set to an empty string when the coupon's value is null or empty, so a
         * recycled row never keeps text from the coupon it showed before. The expiry label prefix
         * is added only when a timestamp exists.
         */
        void update(Coupon coupon) {
            couponItemName.setText(TextUtils.isEmpty(coupon.getName()) ? "" : coupon.getName());
            couponItemPrice.setText(TextUtils.isEmpty(coupon.getDiscount()) ? "" : coupon.getDiscount());
            couponItemStatus.setText(TextUtils.isEmpty(coupon.getCrmCouponStatus()) ? "" : coupon.getCrmCouponStatus());
            couponItemEndTime.setText(TextUtils.isEmpty(coupon.getExpireTimestamp()) ? "" : "过期时间：" + coupon.getExpireTimestamp());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.coupon_view_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view always carries the Holder that was stored in its tag when it was
            // inflated.
            holder = (Holder) convertView.getTag();
        }
        holder.update(getDataSource().get(position));
        return convertView;
    }
}
