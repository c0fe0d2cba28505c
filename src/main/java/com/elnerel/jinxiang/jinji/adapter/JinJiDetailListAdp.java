/*
 * Binds a list of MallSaleDetail entries in two row layouts: an image block when the entry has no
 * product id, and a product card when it has one. getView asks getItemViewType for the row's type,
 * inflates and tags a holder only for a new row, reuses the tagged holder for a recycled one, and
 * then calls that holder's update with the entry. Image rows load still pictures through the
 * shared ImageLoader with the options built in the constructor. They load URLs ending in "gif"
 * through a MyAsyncTask that downloads the bytes and hands them to a GifView. Product rows fill a
 * stock badge, a struck-through original price, the description, the cover, the name and the
 * price, and open a goods detail screen when tapped.
 */
package com.elnerel.jinxiang.jinji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ant.liao.GifView;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.ui.SchemeAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.bean.MallSaleDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class JinJiDetailListAdp extends AbsListAdapter<MallSaleDetail> {
	/**
	 * These two values must stay 0 and 1, because getViewTypeCount returns 2 and a ListView
	 * expects each view type to lie in the range 0 to count minus 1.
	 */
	final int TYPE_IMAGE = 0; // 图片
	final int TYPE_PRODUCT = 1; // 商品
	boolean isFirst = true;
	int screenWidth;
	/**
	 * Shared by all product holders and replaced on every product bind before it is applied, so no
	 * row depends on a value left by another row.
	 */
	LinearLayout.LayoutParams layoutParams;
	/**
	 * Replaced on every image bind that has an image, and the same instance is applied to both the
	 * ImageView and the GifView, so the two always have the same size.
	 */
	RelativeLayout.LayoutParams picParams;
	RequestQueue queue;
	DisplayImageOptions options;
	
	public JinJiDetailListAdp(Context context, List<MallSaleDetail> dataSource, RequestQueue queue) {
		super(context, dataSource);
		this.queue = queue;
		// Read once here, and every row width and scaled height is derived from it.
		screenWidth = AppUtil.getWindowWidth(context);

		// RGB_565 uses 2 bytes per pixel instead of 4. resetViewBeforeLoading clears a recycled
		// ImageView so the previous row's picture is not shown while the new one loads.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null or empty product id selects the image layout, and any other text selects the
		// product layout.
		String productId = getDataSource().get(position).getMallProductId();
		return (TextUtils.isEmpty(productId)) ? TYPE_IMAGE : TYPE_PRODUCT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder imageHolder = null;
		ProductHolder productHolder = null;
		int type = getItemViewType(position);
		// The ListView recycles views per view type, so a non-null convertView already holds the
		// holder class that matches type, and the casts below stay consistent.
		if (convertView == null) {
			switch (type) {
			case TYPE_IMAGE:
				convertView = getInflater().inflate(R.layout.activity_jin_ji_detail_list_item_img, null);
				imageHolder = new ImageHolder(convertView);
				convertView.setTag(imageHolder);
				break;
			case TYPE_PRODUCT:
				convertView = getInflater().inflate(R.layout.activity_jin_ji_detail_list_item_product, null);
				View viewById = convertView.findViewById(R.id.cardview);
				// The card is 90% of the screen width, so a 1080 px screen gives 972 px. The 5 px
				// top and bottom margins are raw pixels, not dp.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth*9/10, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0,5,0,5);
				viewById.setLayoutParams(layoutParams);

				productHolder = new ProductHolder(convertView);
				convertView.setTag(productHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_IMAGE:
				imageHolder = (ImageHolder) convertView.getTag();
				break;
			case TYPE_PRODUCT:
				productHolder = (ProductHolder) convertView.getTag();
				break;
			}
		}
		// For both types, exactly one holder was assigned above, so the matching holder is
		// non-null here.
		switch (type) {
		case TYPE_IMAGE:
			imageHolder.update(getDataSource().get(position));
			break;
		case TYPE_PRODUCT:
			productHolder.update(getDataSource().get(position));
			break;
		}
		return convertView;
	}

	/**
	 * Only re-binds the visible rows from the current data source and adds no data itself.
	 */
	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * Downloads a whole resource into memory on a background thread, then passes the bytes to the
	 * GifView on the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<String, GifView, byte[]> {
		GifView gifview;

		public MyAsyncTask(GifView g) {
			this.gifview = g;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			// Only the first URL is used.
			String imgUrl = params[0];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				URL url = new URL(imgUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				in = conn.getInputStream();
				byte[] b = new byte[1024];
				int len = -1;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((len = in.read(b)) > 0) {
					os.write(b, 0, len);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after both success and failure: the stream is closed first, then the
				// connection is released.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return os.toByteArray();
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// Under the AsyncTask contract, a task cancelled through cancel(true) gets onCancelled
			// instead of this call, so a stale download never reaches the GifView.
			gifview.setGifImage(result);
		}
	}


	class ImageHolder {
		ImageView jinJiDetailItemImgImg;
		TextView jinJiDetailItemImgDescribe;
		View flootView;
		GifView gifView;
		View viewrl;
		View titleTextView;
		/**
		 * The download bound to this row's GifView, or null when the row shows no GIF.
		 */
		MyAsyncTask gifTask;

		public ImageHolder(View convertView) {
			this.flootView = convertView;
			jinJiDetailItemImgImg = ((ImageView) convertView.findViewById(R.id.jinJiDetailItemImgImg));
			jinJiDetailItemImgDescribe = ((TextView) convertView.findViewById(R.id.jinJiDetailItemImgDescribe));
			gifView = (GifView) convertView.findViewById(R.id.gifview);
			viewrl = convertView.findViewById(R.id.jinJiListItemll);
			titleTextView = convertView.findViewById(R.id.titleTextView);
		}

		public void update(final MallSaleDetail sd) {
			String describe = sd.getDescribe();
			final Cover image = sd.getImage();

			final String scheme = sd.getScheme();
			// Cancelled before rebinding, so a GIF requested for the entry this recycled row
			// showed earlier cannot land on the new entry.
			if (gifTask != null) {
				gifTask.cancel(true);
				gifTask = null;
			}
			// The title is hidden both when it is empty and when it is the literal text "null".
			if (TextUtils.isEmpty(sd.getTitle()) || sd.getTitle().equals("null")) {
				titleTextView.setVisibility(View.GONE);
			} else {
				titleTextView.setVisibility(View.VISIBLE);
				((TextView) titleTextView).setText(sd.getTitle());
			}
			if (!TextUtils.isEmpty(scheme)) {
				// Linked blocks get 15 dp of side padding, and a tap starts SchemeAty with the
				// scheme as the intent's data URI.
				int padding = ThemeUtil.dpToPx(getContext(),15);
				flootView.setPadding(padding,0,padding,0);
				jinJiDetailItemImgImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							getContext().startActivity(new Intent(getContext(), SchemeAty.class).setData(Uri.parse(scheme)));
					}
				});
			}else{
				flootView.setPadding(0, 0, 0, 0);
				// A recycled row keeps the listener of the linked block it showed before.
				jinJiDetailItemImgImg.setOnClickListener(null);
			}
			if (image != null) {
				viewrl.setVisibility(View.VISIBLE);
				jinJiDetailItemImgImg.setVisibility(View.VISIBLE);
				// Without a media width the box is a square of screen width. Otherwise the box is
				// screen width wide and scaled by the media's aspect ratio. For example, a 1080 px
				// screen and a 750x500 image give 1080*500/750 = 720 px; multiplying before
				// dividing keeps integer precision.
				if (TextUtils.isEmpty(image.getMediaWidth())) {
					picParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
				} else {
					// Both strings must parse as integers and the width must be non-zero, or this
					// throws out of update.
					int height = Integer.parseInt(image.getMediaHeight());
					int width = Integer.parseInt(image.getMediaWidth());
					// 根据宽算出等比高度
					int realHeight = screenWidth*height/width;
					picParams = new RelativeLayout.LayoutParams(screenWidth, realHeight);
				}
				jinJiDetailItemImgImg.setLayoutParams(picParams);
				gifView.setLayoutParams(picParams);
				gifView.setShowDimension(screenWidth, picParams.height);
				Log.i("gifiamge", image.getAbsoluteMediaUrl());
				// The URL suffix chooses the path: "gif" uses the byte download into the GifView,
				// and anything else uses ImageLoader into the ImageView. Only one of the two views
				// is left visible.
				if (!image.getAbsoluteMediaUrl().endsWith("gif")) {
					gifView.setVisibility(View.GONE);
					jinJiDetailItemImgImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl(), jinJiDetailItemImgImg, options);
				} else {
					gifView.setVisibility(View.VISIBLE);
					jinJiDetailItemImgImg.setVisibility(View.GONE);
					gifTask = new MyAsyncTask(gifView);
					gifTask.execute(image.getAbsoluteMediaUrl());
				}
			} else {
				// With no image the whole picture container collapses, leaving only title and
				// description.
				viewrl.setVisibility(View.GONE);
				jinJiDetailItemImgImg.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(describe)) {
				jinJiDetailItemImgDescribe.setVisibility(View.VISIBLE);
				jinJiDetailItemImgDescribe.setText(describe);
				jinJiDetailItemImgDescribe.getPaint();
			} else {
				jinJiDetailItemImgDescribe.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 商品项
	 */
	class ProductHolder {
		ProgressBar jinJiDetailItemProductBar;
		ImageView jinJiDetailItemProductImg;
		TextView jinJiDetailItemProductName;
		TextView jinJiDetailItemProductDescribe;
		TextView jinJiDetailItemProductPrice;
		View jinJiDetailItemProductLayout, jinJiDetailItemProductImgLayout;
		ImageView noStockImage;
		TextView oldPrice;

		public ProductHolder(View convertView) {
			jinJiDetailItemProductLayout = convertView.findViewById(R.id.jinJiDetailItemProductLayout);// 控件
			jinJiDetailItemProductImgLayout = convertView.findViewById(R.id.jinJiDetailItemProductImgLayout);// 图
			jinJiDetailItemProductBar = (ProgressBar) convertView.findViewById(R.id.jinJiDetailItemProductBar);// 控件
			jinJiDetailItemProductImg = (ImageView) convertView.findViewById(R.id.jinJiDetailItemProductImg);// 控件
			jinJiDetailItemProductName = (TextView) convertView.findViewById(R.id.jinJiDetailItemProductName);// 控件
			jinJiDetailItemProductPrice = (TextView) convertView.findViewById(R.id.jinJiDetailItemProductPrice);// 控件
			jinJiDetailItemProductDescribe = (TextView) convertView.findViewById(R.id.jinJiDetailItemProductDescribe);
			noStockImage = (ImageView) convertView.findViewById(R.id.noStockImage);
			oldPrice = (TextView) convertView.findViewById(R.id.oldPrice);
		}

		/**
		 * getMallProduct() is dereferenced throughout without a check, so product rows need a
		 * product object.
		 */
		public void update(final MallSaleDetail sd) {

			// A stock of zero or below shows the no-stock badge and a non-numeric value hides it.
			// A null or empty stock hides the badge.
			String stock = sd.getMallProduct().getMallProductSkuStock();
			if (!TextUtils.isEmpty(stock)) {
				boolean isEmpty = false;
				try {
					int i = Integer.parseInt(stock);
					if (i > 0) {
						isEmpty = false;
					} else {
						isEmpty = true;
					}

				} catch (Exception e) {
					isEmpty = false;
				}

				if (isEmpty) {
					noStockImage.setVisibility(View.VISIBLE);
				} else {
					noStockImage.setVisibility(View.GONE);
				}
			} else {
				noStockImage.setVisibility(View.GONE);
			}
			// The original price is held as a string and parsed here, while the sale price is
			// already a double.
			if (sd.getMallProduct().getOriginalPrice() != null) {
				try {
					double sale = sd.getMallProduct().getSalePrice();
					double original = Double.parseDouble(sd.getMallProduct().getOriginalPrice());
					// Relative discount, e.g. sale 90 against original 100 gives 0.10 and shows
					// the struck price, while 96 gives 0.04 and hides it. A parse failure hides
					// the old price view.
					double div = (original - sale) / original;
					boolean showOldPrice = false;
					// 折扣超过 5% 才显示原价
					if (div > 0.05) {
						showOldPrice = true;
					} else {
						showOldPrice = false;
					}

					if (showOldPrice) {
						oldPrice.setVisibility(View.VISIBLE);
						// The original price is truncated to an int, so 99.9 shows as 99.
						oldPrice.setText(getResources().getString(R.string.rmb) + (int) original);
						// Adds the strike-through flag while keeping the view's other paint flags.
						oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						oldPrice.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					oldPrice.setVisibility(View.GONE);
				}

			} else {
				oldPrice.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(sd.getDescribe())) {
				jinJiDetailItemProductDescribe.setVisibility(View.GONE);
			} else {
				// Matches the card's 90% width so the text wraps inside the card.
				LinearLayout.LayoutParams lua = new LinearLayout.LayoutParams(
						screenWidth*9/10,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				jinJiDetailItemProductDescribe.setLayoutParams(lua);
				jinJiDetailItemProductDescribe.setVisibility(View.VISIBLE);
				jinJiDetailItemProductDescribe.setText(sd.getDescribe());
			}
			Cover image = sd.getMallProduct().getCover();

			// The cover box is sized the same way as in image rows, including the square fallback.
			// The size is applied to the image's container, not the ImageView.
			if (image != null) {
				if (TextUtils.isEmpty(image.getMediaWidth())) {
					layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
				} else {
					int height = Integer.parseInt(image.getMediaHeight());
					int width = Integer.parseInt(image.getMediaWidth());
					// 根据宽算出等比高度
					int realHeight = screenWidth*height/width;
					layoutParams = new LinearLayout.LayoutParams(screenWidth, realHeight);
				}

				jinJiDetailItemProductImgLayout.setLayoutParams(layoutParams);

				String absoluteMediaUrl = image.getAbsoluteMediaUrl();
				String url = absoluteMediaUrl.replace("image.dev.example", "image.prd.example");
				// The progress bar is visible while loading. On failure or cancellation the view
				// turns white, and in every end state the bar is hidden.
				ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl(), jinJiDetailItemProductImg, options, new ImageLoadingListener() {
					@Override

					public void onLoadingStarted(String s, View view) {
						jinJiDetailItemProductBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						view.setBackgroundColor(getResources().getColor(R.color.white));
						jinJiDetailItemProductBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						jinJiDetailItemProductBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						view.setBackgroundColor(getResources().getColor(R.color.white));
						jinJiDetailItemProductBar.setVisibility(View.GONE);
					}
				});

			} else {
				// Without a cover, the failure drawable is shown and the container keeps its
				// previous size.
				jinJiDetailItemProductImg.setImageResource(R.mipmap.failed);
			}

			String name = sd.getMallProduct().getName();
			// A null or empty name shows as blank text.
			if (TextUtils.isEmpty(name)) {
				name = "";
			}
			jinJiDetailItemProductName.setText(name);

			double price = sd.getMallProduct().getSalePrice();
			// Shown as the currency string, the value formatted by DataUtil, the yuan string and
			// two trailing spaces.
			jinJiDetailItemProductPrice.setText(getResources().getString(R.string.rmb) + DataUtil.formatDouble(price) + getResources().getString(R.string.yuan) + "  ");
			// Opens GoodsDetailAty with the extras "from" and "productId". The cast below requires
			// the adapter's context to be an Activity, otherwise the tap throws
			// ClassCastException.
			jinJiDetailItemProductLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String productId = sd.getMallProductId();
					Log.i("--------clickID", productId);
					getContext().startActivity(new Intent(getContext(), GoodsDetailAty.class).putExtra("from", "JinJiDtl").putExtra("productId", productId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					((Activity) getContext()).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				}
			});
		}
	}
}
