/*
 * Binds a mixed goods feed to list rows, where each row inflates one shared layout holding six
 * sections and getView picks exactly one to show from the entry's type and, for adverts, its
 * header template key. Every update method first calls invisibleViews so a recycled row never
 * keeps a section from its earlier entry, then sizes views from the server's media width and
 * height strings relative to the screen width. Banner rows share one MThread that auto-advances
 * the pager and is replaced on each bind. Taps on adverts, products and brands start other
 * activities with the same slide transition through the hosting activity.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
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
 * The list is read on every getCount and getView call; unDateList swaps it and triggers a redraw.
 */
public class GoodsListAdpn extends BaseAdapter {
	Context context;
	ArrayList<NewGoodsListBean> list;
	/**
	 * Shared image options for every load: scaled exactly to the target view, decoded as RGB_565
	 * to use two bytes per pixel instead of four, cached on disk, and not reset before loading.
	 */
	DisplayImageOptions options;
	/**
	 * Screen width in pixels, read once at construction; every width and height computed for the
	 * rows derives from it.
	 */
	private final int windowWidth;
	private final GoodsThingsAtyn activity;

	public GoodsListAdpn(Context context, ArrayList<NewGoodsListBean> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false).cacheOnDisk(true).build();
		windowWidth = AppUtil.getWindowWidth(context);
		// The cast makes the constructor require a GoodsThingsAtyn as context, otherwise it throws
		// ClassCastException; activity is used for runOnUiThread and overridePendingTransition.
		activity = (GoodsThingsAtyn) context;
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
		// The position doubles as the id, so ids shift whenever unDateList changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Rows are recycled regardless of type because every type shares goodslist_adpn, so each
		// update method resets visibility and contents itself.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.goodslist_adpn, null);
		} else {
			view = convertView;
		}

		// Type "10" is an advertisement row whose header template key picks a banner ("10"), a hot
		// carousel ("20") or, for any other key including null, an image grid; type "20" is a
		// product; any other type is a brand row. getType must be non-null here.
		if (list.get(position).getType().equals("10")) {

			AdvertisementBean advertisementBean = list.get(position)
					.getAdvertisementBean();

			if ("10".equals(advertisementBean
					.getAdvertisementHeaderTemplatekey())) {

				updateAdverhead(view, advertisementBean);

			} else if ("20".equals(advertisementBean
					.getAdvertisementHeaderTemplatekey())) {

				updateAdverHot(view, advertisementBean);

			} else {
				updateAdverSelect(view, advertisementBean);
			}

		} else if (list.get(position).getType().equals("20")) {

			GoodsItem item = list.get(position).getItem();
			// Even positions fill the rightLL section and odd positions the leftLL section, e.g.
			// position 4 goes to updateProductRight.
			if (position % 2 == 0) {
				updateProductRight(view, item);
			} else {
				updateProductLeft(view, item);
			}

		} else {
			updateBrand(view, list.get(position).getNewBrandBean());
		}

		return view;
	}

	/**
	 * Shows a full-width banner pager with one dot per image and starts a fresh auto-advance
	 * thread; a null or empty image list returns after making the section visible, leaving the
	 * pager untouched.
	 */
	void updateAdverhead(View views, AdvertisementBean advertisementBean) {
		invisibleViews(views);
		final View view = views.findViewById(R.id.advertisementRL);
		view.setVisibility(View.VISIBLE);

		final ArrayList<AdvertisementImage> advertisementImages = advertisementBean
				.getAdvertisementImages();
		if (advertisementImages == null || advertisementImages.size() == 0)
			return;
		AdvertisementImage advertisementImage = advertisementImages.get(0);
		// Both default to windowWidth so a failed parse falls back to a square banner; if the
		// height parses but the width does not, the parsed height is kept with windowWidth as the
		// width.
		int mediaHeight = windowWidth;
		int mediaWidth = windowWidth;
		try {
			mediaHeight = Integer.parseInt(advertisementImage.getCover()
					.getMediaHeight());
			mediaWidth = Integer.parseInt(advertisementImage.getCover()
					.getMediaWidth());
		} catch (Exception e) {
		}
		// Height keeps the first image's aspect ratio at full width, e.g. windowWidth 1080 with a
		// 750 by 375 cover gives 1080 * 375 / 750 = 540.
		int viewHeight = windowWidth * mediaHeight / mediaWidth;
		view.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth,
				viewHeight));

		final ViewPager viewPager = (ViewPager) view
				.findViewById(R.id.advertisementViewPager);

		final LinearLayout dotLL = (LinearLayout) view.findViewById(R.id.dotLL);
		// Cleared first because the row may be recycled from another banner and would otherwise
		// accumulate dots.
		dotLL.removeAllViews();
		LayoutParams layoutParams = new LayoutParams(
				ViewPager.LayoutParams.WRAP_CONTENT,
				ViewPager.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < advertisementImages.size(); i++) {
			final ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.select_goodthing_viewpager);
			// The one LayoutParams object is shared by all dots; each gets a 10 px left gap, and
			// the first starts selected.
			layoutParams.setMargins(10, 0, 0, 0);
			imageView.setLayoutParams(layoutParams);
			if (i == 0) {
				imageView.setSelected(true);
			}
			dotLL.addView(imageView);
		}

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// A count of Integer.MAX_VALUE lets the user and the timer keep paging forward;
				// pages map back to images by position modulo the list size, e.g. 3 images and
				// position 7 show image 1.
				return Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container,
					final int position) {
				final int i = position % advertisementImages.size();
				final ImageView imageView = new ImageView(context);
				container.addView(imageView);
				ImageLoader.getInstance().displayImage(
						advertisementImages.get(i).getCover()
								.getAbsoluteMediaUrl(), imageView, options);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each image's url is parsed as the data Uri for SchemeAty; i is captured
						// per page so the click opens that page's own image.
						context.startActivity(new Intent(context,
								SchemeAty.class)
								.setData(Uri.parse(advertisementImages.get(i)
										.getUrl())));
						activity.overridePendingTransition(
								R.anim.slide_in_from_right_fast,
								R.anim.slide_out_to_left_fast);
					}
				});
				return imageView;
			}
		});

		// Drops listeners from earlier binds of this recycled pager, which would still refer to
		// older dots and image lists.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				for (int i = 0; i < dotLL.getChildCount(); i++) {
					View childAt = dotLL.getChildAt(i);

					// The dot whose index equals position modulo the image count is selected and
					// all others deselected.
					if (position % advertisementImages.size() == i) {
						childAt.setSelected(true);
					} else {
						childAt.setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// State 1 is ViewPager.SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE, so a drag
				// pauses auto-advance and it resumes once the pager settles; thread is read when
				// the callback fires, so it acts on the current MThread.
				if (state == 1) {
					thread.close();
				} else if (state == 0) {
					thread.mStart();
				}
			}
		});

		// The previous thread is interrupted, which ends its loop.
		if (thread != null) {
			thread.interrupt();
		}

		thread = new MThread(viewPager);
		thread.start();

	}

	/**
	 * One field serves the whole adapter, so only the most recently bound banner keeps advancing.
	 */
	MThread thread;

	/** Advances the banner pager by one page every 3 seconds while looping is enabled. */
	class MThread extends Thread {
		/**
		 * Written by close and mStart on the UI thread and read by this thread after each sleep;
		 * volatile makes the change visible without locking.
		 */
		volatile boolean isLooper = true;
		ViewPager pager;

		MThread(ViewPager pager) {
			this.pager = pager;
		}

		public void close() {
			isLooper = false;
		}

		public void mStart() {
			isLooper = true;
		}

		@Override
		public void run() {
			try {
				while (true) {
					// The flag is checked only after the sleep, so pausing or resuming takes
					// effect at the next 3-second tick.
					Thread.sleep(3000);
					if (isLooper) {
						// Views may only be changed on the UI thread, so the page step is posted
						// to it; getCurrentItem is read when the post runs.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pager.setCurrentItem(pager.getCurrentItem() + 1);
							}
						});
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a centred carousel whose pages are two thirds of the screen wide; with no images the
	 * caption text is hidden and the pager left as it was.
	 */
	void updateAdverHot(View views, AdvertisementBean advertisementBean) {
		invisibleViews(views);
		View view = views.findViewById(R.id.hotLL);
		view.setVisibility(View.VISIBLE);

		ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewPager);
		View text = view.findViewById(R.id.text);

		final ArrayList<AdvertisementImage> advertisementImages = advertisementBean
				.getAdvertisementImages();

		if (advertisementImages == null || advertisementImages.size() == 0) {
			text.setVisibility(View.GONE);
			return;
		}
		text.setVisibility(View.VISIBLE);
		int mediaHeight = windowWidth / 2;
		int mediaWidth = windowWidth * 2 / 3;
		AdvertisementImage advertisementImage = advertisementImages.get(0);
		try {
			mediaHeight = Integer.parseInt(advertisementImage.getCover()
					.getMediaHeight());
			mediaWidth = Integer.parseInt(advertisementImage.getCover()
					.getMediaWidth());
		} catch (Exception e) {
		}
		// Evaluated left to right in integers: windowWidth 1080 gives pages 720 wide with 180 px
		// side margins, and a 600 by 400 cover makes them 720 * 400 / 600 = 480 tall; with failed
		// parses the defaults 540 and 720 give 540.
		int viewHeight = windowWidth * 2 / 3 * mediaHeight / mediaWidth;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				windowWidth * 2 / 3, viewHeight);
		layoutParams.setMargins(windowWidth / 6, 0, windowWidth / 6, 0);
		viewpager.setLayoutParams(layoutParams);
		// 20 px separate pages, and three pages on each side of the current one are kept alive.
		viewpager.setPageMargin(20);
		viewpager.setOffscreenPageLimit(3);

		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Each page gets a new CustomImageView with a white background behind the loaded
				// image.
				CustomImageView imageView = new CustomImageView(context);
				imageView.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				ImageLoader.getInstance().displayImage(
						advertisementImages
								.get(position % advertisementImages.size())
								.getCover().getAbsoluteMediaUrl(), imageView,
						options);

				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click resolves its image from the same position modulo size used for
						// display.
						context.startActivity(new Intent(context,
								SchemeAty.class).setData(Uri
								.parse(advertisementImages.get(
										position % advertisementImages.size())
										.getUrl())));
						activity.overridePendingTransition(
								R.anim.slide_in_from_right_fast,
								R.anim.slide_out_to_left_fast);

					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);

			}
		});

		// Starting at position 1 leaves page 0 to the left, so the user can swipe back once from
		// the start.
		viewpager.setCurrentItem(1);

	}

	/**
	 * Shows the advert images in a grid through SelectImageAdp; a tapped cell position indexes
	 * advertisementImages directly, so the grid order must match the list order.
	 */
	void updateAdverSelect(View views, AdvertisementBean advertisementBean) {
		invisibleViews(views);

		View view = views.findViewById(R.id.selectLL);
		view.setVisibility(View.VISIBLE);
		CustomGridView gridView = (CustomGridView) view
				.findViewById(R.id.gridView);
		View text = view.findViewById(R.id.text);

		final ArrayList<AdvertisementImage> advertisementImages = advertisementBean
				.getAdvertisementImages();

		if (advertisementImages == null || advertisementImages.size() == 0) {
			text.setVisibility(View.GONE);
			return;
		}
		text.setVisibility(View.VISIBLE);

		gridView.setAdapter(new SelectImageAdp(context, advertisementImages,
				options, windowWidth));

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				context.startActivity(new Intent(context, SchemeAty.class)
						.setData(Uri.parse(advertisementImages.get(position)
								.getUrl())));
				activity.overridePendingTransition(
						R.anim.slide_in_from_right_fast,
						R.anim.slide_out_to_left_fast);
			}
		});

	}

	/**
	 * Fills the leftLL section with one product: image height from the cover's aspect at half
	 * screen width, name, optional one-line description, whole-number price and a struck-through
	 * original price when the discount is large enough.
	 */
	void updateProductLeft(View views, final GoodsItem item) {
		invisibleViews(views);
		View view = views.findViewById(R.id.leftLL);
		view.setVisibility(View.VISIBLE);

		int mediaHeight = windowWidth / 2;
		int mediaWidth = windowWidth / 2;
		try {
			mediaHeight = Integer
					.parseInt(item.getCover().getMediaHeight());
			mediaWidth = Integer
					.parseInt(item.getCover().getMediaWidth());
		} catch (Exception e) {
			mediaHeight = windowWidth / 2;
			mediaWidth = windowWidth / 2;
		}

		// Example: windowWidth 1080 and a 400 by 600 cover give 540 * 600 / 400 = 810; any parse
		// failure resets both to 540, giving a square. The row itself spans the full width at that
		// height.
		int imageH = windowWidth / 2 * mediaHeight / mediaWidth;
		view.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth, imageH));

		ImageView imageView = (ImageView) view.findViewById(R.id.leftImageView);
		// Clears the recycled bitmap so the previous product's image does not show while the new
		// one loads.
		imageView.setImageBitmap(null);

		TextView name = (TextView) view.findViewById(R.id.name);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView price = (TextView) view.findViewById(R.id.price);
		TextView oldPrice = (TextView) view.findViewById(R.id.oldPrice);

		ImageLoader.getInstance().displayImage(
				item.getCover()
						.getAbsoluteMediaUrl(), imageView, options);

		name.setText(item.getName());
		// An empty description clears the text left by a previous item.
		if (!TextUtils.isEmpty(item.getOneSentenceDesc())) {
			description.setText(item.getOneSentenceDesc());
		} else {
			description.setText("");
		}

		boolean isDiscount;
		try {
			double p = Double.parseDouble(item.getPrice());
			double originalPrice = Double.parseDouble(item.getOriginalPrice());
			// A discount counts only above 5 percent of the original: 90 against 100 gives 0.10
			// and shows the old price, 96 against 100 gives 0.04 and hides it; unparsable prices
			// hide it.
			isDiscount = (originalPrice - p) / originalPrice > 0.05;
		} catch (Exception e) {
			isDiscount = false;
		}

		try {
			// The cast truncates toward zero, so "129.9" shows as 129 after the rmb string; an
			// unparsable price leaves the field empty.
			int intPrice = (int) Double.parseDouble(item.getPrice());
			price.setText(context.getString(R.string.rmb) + intPrice);
		} catch (Exception e) {
			price.setText("");
		}

		if (isDiscount) {
			oldPrice.setVisibility(View.VISIBLE);
			oldPrice.setText(context.getResources().getString(R.string.rmb)
					+ (int) Double.parseDouble(item.getOriginalPrice()));
			// The strike-through flag is ORed into the existing paint flags so other flags stay
			// set.
			oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			oldPrice.setVisibility(View.GONE);
		}

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the detail screen with the product id and "goodsList" as the source tag.
				context.startActivity(new Intent(context, GoodsDetailAty.class)
						.putExtra("productId", item.getId()).putExtra("from",
								"goodsList"));
				activity.overridePendingTransition(
						R.anim.slide_in_from_right_fast,
						R.anim.slide_out_to_left_fast);
			}
		});

	}

	/**
	 * Same layout logic as updateProductLeft, applied to the rightLL section and its
	 * right-prefixed ids.
	 */
	void updateProductRight(View views, final GoodsItem item) {
		invisibleViews(views);

		View view = views.findViewById(R.id.rightLL);
		view.setVisibility(View.VISIBLE);

		int mediaHeight = windowWidth / 2;
		int mediaWidth = windowWidth / 2;
		try {
			mediaHeight = Integer.parseInt(item.getCover()
							.getMediaHeight());
			mediaWidth = Integer.parseInt(item.getCover()
							.getMediaWidth());
		} catch (Exception e) {
			mediaHeight = windowWidth / 2;
			mediaWidth = windowWidth / 2;
		}

		int imageH = windowWidth / 2 * mediaHeight / mediaWidth;
		view.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth, imageH));

		ImageView imageView = (ImageView) view
				.findViewById(R.id.rightImageView);
		imageView.setImageBitmap(null);
		TextView name = (TextView) view.findViewById(R.id.rightName);
		TextView description = (TextView) view
				.findViewById(R.id.rightDescription);
		TextView price = (TextView) view.findViewById(R.id.rightPrice);
		TextView oldPrice = (TextView) view.findViewById(R.id.rightOldPrice);

		ImageLoader.getInstance().displayImage(
				item.getCover()
						.getAbsoluteMediaUrl(), imageView, options);

		name.setText(item.getName());
		// Only a non-empty description is written here; an empty one leaves the text view as it
		// was.
		if (!TextUtils.isEmpty(item.getOneSentenceDesc())) {
			description.setText(item.getOneSentenceDesc());
		}

		boolean isDiscount;
		try {
			double p = Double.parseDouble(item.getPrice());
			double originalPrice = Double.parseDouble(item.getOriginalPrice());
			isDiscount = (originalPrice - p) / originalPrice > 0.05;
		} catch (Exception e) {
			isDiscount = false;
		}

		// This parse has no catch, so a null or non-numeric price throws NumberFormatException or
		// NullPointerException out of getView.
		int intPrice = (int) Double.parseDouble(item.getPrice());
		price.setText(context.getString(R.string.rmb) + intPrice);

		if (isDiscount) {
			oldPrice.setVisibility(View.VISIBLE);
			oldPrice.setText(context.getResources().getString(R.string.rmb)
					+ (int) Double.parseDouble(item.getOriginalPrice()));
			oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			oldPrice.setVisibility(View.GONE);
		}

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				context.startActivity(new Intent (context, GoodsDetailAty.class).putExtra("productId", item.getId()).putExtra("from", "goodsList"));
				activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);

			}
		});

	}



	/**
	 * Shows a brand cover at full width with a horizontal strip of its products followed by a
	 * tile; both the cover and that tile open GoodsListChannelAty filtered by the brand id.
	 */
	void updateBrand(View views, final NewBrandBean bean) {

		invisibleViews(views);

		View view = views.findViewById(R.id.brandLL);
		view.setVisibility(View.VISIBLE);

		ImageView imageView = (ImageView) view.findViewById(R.id.brandImageView);
		// Height stays WRAP_CONTENT if either dimension fails to parse; otherwise e.g. 1080 wide
		// with a 750 by 300 cover gives 1080 * 300 / 750 = 432.
		int h = LinearLayout.LayoutParams.WRAP_CONTENT;
		try {
			int w =Integer.parseInt(bean.getCover().getMediaWidth());
			int hp = Integer.parseInt(bean.getCover().getMediaHeight());
			h = windowWidth * hp / w;
		} catch (Exception e) {}

		imageView.setLayoutParams(new LayoutParams(windowWidth, h));
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The brand filter travels as a query-style fragment holding the brand id, with
				// showBrand and backName as further extras.
				String searchTerms = "&mallProductBrandId=" + bean.getId();
		    	Intent intent = new Intent(context, GoodsListChannelAty.class)
		    	.putExtra("backName",context.getString(R.string.good_things) )
		    	.putExtra("showBrand",true)
		    	.putExtra("searchTerms", searchTerms);
		    	context.startActivity(intent);
		    	activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);

			}
		});

		LinearLayout brandLL = (LinearLayout) view
				.findViewById(R.id.horizontalLL);

		// Cleared first because a recycled row would otherwise keep the previous brand's
		// thumbnails.
		brandLL.removeAllViews();

		ImageLoader.getInstance().displayImage(
				bean.getCover().getAbsoluteMediaUrl(), imageView, options);
		if (bean.getList() != null && !bean.getList().isEmpty()) {

			LayoutInflater inflater = LayoutInflater.from(context);
			ModuleProduct firstProduct = bean.getList().get(0);

			String width = firstProduct.getCover().getMediaWidth();
			String height = firstProduct.getCover().getMediaHeight();
			// Every thumbnail is a quarter screen wide and its height follows the first product's
			// aspect only, e.g. 270 wide with a 400 by 500 cover gives 270 * 500 / 400 = 337; a
			// parse failure keeps squares.
			int w = windowWidth / 4;
			int h1 = windowWidth / 4;

			try {
				h1 = windowWidth / 4 * Integer.parseInt(height)
						/ Integer.parseInt(width);
			} catch (Exception e) {
			}

			// This single instance, with a 10 px left margin, is set on every thumbnail image and
			// on the trailing tile, so they all share one size.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					w, h1);
			layoutParams.setMargins(10, 0, 0, 0);

			for (int i = 0; i < bean.getList().size(); i++) {

				final ModuleProduct moduleProduct = bean.getList().get(i);

				View inflate = inflater.inflate(
						R.layout.goodsting_brand_products, null);
				ImageView image = (ImageView) inflate
						.findViewById(R.id.brandProductImage);

				image.setLayoutParams(layoutParams);

				TextView price = (TextView) inflate.findViewById(R.id.price);
				TextView oldPrice = (TextView) inflate
						.findViewById(R.id.oldPrice);

				boolean isDiscount;
				try {
					double p = Double.parseDouble(moduleProduct.getSalePrice());
					double originalPrice = Double.parseDouble(moduleProduct
							.getOriginalPrice());
					// Same 5 percent rule as the product rows, comparing sale price against
					// original price.
					isDiscount = (originalPrice - p) / originalPrice > 0.05;
				} catch (Exception e) {
					isDiscount = false;
				}


				if (isDiscount) {
					oldPrice.setVisibility(View.VISIBLE);
					oldPrice.setText(context.getResources().getString(R.string.rmb)
							+ (int) Double.parseDouble(moduleProduct.getOriginalPrice()));
					oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					oldPrice.setVisibility(View.GONE);
				}

				ImageLoader.getInstance().displayImage(
						moduleProduct.getCover().getAbsoluteMediaUrl(), image,
						options);
				try {
					price.setText(context.getString(R.string.rmb)
							+ (int) Double.parseDouble(moduleProduct.getSalePrice()));
				} catch (Exception e) {
					price.setText("");
				}

				inflate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Brand product taps pass "GoodThings" as the source tag, where product
						// rows pass "goodsList".
						String productId = moduleProduct.getId();
						Intent intent = new Intent(context,
								GoodsDetailAty.class)
								.putExtra("productId", productId).putExtra(
										"from", "GoodThings");
						context.startActivity(intent);
						activity.overridePendingTransition(
								R.anim.slide_in_from_right_fast,
								R.anim.slide_out_to_left_fast);

					}
				});

				brandLL.addView(inflate);
			}

			// The trailing tile shows the brand name and repeats the brand filter used by the
			// cover click.
			View inflate = inflater.inflate(R.layout.goodsting_brandall, null);
			inflate.setLayoutParams(layoutParams);
			TextView name = (TextView) inflate.findViewById(R.id.name);
			name.setText(bean.getName());
			inflate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String searchTerms = "&mallProductBrandId=" + bean.getId();
			    	Intent intent = new Intent(context, GoodsListChannelAty.class)
			    	.putExtra("backName",context.getString(R.string.good_things) )
			    	.putExtra("showBrand",true)
			    	.putExtra("searchTerms", searchTerms);
			    	context.startActivity(intent);
			    	activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				}
			});
			brandLL.addView(inflate);

		}

	}

	/**
	 * Hides all six sections; each update method calls this first and then reveals only its own,
	 * which lets one recycled row serve every row type.
	 */
	void invisibleViews(View view) {
		view.findViewById(R.id.leftLL).setVisibility(View.GONE);
		view.findViewById(R.id.rightLL).setVisibility(View.GONE);
		view.findViewById(R.id.brandLL).setVisibility(View.GONE);
		view.findViewById(R.id.selectLL).setVisibility(View.GONE);
		view.findViewById(R.id.hotLL).setVisibility(View.GONE);
		view.findViewById(R.id.advertisementRL).setVisibility(View.GONE);
	}

	/**
	 * Replaces the list reference and redraws; a null list would make getCount throw, since it
	 * reads the size directly.
	 */
	public void unDateList(ArrayList<NewGoodsListBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
