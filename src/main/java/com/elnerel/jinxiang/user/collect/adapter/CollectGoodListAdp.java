/*
 * Binds liked goods to grid cells that reuse the goods list item layout, each with a square image
 * about half the window width wide. Each CollectGood wraps a good, and update reads the name,
 * price and cover from that inner good. It loads the cover through the shared ImageLoader, or
 * shows a placeholder. undate appends a page of items and redraws.
 */
package com.elnerel.jinxiang.user.collect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 收藏商品列表对应的数据适配器
 *
 *
 */
public class CollectGoodListAdp extends AbsListAdapter<CollectGood> {
    /**
     * Image side in pixels: window width / 2 - 10. A 720-pixel window gives 350.
     */
    int width;
    ImageLoader loaderUtil;
    FrameLayout.LayoutParams params;
    public CollectGoodListAdp(Context context, List<CollectGood> datas) {
        super(context,datas);
        width = AppUtil.getWindowWidth(context) / 2 -10;
        // One params instance is shared by every image, so all images are width by width.
        params = new FrameLayout.LayoutParams(width, width);
        loaderUtil = ImageLoader.getInstance();
    }

    /**
     * Appends a page of liked goods to the grid, then redraws.
     */
    public void undate(List<CollectGood> page) {
        // Items are added at the end so current positions keep their items. notifyDataSetChanged
        // lets the grid see the larger count.
        getDataSource().addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        // The Holder, and with it the image size, is made only for a freshly inflated view.
        if(view  == null){
            //复用商品列表的条目布局
            view = getInflater().inflate(R.layout.fragment_good_list_item, null);
            holder = new Holder(view);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }

        CollectGood bean = getDataSource().get(i);
        holder.update(bean);
        return view;
    }


    class Holder{
        ImageView goodListItemImage;
        TextView goodListItemName;
        TextView goodListItemPrice;
        Holder(View v){
            goodListItemImage = (ImageView)v.findViewById(R.id.goodListItemImage);
            goodListItemName = (TextView)v.findViewById(R.id.goodListItemName);
            goodListItemPrice = (TextView)v.findViewById(R.id.goodListItemPrice);
            //设置商品图片的宽高参数
            goodListItemImage.setLayoutParams(params);
        }
        void update(CollectGood item){
            // getGood is called for each field and must be non-null. The price is shown unchanged
            // with no currency prefix, and empty or null text becomes blank.
            String name = item.getGood().getName();
            String price = item.getGood().getPrice();
            Cover cover = item.getGood().getCover();
            //设置商品名称
            goodListItemName.setText(TextUtils.isEmpty(name)?"":name);
            //设置商品价格
            goodListItemPrice.setText(TextUtils.isEmpty(price)?"":price);
            //显示商品图片
            if(cover != null){
                loaderUtil.displayImage(
                        cover.getAbsoluteMediaUrl(),
                        goodListItemImage);
            }else{
                //没有拿到图片就设置默认图片
                loaderUtil.cancelDisplayTask(goodListItemImage);
                // The cancel just above keeps a load still pending for this recycled view's
                // previous good from replacing the placeholder.
                goodListItemImage.setImageResource(R.mipmap.loading);
            }
        }
    }
}
