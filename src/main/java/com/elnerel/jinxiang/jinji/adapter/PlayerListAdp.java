/*
 * Binds PlayerList entries to rows of two kinds. When isGoLive is true the row is a full-width
 * cover image alone. Otherwise it is a card with the host's avatar and name, a viewer count, the
 * cover, a title, and either a live badge or replay statistics. getView recycles rows through a
 * VideoListHolder kept in the view tag, and update switches which part is visible and resets the
 * per-item fields on each bind. Cover heights come from the cover's width and height strings,
 * scaled to the window width that the constructor reads once.
 */
package com.elnerel.jinxiang.jinji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.elnerel.jinxiang.jinji.bean.PlayerList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Random;

public class PlayerListAdp extends BaseAdapter{
    ArrayList<PlayerList> list;
    Context         context;
    /**
     * These options are used for the avatar and the card cover. The go-live image is loaded
     * without them, so it gets the loader's configured default options.
     */
    DisplayImageOptions options;
    private final int windowWidth;

    public PlayerListAdp(ArrayList<PlayerList> list, Context context) {
        this.list = list;
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The window width is read once, and every cover is drawn at this full width.
        windowWidth = AppUtil.getWindowWidth(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null){
            // The row is inflated with a null parent, so the layout_ attributes on the XML root
            // are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.playerlist_adp, null);
            view.setTag(new VideoListHolder(view));
        }
        VideoListHolder holder = (VideoListHolder) view.getTag();
        holder.update(list.get(i));
        return view;
    }

    class VideoListHolder {
        private final CircleImageView head;
        private final TextView avatarName;
        private final TextView onLineNum;
        private final TextView liveProgramHeaderStatus;
        private final ImageView image;
        private final TextView title;
        private final ImageView liveImage;
        private final TextView liveText;
        private final View liveRL;
        private final TextView liveComment;
        private final TextView liveLike;
        private final TextView liveShare;
        private final View ll;
        private final ImageView firstImage;

        VideoListHolder(View convertView) {
            avatarName = (TextView) convertView.findViewById(R.id.avatarName);
            head = (CircleImageView) convertView.findViewById(R.id.head);
            onLineNum = (TextView) convertView.findViewById(R.id.onLineNum);
            liveProgramHeaderStatus = (TextView) convertView.findViewById(R.id.liveProgramHeaderStatus);
            image = (ImageView) convertView.findViewById(R.id.image);
            title = (TextView) convertView.findViewById(R.id.title);
            liveImage = (ImageView) convertView.findViewById(R.id.liveImage);
            liveText = (TextView) convertView.findViewById(R.id.liveText);
            liveRL = convertView.findViewById(R.id.liveRL);
            liveComment = (TextView) convertView.findViewById(R.id.live_comment);
            liveLike = (TextView) convertView.findViewById(R.id.live_like);
            liveShare = (TextView) convertView.findViewById(R.id.live_share);
            ll = convertView.findViewById(R.id.ll);
            firstImage = (ImageView) convertView.findViewById(R.id.firstImage);
        }

        void update(PlayerList playerItem){
            if(playerItem.isGoLive()){
                ll.setVisibility(View.GONE);
                firstImage.setVisibility(View.VISIBLE);
                // The cover must have numeric width and height strings and a non-zero width. The
                // image is the full window width at the cover's aspect ratio, so a 1080 px window
                // and a 750 by 500 cover give 1080 * 500 / 750 = 720.
                int width = Integer.parseInt(playerItem.getCover().getMediaWidth());
                int height = Integer.parseInt(playerItem.getCover().getMediaHeight());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        windowWidth,windowWidth*height/width);
                firstImage.setLayoutParams(layoutParams);
                // No options are passed here, so this load uses the ImageLoader's default display
                // options.
                ImageLoader.getInstance().displayImage(playerItem.getCover().getAbsoluteMediaUrl(),firstImage);
            }else {
                ll.setVisibility(View.VISIBLE);
                firstImage.setVisibility(View.GONE);
                // The card layout needs a crmUser that has an avatar, because both are read
                // without null checks.
                avatarName.setText(playerItem.getCrmUser().getName());
                ImageLoader.getInstance().displayImage(playerItem.getCrmUser().getAvatar().getAbsoluteMediaUrl(), head, options);
                if(!TextUtils.isEmpty(playerItem.getOnlineUserNum())) {
                    onLineNum.setText(playerItem.getOnlineUserNum());
                }else{
                    // With no online count, a random number from 0 to 999 is shown. A new number
                    // is drawn on every bind, so the value changes each time the row scrolls back
                    // into view.
                    onLineNum.setText(""+new Random().nextInt(1000));
                }
                Cover cover = playerItem.getCover();
                if (cover != null) {
                    // The same full-width aspect scaling is used as for the go-live image, with
                    // integer division rounding the height down.
                    int width = Integer.parseInt(cover.getMediaWidth());
                    int height = Integer.parseInt(cover.getMediaHeight());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            windowWidth, windowWidth*height / width);
                    image.setLayoutParams(layoutParams);
                    ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), image, options);
                } else {
                    // Without a cover, any pending load for this recycled view is cancelled and
                    // the image cleared, so a late bitmap from the previous item cannot appear.
                    // The size falls back to parent width and wrap-content height.
                    ImageLoader.getInstance().cancelDisplayTask(image);
                    image.setImageDrawable(null);
                    image.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                title.setText(playerItem.getName());
                // A non-empty header status marks a live item: the stats row is hidden and the
                // status text is shown beside the live icon. Otherwise the row is a replay showing
                // like, share and view counts.
                if (!TextUtils.isEmpty(playerItem.getLiveProgramHeaderStatus())) {
                    liveRL.setVisibility(View.GONE);
                    liveImage.setImageResource(R.mipmap.living);
                    liveText.setText(playerItem.getLiveProgramHeaderStatus());
                    liveText.setTextColor(context.getResources().getColor(R.color.blue_bluebox));
                    liveProgramHeaderStatus.setText("人在看");
                } else {
                    liveRL.setVisibility(View.VISIBLE);
                    // Each empty count clears its text so a recycled row does not keep the
                    // previous item's number.
                    if(!TextUtils.isEmpty(playerItem.getLikeCount())){
                        liveLike.setText(playerItem.getLikeCount());
                    } else {
                        liveLike.setText("");
                    }
                    if(!TextUtils.isEmpty(playerItem.getShareCount())){
                        liveShare.setText(playerItem.getShareCount());
                    } else {
                        liveShare.setText("");
                    }
                    // The view count is shown in the view named liveComment.
                    if(!TextUtils.isEmpty(playerItem.getViewCount())){
                        liveComment.setText(playerItem.getViewCount());
                    } else {
                        liveComment.setText("");
                    }
                    liveImage.setImageResource(R.mipmap.playback);
                    liveText.setText(context.getResources().getString(R.string.liveback));
                    liveText.setTextColor(context.getResources().getColor(R.color.white));
                    liveProgramHeaderStatus.setText("人看过");
                }
            }
        }
    }
}
