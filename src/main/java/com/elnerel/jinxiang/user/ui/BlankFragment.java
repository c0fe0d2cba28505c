/*
 * Shows a fixed six-entry menu list (orders, gift cards, coupons, favorites, customer service,
 * settings) with an icon and a label per row, plus an order-count badge. onCreate copies the
 * parallel icon and label arrays into lists, and onCreateView inflates the layout, attaches the
 * click listener and reads the num and currentMallBlueBox arguments. onViewCreated then sets the
 * adapter, which renders rows from that state. The host must call setlistViewItemClick before the
 * view is created, because the listener is read only once, in onCreateView.
 */
package com.elnerel.jinxiang.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;

import java.util.ArrayList;

public class BlankFragment extends Fragment {
    ArrayList<Integer> imageIdList = new ArrayList<Integer>();
    ArrayList<String> descriptionList = new ArrayList<String>();
    /**
     * This array runs parallel to description: index i of each array forms one row, so both must
     * keep the same length and order. onCreate reads description using imageId's indices.
     */
    int[] imageId = new int[]{R.mipmap.order,
            R.mipmap.goodscard, R.mipmap.coupon, R.mipmap.like,
            R.mipmap.customer, R.mipmap.setting};
    String[] description = new String[]{"订单",
            "礼金卡", "代金券", "收藏", "客服", "设置"};
    private Activity activity;
    private ListView listView;
    AdapterView.OnItemClickListener listener;
    LayoutInflater inflater = null;
    private String num, currentMallBlueBox;


    public BlankFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        for (int i = 0; i < imageId.length; i++) {
            imageIdList.add(imageId[i]);
            descriptionList.add(description[i]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.activity_new_user, null);
        listView = (ListView) view.findViewById(R.id.listView);
        // The field is copied at this point, so a later call to setlistViewItemClick does not
        // reach this ListView.
        listView.setOnItemClickListener(listener);
        // The arguments bundle must be set before the view is created. num drives the order badge
        // and currentMallBlueBox the status text in MAdapter.
        Bundle args = getArguments();
        num = args.getString("num");
        currentMallBlueBox = args.getString("currentMallBlueBox");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(new MAdapter());
    }

    public void setlistViewItemClick(ListView.OnItemClickListener listener) {
        this.listener = listener;
    }

    class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageIdList.size();
        }


        @Override
        public Object getItem(int position) {
            return imageIdList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            // The icon resource id doubles as the row's identity, so the branches below pick
            // badges by comparing resource ids rather than positions.
            int image = (Integer) getItem(position);
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.new_useritem, null);
            ImageView leftImage = (ImageView) view.findViewById(R.id.leftImage);
            TextView text = (TextView) view.findViewById(R.id.text);
            leftImage.setImageResource(imageIdList.get(position));
            text.setText(descriptionList.get(position));
            TextView blueBoxStatus = (TextView) view.findViewById(R.id.blueBoxStatus);
            TextView orderNum = (TextView) view.findViewById(R.id.commonShopCartNumber);
            // Only a row whose icon is the bluebox resource shows the status text, and every other
            // row hides it.
            if (image == R.mipmap.bluebox) {
                blueBoxStatus.setVisibility(View.VISIBLE);
                blueBoxStatus.setText(currentMallBlueBox);
            } else {
                blueBoxStatus.setVisibility(View.GONE);
            }
            if (image == R.mipmap.order) {
                // For the order row, a null or empty num hides the badge. "0" leaves the
                // visibility as the item layout defines it, and any other value is shown as text,
                // so num "3" displays a badge reading 3.
                if(TextUtils.isEmpty(num)){
                    orderNum.setVisibility(View.GONE);
                }else{
                    if (!"0".equals(num)) {
                        orderNum.setVisibility(View.VISIBLE);
                        orderNum.setText(num);
                    }
                }
            }
            return view;
        }

    }
}
