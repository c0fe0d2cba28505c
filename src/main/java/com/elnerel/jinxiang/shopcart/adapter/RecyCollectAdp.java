/*
 * Shows collected goods in a RecyclerView, each row inflated from the shared shopcart_maylikeadp
 * layout. onCreateViewHolder looks up the row's child views once and caches them in a VH.
 * onBindViewHolder fills them from the CollectGood at that position: a square cover with a loading
 * spinner, the name, the price with a currency prefix and a no-stock marker. Tapping a row opens
 * GoodsDetailAty for that good. The list given to the constructor is kept and grows through
 * upDate.
 */
package com.elnerel.jinxiang.shopcart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class RecyCollectAdp extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  Context    context;
  int        picWidth;
  /**
   * Built once from picWidth in the constructor and shared by every row, so each image box is
   * square; e.g. picWidth 300 gives a 300 by 300 box.
   */
  LinearLayout.LayoutParams params;
  DisplayImageOptions options;
  /**
   * Held by reference, not copied, so getItemCount and every bind read the caller's list, and
   * upDate appends to that same list.
   */
  ArrayList<CollectGood> dataSource;

  public RecyCollectAdp(Context context, int picWidth, DisplayImageOptions options,
                             ArrayList<CollectGood> dataSource) {
    this.context = context;
    this.picWidth = picWidth;
    this.options = options;
    this.dataSource = dataSource;
    params = new LinearLayout.LayoutParams(picWidth, picWidth);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated with a null root, so layout params on the XML root element are not applied to the
    // row.
    View v = LayoutInflater.from(context).inflate(R.layout.shopcart_maylikeadp, null);
    final VH vh = new VH(v);
    // Each child view is found once here and cached in the holder, so binding a recycled row needs
    // no lookups.
    vh.moduleProductItemImgLayout = v.findViewById(R.id.moduleProductItemImgLayout);
    vh.moduleProductItemImg = (ImageView) v.findViewById(R.id.moduleProductItemImg);
    vh.moduleProductItemBar = (ProgressBar) v.findViewById(R.id.moduleProductItemBar);
    vh.moduleProductItemName = (TextView) v.findViewById(R.id.moduleProductItemName);
    vh.moduleProductItemPrice = (TextView) v.findViewById(R.id.moduleProductItemPrice);
    vh.noStockImage = (ImageView) v.findViewById(R.id.noStockImage);


    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    final VH vh = (VH) holder;
    // The position is copied into a final local so the listener can use it; the good is read from
    // dataSource when the row is tapped, not when it is bound.
    final int index = position;
    vh.view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(context, GoodsDetailAty.class);
        // The detail screen receives "shopCartList" as the source and the good's id as
        // "productId".
        i.putExtra("from","shopCartList");
        i.putExtra("productId", dataSource.get(index).getGood().getId());
        // Starting an activity from a Context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so with it any context passed in works.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
      }
    });

    // The shared params are applied on every bind, so each recycled row's image box is reset to
    // picWidth square.
    vh.moduleProductItemImgLayout.setLayoutParams(params);

    Cover cover = dataSource.get(position).getGood().getCover();
    if (cover != null) {
      // The spinner shows when loading starts and hides on complete, fail or cancel; on fail or
      // cancel the image view gets a white background.
      ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(),
          vh.moduleProductItemImg, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
              vh.moduleProductItemBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              view.setBackgroundColor(context.getResources().getColor(R.color.white));
              vh.moduleProductItemBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              vh.moduleProductItemBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
              view.setBackgroundColor(context.getResources().getColor(R.color.white));
              vh.moduleProductItemBar.setVisibility(View.GONE);
            }
          });
    } else {
      // With no cover, any pending load is cancelled, the image is cleared and the spinner hidden.
      ImageLoader.getInstance().cancelDisplayTask(vh.moduleProductItemImg);
      vh.moduleProductItemImg.setImageDrawable(null);
      vh.moduleProductItemBar.setVisibility(View.GONE);
      vh.moduleProductItemImg.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    vh.moduleProductItemName.setText(
        (!TextUtils.isEmpty(dataSource.get(position).getGood().getName())) ? dataSource.get(position).getGood().getName() : "");
    // The text is the rmb string followed by the raw price; an empty price clears the text so a
    // recycled row doesn't keep the old value.
    vh.moduleProductItemPrice.setText(
        (!TextUtils.isEmpty(dataSource.get(position).getGood().getPrice())) ? context.getResources()
            .getString(R.string.rmb) + dataSource.get(position).getGood().getPrice() : "");

    // A count of 0 or less shows the marker. A count that can't be parsed hides it. An empty
    // count hides it too.
    String skuStock = dataSource.get(position).getGood().getMallProductSkuStock();
    if(!TextUtils.isEmpty(skuStock)){
      try {
        // parseInt throws on text such as "12a" and on values beyond int range such as
        // "3000000000"; both go to the catch below.
        int stock = Integer.parseInt(skuStock);
        if(stock > 0){
          vh.noStockImage.setVisibility(View.GONE);
        }else{
          vh.noStockImage.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        vh.noStockImage.setVisibility(View.GONE);
      }
    } else {
      vh.noStockImage.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return dataSource.size();
  }

  /**
   * Appends rather than replaces, so goods passed twice appear twice; notifyDataSetChanged then
   * rebinds every row, not only the new ones.
   */
  public void upDate(ArrayList<CollectGood> productList){

    dataSource.addAll(productList);
    notifyDataSetChanged();
  }

  /**
   * Holds the row's root and its child views; view is the root that gets the click listener.
   */
  public class VH extends RecyclerView.ViewHolder {
    View view;
    View moduleProductItemImgLayout;
    ImageView moduleProductItemImg;
    ProgressBar moduleProductItemBar;
    TextView moduleProductItemName;
    TextView moduleProductItemPrice;
    ImageView noStockImage;

    public VH(View itemView) {
      super(itemView);
      view = itemView;
    }
  }
}
