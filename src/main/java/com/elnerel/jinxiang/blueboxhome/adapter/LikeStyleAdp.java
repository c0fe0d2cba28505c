/*
 * Grid adapter that shows styles, each with a cover image, a name and a checkbox. The checked
 * style ids are kept in selectId, which is the caller's own list when one is passed in. Checkbox
 * changes, addSelectId and deleteId all edit that list, and getSelectId returns it as it is. A tap
 * on an image is passed to ItemClickCallBack with the row position.
 */
package com.elnerel.jinxiang.blueboxhome.adapter;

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
import com.elnerel.jinxiang.blueboxhome.bean.LikeStyle;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class LikeStyleAdp extends BaseAdapter{
    ArrayList<LikeStyle> list;
    Context context;
    /**
     * Stays an empty list only when the constructor receives null.
     */
    ArrayList<String> selectId = new ArrayList<>();
    int with = 0;
    DisplayImageOptions options;
    ItemClickCallBack clickCallBack;

    public LikeStyleAdp(ArrayList<LikeStyle> list, Context context, ArrayList<String> selectId,ItemClickCallBack clickCallBack) {
        this.list = list;
        this.context = context;
        // Keeps the caller's list itself, so checks made in the grid show up in that list too.
        if (selectId!=null){
            this.selectId = selectId;
        }
        // Window width from AppUtil; getView uses it to size each cover.
        with = AppUtil.getWindowWidth(context);
        // RGB_565 uses 2 bytes per pixel, and loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.clickCallBack = clickCallBack;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so every checkbox starts
        // unchecked and has no listener.
        View view = LayoutInflater.from(context).inflate(R.layout.likestyle_grid_item,null);
        ImageView image = view.findViewById(R.id.image);
        CheckBox radioButton = view.findViewById(R.id.radioButton);
        TextView name = view.findViewById(R.id.name);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallBack.click(position);
            }
        });
        name.setText(list.get(position).getName());
        Cover cover = list.get(position).getCover();
        if (cover != null) {
            String mediaWidth = cover.getMediaWidth();
            String mediaHeight = cover.getMediaHeight();

            // mediaWidth and mediaHeight must be integer strings, and width must be nonzero.
            // Example: a 1080-wide window gives 1080/3 - 20 = 340, and a 600x900 cover gets height
            // 340*900/600 = 510.
            int width = Integer.parseInt(mediaWidth);
            int height = Integer.parseInt(mediaHeight);

            // scale the image to a third of the window width, keeping its aspect ratio
            image.setLayoutParams(new LinearLayout.LayoutParams(with / 3 - 20,
                    ((with / 3 - 20) * height) / width));
        }
        // FIT_XY stretches the bitmap to fill the box computed above.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        if (list.get(position).getCover()!=null){
            ImageLoader.getInstance().displayImage(list.get(position).getCover().getAbsoluteMediaUrl(),image,options);
        }
        // The box is checked before the listener is attached, so this setChecked does not re-add
        // the id.
        if (selectId.contains(list.get(position).getId())
                && !radioButton.isChecked()){
            radioButton.setChecked(true);
        }
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The contains checks keep each id in the list at most once.
                if (isChecked){
                    if (!selectId.contains(list.get(position).getId())){
                        selectId.add(list.get(position).getId());
                    }
                }else {
                    if (selectId.contains(list.get(position).getId())){
                        selectId.remove(list.get(position).getId());
                    }
                }
            }
        });
        return view;
    }

    public ArrayList<String> getSelectId() {
        return selectId;
    }

    public void addSelectId(String selectId) {
        if (!this.selectId.contains(selectId)){
            this.selectId.add(selectId);
            // Refreshes the grid so the new id shows as a checked box.
            notifyDataSetChanged();
        }
    }

    public void deleteId(String selectId){
        if (this.selectId.contains(selectId)){
            this.selectId.remove(selectId);
            notifyDataSetChanged();
        }
    }

    public interface ItemClickCallBack{
        void click(int position);
    }
}
