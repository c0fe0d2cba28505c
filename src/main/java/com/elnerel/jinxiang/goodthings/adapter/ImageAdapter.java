/*
 * Builds one centre-cropped ImageView per page and has the shared Universal Image Loader fill it
 * from the Cover's absolute media URL; the view itself is the page key, so isViewFromObject
 * compares identity and destroyItem removes that view.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnerel.jinxiang.common.bean.Cover;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The product's pictures, one page each.
 */
public class ImageAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<Cover> images;

    public ImageAdapter(Context context, ArrayList<Cover> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list must not be null; its size is read afresh on each call.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ImageLoader.getInstance() must have been initialised before the first page is built.
        ImageLoader.getInstance().displayImage(images.get(position).getAbsoluteMediaUrl(), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
