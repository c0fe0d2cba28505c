/*
 * Shows each MallProductTag in a RecyclerView as a square tile with a round icon and its name, and
 * opens GoodsListChannelAty filtered by that tag when a tile is tapped. The constructor turns
 * picWidth into three layout-param objects that all rows share. onCreateViewHolder inflates a row
 * and looks up its views once into a VH. onBindViewHolder then applies the shared params, the
 * click handler, the image load and the text on every bind. The context is cast to Activity on a
 * tap, so it has to be an Activity.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.MallProductTag;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.elnerel.jinxiang.goodthings.ui.GoodsListChannelAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HRecylerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These three params objects are created once and handed to every row, so changing one while
     * binding changes the layout of every row that uses it.
     */
    LinearLayout.LayoutParams params;
    RelativeLayout.LayoutParams imgParams;
    RelativeLayout.LayoutParams textParams;

    int picWidth;
    DisplayImageOptions options;
    List<MallProductTag> dataSource;
    Context context;
    String from;

    public HRecylerViewAdapter(Context context, List<MallProductTag> data, int picWidth,
            DisplayImageOptions options, String from) {
        this.picWidth = picWidth;
        this.options = options;
        params = new LinearLayout.LayoutParams(picWidth, picWidth);
        // The icon area is half the tile and centred; with picWidth 200 it is 100 by 100 inside a
        // 200 by 200 tile.
        imgParams = new RelativeLayout.LayoutParams(picWidth / 2, picWidth / 2);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Together with the bottom-aligned rule added at bind time, this lifts the name a quarter
        // tile above the bottom, 50 px when picWidth is 200.
        textParams.bottomMargin = picWidth / 4;
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.dataSource = data;
        this.context = context;
        this.from = from;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the inflated root gets no layout params from the XML; the params set
        // in onBindViewHolder give the tile its size.
        View view = LayoutInflater.from(context).inflate(R.layout.module_product_tag_item, null);
        VH vh = new VH(view);
        vh.moduleProductTagItemLayout = view.findViewById(R.id.moduleProductTagItemLayout);
        vh.moduleProductTagItemImgLayout = view.findViewById(R.id.moduleProductTagItemImgLayout);
        vh.moduleProductTagItemImg = (CircleImageView) view.findViewById(R.id.moduleProductTagItemImg);
        vh.moduleProductTagItemBar = (ProgressBar) view.findViewById(R.id.moduleProductTagItemBar);
        vh.moduleProductTagItemName = (TextView) view.findViewById(R.id.moduleProductTagItemName);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 点击事件
        final VH vh = (VH) holder;
        // A fresh listener is attached on every bind, replacing the one left by the row's previous
        // item.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a tag whose id is 12 the extra is "&mallProductTagId=12"; the target screen
                // receives it under the key searchTerms, with showBrand set to false.
                String searchTerms = "&mallProductTagId=" + dataSource.get(position).getId();
                Log.i("--------------search", searchTerms);
                Intent intent = new Intent();
                intent.putExtra("searchTerms", searchTerms);
                intent.putExtra("showBrand", false);
                intent.setClass(context, GoodsListChannelAty.class);
                // The new screen slides in from the right; the cast that sets this transition
                // throws ClassCastException if the adapter was built with a non-Activity context.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);


            }
        });

        vh.moduleProductTagItemLayout.setLayoutParams(params);
        vh.moduleProductTagItemImgLayout.setLayoutParams(imgParams);
        // Adding the same rule again on each bind just sets it to the same value, so the shared
        // params keep both horizontal centring and bottom alignment.
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vh.moduleProductTagItemName.setLayoutParams(textParams);

        MallProductTag productTag = dataSource.get(position);
        Cover cover = productTag.getIcon();
        // With an icon, the progress bar shows while the image loads and hides when it finishes,
        // fails or is cancelled; failure and cancellation also paint the image view's background
        // white.
        if (cover != null) {

            // 加载图片
            ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), vh.moduleProductTagItemImg, options,
                    new   ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            vh.moduleProductTagItemBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.white));
                            vh. moduleProductTagItemBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            vh.moduleProductTagItemBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.white));
                            vh.moduleProductTagItemBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Without an icon, any load still pending for this recycled view is cancelled so it
            // cannot later draw the previous item's image, and then the image is cleared.
            ImageLoader.getInstance().cancelDisplayTask(vh.moduleProductTagItemImg);
            vh.moduleProductTagItemImg.setImageDrawable(null);
            vh.moduleProductTagItemBar.setVisibility(View.GONE);
            vh.moduleProductTagItemImg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // A null or empty name shows an empty label, which also overwrites text left from the
        // row's previous item.
        vh.moduleProductTagItemName.setText(!TextUtils.isEmpty(productTag.getName()) ? productTag.getName() : "");
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }


    /**
     * Holds the row's views, found once in onCreateViewHolder; view is the row root, which
     * receives the click listener.
     */
    public class VH extends RecyclerView.ViewHolder{

        private View view;
        CircleImageView moduleProductTagItemImg;
        ProgressBar moduleProductTagItemBar;

        View moduleProductTagItemLayout;
        View moduleProductTagItemImgLayout;

        TextView moduleProductTagItemName;

        public VH(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

}
