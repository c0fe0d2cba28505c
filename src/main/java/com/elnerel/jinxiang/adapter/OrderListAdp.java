/*
 * Fills one list row per order: getView reuses an inflated row and its Holder, and Holder.update
 * writes the order number, date and status, styles the status badge, wires a tap that opens the
 * order detail screen, and rebuilds one product sub-view per order line. The Holder keeps only the
 * cached child views, so each update must overwrite every view it touches on the reused row.
 */
package com.elnerel.jinxiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.OrderDetailAty;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bean.Order;
import com.elnerel.jinxiang.bean.OrderDetail;
import com.elnerel.jinxiang.util.DataUtil;
import com.elnerel.jinxiang.view.OrderGoodView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each Order in the data source maps to one row, by position.
 */
public class OrderListAdp extends AbsListViewAdapter<Order> {

    public OrderListAdp(Context context, List<Order> dataSource) {
        super(context, dataSource);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        View view = null;
        // A null convertView means there is no row to recycle; the new row's Holder is stored as
        // its tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            view = getInflater().inflate(R.layout.fragment_order_list_item, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        // Always rebinds, because a recycled row still shows the order it held before.
        holder.update(getDataSource().get(position));
        return view;
    }

    class Holder {

        TextView odrListItemNo;
        TextView odrListItemTime;
        TextView odrListItemStatus;
        LinearLayout odrListItemLayout;
        LinearLayout odrListItemDtlLayout;
        TextView odrListItemDtlTag;
        ImageView odrListItemDtlIcon;

        Holder(View v) {
            odrListItemNo = (TextView) v.findViewById(R.id.odrListItemNo);
            odrListItemTime = (TextView) v.findViewById(R.id.odrListItemTime);
            odrListItemStatus = (TextView) v.findViewById(R.id.odrListItemStatus);
            odrListItemLayout = (LinearLayout) v.findViewById(R.id.odrListItemLayout);
            odrListItemDtlLayout = (LinearLayout) v.findViewById(R.id.odrListItemDtlLayout);
            odrListItemDtlTag = (TextView) v.findViewById(R.id.odrListItemDtlTag);
            odrListItemDtlIcon = (ImageView) v.findViewById(R.id.odrListItemDtlIcon);
        }

        void update(final Order order) {
            // An empty document number gives empty text rather than the prefix alone; otherwise
            // the R.string.order text is put in front, e.g. the prefix followed by "1001".
            odrListItemNo.setText(TextUtils.isEmpty(order.getDocumentNum()) ? "" : getResources().getString(R.string.order) + order.getDocumentNum());
            odrListItemTime.setText(TextUtils.isEmpty(order.getFilingDate()) ? "" : order.getFilingDate());
            String status = order.getDisplayStatus();
            odrListItemStatus.setText(TextUtils.isEmpty(status) ? "" : status);
            // Status is matched against localized string resources, so the styling depends on the
            // exact text the status getter returns in the current locale; a status that is empty
            // or matches none of the three gets the cancelled colors.
            if (getResources().getString(R.string.unpaid).equals(status)) {
                odrListItemStatus.setTextColor(getResources().getColor(R.color.unpaid));
                odrListItemStatus.setBackgroundResource(R.drawable.rect_hollow_to_be_paid);
            } else if (getResources().getString(R.string.to_be_shipped).equals(status)) {
                odrListItemStatus.setTextColor(getResources().getColor(R.color.to_be_shipped));
                odrListItemStatus.setBackgroundResource(R.drawable.rect_hollow_to_be_shipped);
            } else if (getResources().getString(R.string.delivered).equals(status)) {
                odrListItemStatus.setTextColor(getResources().getColor(R.color.delivered));
                odrListItemStatus.setBackgroundResource(R.drawable.rect_hollow_delivered);
            } else {
                odrListItemStatus.setTextColor(getResources().getColor(R.color.cancelled));
                odrListItemStatus.setBackgroundResource(R.drawable.rect_hollow_cancelled);
            }
            // A new listener is set on each bind so the click captures this row's order rather
            // than the order the recycled row showed before.
            odrListItemDtlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen in display mode, keyed by the order id; the cast on
                    // the next line requires the adapter's context to be an Activity, or it throws
                    // ClassCastException.
                    getContext().startActivity(new Intent(getContext(), OrderDetailAty.class).putExtra("action", "show").putExtra("odrId", order.getId()));
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
            });
            // Clearing first is needed because a recycled row still holds the product views of its
            // previous order; without it the lines would pile up.
            odrListItemLayout.removeAllViews();
            ArrayList<OrderDetail> details = order.getDetails();
            // Adds one OrderGoodView per order line, in list order; getDetails must not return
            // null, and an empty list leaves the area empty. Each line also needs a SKU, product
            // and cover, since that chain is dereferenced without checks.
            for (int i = 0; i < details.size(); i++) {
                OrderDetail detail = details.get(i);
                OrderGoodView view = new OrderGoodView(getContext());
                view.setName(detail.getMallProductSku().getMallProduct().getName());
                view.setPrice(DataUtil.formatDouble(detail.getPrice()));
                view.setCount(detail.getQuantity());
                view.setImage(detail.getMallProductSku().getMallProduct().getCover().getAbsoluteMediaUrl());
                odrListItemLayout.addView(view);
            }
        }
    }
}
