/*
 * Gives a grid or list one image per AdvertisementImage, sized to about a third of the window
 * width, with a height that follows the cover's own proportions. getView builds a new
 * CustomImageView on every call, so the recycled view argument is never used.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.elnerel.jinxiang.common.view.CustomImageView;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectImageAdp extends BaseAdapter {
    Context context;
    DisplayImageOptions options;
    ArrayList<AdvertisementImage> advertisementImages;
    int windowWidth;//屏幕宽度

    public SelectImageAdp(Context context, ArrayList<AdvertisementImage> advertisementImages, DisplayImageOptions options, int windowWidth) {
        this.context = context;
        this.advertisementImages = advertisementImages;
        this.options = options;
        this.windowWidth = windowWidth;
    }

    @Override
    public int getCount() {
        return advertisementImages.size();
    }

    @Override
    public Object getItem(int i) {
        return advertisementImages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CustomImageView imageView = new CustomImageView(context);

        int imagewidth, imageheight;
        // This is the default size before cover data is read: with windowWidth 1080 and 5 dp at 15
        // px, the width is 360 - 60 = 300 and the height is 150, a 2:1 ratio.
        imagewidth = windowWidth / 3 - ThemeUtil.dpToPx(context, 5) * 4;
        imageheight = imagewidth / 2;

        try {
            // Both values are read before either is used, so the default ratio stays unless both
            // parse and the width is not zero.
            int mediaWidth = Integer.parseInt(advertisementImages.get(i).getCover().getMediaWidth());
            int mediaHeight = Integer.parseInt(advertisementImages.get(i).getCover().getMediaHeight());
            if (mediaWidth != 0) {
                imagewidth = mediaWidth;
                imageheight = mediaHeight;
            }
        } catch (Exception e) {

        }
        // The height is the base width scaled by the ratio: a 600 by 400 cover gives 300 * 400 /
        // 600 = 200. Multiplying before dividing keeps integer precision.
        imageheight = (windowWidth / 3 - ThemeUtil.dpToPx(context, 5) * 4) * imageheight / imagewidth;

        // The view's width is a third of the window less two 10 dp margins.
        imageView.setLayoutParams(new AbsListView.LayoutParams(windowWidth / 3 - ThemeUtil.dpToPx(context, 10) * 2,
                imageheight));

        ImageLoader.getInstance().displayImage(advertisementImages.get(i).getCover().getAbsoluteMediaUrl(),
                imageView, options);
        return imageView;
    }
}
