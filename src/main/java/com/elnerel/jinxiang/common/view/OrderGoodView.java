/*
 * A row view for one ordered item: it inflates order_good_view into itself and offers setters that
 * format the name, colour, size, price and count into its labels. The status, refund and terms
 * labels are shown or hidden on each call, and the refund and terms labels take click listeners
 * from the caller.
 */
package com.elnerel.jinxiang.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.DataUtil;

public class OrderGoodView extends RelativeLayout {

    TextView odrGoodName, odrGoodColor, odrGoodSize, odrGoodPrice, odrGoodCount;
    ImageView odrGoodImg;
    private TextView status;
    private TextView refunds;
    private TextView terms;

    public OrderGoodView(Context context) {
        super(context);
        init(context);

    }

    public OrderGoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderGoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        // Inflating with this view as the root attaches the layout, so the findViewById calls
        // below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.order_good_view, OrderGoodView.this);
        odrGoodImg = (ImageView) findViewById(R.id.odrGoodImg);
        odrGoodName = (TextView) findViewById(R.id.odrGoodName);
        odrGoodColor = (TextView) findViewById(R.id.odrGoodColor);
        odrGoodSize = (TextView) findViewById(R.id.odrGoodSize);
        odrGoodPrice = (TextView) findViewById(R.id.odrGoodPrice);
        odrGoodCount = (TextView) findViewById(R.id.odrGoodCount);

        status = (TextView) findViewById(R.id.status);
        refunds = (TextView) findViewById(R.id.refunds);
        terms = (TextView) findViewById(R.id.terms);

    }

    /**
     * Gives the image view to the caller, which loads the picture itself.
     */
    public ImageView getOdrGoodImg() {
        return odrGoodImg;
    }

    /**
     * A null or empty name clears the label instead of showing stale text.
     */
    public void setName(String name) {
        odrGoodName.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    public void setPrice(double price) {
        // Puts the currency string from resources before the price as formatted by DataUtil.
        odrGoodPrice.setText(getResources().getString(R.string.rmb) + DataUtil.formatDouble(price));
    }

    public void setColor(String color) {
        odrGoodColor.setText(TextUtils.isEmpty(color) ? "" : color);
    }

    public void setSize(String size) {
        odrGoodSize.setText(TextUtils.isEmpty(size) ? "" : size);
    }

    public void setCount(int count) {
        // Writes the count followed by the piece unit string, for example 2 and the unit.
        odrGoodCount.setText(count + getResources().getString(R.string.piece));
    }

    public void setOdrGoodImgClickListener(OnClickListener ocl) {
        odrGoodImg.setOnClickListener(ocl);
    }

    /**
     * When show is false the label is hidden and statusStr is ignored.
     */
    public void setStatus(String statusStr, boolean show) {
        if (show) {
            status.setVisibility(View.VISIBLE);
            status.setText(statusStr);
        } else {
            status.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is set only when shown, so hiding keeps any listener set before.
     */
    public void setRefunds(boolean show, OnClickListener listener, String str) {
        if (show) {
            refunds.setVisibility(View.VISIBLE);
            refunds.setText(str);
            refunds.setBackgroundResource(R.drawable.rect_hollow_delivered);

            refunds.setOnClickListener(listener);
        } else {
            refunds.setVisibility(View.GONE);
        }
    }

    /**
     * Works like setRefunds, but for the terms label.
     */
    public void setTerms(boolean show, OnClickListener listener, String str) {
        if (show) {
            terms.setVisibility(View.VISIBLE);
            terms.setText(str);
            terms.setBackgroundResource(R.drawable.rect_hollow_delivered);

            terms.setOnClickListener(listener);
        } else {
            terms.setVisibility(View.GONE);
        }
    }
}
