/*
 * Shows one ordered item as an image beside its name, price and count, by inflating a layout into
 * this relative layout. Every constructor calls init, so the child views and the image loader
 * exist before any setter runs. Callers fill each part through its own setter.
 */
package com.elnerel.jinxiang.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.util.AppUtil;
import com.elnerel.jinxiang.util.ImageLoaderUtil;

public class OrderGoodView extends RelativeLayout{

    ImageView odrGoodImg;
    TextView odrGoodName;
    TextView odrGoodPrice;
    TextView odrGoodCount;
    ImageLoaderUtil loaderUtil;
    public OrderGoodView(Context context) {
        super(context);
        init(context);
    }

    public OrderGoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderGoodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Inflating with this as the root attaches the layout's children directly, so findViewById can
     * find them here.
     */
    void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.order_good_view, this);
        odrGoodImg = (ImageView)findViewById(R.id.odrGoodImg);
        odrGoodName = (TextView)findViewById(R.id.odrGoodName);
        odrGoodPrice = (TextView)findViewById(R.id.odrGoodPrice);
        odrGoodCount = (TextView)findViewById(R.id.odrGoodCount);
        loaderUtil = new ImageLoaderUtil();
    }


    public void setImage(String url) {
        //set 设置布局的高度按照宽度设置
        int width = AppUtil.getWindowWidth(getContext()) / 6;
        // The image is a square a sixth of the window width, so a 1080-pixel-wide window gives 180
        // by 180. This replaces any size set in the layout.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width);
        odrGoodImg.setLayoutParams(param);
        loaderUtil.displayImage(url, odrGoodImg);
    }

    public void setName(String name) {
        // Null or empty input clears the field instead of leaving an earlier value.
        odrGoodName.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    public void setPrice(String price) {
        // Prefixes the yuan sign, so "12.50" shows as ￥12.50; empty input shows nothing rather
        // than a bare sign.
        odrGoodPrice.setText(TextUtils.isEmpty(price) ? "" : "￥" + price);
    }

    public void setCount(String count) {
        // Appends the measure word for items, so "3" shows as 3件.
        odrGoodCount.setText(TextUtils.isEmpty(count) ? "" : count+"件");
    }
}
