/*
 * Fills list rows for MallProductTag items with the same item layout as the RecyclerView tag
 * adapter: a picWidth square tile, a round icon half that size, and the tag name in a strip along
 * the bottom. The constructor derives the tile, icon and name-strip params from picWidth once.
 * getView reuses rows through a Holder kept in the view's tag. Holder.update applies the params,
 * loads or clears the icon and sets the name. Rows get no click handling here.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.MallProductTag;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ModuleProductChannelAdp extends AbsListAdapter<MallProductTag> {

    LinearLayout.LayoutParams params;
    RelativeLayout.LayoutParams imgParams;
    RelativeLayout.LayoutParams textParams;
    int picWidth;
    DisplayImageOptions options;

    public ModuleProductChannelAdp(Context context, List<MallProductTag> dataSource, int picWidth,
                                   DisplayImageOptions options) {
        super(context, dataSource);
        this.picWidth = picWidth;
        this.options = options;
        // These params objects are built once and shared by every row.
        params = new LinearLayout.LayoutParams(picWidth, picWidth);
        imgParams = new RelativeLayout.LayoutParams(picWidth / 2, picWidth / 2);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin places the icon directly above the name strip: with picWidth 200 it is
        // 200 - 50 - 100 = 50, so margin, icon and strip fill the 200 px tile. For 201, integer
        // division gives 50 and 100, so the margin grows to 51.
        imgParams.topMargin = picWidth - picWidth / 4 - picWidth / 2;
        // The name strip spans the whole tile and is a quarter of it tall; its bottom alignment is
        // added in Holder.update.
        textParams = new RelativeLayout.LayoutParams(picWidth, picWidth / 4);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.module_product_tag_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.update(getDataSource().get(position));
        return convertView;
    }

    class Holder {

        View moduleProductTagItemLayout;
        View moduleProductTagItemImgLayout;
        CircleImageView moduleProductTagItemImg;
        ProgressBar moduleProductTagItemBar;
        TextView moduleProductTagItemName;

        public Holder(View view) {
            moduleProductTagItemLayout = view.findViewById(R.id.moduleProductTagItemLayout);
            moduleProductTagItemImgLayout = view.findViewById(R.id.moduleProductTagItemImgLayout);
            moduleProductTagItemImg = (CircleImageView) view.findViewById(R.id.moduleProductTagItemImg);
            moduleProductTagItemBar = (ProgressBar) view.findViewById(R.id.moduleProductTagItemBar);
            moduleProductTagItemName = (TextView) view.findViewById(R.id.moduleProductTagItemName);
        }

        public void update(MallProductTag val) {
            moduleProductTagItemLayout.setLayoutParams(params);

            moduleProductTagItemImgLayout.setLayoutParams(imgParams);
            // This rule goes on the shared params on every update; setting it again keeps the same
            // value, so the strip stays at the bottom of every row.
            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            moduleProductTagItemName.setLayoutParams(textParams);

            Cover cover = val.getIcon();
            if (cover != null) {
                // 加载图片
                ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), moduleProductTagItemImg,
                        options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The spinner is shown only if the icon view holds no drawable
                                // when loading starts.
                                if (moduleProductTagItemImg.getDrawable() == null) {
                                    moduleProductTagItemBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Failure and cancellation both paint the icon view's background
                                // white and hide the spinner.
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                moduleProductTagItemBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                moduleProductTagItemBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                moduleProductTagItemBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                // With no icon, a pending load on this recycled view is cancelled before the image
                // is cleared, so it cannot later fill in the previous tag's icon; the spinner's
                // visibility is left as it was.
                ImageLoader.getInstance().cancelDisplayTask(moduleProductTagItemImg);
                moduleProductTagItemImg.setImageDrawable(null);
                moduleProductTagItemImg.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Null or empty names show as empty text.
            moduleProductTagItemName.setText(!TextUtils.isEmpty(val.getName()) ? val.getName() : "");
        }

    }

}
