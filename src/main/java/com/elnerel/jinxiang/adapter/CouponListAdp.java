/*
 * Binds coupons to list rows, reusing recycled row views through a Holder kept in each view's tag,
 * and fills four text fields per coupon.
 */
package com.elnerel.jinxiang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bean.Coupon;

import java.util.List;

/**
 * 优惠券列表对应的数据适配器
 *
 */
public class CouponListAdp extends AbsListViewAdapter<Coupon> {


    public CouponListAdp(Context context, List<Coupon> dataSource) {
        super(context, dataSource);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        // Inflates only when no recycled view is given. A reused view must carry the Holder set
        // here, or the cast below fails.
        if(view == null){
            view = getInflater().inflate(R.layout.coupon_view_list_item,null);
            holder = new Holder(view);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }

        Coupon coupon = getDataSource().get(i);
        holder.update(coupon);

        return view;
    }

    class Holder{
        TextView couponItemName;
        TextView couponItemPrice;
        TextView couponItemStatus;
        TextView couponItemEndTime;

        Holder(View view){
            couponItemName = (TextView)view.findViewById(R.id.couponItemName);
            couponItemPrice = (TextView)view.findViewById(R.id.couponItemPrice);
            couponItemStatus = (TextView)view.findViewById(R.id.couponItemStatus);
            couponItemEndTime = (TextView)view.findViewById(R.id.couponItemEndTime);
        }

        /**
         * Each field shows empty text when its getter returns null or an empty string. The expiry
         * line adds its label prefix only when a timestamp is present, so a missing timestamp
         * leaves the line blank instead of showing the label alone.
         */
        void update(Coupon coupon) {
            //设置优惠券名称
            couponItemName.setText(TextUtils.isEmpty(coupon.getName())?"":coupon.getName());
            //设置优惠券额度
            couponItemPrice.setText(TextUtils.isEmpty(coupon.getDiscount())?"":coupon.getDiscount());
            //设置优惠券状态
            couponItemStatus.setText(TextUtils.isEmpty(coupon.getCrmCouponStatus())?"":coupon.getCrmCouponStatus());
            //设置优惠券有效期
            couponItemEndTime.setText(TextUtils.isEmpty(coupon.getExpireTimestamp())?"":"过期时间：" + coupon.getExpireTimestamp());
        }
    }


}
