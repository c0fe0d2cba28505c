/*
 * Binds a list of ZuJi records to rows that reuse the goods list item layout. getView inflates
 * fragment_good_list_item only when no recycled view is passed in, keeps a Holder in the view's
 * tag, and Holder.update fills in the name, price and image for the current position. The
 * constructor computes one square size from the window width. It keeps a single LayoutParams
 * object that every row's image container shares, so each image area is the same square.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.goodthings.bean.ZuJi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 足迹Adp
 */
public class ZuJiAdp extends BaseAdapter {

    /**
     * Stored by reference and read directly by getCount, getItem and getView; positions index
     * straight into it.
     */
    ArrayList<ZuJi> dataSource;
    DisplayImageOptions options;
    Context context;
    int width;
    RelativeLayout.LayoutParams params;
    public ZuJiAdp(Context context,ArrayList<ZuJi> dataSource, DisplayImageOptions options) {
        // Half the window width less 10 pixels, used for both sides; for example, a 1080 px window
        // gives a 530 x 530 image area.
        width = AppUtil.getWindowWidth(context) / 2 - 10;
        params = new RelativeLayout.LayoutParams(width, width);
        this.options = options;
        this.dataSource = dataSource;
        this.context = context;
    }
    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views carry their Holder in the tag, so the findViewById lookups run only when
        // a row is first inflated.
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_good_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.update(dataSource.get(position));
        return convertView;
    }

    class Holder {
        View goodListItemImageLayout;
        ImageView goodListItemImage;
        ProgressBar goodListItemBar;
        TextView goodListItemName;
        TextView goodListItemPrice;
        TextView goodListItemOldPrice;
        ImageView isHasStockImage;


        Holder(View view) {
            goodListItemImageLayout = view.findViewById(R.id.goodListItemImageLayout);
            goodListItemImage = (ImageView) view.findViewById(R.id.goodListItemImage);
            goodListItemBar = (ProgressBar) view.findViewById(R.id.goodListItemBar);
            goodListItemName = (TextView) view.findViewById(R.id.goodListItemName);
            goodListItemPrice = (TextView) view.findViewById(R.id.goodListItemPrice);
            goodListItemOldPrice = (TextView) view.findViewById(R.id.goodListItemOldPrice);
            isHasStockImage = (ImageView) view.findViewById(R.id.isHasStockImage);
            // The progress bar is hidden once here, and update never shows it again.
            goodListItemBar.setVisibility(View.GONE);
        }
        void update(ZuJi zuji){
            goodListItemImageLayout.setLayoutParams(params);
            // A null or empty name is shown as blank text, so a recycled row does not keep the
            // previous item's name.
            goodListItemName.setText(TextUtils.isEmpty(zuji.getName()) ? "" : zuji.getName());
            goodListItemPrice.setText(zuji.getPrice());
            ImageLoader.getInstance()
                    .displayImage(zuji.getImageUrl(),
                            goodListItemImage,options);
        }
    }
}
