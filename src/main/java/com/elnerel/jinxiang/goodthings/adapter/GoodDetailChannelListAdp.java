/*
 * Adapts a list of MallProductTag items to rows that show a round icon and a name. getView
 * inflates module_product_tag_item only when the list offers no recycled view, and keeps the
 * looked-up child views in a Holder stored as the row's tag. On every call it rebinds the row
 * through Holder.update. Because rows are reused, update resets each part it shows: it hides the
 * progress bar, loads or clears the icon, and writes the name or an empty string.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.MallProductTag;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodDetailChannelListAdp extends AbsListAdapter<MallProductTag> {
    public GoodDetailChannelListAdp(Context context, List<MallProductTag> dataSource) {
        super(context, dataSource);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // Holder created. Otherwise the Holder saved in the tag is reused, which avoids repeating
        // the findViewById lookups.
        if (convertView == null) {
            convertView = this.getInflater().inflate(R.layout.module_product_tag_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.update((MallProductTag) this.getDataSource().get(position));

        return convertView;
    }

    class Holder {
        View moduleProductTagItemLayout;
        View moduleProductTagItemImgLayout;
        CircleImageView moduleProductTagItemImg;
        ProgressBar moduleProductTagItemBar;
        TextView moduleProductTagItemName;

        public Holder(View view) {
            this.moduleProductTagItemLayout = view.findViewById(R.id.moduleProductTagItemLayout);
            this.moduleProductTagItemImgLayout = view.findViewById(R.id.moduleProductTagItemImgLayout);
            this.moduleProductTagItemImg = (CircleImageView) view.findViewById(R.id.moduleProductTagItemImg);
            this.moduleProductTagItemBar = (ProgressBar) view.findViewById(R.id.moduleProductTagItemBar);
            this.moduleProductTagItemName = (TextView) view.findViewById(R.id.moduleProductTagItemName);
        }

        @SuppressWarnings("ConstantConditions")
        public void update(final MallProductTag productTag) {
            // Bar
            moduleProductTagItemBar.setVisibility(View.GONE);

            // 图片
            Cover cover = productTag.getIcon();
            // A tag with an icon loads its absolute media URL into the round image through the
            // shared ImageLoader instance.
            if (cover != null) {
                ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), this.moduleProductTagItemImg);
            } else {
                // Without an icon, any pending image request is cancelled, the old image is cleared
                // and the background is set to white.
                ImageLoader.getInstance().cancelDisplayTask(this.moduleProductTagItemImg);
                this.moduleProductTagItemImg.setImageDrawable(null);
                // The white background sits behind the emptied image, so no picture from a
                // previously bound tag stays visible.
                this.moduleProductTagItemImg.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // 名称
            this.moduleProductTagItemName.setText(!TextUtils.isEmpty(productTag.getName()) ? productTag.getName() : "");

        }
    }
}
