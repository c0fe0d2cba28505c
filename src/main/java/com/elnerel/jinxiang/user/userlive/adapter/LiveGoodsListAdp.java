/*
 * Shows a grid of collected goods, each with a cover image, a name and a selection checkbox, over
 * a list supplied by the caller. getView reuses row views through a ViewHolder kept in the view's
 * tag, and update() fills a holder for one item. Each image is sized from the window width and the
 * cover's stated pixel size. Ticking or unticking a box writes the choice straight back onto that
 * item as a string flag.
 */
package com.elnerel.jinxiang.user.userlive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class LiveGoodsListAdp extends BaseAdapter {
    Context context;
    /**
     * The caller's list is kept as is, not copied, so the checkbox listeners write selection flags
     * into the same CollectGood objects the caller holds.
     */
    ArrayList<CollectGood> dataSource;
    private final DisplayImageOptions options;

    /**
     * Window width in pixels, read once at construction; every row's image size comes from it, so
     * a later width change is not seen.
     */
    int with;
    public LiveGoodsListAdp(Context context, ArrayList<CollectGood> dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        with = AppUtil.getWindowWidth(context);
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A view is inflated only when none is passed in for reuse, and its ViewHolder rides in
        // the tag so later calls skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.likestyle_grid_item, null);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.update(dataSource.get(i));
        return view;
    }

    class ViewHolder {
        ImageView image;
        CheckBox radioButton;
        TextView name;

        ViewHolder(View itemView) {
            image = (ImageView) itemView.findViewById(R.id.image);
            radioButton = (CheckBox) itemView.findViewById(R.id.radioButton);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        void update(final CollectGood good) {
            name.setText(good.getGood().getName());
            Cover cover = good.getGood().getCover();
            String width = cover.getMediaWidth();
            String height = cover.getMediaHeight();
            // Both sizes must parse as integers or parseInt throws NumberFormatException, and a
            // zero width divides by zero below. Example: a 1080 px window gives 1080/3-20 = 340 px
            // wide, and a 600x900 cover gives 340*900/600 = 510 px high.
            int wi = Integer.parseInt(width);
            int hi = Integer.parseInt(height);
            // Three images per row; height keeps the cover's aspect ratio
            image.setLayoutParams(new LinearLayout.LayoutParams(with / 3 - 20, ((with / 3 - 20)* hi) / wi));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), image, options);
            // Clearing the listener first matters because a recycled holder still carries the
            // previous item's listener, which setChecked would fire and so overwrite that earlier
            // item's flag.
            radioButton.setOnCheckedChangeListener(null);
            // Only the exact string "true" checks the box; any other value, including null, leaves
            // it unchecked.
            radioButton.setChecked("true".equals(good.getIsSelect()));
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged (CompoundButton buttonView, boolean isChecked){
                    if (isChecked) {
                        good.setIsSelect("true");
                    } else {
                        good.setIsSelect("false");
                    }
                }
            });
        }
    }
}
