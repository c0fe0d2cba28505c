/*
 * Binds OptionLayout items to rows holding an icon and a label, reusing recycled views through a
 * Holder stored in each view's tag.
 */
package com.elnerel.jinxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bean.OptionLayout;

import java.util.List;

/**
 * 选项布局的数据适配器
 *
 */
public class OptionLayoutAdp extends AbsListViewAdapter<OptionLayout> {


    /**
     * Takes a raw List, so the compiler does not check that its elements are OptionLayout items.
     */
    public OptionLayoutAdp(Context context, List dataSource) {
        super(context, dataSource);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        if(view == null){
            view = getInflater().inflate(R.layout.option_layout,null);
            holder = new Holder(view);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }

        OptionLayout bean = getDataSource().get(i);
        holder.update(bean);
        return view;
    }

    class Holder{
        ImageView optionIcon;
        TextView optionText;


        Holder(View view){
            optionIcon = (ImageView)view.findViewById(R.id.optionIcon);
            optionText = (TextView)view.findViewById(R.id.optionText);
        }

        /**
         * Both values are Android resource ids read from the bean. The string id must exist, since
         * Resources.getString throws for an unknown id.
         */
        void update(OptionLayout bean){
            optionIcon.setImageResource(bean.getImgResId());
            optionText.setText(getContext().getResources().getString(bean.getTextResId()));
        }
    }
}
