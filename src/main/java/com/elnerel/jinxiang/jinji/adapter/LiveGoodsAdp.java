/*
 * Binds a list of GoodsItem entries to list rows. Each row shows the product cover, name, price,
 * an out-of-stock badge and a struck-through original price, and tapping the row's buy view opens
 * GoodsDetailAty. getView inflates a row only when no recycled view is passed in, stores a
 * ProductHolder in the view's tag, and calls update for every position. Because a recycled row
 * still carries the previous item's state, update must reset every view it touches. The screen
 * width and the image options are computed once in the constructor and shared by all holders.
 */
package com.elnerel.jinxiang.jinji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class LiveGoodsAdp extends BaseAdapter{
    Context context;
    ArrayList<GoodsItem> items;
    /**
     * Screen width is read once at construction, and every cover is drawn at a quarter of it.
     */
    private final int screenWidth;
    /**
     * Shared loader options: the image is scaled exactly into the target size, bitmaps use RGB_565
     * with no alpha, each view is cleared before its load starts so a recycled row does not show
     * the old picture, and results are cached in memory and on disk.
     */
    private final DisplayImageOptions options;

    public LiveGoodsAdp(ArrayList<GoodsItem> items, Context context) {
        this.items = items;
        this.context = context;
        screenWidth = AppUtil.getWindowWidth(context);
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // The adapter keeps the caller's list itself rather than a copy, so changes to that list
        // show after notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            // The row is inflated with a null parent, so the layout_ attributes on the root of the
            // XML are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.activity_jinji_article_detail_listitem_product, null);
            // A holder is created once per inflated row and found again through the tag each time
            // the row is recycled.
            view.setTag(new ProductHolder(view));
        }
        ProductHolder holder = (ProductHolder) view.getTag();
        holder.update(items.get(i));
        return view;
    }
    class ProductHolder {
        ImageView jinJiDetailItemProductImg;
        TextView jinJiDetailItemProductName;
        TextView jinJiDetailItemProductPrice;
        View articleImage;
        View buy;
        ImageView noStockImage;

        TextView oldPrice;

        public ProductHolder(View v) {
            jinJiDetailItemProductImg = (ImageView) v.findViewById(R.id.jinJiDetailItemProductImg);
            jinJiDetailItemProductName = (TextView) v.findViewById(R.id.jinJiDetailItemProductName);
            jinJiDetailItemProductPrice = (TextView) v.findViewById(R.id.jinJiDetailItemProductPrice);
            noStockImage = (ImageView) v.findViewById(R.id.noStockImage);
            oldPrice = (TextView) v.findViewById(R.id.oldPrice);
            articleImage = v.findViewById(R.id.articlell);
            buy = v.findViewById(R.id.buy);
        }

        /**
         * Each holder owns its own layoutParams, and each update replaces it for the cover image.
         */
        private LinearLayout.LayoutParams layoutParams;

        public void update(final GoodsItem detail){
            // Stock above zero hides the badge, and zero or negative shows it. A value that does
            // not parse hides it, and an empty value hides it too.
            String stock = detail.getMallProductSkuStock();
            // The badge is reset before parsing so a recycled row never keeps the badge from the
            // previous item.
            noStockImage.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(stock)) {
                try {
                    int i = Integer.parseInt(stock);
                    if (i > 0) {
                        noStockImage.setVisibility(View.GONE);
                    }else{
                        noStockImage.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    noStockImage.setVisibility(View.GONE);
                }
            }
            // The old price is hidden first so a recycled row does not keep the previous item's
            // original price.
            oldPrice.setVisibility(View.GONE);
            if(detail.getOriginalPrice()!= null) {
                try {
                    double sale = Double.parseDouble(detail.getPrice());
                    double origin = Double.parseDouble(detail.getOriginalPrice());
                    boolean isNeedShowOtheerPrice = false; //是否显示原价(折扣超过5%时显示)
                    // The original price appears only when the discount is over 5%. With origin
                    // 100, sale 94 gives 0.06 and shows it, while sale 96 gives 0.04 and hides it.
                    // Any parse failure, or a missing original price, leaves it hidden.
                    if ((origin - sale) / origin > 0.05) {
                        isNeedShowOtheerPrice = true;
                    } else {
                        isNeedShowOtheerPrice = false;
                    }
                    if (isNeedShowOtheerPrice) {
                        oldPrice.setVisibility(View.VISIBLE);
                        // The int cast truncates the original price to whole units, so 129.9 shows
                        // as 129 after the currency symbol.
                        oldPrice.setText(context.getResources().getString(R.string.rmb) + (int)origin);
                        // Strike-through is OR-ed into the existing paint flags so the other flags
                        // survive. It stays set once applied, and only the visibility changes per
                        // item.
                        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else{
                        oldPrice.setVisibility(View.GONE);
                    }
                }catch (Exception e){

                }
            }

            Cover cover = detail.getCover();
            if (cover != null) {
                // With no media width the cover is a square a quarter of the screen wide, so a
                // 1080 px screen gives 270 by 270.
                if(TextUtils.isEmpty(cover.getMediaWidth())){
                    layoutParams = new LinearLayout.LayoutParams(
                            screenWidth / 4, screenWidth / 4);
                }else {
                    int height = Integer.parseInt(cover.getMediaHeight());
                    int width = Integer.parseInt(cover.getMediaWidth());
                    // This keeps the cover's aspect ratio at a fixed quarter-screen width. The
                    // width is divided by 4 first, so rounding happens twice: a 1080 px screen and
                    // an 800 by 600 cover give 270 * 600 / 800 = 202.
                    int h = screenWidth / 4 * height / width;
                    layoutParams = new LinearLayout.LayoutParams(screenWidth / 4,
                            h);
                }
                jinJiDetailItemProductImg.setLayoutParams(layoutParams);
                String imageUrl = cover.getAbsoluteMediaUrl() ;
                String image = imageUrl.replace("image.dev.elnerel","image.prd.elnerel");
                // The load is asynchronous, and with resetViewBeforeLoading the view stays blank
                // until the bitmap arrives.
                ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(),jinJiDetailItemProductImg,options);
            } else {
                // With no cover the placeholder is set directly, and the cover's size is left
                // unchanged.
                jinJiDetailItemProductImg.setImageResource(R.mipmap.failed);
            }

            String productName = detail.getName();
            // A null or empty name shows as an empty string.
            jinJiDetailItemProductName.setText(TextUtils.isEmpty(productName) ? "" : productName);
            double salePrice = Double.parseDouble(detail.getPrice());
            // DataUtil.formatDouble formats the sale price, which is placed between the currency
            // and unit strings and followed by two spaces.
            jinJiDetailItemProductPrice.setText(context.getResources().getString(R.string.rmb) +
                    DataUtil.formatDouble(salePrice) + context.getResources().getString(R.string.yuan)+"  ");
            // The listener is set again on every update, so a tap always uses the item now bound
            // to this row and not the one the row was created for.
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String productId = detail.getId();
                    Log.i("--------clickID",productId);
                    // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an
                    // Activity. The transition call that follows casts context to Activity,
                    // though, so the adapter must be built with an Activity.
                    context.startActivity(new Intent(context,GoodsDetailAty.class)
                            .putExtra("from","JinJiDtl")
                            .putExtra("productId",productId)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
            });
        }
    }
}
