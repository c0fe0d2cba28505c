/*
 * Shows a list of reply comments, each row with the author's round avatar, name and comment text,
 * and with the like area hidden. The adapter keeps the list it is given rather than a copy. The
 * appends done by updata and upDataList therefore also change the caller's list, and each append
 * is followed by a refresh of the attached view. Avatars load through the shared ImageLoader with
 * the options built in the constructor.
 */
package com.elnerel.jinxiang.jinji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.CommentDetails;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 *
 * 子评论列表
 */
public class ChildCommentListAdp extends BaseAdapter {
    /**
     * Backing rows, in display order; getCount, getItem and getView all index straight into it.
     */
    ArrayList<CommentDetails> commentlist;
    Context context;

    /** 选择配置ture ，在ImageView显示之前清空，这样在使用够根本可以避免图片错位的问题 */
    DisplayImageOptions options;

    public ChildCommentListAdp(ArrayList<CommentDetails> list, Context con) {
        commentlist = list;
        this.context = con;

        // Images are scaled to fill the avatar view exactly and are cached both in memory and on
        // disk.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置为RGB565比起默认的ARGB_8888要节省大量的内存
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return commentlist.size();
    }

    @Override
    public Object getItem(int position) {
        return commentlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no value from an
        // earlier row can linger in the views.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.comment_item, null);
        CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.userImage);
        TextView userName = (TextView) convertView.findViewById(R.id.userName);
        TextView commentDetails = (TextView) convertView.findViewById(R.id.commentDetails);
        LinearLayout zhanll= (LinearLayout) convertView.findViewById(R.id.zhanLinerLayout);
        // Reply rows never show the like button or count.
        zhanll.setVisibility(View.GONE);

        final CommentDetails data = commentlist.get(position);
        // Without a user the row keeps the layout's default texts and avatar.
        if (data.getCrmUser() != null) {
            userName.setText(data.getCrmUser().getName());
            commentDetails.setText(data.getComment());
            // Stays empty when the user has no avatar, and the empty string is still handed to the
            // image loader.
            String url="";
            if(data.getCrmUser().getAvatar()!=null){
               // Only the host part of the URL has "dev" swapped for "prd".
               url =data.getCrmUser().getAvatar().getAbsoluteMediaUrl();
               Uri uri = Uri.parse(url);
               String authority = uri.getEncodedAuthority();
               if (authority != null) {
                   url = uri.buildUpon().encodedAuthority(authority.replace("dev", "prd")).build().toString();
               }
            }
            ImageLoader.getInstance().displayImage(
                    url,
                    userImage, options);
        }
        return convertView;
    }

    /**
     * Appends one comment at the end and redraws.
     */
    public void updata(CommentDetails dt) {
        commentlist.add(dt);
        this.notifyDataSetChanged();
    }

    public void upDataList(ArrayList<CommentDetails> detailses) {
        commentlist.addAll(detailses);
        notifyDataSetChanged();
    }
}
