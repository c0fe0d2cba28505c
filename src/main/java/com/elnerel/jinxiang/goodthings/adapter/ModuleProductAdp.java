/*
 * Fills list rows for ModuleProduct items with a square image, the name, a whole-number price, a
 * struck-through original price and an out-of-stock marker. getView inflates a row only when no
 * recycled view is given and keeps its Holder in the view's tag. Holder.update then sets every
 * view from the item, hiding or clearing what the item lacks so a recycled row shows nothing from
 * its earlier item.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import com.elnerel.jinxiang.goodthings.bean.ModuleProduct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ModuleProductAdp extends AbsListAdapter<ModuleProduct> {
	LinearLayout.LayoutParams params;
	int picWidth;
	DisplayImageOptions options;
	public ModuleProductAdp(Context context, List<ModuleProduct> dataSource, int picWidth, DisplayImageOptions options) {
		super(context, dataSource);
		this.picWidth = picWidth;
		this.options = options;
		// One square params object of picWidth by picWidth is shared by every row's image area.
		params = new LinearLayout.LayoutParams(picWidth, picWidth);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its Holder
		// stored as the tag; a reused row gets its Holder back from the tag.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.module_product_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.update(getDataSource().get(position));
		return convertView;
	}
	
	class Holder {
		
		View moduleProductItemImgLayout;
		ImageView moduleProductItemImg;
		ProgressBar moduleProductItemBar;
		TextView moduleProductItemName;
		TextView moduleProductItemPrice;
		TextView moduleProductItemOldPrice;
		ImageView noStockImage;
		
		public Holder(View view) {
			moduleProductItemImgLayout = view.findViewById(R.id.moduleProductItemImgLayout);
			moduleProductItemImg = (ImageView) view.findViewById(R.id.moduleProductItemImg);
			moduleProductItemBar = (ProgressBar) view.findViewById(R.id.moduleProductItemBar);
			moduleProductItemName = (TextView) view.findViewById(R.id.moduleProductItemName);
			moduleProductItemPrice = (TextView) view.findViewById(R.id.moduleProductItemPrice);
			moduleProductItemOldPrice = (TextView) view.findViewById(R.id.moduleProductItemOldPrice);
			noStockImage = (ImageView) view.findViewById(R.id.noStockImage);
		}

		public void update(ModuleProduct val) {
			moduleProductItemImgLayout.setLayoutParams(params);
			Cover cover = val.getCover();
			String stock = val.getMallProductSkuStock();
			// Stock that parses to 0 or less shows the marker, a positive number hides it, and a
			// non-numeric value hides it. An empty value hides it too.
			if(!TextUtils.isEmpty(stock)){
				try {
					int s = Integer.parseInt(stock);
					if(s > 0){
						noStockImage.setVisibility(View.GONE);
					}else{
						noStockImage.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					noStockImage.setVisibility(View.GONE);
				}
			}else{
				noStockImage.setVisibility(View.GONE);
			}
			
			if (cover != null) {
				// 加载图片
				ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), moduleProductItemImg,
						options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The spinner appears only while the image view holds no drawable,
								// so a row that already shows a picture keeps it without a spinner
								// over it.
								if(moduleProductItemImg.getDrawable() ==null){
									moduleProductItemBar.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								view.setBackgroundColor(getResources().getColor(R.color.white));
								moduleProductItemBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								moduleProductItemBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								view.setBackgroundColor(getResources().getColor(R.color.white));
								moduleProductItemBar.setVisibility(View.GONE);
							}
						});
			} else {
				// Cancelling first stops a pending load for the recycled row from drawing the
				// previous product's image after it is cleared.
				ImageLoader.getInstance().cancelDisplayTask(moduleProductItemImg);
				moduleProductItemImg.setImageDrawable(null);
				moduleProductItemImg.setBackgroundColor(getResources().getColor(R.color.white));
			}

			// An empty sale price counts as 0; a value that is not a number makes parseDouble
			// throw out of update, as this line sits outside any try.
			double price = TextUtils.isEmpty(val.getSalePrice()) ? 0 : Double.parseDouble(val.getSalePrice());
			moduleProductItemName.setText(!TextUtils.isEmpty(val.getName()) ? val.getName() : "");
			// The price is cut to a whole number, not rounded: 19.9 shows as the rmb string
			// followed by 19.
			moduleProductItemPrice.setText(!TextUtils.isEmpty(val.getSalePrice()) ? getResources().getString(
					R.string.rmb)
					+ (int) price : "");
			
			// The old price is hidden when both prices are empty; when only the original is empty
			// or not a number, parseDouble throws and the catch hides it.
			if(TextUtils.isEmpty(val.getSalePrice()) && TextUtils.isEmpty(val.getOriginalPrice())){
				moduleProductItemOldPrice.setVisibility(View.GONE);
			}else{
				try {
					double oprice = Double.parseDouble(val.getOriginalPrice());
					// The old price shows only when the sale price is more than 5% below it. An
					// original of 100 with a sale of 90 gives 0.10, so it is shown; a sale of 96
					// gives 0.04, so it is hidden. An empty sale price counts as 0 and gives 1.0,
					// so the original shows. An original of 0 gives NaN or negative infinity, so
					// it stays hidden.
					boolean b = (oprice - price)/ oprice > 0.05;
					if(b){
						moduleProductItemOldPrice.setVisibility(View.VISIBLE);
						moduleProductItemOldPrice.setText(getResources().getString(
								R.string.rmb)
								+ (int) oprice);
						// Strike-through is added to the paint's existing flags.
						moduleProductItemOldPrice.setPaintFlags(moduleProductItemOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}else{
						moduleProductItemOldPrice.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					moduleProductItemOldPrice.setVisibility(View.GONE);
				}
			}
		}
	}

}
