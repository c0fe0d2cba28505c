/*
 * Binds a list of StoryItem entries, all in one row layout, in one of two modes. Type -1 entries
 * are marketing slots: MarketingHelper renders them into the mwRL container, and the listener puts
 * the reported image into mwimage. Every other entry is a story whose cover is sized to the screen
 * width by its aspect ratio and loaded through the shared ImageLoader, with a progress bar shown
 * during the load. update(ArrayList) appends a batch to the existing data and refreshes, so
 * entries accumulate rather than being replaced.
 */
package com.elnerel.jinxiang.jinji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorvirex.MarketingHelper;
import com.lorvirex.RenderListener;
import com.lorvirex.RenderParam;
import com.lorvirex.RenderParamBuilder;

import java.util.ArrayList;
import java.util.List;

public class JinJiListAdp extends AbsListAdapter<StoryItem> {
    /**
     * Starts with fill-parent height and is replaced whenever a story bind can parse the cover
     * dimensions.
     */
    RelativeLayout.LayoutParams picParams;
    ImageLoader imageloader;
    int screenWidth;
    DisplayImageOptions options;

    public JinJiListAdp(Context context, List<StoryItem> dataSource) {
        super(context, dataSource);
        screenWidth = AppUtil.getWindowWidth(context);
        this.picParams = new RelativeLayout.LayoutParams(screenWidth,
                ViewGroup.LayoutParams.FILL_PARENT);

        imageloader = ImageLoader.getInstance();

        // RGB_565 halves bitmap memory compared with ARGB_8888. resetViewBeforeLoading clears a
        // recycled view before the new cover arrives.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryHolder holder = null;
        // One layout for every row, so any recycled view carries a StoryHolder tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.activity_jin_ji_list_item, null);
            holder = new StoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StoryHolder) convertView.getTag();
        }
        holder.update(getDataSource().get(position));
        return convertView;
    }

    /**
     * Appends without removing duplicates, so the caller must pass only entries not already in the
     * list.
     */
    public void update(ArrayList<StoryItem> dataSource) {
        getDataSource().addAll(dataSource);
        notifyDataSetChanged();
    }

    class StoryHolder {
        View jinJiListItemImgLayout;
        ImageView jinJiListItemImg;
        /**
         * Filled only by the marketing render listener.
         */
        private final ImageView mwimage;
        private final RelativeLayout mwRL;
        ProgressBar jinJiListItemBar;
        View dll, view;

        StoryHolder(View v) {
            jinJiListItemImgLayout = v.findViewById(R.id.jinJiListItemImgLayout);
            jinJiListItemImg = (ImageView) v.findViewById(R.id.jinJiListItemImg);
            jinJiListItemBar = (ProgressBar) v.findViewById(R.id.jinJiListItemBar);

            dll = v.findViewById(R.id.dll);
            view = v.findViewById(R.id.jinjilistRL);
            this.mwRL = (RelativeLayout) v.findViewById(R.id.mwRL);
            this.mwimage = (ImageView) v.findViewById(R.id.mwimage);

        }

        void update(StoryItem storyItem) {
            // Hidden on every bind, whatever the entry type.
            dll.setVisibility(View.GONE);
            // type -1 表示营销位
            if (storyItem.getType() == -1) {
                mwRL.setVisibility(View.VISIBLE);
                // Title and description are ignored, and only the image URL reported by the
                // renderer is shown in mwimage.
                RenderListener renderListener = new RenderListener() {
                    @Override
                    public void setTitle(String s) {
                    }

                    @Override
                    public void setDescription(String s) {
                    }

                    @Override
                    public void setImage(String s) {
                        ImageLoader.getInstance().displayImage(s, mwimage);
                    }
                };
                // A new render parameter is built on every bind of a marketing row, with mwRL as
                // the parent the helper renders into.
                RenderParam renderParam = new RenderParamBuilder().windowKey("YOUR_WINDOW_KEY").parent(mwRL).renderListener(renderListener).build();
                MarketingHelper marketingHelper = MarketingHelper.currentMarketing(getContext());
                marketingHelper.renderMarketingWithMLink(renderParam);

            } else {
                // Story rows hide the marketing container that a recycled row may still show.
                mwRL.setVisibility(View.GONE);
                String name = storyItem.getStory().getName();
                Cover cover = storyItem.getStory().getCover();

                // Any failure skips resizing and keeps the container's previous params: a null
                // cover, a missing or non-numeric dimension, or a zero width. For example, a 1080
                // px screen with a 600x800 cover gives 1080*800/600 = 1440 px.
                try {
                    int width = Integer.parseInt(cover.getMediaWidth());
                    int height = Integer.parseInt(cover.getMediaHeight());
                    int realHeight = screenWidth*height/width;

                    picParams = new RelativeLayout.LayoutParams(screenWidth,
                            realHeight);
                    jinJiListItemImgLayout.setLayoutParams(picParams);

                } catch (Exception e) {

                }
                // Without a cover, the pending load for this view is cancelled so a late result
                // from the previous entry cannot appear. The image is then cleared, the bar hidden
                // and the background painted white.
                if (cover != null) {


                    String absoluteMediaUrl = cover.getAbsoluteMediaUrl();
                    // The loader receives the URL with that host substring replaced, not the raw
                    // one.
                    String url = absoluteMediaUrl.replace("image.dev.example", "image.prd.example");
                    // The bar shows during loading and is hidden when loading completes, fails or
                    // is cancelled. Failure and cancellation also paint the view white.
                    imageloader.displayImage(url, jinJiListItemImg, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(
                                String s, View view) {
                            jinJiListItemBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            view.setBackgroundColor(getResources().getColor(R.color.white));
                            jinJiListItemBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            jinJiListItemBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            view.setBackgroundColor(getResources().getColor(R.color.white));
                            jinJiListItemBar.setVisibility(View.GONE);
                        }
                    });

                } else {
                    imageloader.cancelDisplayTask(jinJiListItemImg);
                    jinJiListItemImg.setImageDrawable(null);
                    jinJiListItemBar.setVisibility(View.GONE);
                    jinJiListItemImg.setBackgroundColor(getResources()
                            .getColor(R.color.white));

                }
            }
        }
    }
}
