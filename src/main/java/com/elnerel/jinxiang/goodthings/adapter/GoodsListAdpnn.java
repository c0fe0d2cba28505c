/*
 * Builds each row of a home-feed list from NewGoodsListBean entries by showing one of five
 * sections in a single shared row layout: a full-width auto-scrolling ad banner, a centred ad
 * carousel, a grid of ads, a brand banner with a horizontal product strip, or two products side by
 * side. getView reads the entry's type code and, for ads, the header template key, then calls one
 * update method. Each update method first hides every section through invisibleViews, so a
 * recycled row shows only its own. Image heights come from the window width scaled by each cover's
 * reported width and height. One MThread at a time advances the banner pager every three seconds
 * while the user is not dragging it.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.ui.SchemeAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.common.view.CustomImageView;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementBean;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementImage;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.bean.ModuleProduct;
import com.elnerel.jinxiang.goodthings.bean.NewBrandBean;
import com.elnerel.jinxiang.goodthings.bean.NewGoodsListBean;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListChannelAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsThingsAtyn;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Every row inflates the same goodslist_adpnn layout, so any convertView can be reused and each
 * bind must reset visibility and clear views added by an earlier bind.
 */
public class GoodsListAdpnn extends BaseAdapter {
    Context context;
    ArrayList<NewGoodsListBean> list;
    DisplayImageOptions options;
    private final int windowWidth;
    private final GoodsThingsAtyn activity;
    /**
     * Scratch params reused by updateProduct for both images; they are copied into new
     * FrameLayout.LayoutParams before being set, so no two views share this instance.
     */
    private final FrameLayout.LayoutParams layoutParams;
    /**
     * Current banner auto-scroll thread, null until a banner row is first bound; the banner's
     * page-change listener reads this field when it fires, not when it is created.
     */
    MThread thread;

    public GoodsListAdpnn(Context context, ArrayList<NewGoodsListBean> list) {
        super();
        this.context = context;
        this.list = list;
        // Images are scaled exactly to the view bounds and decoded as RGB_565 (two bytes per
        // pixel, no alpha). With resetViewBeforeLoading false, a recycled view keeps its old image
        // until the new one arrives.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).cacheOnDisk(true).build();
        // Read once in pixels; every size below derives from it.
        windowWidth = AppUtil.getWindowWidth(context);
        // The context must be a GoodsThingsAtyn, or the cast throws ClassCastException here. It is
        // used for runOnUiThread and the slide transition after each tap.
        activity = ((GoodsThingsAtyn) context);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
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
        // Ids are plain positions, so they do not stay with an entry after unDateList replaces the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        if (convertView == null) {
            // Inflated with no parent, so the root's XML layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.goodslist_adpnn, null);
        }
        // Type "10" is an ad and "20" a product pair; any other value is treated as a brand. A
        // null type throws here. For ads, key "10" gives the banner, "20" the carousel, and any
        // other key, null included, the grid, since the literal is on the left.
        if (list.get(position).getType().equals("10")) {
            AdvertisementBean advertisementBean = list.get(position).getAdvertisementBean();
            if ("10".equals(advertisementBean.getAdvertisementHeaderTemplatekey())) updateAdverhead(convertView, advertisementBean);
            else if ("20".equals(advertisementBean.getAdvertisementHeaderTemplatekey())) updateAdverHot(convertView, advertisementBean);
            else updateAdverSelect(convertView, advertisementBean);
        } else if (list.get(position).getType().equals("20")) updateProduct(convertView, list.get(position));
        else updateBrand(convertView, list.get(position).getNewBrandBean());
        return convertView;
    }

    void updateAdverhead(View views, final AdvertisementBean advertisementBean) {
        invisibleViews(views);
        View view = views.findViewById(R.id.advertisementRL);
        view.setVisibility(View.VISIBLE);
        final ArrayList<AdvertisementImage> advertisementImages = advertisementBean.getAdvertisementImages();
        // With no images the method returns here, before sizing, dots, pager or a new auto-scroll
        // thread are set up.
        if (advertisementImages == null || advertisementImages.size() == 0) return;
        AdvertisementImage advertisementImage = advertisementImages.get(0);
        // The banner defaults to a square. The first image's cover sets the ratio for every page;
        // if either size fails to parse or the width is zero, the square stays, so the division
        // below never divides by zero. For example, window 1080 and a 750x300 cover give
        // 1080*300/750 = 432.
        int mediaHeight = windowWidth;
        int mediaWidth = windowWidth;
        try {
            int coverHeight = Integer.parseInt(advertisementImage.getCover().getMediaHeight());
            int coverWidth = Integer.parseInt(advertisementImage.getCover().getMediaWidth());
            if (coverWidth != 0) {
                mediaHeight = coverHeight;
                mediaWidth = coverWidth;
            }
        } catch (Exception e) {}
        int viewHeight = windowWidth * mediaHeight / mediaWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowWidth, viewHeight);
        view.setLayoutParams(params);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.advertisementViewPager);
        final LinearLayout dotLL = (LinearLayout) view.findViewById(R.id.dotLL);
        // A recycled row still holds the dots of its previous bind; one dot is added per image.
        dotLL.removeAllViews();
        // One params object is shared by every dot, each with a 10-pixel left margin.
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < advertisementImages.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.select_goodthing_viewpager);
            layoutParams.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            // Selected state drives the select_goodthing_viewpager background, so only the first
            // dot starts highlighted.
            if (i == 0) imageView.setSelected(true);
            dotLL.addView(imageView);
        }

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                // A count of Integer.MAX_VALUE makes the pager appear endless; instantiateItem
                // maps each position back onto the image list.
                return Integer.MAX_VALUE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // For example, with 3 images, position 7 shows image 1, and the click handler
                // opens that same image's URL.
                final int i = position % advertisementImages.size();
                ImageView imageView = new ImageView(context);
                container.addView(imageView);
                ImageLoader.getInstance().displayImage(advertisementImages.get(i).getCover().getAbsoluteMediaUrl(), imageView, options);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, SchemeAty.class).setData(Uri.parse(advertisementImages.get(i).getUrl())));
                        activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                    }
                });
                return imageView;
            }
        });
        // A recycled pager would otherwise keep listeners from earlier binds, each updating dots
        // it had captured.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                for (int i = 0; i < dotLL.getChildCount(); i++) {
                    View childAt = dotLL.getChildAt(i);
                    // Dot i is highlighted when the page index modulo the image count equals i.
                    if ((position % advertisementImages.size()) == i) childAt.setSelected(true);
                    else childAt.setSelected(false);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            public void onPageScrollStateChanged(int arg0) {
                // State 1 is dragging: auto-scroll pauses. State 0 is idle: it resumes, which also
                // happens after each automatic scroll settles. State 2, settling, is ignored.
                if (arg0 == 1){
                	thread.close();
                }
                else if (arg0 == 0) thread.mStart();
            }
        });
        // Only one auto-scroll thread is kept in the field. The previous one is paused and
        // interrupted, which ends that thread's loop.
        if(thread != null){thread.close(); thread.interrupt();}
        // The new thread is bound to this row's pager and starts unpaused.
        thread=new MThread(viewPager);
        thread.start();
    }

    void updateAdverHot(View views, final AdvertisementBean advertisementBean) {
        invisibleViews(views);
        View view = views.findViewById(R.id.hotLL);
        view.setVisibility(View.VISIBLE);

        final ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewPager);
        View text = view.findViewById(R.id.text);
        final ArrayList<AdvertisementImage> advertisementImages = advertisementBean.getAdvertisementImages();
        if (advertisementImages == null || advertisementImages.size() == 0) {
            text.setVisibility(View.GONE);
            return;
        }
        text.setVisibility(View.VISIBLE);
        AdvertisementImage advertisementImage = advertisementImages.get(0);
        // Default ratio 3:4; for window 1080 that is 540 by 720, which gives a page height of 540.
        int mediaHeight = windowWidth / 2;
        int mediaWidth = windowWidth * 2 / 3;
        try {
            int coverHeight = Integer.parseInt(advertisementImage.getCover().getMediaHeight());
            int coverWidth = Integer.parseInt(advertisementImage.getCover().getMediaWidth());
            if (coverWidth != 0) {
                mediaHeight = coverHeight;
                mediaWidth = coverWidth;
            }
        } catch (Exception e) {}
        // Height is scaled to a page two-thirds of the window wide, evaluated left to right. For
        // example, window 1080 and a 600x400 cover give 2160/3 = 720, then 720*400/600 = 480.
        int viewHeight = windowWidth * 2 / 3 * mediaHeight / mediaWidth;
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(windowWidth * 2 / 3, viewHeight);
        // One-sixth margins on each side plus the two-thirds width fill the window and centre the
        // pager.
        params.setMargins(windowWidth / 6, 0, windowWidth / 6, 0);
        viewpager.setLayoutParams(params);
        viewpager.setPageMargin(20);
        // A 20-pixel gap between pages, with up to three pages on each side kept instantiated.
        viewpager.setOffscreenPageLimit(3);

        viewpager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                CustomImageView imageView = new CustomImageView(context);
                // Each page has a white background behind its image.
                imageView.setBackgroundColor(context.getResources().getColor(R.color.white));
                ImageLoader.getInstance().displayImage(advertisementImages.get(position % advertisementImages.size()).getCover().getAbsoluteMediaUrl(), imageView, options);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The position is taken modulo the image count again, so the tap opens the
                        // image shown on that page.
                        context.startActivity(new Intent(context, SchemeAty.class).setData(Uri.parse(advertisementImages.get(position % advertisementImages.size()).getUrl())));
                        activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starting at item 1 leaves page 0 to the left, so the carousel can be swiped back once
        // from the start.
        viewpager.setCurrentItem(1);
    }

    void updateAdverSelect(View views, final AdvertisementBean advertisementBean) {
        invisibleViews(views);
        View view = views.findViewById(R.id.selectLL);
        view.setVisibility(View.VISIBLE);

        CustomGridView gridView = (CustomGridView) view.findViewById(R.id.gridView);
        View text = view.findViewById(R.id.text);
        final ArrayList<AdvertisementImage> advertisementImages = advertisementBean.getAdvertisementImages();
        if (advertisementImages == null || advertisementImages.size() == 0) {
            text.setVisibility(View.GONE);
            return;
        }
        text.setVisibility(View.VISIBLE);
        gridView.setAdapter(new SelectImageAdp(context, advertisementImages, options, windowWidth));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Grid positions index advertisementImages directly.
                context.startActivity(new Intent(context, SchemeAty.class).setData(Uri.parse(advertisementImages.get(position).getUrl())));
                activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            }
        });
    }

    void updateBrand(View views, final NewBrandBean bean) {
        invisibleViews(views);
        View view = views.findViewById(R.id.brandLL);
        view.setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView) view.findViewById(R.id.brandImageView);
        // The banner height stays WRAP_CONTENT if a size fails to parse or the width is zero; the
        // ArithmeticException from dividing by zero is caught. For example, window 1080 and a
        // 750x375 cover give 540.
        int h = FrameLayout.LayoutParams.WRAP_CONTENT;
        try {
            int mediaWidth = Integer.parseInt(bean.getCover().getMediaWidth());
            int mediaHeight = Integer.parseInt(bean.getCover().getMediaHeight());
            h = windowWidth * mediaHeight / mediaWidth;
        } catch (Exception e) {}
        imageView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(windowWidth, h));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand id is passed as a query fragment in the searchTerms extra; the
                // trailing "see all" tile sends the same intent.
                String searchTerms = "&mallProductBrandId=" + bean.getId();
                Intent intent = new Intent(context, GoodsListChannelAty.class).putExtra("backName", context.getString(R.string.good_things)).putExtra("showBrand", true)
                        .putExtra("searchTerms", searchTerms);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            }
        });

        LinearLayout brandLL = (LinearLayout) view.findViewById(R.id.horizontalLL);
        // The strip of a recycled row still holds tiles from its previous bind.
        brandLL.removeAllViews();
        ImageLoader.getInstance().displayImage(bean.getCover().getAbsoluteMediaUrl(), imageView, options);
        // With no products, only the brand banner is shown. The first product sizes every tile.
        if (bean.getList() == null || bean.getList().size() == 0) return;
        LayoutInflater from = LayoutInflater.from(context);
        // List entries are cast to ModuleProduct; any other element type throws
        // ClassCastException.
        ModuleProduct moduleProduct1 = (ModuleProduct) bean.getList().get(0);
        String mediaWidth = moduleProduct1.getCover().getMediaWidth();
        String mediaHeight = moduleProduct1.getCover().getMediaHeight();
        // Tiles are a quarter of the window wide and default to square. For example, window 1080
        // and a 300x400 first cover give 270*400/300 = 360.
        int i = windowWidth / 4;
        try {
            i = windowWidth / 4 * Integer.parseInt(mediaHeight) / Integer.parseInt(mediaWidth);
        } catch (Exception e) {}
        // One params object sizes every product image and the trailing "see all" tile, so all
        // tiles match.
        android.widget.LinearLayout.LayoutParams layoutParams2 = new android.widget.LinearLayout.LayoutParams(windowWidth / 4, i);
        layoutParams2.setMargins(10, 0, 0, 0);

        for (int j = 0; j < bean.getList().size(); j++) {
            final ModuleProduct moduleProduct = (ModuleProduct) bean.getList().get(j);
            View view1 = from.inflate(R.layout.goodsting_brand_products, null);
            ImageView brandProductImage = (ImageView) view1.findViewById(R.id.brandProductImage);
            brandProductImage.setLayoutParams(layoutParams2);
            TextView price = (TextView) view1.findViewById(R.id.price);
            TextView oldPrice = (TextView) view1.findViewById(R.id.oldPrice);
            try {
                double tp = Double.parseDouble(moduleProduct.getSalePrice());
                double t = Double.parseDouble(moduleProduct.getOriginalPrice());
                // The struck-through original price shows only for a discount above 5%, in whole
                // units. For example, 100 with sale 90 gives 0.10 and shows; sale 96 gives 0.04
                // and hides. An original of 0 yields -Infinity or NaN, which fails the test and
                // hides it.
                if ((t - tp) / t > 0.05) {
                    oldPrice.setVisibility(View.VISIBLE);
                    oldPrice.setText(context.getResources().getString(R.string.rmb) + (int) (t));
                    oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else oldPrice.setVisibility(View.GONE);
            } catch (Exception e) {
                oldPrice.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(moduleProduct.getCover().getAbsoluteMediaUrl(), brandProductImage, options);
            // A missing or non-numeric sale price leaves the price empty. The decimals are truncated.
            try {
                price.setText(context.getString(R.string.rmb) + (int) Double.parseDouble(moduleProduct.getSalePrice()));
            } catch (Exception e) {}
            view1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String productId = moduleProduct.getId();
                    Intent intent = new Intent(context, GoodsDetailAty.class).putExtra("productId", productId).putExtra("from", "GoodThings");
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
            });
            brandLL.addView(view1);
        }
        // A "see all" tile with the brand name goes last in the strip and opens the same brand
        // list as the banner.
        View inflate = from.inflate(R.layout.goodsting_brandall, null);
        inflate.setLayoutParams(layoutParams2);
        TextView name = (TextView) inflate.findViewById(R.id.name);
        name.setText(bean.getName());
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchTerms = "&mallProductBrandId=" + bean.getId();
                Intent intent = new Intent(context, GoodsListChannelAty.class).putExtra("backName", context.getString(R.string.good_things)).putExtra("showBrand", true)
                        .putExtra("searchTerms", searchTerms);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            }
        });
        brandLL.addView(inflate);
    }

    /**
     * The row shows getItem on the left and getItemR on the right; a null item on either side
     * throws when its cover is read.
     */
    void updateProduct(View view, NewGoodsListBean productbean) {
        invisibleViews(view);
        View goodsDouble = view.findViewById(R.id.goodsDouble);
        goodsDouble.setVisibility(View.VISIBLE);
        ImageView goodListItemImage1 = (ImageView) view.findViewById(R.id.goodListItemImage1);
        TextView goodListItemName1 = (TextView) view.findViewById(R.id.goodListItemName1);
        TextView goodListItemPrice1 = (TextView) view.findViewById(R.id.goodListItemPrice1);
        TextView goodListItemOldPrice1 = (TextView) view.findViewById(R.id.goodListItemOldPrice1);

        ImageView goodListItemImage2 = (ImageView) view.findViewById(R.id.goodListItemImage2);
        TextView goodListItemName2 = (TextView) view.findViewById(R.id.goodListItemName2);
        TextView goodListItemPrice2 = (TextView) view.findViewById(R.id.goodListItemPrice2);
        TextView goodListItemOldPrice2 = (TextView) view.findViewById(R.id.goodListItemOldPrice2);

        final GoodsItem item = productbean.getItem();
        // The shared field is mutated for this image, then copied at the setLayoutParams call
        // below.
        layoutParams.width = windowWidth / 2;
        Cover cover = item.getCover();
        // A missing, non-numeric or zero size falls back to a square. For example, with a window
        // of 1080 and a 600x800 cover: 540*800/600 = 720.
        layoutParams.height = windowWidth / 2;
        try {
            int w = Integer.parseInt(cover.getMediaWidth());
            int h = Integer.parseInt(cover.getMediaHeight());
            layoutParams.height = windowWidth / 2 * h / w;
        } catch (Exception e) {}
        goodListItemImage1.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
        goodListItemImage1.setOnClickListener(new MClickLisenter(item.getId()));
        ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), goodListItemImage1, options);
        goodListItemName1.setText(item.getName());
        // The price string is shown as given; the brand strip instead parses it and truncates to
        // whole units.
        goodListItemPrice1.setText(item.getPrice());
        // The same 5% rule as the brand strip applies. When the original price is null or a parse
        // fails, the old-price view is hidden.
        goodListItemOldPrice1.setVisibility(View.GONE);
        // The try block is the body of this if, so with a null original price nothing is parsed.
        if (item.getOriginalPrice() != null) try {
            double price = Double.parseDouble(item.getPrice());
            double oldPrice = Double.parseDouble(item.getOriginalPrice());
            if ((oldPrice - price) / oldPrice > 0.05) {
                goodListItemOldPrice1.setVisibility(View.VISIBLE);
                goodListItemOldPrice1.setText(context.getResources().getString(R.string.rmb) + (int) (oldPrice));
                goodListItemOldPrice1.setPaintFlags(goodListItemOldPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else goodListItemOldPrice1.setVisibility(View.GONE);
        } catch (Exception e) {}

        final GoodsItem itemR = productbean.getItemR();
        // The right item opens its own detail page, like the left one.
        goodListItemImage2.setOnClickListener(new MClickLisenter(itemR.getId()));
        layoutParams.width = windowWidth / 2;
        Cover coverR = itemR.getCover();
        layoutParams.height = windowWidth / 2;
        try {
            int wR = Integer.parseInt(coverR.getMediaWidth());
            int hR = Integer.parseInt(coverR.getMediaHeight());
            layoutParams.height = windowWidth / 2 * hR / wR;
        } catch (Exception e) {}
        goodListItemImage2.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
        ImageLoader.getInstance().displayImage(itemR.getCover().getAbsoluteMediaUrl(), goodListItemImage2, options);
        goodListItemName2.setText(itemR.getName());
        goodListItemPrice2.setText(itemR.getPrice());
        goodListItemOldPrice2.setVisibility(View.GONE);
        if (itemR.getOriginalPrice() != null) try {
            double pricer = Double.parseDouble(itemR.getPrice());
            double oldPrice = Double.parseDouble(itemR.getOriginalPrice());
            if ((oldPrice - pricer) / oldPrice > 0.05) {
                goodListItemOldPrice2.setVisibility(View.VISIBLE);
                goodListItemOldPrice2.setText(context.getResources().getString(R.string.rmb) + (int) (oldPrice));
                goodListItemOldPrice2.setPaintFlags(goodListItemOldPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else goodListItemOldPrice2.setVisibility(View.GONE);
        } catch (Exception e) {}

    }

    /**
     * Every update method calls this first, then makes only its own section visible.
     */
    void invisibleViews(View view) {
        view.findViewById(R.id.goodsDouble).setVisibility(View.GONE);
        view.findViewById(R.id.brandLL).setVisibility(View.GONE);
        view.findViewById(R.id.selectLL).setVisibility(View.GONE);
        view.findViewById(R.id.hotLL).setVisibility(View.GONE);
        view.findViewById(R.id.advertisementRL).setVisibility(View.GONE);
    }

    /**
     * Opens the detail page with the "from" extra set to "goodsList"; brand-strip tiles send
     * "GoodThings" instead.
     */
    class MClickLisenter implements View.OnClickListener {
        String id;

        public MClickLisenter(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            context.startActivity(new Intent(context, GoodsDetailAty.class).putExtra("productId", id).putExtra("from", "goodsList"));
            activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        }
    }

    /**
     * The adapter keeps the given list reference, so later changes to that list reach the rows on
     * the next refresh.
     */
    public void unDateList(ArrayList<NewGoodsListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Sleeps three seconds in a loop and, unless paused, posts a one-page advance. isLooper is
     * volatile because the UI thread writes it through close and mStart while this thread reads
     * it.
     */
    class MThread extends Thread {
        ViewPager pager;
        volatile boolean isLooper = true;

		/**
		 * Only pauses; the loop keeps sleeping until the thread is interrupted.
		 */
		public void close() {
			isLooper = false;
		}

        MThread(ViewPager pager) {
            super();
            this.pager = pager;
        }

        public void mStart() {
            isLooper = true;
        }

        public void run() {
            // The loop ends only when an interrupt lands during or before the sleep, which makes
            // sleep throw InterruptedException.
            while (true)
                try {
                    Thread.sleep(3000);
                    // Paused rounds still sleep, so after resuming, the next advance comes within
                    // three seconds.
                    if (!isLooper) continue;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The pager is changed on the UI thread. Stepping one past the current
                            // item relies on the endless count, so there is always a next page.
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
