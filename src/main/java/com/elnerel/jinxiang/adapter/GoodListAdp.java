/*
 * Binds goods to grid cells whose images are squares sized from the window width. The constructor
 * computes one square LayoutParams, and each Holder applies it to its image once, when the cell is
 * first inflated. update then fills in the name and price and loads the cover through an
 * ImageLoaderUtil. When there is no cover it shows a placeholder.
 */
package com.elnerel.jinxiang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bean.GoodItem;
import com.elnerel.jinxiang.util.AppUtil;
import com.elnerel.jinxiang.util.ImageLoaderUtil;

import java.util.List;

/**
 * 商品列表对应的数据适配器
 */
public class GoodListAdp  extends AbsListViewAdapter<GoodItem> {
    /**
     * Side of the square image in pixels: half the window width minus 10. A 1080-pixel-wide window
     * gives 1080 / 2 - 10 = 530.
     */
    int width;
    ImageLoaderUtil loaderUtil;
    RelativeLayout.LayoutParams params;
    //商品列表数据适配器
    public GoodListAdp(Context context, List<GoodItem> datas) {
        super(context,datas);
        //设置商品列表中商品图片的宽高参数
        width = AppUtil.getWindowWidth(context) / 2 -10;
        // One params instance is shared by all image views, so every image is width by width.
        params = new RelativeLayout.LayoutParams(width, width);
        loaderUtil = new ImageLoaderUtil();
    }

    /**
     *  商品列表响应式布局
     *
     *
     *   -------------------------           -------------------------
     *  |      商品图片               |         |      商品图片                |
     *  |      商品名称               |         |      商品名称               |
     *  |      商品价格               |         |      商品价格               |
     *   -------------------------           -------------------------
     *   -------------------------           -------------------------
     *  |      商品图片               |         |      商品图片                |
     *  |      商品名称               |         |      商品名称               |
     *  |      商品价格               |         |      商品价格               |
     *   -------------------------           -------------------------
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        // A Holder is created only for freshly inflated views. Recycled ones keep theirs,
        // including the image params set in the Holder constructor.
        if(view  == null){
            //使用GoodListItem作为响应式列表
            view = getInflater().inflate(R.layout.fragment_good_list_item, null);
            holder = new Holder(view);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }

        GoodItem bean = getDataSource().get(i);
        holder.update(bean);
        return view;
    }


    class Holder{
        ImageView goodListItemImage;
        TextView goodListItemName;
        TextView goodListItemPrice;
        /**
         * Params are applied here rather than in update because they never change from item to
         * item.
         */
        Holder(View v){
            goodListItemImage = (ImageView)v.findViewById(R.id.goodListItemImage);
            goodListItemName = (TextView)v.findViewById(R.id.goodListItemName);
            goodListItemPrice = (TextView)v.findViewById(R.id.goodListItemPrice);
            //设置商品图片的宽高参数
            goodListItemImage.setLayoutParams(params);
        }
        void update(GoodItem bean){
            String name = bean.getName();
            // Price gets a ￥ prefix only when it is non-empty, so "500" shows as ￥500 and a null
            // price shows nothing.
            String price = bean.getPrice();
            //设置商品名称
            goodListItemName.setText(TextUtils.isEmpty(name) ? "" : name);
            //设置商品价格
            goodListItemPrice.setText(TextUtils.isEmpty(price) ? "" : "￥" + price);
            // A good with no cover shows the placeholder drawable instead of a loaded image.
            if (bean.getCover() != null) {
                loaderUtil.displayImage(
                        bean.getCover().getAbsoluteMediaUrl(),
                        goodListItemImage);
            } else {
                //没有拿到图片就设置默认图片
                goodListItemImage.setImageResource(R.mipmap.loading);
            }
        }
    }
}
