/*
 * Shows suggested products in a RecyclerView, with each row inflated from the same
 * shopcart_maylikeadp layout and sized to half the window width. onCreateViewHolder sets the row
 * width and caches its child views in a VH. onBindViewHolder then fills them from the
 * ModuleProduct at that position: a square cover with a spinner while it loads, the name, the sale
 * price with a currency prefix and a no-stock marker. Tapping a row opens GoodsDetailAty with that
 * product's id.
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
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.goodthings.bean.ModuleProduct;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class RecyMayLikeAdp extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  Context    context;
  int        picWidth;
  /**
   * One square LayoutParams of picWidth by picWidth, built in the constructor and set on every
   * row's image box.
   */
  LinearLayout.LayoutParams params;
  DisplayImageOptions options;
  /**
   * Kept by reference rather than copied, so getItemCount and each bind read the caller's current
   * list.
   */
  ArrayList<ModuleProduct> products;

  public RecyMayLikeAdp(Context context, int picWidth, DisplayImageOptions options,
      ArrayList<ModuleProduct> products) {
    this.context = context;
    this.picWidth = picWidth;
    this.options = options;
    this.products = products;
    params = new LinearLayout.LayoutParams(picWidth, picWidth);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(context).inflate(R.layout.shopcart_maylikeadp,null);
    // The width is set explicitly because inflating with a null root drops the XML root's params:
    // half of AppUtil.getWindowWidth minus 20, e.g. 1080 gives 520; height wraps its content.
    v.setLayoutParams(new RecyclerView.LayoutParams(AppUtil.getWindowWidth(context)/2-20,ViewGroup.LayoutParams.WRAP_CONTENT));
    final VH vh = new VH(v);
    vh.moduleProductItemImgLayout =  v.findViewById(R.id.moduleProductItemImgLayout);
    vh.moduleProductItemImg =  (ImageView)v.findViewById(R.id.moduleProductItemImg);
    vh.moduleProductItemBar = (ProgressBar) v.findViewById(R.id.moduleProductItemBar);
    vh.moduleProductItemName = (TextView) v.findViewById(R.id.moduleProductItemName);
    vh.moduleProductItemPrice = (TextView) v.findViewById(R.id.moduleProductItemPrice);
    vh.noStockImage = (ImageView) v.findViewById(R.id.noStockImage);
    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The listener keeps this bound position and reads products when tapped, not when bound.
    final int index = position;
    final VH vh = (VH) holder;
    vh.view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(context,GoodsDetailAty.class);
        // GoodsDetailAty gets the product id as "productId" and "shopCartList" as "from".
        i.putExtra("productId",products.get(index).getId());
        i.putExtra("from","shopCartList");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
      }
    });



    // Reapplied on each bind so a recycled row's image box is always picWidth square.
    vh.moduleProductItemImgLayout.setLayoutParams(params);

    Cover cover = products.get(position).getCover();
    if (cover != null) {
      // The spinner is shown on start and hidden on every outcome; failed or cancelled loads also
      // turn the image view's background white.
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
    }else{
      // With no cover, no load is started and any earlier load into this view is cancelled.
      ImageLoader.getInstance().cancelDisplayTask(vh.moduleProductItemImg);
      vh.moduleProductItemImg.setImageDrawable(null);
      vh.moduleProductItemBar.setVisibility(View.GONE);
      vh.moduleProductItemImg.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    // An empty or null name becomes "", so a recycled row never keeps the previous product's name.
    vh.moduleProductItemName.setText((!TextUtils.isEmpty(products.get(position).getName())) ? products.get(position).getName() : "");
    // The shown price is the rmb string followed by getSalePrice as is; an empty sale price leaves
    // the text blank.
    vh.moduleProductItemPrice.setText((!TextUtils.isEmpty(products.get(position).getSalePrice())) ? context.getResources().getString(R.string.rmb)+ products.get(position).getSalePrice() : "");

    // A stock of 0 or less shows the marker. Text that is not a number hides it. If the stock is
    // empty, the marker is hidden.
    String skuStock = products.get(position).getMallProductSkuStock();
    if(!TextUtils.isEmpty(skuStock)){
      try {
        // Text such as "3.5", or a value beyond int range, makes parseInt throw; the catch handles
        // it.
        int stock = Integer.parseInt(skuStock);
        if(stock > 0){
          // Each branch sets visibility explicitly, so a recycled row never carries over the last
          // product's marker.
          vh.noStockImage.setVisibility(View.GONE);
        }else{
          vh.noStockImage.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        vh.noStockImage.setVisibility(View.GONE);
      }
    }else{
      vh.noStockImage.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return products.size();
  }

  /**
   * The holder's view field is the row root, used for the click listener; the other fields are
   * filled in onCreateViewHolder.
   */
  public class VH extends RecyclerView.ViewHolder{
    View view;
    View moduleProductItemImgLayout;
    ImageView moduleProductItemImg;
    ProgressBar moduleProductItemBar;
    TextView moduleProductItemName;
    TextView moduleProductItemPrice;
    ImageView noStockImage;
    public VH(View v) {
      super(v);
      view = v;
    }
  }
}
