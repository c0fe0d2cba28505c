/*
 * Renders a product description as a list that mixes text rows and image rows. getItemViewType
 * sorts each MallProductDescribe by its type key, and getView inflates and tags the matching
 * holder only when no recycled view is given. The holder's update then fills the row. Image rows
 * take the screen width, with a height that follows the picture's aspect ratio. They show a
 * progress bar while loading and pass their current item to the DescribeInterFace callback when
 * tapped.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.MallProductDescribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class GoodsDetailDescribeListAdp extends AbsListAdapter<MallProductDescribe> {
    /**
     * The two view types are 0 and 1, which keeps them in the range 0 to getViewTypeCount()-1 that
     * ListView requires for recycling.
     */
    final int TYPE_TEXT = 0;
    final int TYPE_IMAGE = 1;
    DescribeInterFace describeInterFace;

    /**
     * Implemented by the host to receive the item behind a tapped image row.
     */
    public interface DescribeInterFace {
        public void describeCallBack(MallProductDescribe describe);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A type key of "10" marks a text row; any other key, including null, makes an image row.
        return "10".equals(this.getDataSource().get(position).getMallProductDescribeTypeKey()) ? TYPE_TEXT : TYPE_IMAGE;
    }

    /**
     * Pixel width supplied by the caller; image rows use it as their width and as the base for
     * scaling their height.
     */
    int screenWidth;
    DisplayImageOptions options;

    public GoodsDetailDescribeListAdp(Context context, ArrayList<MallProductDescribe> dataSource, int screenWidth, DisplayImageOptions options, DescribeInterFace describeInterFace) {
        super(context, dataSource);
        this.screenWidth = screenWidth;
        this.options = options;
        this.describeInterFace=describeInterFace;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        TextHolder textHolder = null;
        ImageHolder imageHolder = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_TEXT:
                    convertView = this.getInflater().inflate(R.layout.activity_goods_detail_describe_text, null);
                    textHolder = new TextHolder(convertView);
                    convertView.setTag(textHolder);
                    break;
                case TYPE_IMAGE:
                    convertView = this.getInflater().inflate(R.layout.activity_goods_detail_describe_image, null);
                    imageHolder = new ImageHolder(convertView);
                    convertView.setTag(imageHolder);
                    // The listener is set once, at inflation, and reads the holder from the tag at
                    // click time. A recycled row therefore reports the item it currently shows,
                    // not the one it was created for.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            describeInterFace.describeCallBack(((ImageHolder) v.getTag()).describe);
                        }
                    });
                    break;
            }
        } else {
            // ListView hands back only a convertView of the same view type, so each tag cast
            // matches the type computed above.
            switch (type) {
                case TYPE_TEXT:
                    textHolder = (TextHolder) convertView.getTag();
                    break;
                case TYPE_IMAGE:
                    imageHolder = (ImageHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_TEXT:
                textHolder.update((MallProductDescribe) this.getDataSource().get(position));
                break;
            case TYPE_IMAGE:
                imageHolder.update((MallProductDescribe) this.getDataSource().get(position));
                break;
        }

        return convertView;
    }

    /**
     * Shared by all image holders: each update replaces it before applying it to its own layout,
     * so it holds only the last computed size.
     */
    LinearLayout.LayoutParams imageParams;

    class TextHolder {
        TextView goodDtlDescribeText;

        TextHolder(View v) {
            this.goodDtlDescribeText = (TextView) v.findViewById(R.id.goodDtlDescribeText);
        }

        void update(MallProductDescribe describe) {
            String text = describe.getText();
            this.goodDtlDescribeText.setText(!TextUtils.isEmpty(text) ? text : "");
        }
    }

    class ImageHolder {
        View goodDtlDescribeLayout;
        ImageView goodDtlDescribeImage;
        ProgressBar goodDtlDescribeBar;
        MallProductDescribe describe;

        ImageHolder(View v) {
            this.goodDtlDescribeLayout = v.findViewById(R.id.goodDtlDescribeLayout);
            this.goodDtlDescribeImage = (ImageView) v.findViewById(R.id.goodDtlDescribeImage);
            this.goodDtlDescribeBar = (ProgressBar) v.findViewById(R.id.goodDtlDescribeBar);
        }

        @SuppressWarnings("ConstantConditions")
        public void update(MallProductDescribe describe) {
            // The item is stored so the row's click listener can pass it to describeCallBack.
            this.describe = describe;
            Cover image = describe.getCover();
            if (image != null) {

                // 判断图片的宽高
                if (TextUtils.isEmpty(image.getMediaWidth())) { // 如果后台没有添加宽高，默认宽高均为屏幕宽度，正方形
                    imageParams=new LinearLayout.LayoutParams(screenWidth, screenWidth);
                } else {  //后台添加可取宽高
                    // Both size strings must parse as integers. The height keeps the picture's
                    // ratio: with a 1080-pixel screen and an 800x600 image, 1080*600/800 gives
                    // 810, and integer division drops any fraction.
                    int picHeight = Integer.parseInt(image.getMediaHeight());
                    int picWidth = Integer.parseInt(image.getMediaWidth());
                    int newHeight = screenWidth * picHeight / picWidth;
                    imageParams = new LinearLayout.LayoutParams(screenWidth, newHeight);
                }

                goodDtlDescribeLayout.setLayoutParams(imageParams);
                // Every occurrence of "dev" in the absolute URL is replaced by "prd" before
                // loading. The listener shows the progress bar while loading and hides it on
                // completion, failure or cancellation.
                ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl().replace("dev","prd"), this.goodDtlDescribeImage, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                goodDtlDescribeBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure or cancellation the sized area shows a white
                                // background in place of the image.
                                view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                                goodDtlDescribeBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                goodDtlDescribeBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                                goodDtlDescribeBar.setVisibility(View.GONE);
                            }
                        }
                );
            } else {
                // Without a cover, the row clears any pending load and image and wraps its content
                // at screen width, so a recycled row does not keep the size of an earlier picture.
                this.goodDtlDescribeImage.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                ImageLoader.getInstance().cancelDisplayTask(this.goodDtlDescribeImage);
                this.goodDtlDescribeImage.setImageDrawable(null);
                goodDtlDescribeBar.setVisibility(View.GONE);
                goodDtlDescribeLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
