/*
 * Binds saved addresses to rows that show a default-address checkbox and four text fields. getView
 * gives each Holder the whole list and a position, and update looks the address up from them. The
 * two calls must run in that order on every bind.
 */
package com.elnerel.jinxiang.user.address.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.user.address.bean.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理对应的数据适配器
 *
 */
public class AdrMgrListAdp extends AbsListAdapter<Address> {


    /**
     * getView casts the data source to ArrayList, so the list passed here must be an ArrayList or
     * binding throws ClassCastException.
     */
    public AdrMgrListAdp(Context context, List<Address> dataSource) {
        super(context, dataSource);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        if(view == null){
            view = getInflater().inflate(R.layout.activity_address_mgr_list_item,null);
            holder = new Holder(view);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }

        // The holder keeps the list and the position rather than one address, so update reads
        // whatever the list holds at that index when it runs.
        holder.setData((ArrayList<Address>)getDataSource(),i);
        holder.update();
        return view;
    }

    class Holder{
        ArrayList<Address> addresses;
        int index;
        CheckBox adrMgrListItemCB;
        TextView adrMgrListItemName;
        TextView adrMgrListItemMobile;
        TextView adrMgrListItemCity;
        TextView adrMgrListItemDetail;

        Holder(View view){
            adrMgrListItemCB = (CheckBox)view.findViewById(R.id.adrMgrListItemCB);
            adrMgrListItemName = (TextView)view.findViewById(R.id.adrMgrListItemName);
            adrMgrListItemMobile = (TextView)view.findViewById(R.id.adrMgrListItemMobile);
            adrMgrListItemCity = (TextView)view.findViewById(R.id.adrMgrListItemCity);
            adrMgrListItemDetail = (TextView)view.findViewById(R.id.adrMgrListItemDetail);
        }

        void setData(ArrayList<Address> addresses, int index){
            this.addresses = addresses;
            this.index = index;
        }

        /**
         * Each text shows the getter's value when it is non-empty, and empty text when it is null
         * or empty.
         */
        void update(){
            Address address = addresses.get(index);
            //设置当前条目所代表的地址是否为默认地址
            if(address.isDefault()){
                adrMgrListItemCB.setChecked(true);
            }else{
                adrMgrListItemCB.setChecked(false);
            }

            //设置收件人名称
            adrMgrListItemName.setText(!TextUtils.isEmpty(address.getName())?address.getName():"");
            //设置收件人电话
            adrMgrListItemMobile.setText(!TextUtils.isEmpty(address.getMobile())?address.getMobile():"");
            //设置收件人城市
            adrMgrListItemCity.setText(!TextUtils.isEmpty(address.getSysHatDistrict())?address.getSysHatDistrict():"");
            //设置收件人详情地址
            adrMgrListItemDetail.setText(!TextUtils.isEmpty(address.getAddress())?address.getAddress():"");
        }

    }
}
