/*
 * Binds a list of goods items to grid cells, showing each item's name, its price truncated to
 * whole yuan, an out-of-stock marker and, on enough discount, a struck-through original price.
 * getView reuses cell views through a tag-stored Holder, and Holder.update fills them and starts
 * an asynchronous Universal Image Loader request for the cover, whose listener toggles a progress
 * bar. The image size is computed once in the constructor and shared by every cell through one
 * layout params object.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class GoodsListAdp extends AbsListAdapter<GoodsItem> {

    int width;

    FrameLayout.LayoutParams params;

    DisplayImageOptions options;

    public GoodsListAdp(Context context, ArrayList<GoodsItem> dataSource, DisplayImageOptions options) {
        super(context, dataSource);

        // Each image is a square of half the window width minus 10; e.g. a reported width of 1080
        // gives 540 - 10 = 530.
        width = AppUtil.getWindowWidth(context) / 2 - 10;
        // A single params instance is set on every cell's image view, so all images get the same
        // width-by-width size.
        params = new FrameLayout.LayoutParams(width, width);
        this.options = options;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.fragment_good_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // The recycled view's old bitmap is cleared so it isn't shown under the new item, and
            // so onLoadingStarted finds a null drawable and shows the progress bar.
            holder.goodListItemImage.setImageDrawable(null);
        }
        // The position indexes the data source directly, so the list must not change between
        // getCount and getView.
        holder.update(getDataSource().get(position));
        return convertView;
    }

    class Holder {

        View goodListItemImageLayout;
        ImageView goodListItemImage,isHasStockImage;
        ProgressBar goodListItemBar;
        TextView goodListItemName, goodListItemPrice,goodListItemOldPrice;

        Holder(View itemView) {

            goodListItemImageLayout = itemView.findViewById(R.id.goodListItemImageLayout);
            goodListItemImage = (ImageView) itemView.findViewById(R.id.goodListItemImage);
            goodListItemBar = (ProgressBar) itemView.findViewById(R.id.goodListItemBar);
            goodListItemName = (TextView) itemView.findViewById(R.id.goodListItemName);
            goodListItemPrice = (TextView) itemView.findViewById(R.id.goodListItemPrice);
            goodListItemOldPrice = (TextView) itemView.findViewById(R.id.goodListItemOldPrice);
            isHasStockImage = (ImageView) itemView.findViewById(R.id.isHasStockImage);

        }

        void update(GoodsItem Item) {
            // 获取商品价格
            double finalPrice = TextUtils.isEmpty(Item.getPrice()) ? 0 : Double.parseDouble(Item.getPrice());

            goodListItemImage.setLayoutParams(params);
            goodListItemName.setText(TextUtils.isEmpty(Item.getName()) ? "" : Item.getName());
            // The int cast drops the fraction, e.g. "99.9" is shown as ￥99.
            goodListItemPrice.setText(TextUtils.isEmpty(Item.getPrice()) ? "" : "￥" + (int) finalPrice);
            final com.elnerel.jinxiang.common.bean.Cover Cover = Item.getCover();
            // Hidden first so a recycled cell doesn't keep the marker; it stays hidden when the
            // stock string is empty or fails to parse.
            isHasStockImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(Item.getMallProductSkuStock())) {
                int isHasStock = 0;
                try {
                    isHasStock = Integer.parseInt(Item.getMallProductSkuStock());
                    // A stock of "0" or "-1" shows the marker, while "3" hides it.
                    if(isHasStock>0){
                        isHasStockImage.setVisibility(View.GONE);
                    }else{
                        isHasStockImage.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    isHasStockImage.setVisibility(View.GONE);
                }
            }
            // Hidden by default; only the discount check below can show it, and only when a cover
            // exists.
            goodListItemOldPrice.setVisibility(View.GONE);
            if (Cover != null) {

                // The load runs asynchronously, and every outcome except the start hides the
                // progress bar again.
                ImageLoader.getInstance().displayImage(Cover.getAbsoluteMediaUrl(), goodListItemImage, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        //开始加载时，检查本地是否有图片，没有就显示进度条
                        if (goodListItemImage.getDrawable() == null) {
                            goodListItemBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // 显示白色
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        goodListItemBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        goodListItemBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // 显示白色
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        goodListItemBar.setVisibility(View.GONE);
                    }
                });
                //比较原价和现价，如果现价比原价低5%以上就显示原价，如果不是，就不显示。
                if(Item.getOriginalPrice()!=null){
                    boolean isShow = false;
                    double nowPrice = 0.0;
                    try {
                        nowPrice = Double.parseDouble(Item.getPrice());
                        double originalPrice = Double.parseDouble(Item.getOriginalPrice());
                        // Fraction of the original price saved: original 100 and now 90 gives
                        // 0.10, so the old price is shown; now 96 gives 0.04, and exactly 0.05
                        // also stays hidden. If either string fails to parse, the outer catch
                        // leaves it hidden.
                        double percent = (originalPrice-nowPrice) / originalPrice;
                        if(percent>0.05){
                            isShow = true;
                        }
                        try{
                            if(isShow){
                                goodListItemOldPrice.setVisibility(View.VISIBLE);
                                // The original price is truncated like the current one and
                                // prefixed with the currency string resource.
                                goodListItemOldPrice.setText(getResources().getString(R.string.rmb)+(int)originalPrice);
                                // The strike-through flag is OR-ed onto the existing paint flags
                                // so other text flags are kept.
                                goodListItemOldPrice.setPaintFlags(goodListItemOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线（删除线）

                            }else{
                                goodListItemOldPrice.setVisibility(View.GONE);
                            }
                        }catch (Exception e){

                        }

                    }catch (Exception e) {

                    }
                }


            } else {
                // Without a cover no image request is made and the image area is simply white.
                goodListItemImage.setBackgroundColor(getResources().getColor(R.color.white));
            }


        }
    }
}
