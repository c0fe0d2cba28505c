/*
 * Binds a list of Article objects to list rows and recycles row views. getView inflates a row only
 * when no recycled view is given, keeps its child views in a Holder stored as the view's tag, sets
 * the holder's article, then calls update. update sizes the row and image from the params passed
 * to the constructor and loads the cover through the shared ImageLoader. It shows a play button
 * only for articles that have a video, and makes a tap on the detail area open WebViewActivity.
 * The context must be an Activity, because the tap handler casts it to one.
 */
package com.elnerel.jinxiang.adapter;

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
import com.elnerel.jinxiang.common.listener.VideoPlayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 文章列表对应的数据适配器
 */
public class ArticleListAdp extends AbsListAdapter<Article> {

    /**
     * Receives the video URL when a row's play button is tapped. It may be null, and then taps on
     * play do nothing.
     */
    VideoPlayListener listener;
    ImageLoader loaderUtil;
    /**
     * A single params instance is shared by every row and applied to both the row layout and its
     * image, so all article rows get the same size.
     */
    RelativeLayout.LayoutParams params;

    public ArticleListAdp(Context context, List<Article> dataSource, RelativeLayout.LayoutParams params, VideoPlayListener listener) {
        super(context, dataSource);
        this.listener = listener;
        this.params = params;
        loaderUtil = ImageLoader.getInstance();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        // A null view means a fresh inflate; otherwise the Holder cached in the tag is reused.
        // This relies on every view passed back here having been made by this method.
        if(view == null){
            view = getInflater().inflate(R.layout.activity_article_list_item,null);
            holder = new Holder(view);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }
        // setData must run before update, because update reads the article field.
        holder.setData(getDataSource().get(i));
        holder.update(listener);
        return view;
    }

    class Holder{
        Article article;
        View articleItemLayout;
        ImageView articleItemImg;
        TextView articleItemName;
        TextView articleItemDate;
        View articleItemDetailLayout;
        Button articleItemPlay;

        Holder(View view){
            articleItemLayout = view.findViewById(R.id.articleItemLayout);
            articleItemImg = (ImageView)view.findViewById(R.id.articleItemImg);
            articleItemName = (TextView)view.findViewById(R.id.articleItemName);
            articleItemDate = (TextView)view.findViewById(R.id.articleItemDate);
            articleItemDetailLayout = view.findViewById(R.id.articleItemDetailLayout);
            articleItemPlay = (Button)view.findViewById(R.id.articleItemPlay);
        }

        public void setData(Article article){
            this.article = article;
        }

        public void update(final VideoPlayListener listener){
            final Cover image = article.getCover();
            final Cover video = article.getVideo();
            //设置布局宽高
            articleItemLayout.setLayoutParams(params);
            articleItemImg.setLayoutParams(params);

            if(image != null){
                 loaderUtil.displayImage(image.
                        getAbsoluteMediaUrl(), articleItemImg);
            }else{
                articleItemImg.setImageResource(R.mipmap.loading);
            }
            //设置文章标题
            articleItemName.setText(TextUtils.isEmpty(article.getName())?"":article.getName());
            //设置文章显示日期
            articleItemDate.setText(TextUtils.isEmpty(article.getDisplayDate())?"":article.getDisplayDate());
            //设置播放按钮是否显示，以及视频播放事件
            if(video != null){
                articleItemPlay.setVisibility(View.VISIBLE);
                // A new listener is set on every bind. It replaces the one left by whatever
                // article this recycled row showed before.
                articleItemPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            listener.videoPlay(video.getAbsoluteMediaUrl());
                        }
                    }
                });
            }else{
                articleItemPlay.setVisibility(View.GONE);
            }
            //设置文章内容点击事件
            articleItemDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // article is read from the holder field at tap time, so it is the article last
                    // bound to this row. A non-empty external URL is used as is; otherwise the id
                    // is appended after id= on a fixed article-view address, so id 42 makes the
                    // URL end with id=42.
                    String url = "";
                    if(!TextUtils.isEmpty(article.getExternalUrl())){
                        url = article.getExternalUrl();
                    } else {
                        url = "http://prd.shop.example/embed/crm-article/view.html?id=" + article.getId();
                    }
                    getContext().startActivity(new Intent(getContext(), WebViewActivity.class)
                            .putExtra("title", article.getName())
                            .putExtra("url",url));
                    ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
                }
            });
        }
    }

}
