/*
 * Shows each attribute string as a centered 12sp TextView, built fresh on every getView call with
 * no reuse. The row at index gets the selected background and white text, and the other rows get
 * the default background and black text. Any position listed in noSkuList then gets grey text on
 * top of that styling.
 */
package com.elnerel.jinxiang.goodthings.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsDynamicAttrListAdp extends AbsListAdapter<String> {

    public GoodsDynamicAttrListAdp(Context context, List<String> dataSource) {
        super(context, dataSource);
    }

    /**
     * -1 matches no position, so no attribute appears selected until setIndex is called. setIndex
     * does not refresh the list by itself.
     */
    int index = -1;//已选中的属性位置

    ArrayList<Integer> noSkuList=new ArrayList<Integer>();
    public void setIndex(int index){
        this.index=index;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv=new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        String attr= (String) this.getDataSource().get(position);
        tv.setText(attr);
        if (index==position){
            tv.setTextColor(getContext().getResources().getColor(R.color.white));
            tv.setBackgroundResource(R.drawable.choose_tag_selected);
        }else{
            tv.setTextColor(getContext().getResources().getColor(R.color.black_text));
            tv.setBackgroundResource(R.drawable.choose_tag_default);
        }

        if (noSkuList.size()>0){
            for (int i = 0; i < noSkuList.size(); i++) {
                    if (position==noSkuList.get(i)){
                        tv.setTextColor(getContext().getResources().getColor(R.color.light_grey));
                    }
            }
        }
        return tv;
    }

    /**
     * 设置无库存的属性位置，这些属性以灰色文字显示
     */
    public void setNoSkuList(ArrayList<Integer> noSkuList) {
        // The adapter's own list is emptied first (removeAll on itself), then filled element by
        // element from the caller's list, so later changes to the caller's list don't affect it.
        this.noSkuList.removeAll(this.noSkuList);
        for (int i = 0; i < noSkuList.size(); i++) {
            this.noSkuList.add(noSkuList.get(i));
        }
    }

    public ArrayList<Integer> getNoSkuList(){
        return noSkuList;
    }

}
