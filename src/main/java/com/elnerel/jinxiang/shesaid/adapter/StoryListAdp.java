/*
 * Drives a home feed list that mixes two kinds of row, story rows and article rows, chosen per
 * item by StoryItem.getType. getViewTypeCount and getItemViewType make the list widget recycle
 * views only within a kind, so getView can trust a recycled view's tag to be the holder of that
 * kind. The first switch in getView inflates or fetches the right holder. The second binds either
 * the whole StoryItem to a StoryHolder or its Article to an ArticleHolder. update appends a page
 * and redraws, and article taps open WebViewActivity, which needs the context to be an Activity.
 */
package com.elnerel.jinxiang.shesaid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.ui.WebViewActivity;
import com.elnerel.jinxiang.shesaid.bean.Article;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.elnerel.jinxiang.shesaid.bean.Story;
import com.elnerel.jinxiang.common.listener.VideoPlayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页列表的数据适配器
 */
public class StoryListAdp extends AbsListAdapter<StoryItem> {


    /**
     * Shared by every story row and applied to both the row container and its image, so all story
     * rows have the same size.
     */
    RelativeLayout.LayoutParams storyParams;
    /**
     * Set from the constructor's videoParams argument and used for the container and image of each
     * article row.
     */
    RelativeLayout.LayoutParams articleParams;
    VideoPlayListener listener;//视频播放事件
    ImageLoader loaderUtil;

    public StoryListAdp(Context context, List<StoryItem> dataSource, RelativeLayout.LayoutParams picParams, RelativeLayout.LayoutParams videoParams,VideoPlayListener listener) {
        super(context, dataSource);
        // picParams goes to story rows and videoParams to article rows.
        storyParams = picParams;
        articleParams = videoParams;
        this.listener = listener;
        loaderUtil = ImageLoader.getInstance();
    }

    /**
     * 获取首页列表有几种类型的布局
     * @return  2
     */
    @Override
    public int getViewTypeCount() {
        // Must match the range of getItemViewType. The list widget expects types from 0 to count -
        // 1, which here means 0 or 1.
        return 2;
    }

    /**
     * 获取首页列表项目的类型
     * @param position 列表位置
     * @return 类型：0---故事列表  1---文章列表
     */
    /**
     * Appends a page of items to the list, then redraws.
     */
    public void update(List<StoryItem> page) {
        // Items are added at the end, so existing positions keep their items. The redraw lets the
        // list see the new count.
        getDataSource().addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is returned unchanged, so the data must only carry 0 (story) or 1
        // (article).
        int type = getDataSource().get(position).getType();
        return type;
    }

    /**
     *
     * 首页分为故事列表布局、文章列表布局
     *   故事列表：
     *   -------------------------
     *  |                           |
     *  |                           |
     *  |      故事图片         |
     *  |                           |
     *  |                           |
     *   -------------------------
     *    -------------------------
     *   | 2015.06       此处为故事标题    3232人阅读   |
     *    -------------------------
     *
     *   文章列表:
     *            -------------------------
     *   |                          |
     *   |      文章图片        |
     *   |                          |
     *   |------------------------|
     *   |                          |
     *   |  此处为文章标题   |
     *   |                          |
     *   |                          |
     *    -------------------------
     *    -----------------------------------------
     *   | 2014.1.1               >>>                        |
     *    -----------------------------------------
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryHolder storyHolder = null;
        ArticleHolder articleHolder = null;
        // The type is read before any view work so the recycled view and the holder cast agree.
        // The list only passes back a view that was made for the same type.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0://故事列表布局
                    convertView = getInflater().inflate(R.layout.fragment_story_list_item, null);
                    storyHolder = new StoryHolder(convertView);
                    convertView.setTag(storyHolder);
                    break;
                case 1://文章列表布局
                    convertView = getInflater().inflate(R.layout.activity_article_list_item, null);
                    articleHolder = new ArticleHolder(convertView);
                    convertView.setTag(articleHolder);
                    break;
            }
        } else {
            switch (type) {
                case 0://故事列表布局
                    storyHolder = (StoryHolder) convertView.getTag();
                    break;
                case 1://文章列表布局
                    articleHolder = (ArticleHolder) convertView.getTag();
                    break;
            }
        }

        // Type 0 binds the whole StoryItem and reads its story from it. Type 1 binds only its
        // article, which must not be null.
        switch (type) {
            case 0://故事列表布局
                storyHolder.update(getDataSource().get(position));
                break;
            case 1://文章列表布局
                articleHolder.update(getDataSource().get(position).getArticle(),listener);
                break;
        }
        return convertView;
    }

    class StoryHolder {
        View storyItemLayout;
        ImageView storyListItemImage;
        TextView storyListItemName;
        TextView storyListItemDate;
        TextView storyListItemReadNO;

        StoryHolder(View v) {
            storyItemLayout = v.findViewById(R.id.storyItemLayout);
            storyListItemImage = (ImageView) v.findViewById(R.id.storyListItemImage);
            storyListItemName = (TextView) v.findViewById(R.id.storyListItemName);
            storyListItemDate = (TextView) v.findViewById(R.id.storyListItemDate);
            storyListItemReadNO = (TextView) v.findViewById(R.id.storyListItemReadNO);
        }

        /**
         * The item's story is dereferenced at once, so it must be non-null. Each text falls back
         * to empty when its getter gives null or an empty string. The read count gets its suffix
         * only when present, so "3232" shows as 3232人阅读.
         */
        void update(StoryItem item) {
            Story story = item.getStory();
            //设置故事显示日期
            storyListItemDate.setText(TextUtils.isEmpty(story.getDisplayDate()) ? "" : story.getDisplayDate());
            //设置故事标题
            storyListItemName.setText(TextUtils.isEmpty(story.getName()) ? "" : story.getName());
            //设置故事阅读次数
            storyListItemReadNO.setText(TextUtils.isEmpty(story.getReadCount()) ? "" : story.getReadCount() + "人阅读");
            //设置布局宽高
            storyListItemImage.setLayoutParams(storyParams);
            storyItemLayout.setLayoutParams(storyParams);
            //设置故事封面
            if (story.getCover() != null) {
                loaderUtil.displayImage(story.getCover().getAbsoluteMediaUrl(),storyListItemImage);
            } else {
                // Cancelling first stops a load started for this recycled view's previous item
                // from finishing later and replacing the placeholder.
                loaderUtil.cancelDisplayTask(storyListItemImage);
                storyListItemImage.setImageResource(R.mipmap.loading);
            }
        }
    }

    class ArticleHolder {
        View articleItemLayout;
        ImageView articleItemImg;
        TextView articleItemName;
        TextView articleItemDate;
        View articleItemDetailLayout;
        Button articleItemPlay;

        ArticleHolder(View v) {
            articleItemLayout = v.findViewById(R.id.articleItemLayout);
            articleItemImg = (ImageView) v.findViewById(R.id.articleItemImg);
            articleItemName = (TextView) v.findViewById(R.id.articleItemName);
            articleItemDate = (TextView) v.findViewById(R.id.articleItemDate);
            articleItemDetailLayout = v.findViewById(R.id.articleItemDetailLayout);
            articleItemPlay = (Button) v.findViewById(R.id.articleItemPlay);
        }

        /**
         * Both parameters are final because the click listeners below capture them. The article
         * must be non-null, since its getters run right away.
         */
        public void update(final Article article, final VideoPlayListener listener) {
            final Cover image = article.getCover();
            final Cover video = article.getVideo();
            //设置布局宽高
            articleItemLayout.setLayoutParams(articleParams);
            articleItemImg.setLayoutParams(articleParams);
            //设置文章封面
            if (image != null) {
                loaderUtil.displayImage(image.getAbsoluteMediaUrl(), articleItemImg);
            } else {
                loaderUtil.cancelDisplayTask(articleItemImg);
                articleItemImg.setImageResource(R.mipmap.loading);
            }
            //设置文章标题
            articleItemName.setText(TextUtils.isEmpty(article.getName()) ? "" : article.getName());
            //设置文章显示日期
            articleItemDate.setText(TextUtils.isEmpty(article.getDisplayDate()) ? "" : article.getDisplayDate());
            //设置视频播放事件
            if (video != null) {
                articleItemPlay.setVisibility(View.VISIBLE);
                // A fresh listener on each bind replaces the previous item's, so a recycled row
                // never plays an old video. With no listener the tap does nothing.
                articleItemPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.videoPlay(video.getAbsoluteMediaUrl());
                        }
                    }
                });
            } else {
                articleItemPlay.setVisibility(View.GONE);
            }
            //显示文章点击事件
            articleItemDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-empty external URL is used as is; otherwise the article id is appended
                    // after id= on a fixed article-view address, so id 7 makes the URL end with
                    // id=7. The title and url extras are what WebViewActivity receives.
                    String url = "";
                    if (!TextUtils.isEmpty(article.getExternalUrl())) {
                        url = article.getExternalUrl();
                    } else {
                        url = "http://prd.shop.example/embed/crm-article/view.html?id=" + article.getId();
                    }
                    // The slide transition follows startActivity immediately, which is where
                    // overridePendingTransition must be called to affect that launch. The cast
                    // fails unless the context is an Activity.
                    getContext().startActivity(new Intent(getContext(), WebViewActivity.class)
                            .putExtra("title", article.getName())
                            .putExtra("url", url));
                    ((Activity) getContext())
                            .overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
            });
        }
    }
}
