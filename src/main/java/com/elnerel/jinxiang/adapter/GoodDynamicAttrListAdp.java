/*
 * Shows a list of attribute strings as centred text tags and highlights the position held in
 * index.
 */
package com.elnerel.jinxiang.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.jinxiang.R;

import java.util.List;

/**
 * 商品具体参数对应的数据适配器
 *
 */
public class GoodDynamicAttrListAdp extends AbsListViewAdapter<String> {
    //设置默认选择的商品参数索引
    int index = 0;

    /**
     * 设置商品参数索引
     */
    public void setIndex(int index) {
        this.index = index;
        // Any int is accepted, and an index outside the list highlights no tag. The redraw is what
        // moves the highlight to the new position.
        notifyDataSetChanged();
    }


    public GoodDynamicAttrListAdp(Context context, List<String> dataSource) {
        super(context, dataSource);
    }



    /**
     *
     * 商品参数对应的响应式参数列表
     * 如：
     *   -------------------------           -------------------------
     *  |       价格：500            |         |       价格：600            |
     *   -------------------------           -------------------------
     *
     */
    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        // The recycled view v is ignored, so each call builds a new TextView. With index 1,
        // position 1 gets white text on the selected background and every other position gets
        // black text on the default one.
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        String attr = getDataSource().get(i);
        tv.setText(attr);
        if(index == i){
            tv.setTextColor(getContext().getResources().getColor(R.color.white));
            tv.setBackgroundResource(R.drawable.choose_tag_selected);
        }else{
            tv.setTextColor(getContext().getResources().getColor(R.color.black));
            tv.setBackgroundResource(R.drawable.choose_tag_default);
        }
        return tv;
    }
}
