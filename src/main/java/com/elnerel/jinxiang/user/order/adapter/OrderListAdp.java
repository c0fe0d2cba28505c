/*
 * List adapter that renders a list of orders. Each row shows the order number, date and a
 * color-coded status, then one OrderGoodView per order line. Taps open the order detail screen or
 * the product detail screen. They can also open a dialog that loads a shipment page in a WebView,
 * or pass a refund request to the owner through RefundsCallBack. Rows are recycled through a
 * Holder stored in the view tag, and each bind rebuilds the line views from scratch.
 */
package com.elnerel.jinxiang.user.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.view.OrderGoodView;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.user.order.bean.Order;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OrderListAdp extends AbsListAdapter<Order> {

    /**
     * One set of image options shared by every row's product images.
     */
    DisplayImageOptions options;
    /**
     * Receives refund-button taps together with the order line and the row position.
     */
    RefundsCallBack callBack;

    public OrderListAdp(Context context, ArrayList<Order> dataSource, RefundsCallBack callBack) {
        super(context, dataSource);
        // All three placeholders use the same loading drawable. RGB_565 stores two bytes per pixel
        // instead of four. resetViewBeforeLoading clears a reused image view so it cannot briefly
        // show a stale picture.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load)
                .showImageOnLoading(R.drawable.load)
                .showImageOnFail(R.drawable.load)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.callBack = callBack;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A fresh row is inflated once and its Holder kept in the tag. Recycled rows skip
        // findViewById and only rebind the data.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.fragment_order_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.update(getDataSource().get(position), position);
        return convertView;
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
            this.odrListItemNo = (TextView) v.findViewById(R.id.odrListItemNo);
            this.odrListItemTime = (TextView) v.findViewById(R.id.odrListItemTime);
            this.odrListItemStatus = (TextView) v.findViewById(R.id.odrListItemStatus);
            this.odrListItemLayout = (LinearLayout) v.findViewById(R.id.odrListItemLayout);
            this.odrListItemDtlLayout = (LinearLayout) v.findViewById(R.id.odrListItemDtlLayout);
            this.odrListItemDtlTag = (TextView) v.findViewById(R.id.odrListItemDtlTag);
            this.odrListItemDtlIcon = (ImageView) v.findViewById(R.id.odrListItemDtlIcon);

        }

        void update(Order order, int position) {

            // For example, document number "A123" shows as the order string resource followed by
            // "A123". An empty number leaves the text blank.
            String odrNo = TextUtils.isEmpty(order.getDocumentNum()) ? "" : getResources().getString(R.string.order) + order.getDocumentNum();
            odrListItemNo.setText(odrNo);
            String time = TextUtils.isEmpty(order.getFilingDate()) ? "" : order.getFilingDate();
            odrListItemTime.setText(time);
            String status = order.getDisplayStatus();
            // The status label is hidden when the status is empty or the literal "null", and shown
            // otherwise.
            if (TextUtils.isEmpty(status) || "null".equals(status)) {
                odrListItemStatus.setVisibility(View.GONE);
            } else {
                odrListItemStatus.setVisibility(View.VISIBLE);
                status = TextUtils.isEmpty(status) ? "" : status;
                odrListItemStatus.setText(status);
            }

            // status may be null here, so compare from the resource string
            if (getResources().getString(R.string.unpaid).equals(status)) {
                // Only three resource strings get their own color. Any other status, including a
                // hidden one, falls through to the cancelled color.
                odrListItemStatus.setTextColor(getResources().getColor(R.color.unpaid));
            } else if (getResources().getString(R.string.to_be_shipped).equals(status)) {
                odrListItemStatus.setTextColor(getResources().getColor(R.color.to_be_shipped));
            } else if (getResources().getString(R.string.delivered).equals(status)) {
                odrListItemStatus.setTextColor(getResources().getColor(R.color.delivered));
            } else {
                odrListItemStatus.setTextColor(getResources().getColor(R.color.cancelled));
            }


            odrListItemDtlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the order detail screen in "show" mode for this order's id. The
                    // following cast requires the adapter's context to be an Activity.
                    getContext().startActivity(
                            new Intent(getContext(), OrderDetailAty.class)
                                    .putExtra("action", "show")
                                    .putExtra("odrId", order.getId()));
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);

                }
            });

            // Clearing is required because a recycled row still holds the previous order's line
            // views.
            odrListItemLayout.removeAllViews();
            ArrayList<OrderDetail> details = order.getDetails();
            // Expects getDetails to be non-null; an empty list simply leaves the line area empty.
            for (int i = 0; i < details.size(); i++) {
                // Declared final so the button listeners below can capture this particular line.
                final OrderDetail detail = details.get(i);
                OrderGoodView view = new OrderGoodView(getContext());
                view.setName(detail.getProductSku().getProduct().getName());
                double price = detail.getPrice();
                view.setPrice(price);
                int count = detail.getQuantity();
                view.setCount(count);
                view.setOdrGoodImgClickListener(new ClickListener(detail, getContext()));
                view.setColor(detail.getProductSku().getBaseColor());
                view.setSize(detail.getProductSku().getSize());
                String reason = detail.getDisplayStatus();
                // The line's status label uses the same empty-or-"null" rule as the order status.
                if (TextUtils.isEmpty(reason) || "null".equals(reason)) {
                    view.setStatus(null, false);
                } else {
                    view.setStatus(reason, true);
                }
                String shipmentReason = detail.getShowShipmentButton();
                // When present, the text of showShipmentButton becomes the button label, and
                // tapping it opens the logistics dialog for this line's id.
                if (TextUtils.isEmpty(shipmentReason) || "null".equals(shipmentReason)) {
                    view.setTerms(false, null, null);
                } else {
                    view.setTerms(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTrem(detail.getId());
                        }
                    }, detail.getShowShipmentButton());
                }
                Cover cover = detail.getProductSku().getProduct().getCover();
                // Without a cover the image view keeps whatever OrderGoodView gives it, and no
                // load is started.
                if (cover != null) {
                    ImageLoader.getInstance().displayImage(cover
                            .getAbsoluteMediaUrl(), view.getOdrGoodImg(), options);
                }
                String isApply = detail.getCanBeReturned();
                // The refund button appears only when canBeReturned holds real text and the
                // product type key is exactly "0". For example, canBeReturned "Return" with type
                // key "1" stays hidden.
                if (TextUtils.isEmpty(isApply) || "null".equals(isApply) || !("0".equals(detail.getMallProductTypeKey()))) {
                    view.setRefunds(false, null, null);
                } else {
                    view.setRefunds(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position is the adapter row of the order, not the index of the line
                            // within it.
                            callBack.refounds(detail, position);
                        }
                    }, detail.getCanBeReturned());
                }
                odrListItemLayout.addView(view);
            }

        }

        /**
         * Opens the product detail screen for the tapped line's product, tagging the source as
         * "order".
         */
        class ClickListener implements View.OnClickListener {
            OrderDetail detail;
            Context context;

            ClickListener(OrderDetail detail, Context context) {
                this.detail = detail;
                this.context = context;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailAty.class);
                intent.putExtra("productId", detail.getProductSku().getProduct().getId());
                intent.putExtra("from", "order");
                context.startActivity(intent);
            }
        }


    }

    /**
     * Appends to the existing rows rather than replacing them, so showing a fresh list needs the
     * data source cleared first.
     */
    public void update(ArrayList<Order> data) {
        getDataSource().addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Implemented by the adapter's owner to handle a refund request for one order line.
     */
    public interface RefundsCallBack {
        void refounds(OrderDetail detail, int position);
    }

    /**
     * Builds a dialog around a WebView that loads the shipment page for the given order-line id.
     * The image in the dialog layout closes it.
     */
    void showTrem(String oDId) {
        // Final so the close listener can dismiss the same dialog.
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        dialog = builder.create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.orderdetail_dialogview, null);
        ImageView orderDtlLogisticsImg = (ImageView) view.findViewById(R.id.odrDtlLogisticsImg);
        WebView odrDtlLogisticsWeb = (WebView) view.findViewById(R.id.odrDtlLogisticsWeb);
        String url = "http://prd.shop.example/embed/wms-shipment/view-by-om-sale-order-detail-id.html?id=" + oDId;
        Log.i("---------logist", url);
        odrDtlLogisticsWeb.loadUrl(url);
        orderDtlLogisticsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);

        // If showing throws, the error is printed and the method returns early.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        dialog.show();
    }
}
