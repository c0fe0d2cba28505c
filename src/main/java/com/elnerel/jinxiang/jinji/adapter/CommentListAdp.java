/*
 * Lists top-level comments with avatar, name, text and a like button with its count, and drives
 * the like toggle. A tap on a row's like area checks for a logged-in token. It then records the
 * row and its current like state in currentZhan and islike, and queues a request built by the
 * hosting detail screen. upZhan later reads that same saved state to flip the row's like flag and
 * count locally, so it depends on a tap having happened first. Rows are appended through updata
 * and upDataList, which refresh the list.
 */
package com.elnerel.jinxiang.jinji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.CommentDetails;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.elnerel.jinxiang.jinji.ui.JinJiDetailAty;
import com.elnerel.jinxiang.jinji.ui.JinjiArticleDetailAty;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CommentListAdp extends BaseAdapter {
    ArrayList<CommentDetails> commentlist;
    Context context;
    /**
     * Like state of the tapped row as it was before the tap; upZhan uses it to choose between
     * liking and unliking.
     */
    boolean islike=false;
    /**
     * Index of the last row whose like area was tapped. It is -1 until the first tap, and upZhan
     * must not run while it is still -1 because the list lookup would fail.
     */
    int currentZhan=-1;

    /** 选择配置ture ，在ImageView显示之前清空，这样在使用够根本可以避免图片错位的问题 */
    DisplayImageOptions options;
    /**
     * Shared Volley queue that the like requests are added to.
     */
    RequestQueue queue;

    public CommentListAdp(ArrayList<CommentDetails> list, Context con, RequestQueue queue) {
        commentlist = list;
        this.context = con;
        this.queue=queue;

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(
                R.layout.comment_item, null);
        CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.userImage);
        TextView userName = (TextView) convertView.findViewById(R.id.userName);
        TextView commentDetails = (TextView) convertView.findViewById(R.id.commentDetails);
        TextView zhanCount= (TextView) convertView.findViewById(R.id.zhanCount);
        LinearLayout zhanll= (LinearLayout) convertView.findViewById(R.id.zhanLinerLayout);
        ImageView zhan= (ImageView) convertView.findViewById(R.id.zhanImage);
        final CommentDetails data = commentlist.get(position);
        // The icon is selected only when the flag is exactly "1"; null, empty or any other value
        // leaves it unselected.
        if(!TextUtils.isEmpty(data.getIsCurrentUserLike())){
            if(data.getIsCurrentUserLike().equals("1")){
                zhan.setSelected(true);
            }else{
                zhan.setSelected(false);
            }
        }else{
            zhan.setSelected(false);
        }

        // The listener captures this row's position, so a tap always refers to the row it was
        // bound for.
        zhanll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user record is read fresh from the local database on every tap, and the
                // database is closed again before anything else happens.
                UserInfoDao dao=new UserInfoDao(context);
                dao.open();
                UserInfo userInfo=dao.getUserInfo();
                dao.close();
                String token=userInfo.getToken();
                // Without a token no request is sent, and currentZhan and islike stay as they
                // were.
                if(TextUtils.isEmpty(token)){
                    ToastUtil.showShort(context, "请先登录才能点赞哦...");
                    return;
                }

                currentZhan=position;
                // The request asks for the opposite of the current state: an unliked row is liked,
                // a liked row is unliked.
                islike="1".equals(commentlist.get(currentZhan).getIsCurrentUserLike());
                // Both detail screens build this adapter, and each builds the like request.
                StringRequest s = context instanceof JinJiDetailAty
                        ? ((JinJiDetailAty) context).zhan(!islike, commentlist.get(currentZhan).getId())
                        : ((JinjiArticleDetailAty) context).zhan(!islike, commentlist.get(currentZhan).getId());
                queue.add(s);

            }
        });

        if (data.getCrmUser() != null) {
            userName.setText(data.getCrmUser().getName());
            commentDetails.setText(data.getComment());
            // The like count is shown as the raw string stored in the comment.
            zhanCount.setText(data.getLikeCount());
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

    public void updata(CommentDetails dt) {
        commentlist.add(dt);
        this.notifyDataSetChanged();
    }

    public void upZhan(){
        // Flips the state saved by the last tap. With likeCount "12" and islike true, the flag
        // becomes "0" and the count "11"; with islike false, they become "1" and "13".
        CommentDetails data=commentlist.get(currentZhan);

        boolean action=islike;
        if(islike)//如果原来是true，表示原来是被赞过的，那么是取消赞
        {
            data.setIsCurrentUserLike("0");
        }else{//如果原来是false，表示并没被赞过的，那么是赞
            data.setIsCurrentUserLike("1");
        }
        int count;
        if(islike){//如果原来已经赞过，那么赞的数量需要-
            count=Integer.parseInt(data.getLikeCount())-1;

        }else{
            count=Integer.parseInt(data.getLikeCount())+1;
        }
        data.setLikeCount(""+count);

        // The item is removed and put back at the same index, so the order of rows is unchanged.
        commentlist.remove(currentZhan);

        action=data.getIsCurrentUserLike().equals("1");


        commentlist.add(currentZhan,data);

        this.notifyDataSetChanged();
    }

    public void upDataList(ArrayList<CommentDetails> detailses) {
        commentlist.addAll(detailses);
        notifyDataSetChanged();
    }
}
