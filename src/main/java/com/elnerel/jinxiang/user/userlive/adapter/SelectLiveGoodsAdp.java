/*
 * Lists chosen goods as rows with a cover image, a name, a price and a delete button, over a list
 * supplied by the caller. Each getView call builds a new row, sizes its image to a quarter of the
 * window width and loads it. A tap on the row's button only hands the row position to a
 * DeleteCallBack. Removing the item is left to whoever implements that callback.
 */
package com.elnerel.jinxiang.user.userlive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class SelectLiveGoodsAdp extends BaseAdapter {
    Context context;
    ArrayList<CollectGood> dataSource;
    /**
     * Receives the row position when a row's button is tapped; this adapter never removes anything
     * from dataSource itself.
     */
    DeleteCallBack deleteCallBack;
    private final DisplayImageOptions options;
    private final int windowWidth;
    public SelectLiveGoodsAdp(Context context, ArrayList<CollectGood> dataSource, DeleteCallBack deleteCallBack) {
        this.context = context;
        this.dataSource = dataSource;
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
        windowWidth = AppUtil.getWindowWidth(context);
        this.deleteCallBack = deleteCallBack;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LinearLayout.LayoutParams params = null;
        // A new row is inflated on every call and the passed-in view is ignored, so nothing from a
        // previously shown item can carry over, at the cost of one inflation per row.
        view = LayoutInflater.from(context).inflate(R.layout.activity_jinji_article_detail_listitem_product,null);
        ImageView jinJiDetailItemProductImg = (ImageView) view.findViewById(R.id.jinJiDetailItemProductImg);
        TextView jinJiDetailItemProductName = (TextView) view.findViewById(R.id.jinJiDetailItemProductName);
        TextView jinJiDetailItemProductPrice = (TextView) view.findViewById(R.id.jinJiDetailItemProductPrice);
        TextView buy = (TextView) view.findViewById(R.id.buy);
        Cover image = dataSource.get(i).getGood().getCover();
        // With a null cover the image view keeps its layout defaults and nothing is loaded, while
        // the name and price below are still set.
        if (null != image) {
            // Quarter-width image: square without a known size, otherwise scaled to the cover's aspect ratio
            if (TextUtils.isEmpty(image.getMediaWidth())) {
                params = new LinearLayout.LayoutParams(windowWidth / 4, windowWidth / 4);
            } else {
                // Only the width is checked for emptiness, so the height must still parse.
                // Multiplying before dividing keeps precision: a 1080 px window gives 270 px wide,
                // and a 400x600 cover gives 270*600/400 = 405 px high.
                int bgImgHeight = Integer.parseInt(image.getMediaHeight());
                int bgImgWidth = Integer.parseInt(image.getMediaWidth());
                int currHeight = ((windowWidth / 4) * bgImgHeight) / bgImgWidth;
                params = new LinearLayout.LayoutParams(windowWidth / 4, currHeight);
            }
            jinJiDetailItemProductImg.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(dataSource.get(i).getGood().getCover().getAbsoluteMediaUrl(),
                    jinJiDetailItemProductImg, options);
        }
        jinJiDetailItemProductName.setText(dataSource.get(i).getGood().getName());
        jinJiDetailItemProductPrice.setText(dataSource.get(i).getGood().getPrice());
        // The layout's buy view is turned into a delete button by replacing its text.
        buy.setText(context.getString(R.string.delete));
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured when this row was built; the callback must act on
                // it, since the adapter only reports the tap.
                deleteCallBack.Delete(i);
            }
        });
        return view;
    }

    /**
     * Implemented by the list's owner to handle a delete request for the given position.
     */
    public interface DeleteCallBack {
        public void Delete(int i);
    }
}
