/*
 * Fills list rows for ModuleProductBrand items with a square logo and the brand name. getView
 * reuses convertView when one is given and keeps a Holder in its tag. Holder.update applies the
 * shared size, loads or clears the logo, and sets the name.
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
import com.elnerel.jinxiang.goodthings.bean.ModuleProductBrand;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ModuleProductBrandAdp extends AbsListAdapter<ModuleProductBrand> {
	LinearLayout.LayoutParams params;
	int picWidth;
	DisplayImageOptions options;

	public ModuleProductBrandAdp(Context context, List<ModuleProductBrand> dataSource, int picWidth,
			DisplayImageOptions options) {
		super(context, dataSource);
		this.picWidth = picWidth;
		this.options = options;
		// Every row's logo area shares this params object: picWidth square with 5 px on each side,
		// so each tile takes picWidth + 10 px across.
		params = new LinearLayout.LayoutParams(picWidth, picWidth);
		params.leftMargin = 5;
		params.rightMargin = 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are inflated only when nothing is recycled; the Holder travels in the view's tag.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.module_product_brand_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.update(getDataSource().get(position));
		return convertView;
	}

	class Holder {

		View moduleProductBrandItemImgLayout;
		ImageView moduleProductBrandItemImg;
		ProgressBar moduleProductBrandItemBar;
		TextView moduleProductBrandItemName;

		public Holder(View view) {
			moduleProductBrandItemImgLayout = view.findViewById(R.id.moduleProductBrandItemImgLayout);
			moduleProductBrandItemImg = (ImageView) view.findViewById(R.id.moduleProductBrandItemImg);
			moduleProductBrandItemBar = (ProgressBar) view.findViewById(R.id.moduleProductBrandItemBar);
			moduleProductBrandItemName = (TextView) view.findViewById(R.id.moduleProductBrandItemName);
		}

		public void update(ModuleProductBrand val) {
			moduleProductBrandItemImgLayout.setLayoutParams(params);
			Cover cover = val.getLogo();
			if (cover != null) {
				// 加载图片
				ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), moduleProductBrandItemImg,
						options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The spinner shows only when the view has no drawable yet, so a
								// recycled row still holding a logo is not covered by it.
								if(moduleProductBrandItemImg.getDrawable() ==null){
									moduleProductBrandItemBar.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// A failed or cancelled load leaves a white background on the logo
								// view and hides the spinner.
								view.setBackgroundColor(getResources().getColor(R.color.white));
								moduleProductBrandItemBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// A finished load only hides the spinner; ImageLoader itself puts
								// the bitmap into the view.
								moduleProductBrandItemBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								view.setBackgroundColor(getResources().getColor(R.color.white));
								moduleProductBrandItemBar.setVisibility(View.GONE);
							}
						});
			} else {
				// With no logo, nothing is loaded; any earlier image is cleared and the view gets a white background.
				ImageLoader.getInstance().cancelDisplayTask(moduleProductBrandItemImg);
				moduleProductBrandItemImg.setImageDrawable(null);
				moduleProductBrandItemImg.setBackgroundColor(getResources().getColor(R.color.white));
			}
			// A null or empty name is shown as an empty string, replacing the earlier row's name.
			moduleProductBrandItemName.setText(!TextUtils.isEmpty(val.getName()) ? val.getName() : "");
		}

	}

}
