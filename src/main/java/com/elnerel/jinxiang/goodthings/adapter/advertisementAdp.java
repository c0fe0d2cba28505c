/*
 * Renders a list of advertisement sections, and each section picks one of three layouts by its
 * template key. The layouts are a full-width carousel with page dots, a centered carousel two
 * thirds of the window wide, or a grid handed to SelectImageAdp. getView inflates a fresh row on
 * every call and passes it to the matching update method, which reads the section's image list and
 * returns early when that list is null or empty. All three layouts share one DisplayImageOptions
 * built in the constructor and the cached window width. A tapped image in any of them opens
 * SchemeAty with that image's url as the intent data.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.ui.SchemeAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.common.view.CustomImageView;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementBean;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class advertisementAdp extends BaseAdapter {
    Context context;
    ArrayList<AdvertisementBean> list;
    DisplayImageOptions options;
    /**
     * The window width is read once at construction, and every row and pager size below is derived
     * from it.
     */
    private final int windowWidth;

    public advertisementAdp(Context context, ArrayList<AdvertisementBean> list) {

        this.context = context;
        this.list = list;
        windowWidth = AppUtil.getWindowWidth(context);
        // Images are scaled exactly to the target view, decoded as RGB_565 and cached on disk, and
        // the view is not cleared before loading.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AdvertisementBean advertisementBean = list.get(position);
        String advertisementHeaderTemplatekey = advertisementBean.getAdvertisementHeaderTemplatekey();

        // The row view is inflated anew for every position and convertView is overwritten, so a
        // row built for one template key is never recycled into another layout. Key "10" gives the
        // full-width carousel and "20" the centered carousel. Any other value, including null,
        // gives the selection grid.
        if ("10".equals(advertisementHeaderTemplatekey)) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.goodsthings_fra_imageadp, null);
            updateView(convertView, advertisementBean);
        } else if ("20".equals(advertisementHeaderTemplatekey)) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.goodsdetail_hotimage, null);
            undateViewHot(convertView, advertisementBean);
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.goodsdetail_selectimage, null);
            undateViewSelect(convertView, advertisementBean);
        }

        return convertView;


    }

    void updateView(final View convertView, final AdvertisementBean advertisementBean) {

        final ArrayList<AdvertisementImage> advertisementImages = advertisementBean

                .getAdvertisementImages();
        // With no images, the inflated layout is returned unsized and with no pager adapter.
        if (advertisementImages == null || advertisementImages.size() == 0) {

            return;

        }

        // The default is a square. The cover sizes are used only when both parse and the width
        // is non-zero.
        int mediaHeight = windowWidth;
        int mediaWidth = windowWidth;

        // Only the first image's cover sets the aspect ratio of the whole carousel.
        AdvertisementImage advertisementImage = advertisementImages.get(0);

        try {

            // A missing cover or a non-numeric size throws here and the exception is swallowed,
            // which leaves the square default in place.
            int coverHeight = Integer.parseInt(advertisementImage.getCover()
                    .getMediaHeight());

            int coverWidth = Integer.parseInt(advertisementImage.getCover()
                    .getMediaWidth());

            if (coverWidth != 0) {
                mediaHeight = coverHeight;
                mediaWidth = coverWidth;
            }

        } catch (Exception e) {

        }

        // Scales the cover's ratio to the full window width; for example, a 1080 px window and a
        // 750 x 375 cover give 1080 * 375 / 750 = 540 px tall.
        int viewHeight = windowWidth * mediaHeight / mediaWidth;


        convertView.setLayoutParams(new AbsListView.LayoutParams(windowWidth, viewHeight));
        ViewPager viewPager = (ViewPager) convertView
                .findViewById(R.id.viewPager);

        final LinearLayout dotLL = (LinearLayout) convertView
                .findViewById(R.id.dotLL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // One dot per image is added to dotLL, and the first dot starts selected to match page 0.
        // Every dot shares the same LayoutParams with a 10 px left margin.
        int i;
        for (i = 0; i < advertisementImages.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.select_goodthing_viewpager);
            layoutParams.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            if (i == 0) {
                imageView.setSelected(true);
            }
            dotLL.addView(imageView);

        }

        // All page views are created and their images requested up front, so the pager adapter
        // only attaches and detaches these same instances.
        final ImageView[] images = new ImageView[advertisementImages.size()];

        for (i = 0; i < advertisementImages.size(); i++) {

            images[i] = new ImageView(context);

            ImageLoader.getInstance().displayImage(
                    advertisementImages.get(i).getCover().getAbsoluteMediaUrl(),
                    images[i], options);


        }


        viewPager.setAdapter(new PagerAdapter() {


            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {

                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {

                container.removeView(images[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The click listener is set each time a page is attached. It parses the url of the
                // image at this page's position and opens SchemeAty with it.
                images[position]
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                context.startActivity(
                                        new Intent(context, SchemeAty.class)
                                                .setData(Uri.parse(advertisementImages
                                                        .get(position).getUrl())));

                            }
                        });
                container.addView(images[position]);
                return images[position];
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selects only the dot whose index equals the new page and clears every other one.
                // The indicator tracks the pager only while the dot count equals the page count.
                for (int i = 0; i < dotLL.getChildCount(); i++) {
                    View childAt = dotLL.getChildAt(i);
                    if (position == i)
                        childAt.setSelected(true);
                    else
                        childAt.setSelected(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    void undateViewHot(View convertView, final AdvertisementBean advertisementBean) {

        ViewPager viewpager = (ViewPager) convertView
                .findViewById(R.id.viewPager);
        View text = convertView.findViewById(R.id.text);

        final ArrayList<AdvertisementImage> advertisementImages = advertisementBean
                .getAdvertisementImages();

        // With no images, the section's text view is hidden and the pager is left without an
        // adapter.
        if (advertisementImages == null || advertisementImages.size() == 0) {
            text.setVisibility(View.GONE);
            return;
        }

        int mediaHeight = windowWidth / 2;
        int mediaWidth = windowWidth * 2 / 3;

        AdvertisementImage advertisementImage = advertisementImages.get(0);

        try {

            int coverHeight = Integer.parseInt(advertisementImage.getCover()
                    .getMediaHeight());

            int coverWidth = Integer.parseInt(advertisementImage.getCover()
                    .getMediaWidth());

            if (coverWidth != 0) {
                mediaHeight = coverHeight;
                mediaWidth = coverWidth;
            }

        } catch (Exception e) {

        }

        // Evaluated left to right in integers. For a 1080 px window the page is 720 px wide, so
        // the defaults give 720 * 540 / 720 = 540 px, and a 600 x 300 cover gives 720 * 300 / 600
        // = 360 px.
        int viewHeight = windowWidth * 2 / 3 * mediaHeight / mediaWidth;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                windowWidth * 2 / 3, viewHeight);

        // The one-sixth margins plus the two-thirds width add up to the full window; for example,
        // 180 + 720 + 180 = 1080.
        params.setMargins(windowWidth / 6, 0, windowWidth / 6, 0);

        viewpager.setLayoutParams(params);

        final ImageView[] images = new ImageView[advertisementImages.size()];
        for (int i = 0; i < advertisementImages.size(); i++) {
            // Each page is a CustomImageView with a white background, and its image is requested
            // once here with the shared options.
            images[i] = new CustomImageView(context);
            images[i].setBackgroundColor(Color.WHITE);
            ImageLoader.getInstance().displayImage(advertisementImages.get(i)
                    .getCover().getAbsoluteMediaUrl(), images[i], options);
        }

        // Leaves 20 px of spacing between adjacent pages.
        viewpager.setPageMargin(20);
        viewpager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {

                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Click handling works as in the full-width carousel: the page's position selects
                // the url passed to SchemeAty.
                images[position]
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                context.startActivity(
                                        new Intent(context, SchemeAty.class)
                                                .setData(Uri.parse(advertisementImages
                                                        .get(position).getUrl())));

                            }
                        });
                container.addView(images[position]);
                return images[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(images[position]);
            }
        });

    }

    void undateViewSelect(View convertView,
                          final AdvertisementBean advertisementBean) {
        CustomGridView gridView = (CustomGridView) convertView
                .findViewById(R.id.gridView);
        View text = convertView.findViewById(R.id.text);
        final ArrayList<AdvertisementImage> advertisementImages = advertisementBean
                .getAdvertisementImages();

        if (advertisementImages == null || advertisementImages.size() == 0) {
            text.setVisibility(View.GONE);
            return;
        }

        // The grid adapter receives the same image list, the shared options and the window width.
        gridView.setAdapter(new SelectImageAdp(context, advertisementImages,
                options, windowWidth));
        // The clicked grid position is used directly as an index into advertisementImages to pick
        // the url for SchemeAty.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                context.startActivity(new Intent(context, SchemeAty.class)
                        .setData(Uri.parse(advertisementImages.get(position)
                                .getUrl())));
            }
        });
    }

}
