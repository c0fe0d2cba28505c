/*
 * Binds LocationShop entries to list rows that take one of two layouts. A plain shop card shows
 * the cover, name, distance, store types, per-capita spend, address and photo count when isVIP is
 * empty. Otherwise a member-card panel is shown in an active or a not-active state, and the active
 * state looks expired unless the card status is "20". In both layouts update then parses the
 * memberBenefits JSON to show up to three benefit lines. Taps on the plain card's image go to the
 * caller's MCallback, while the member-card buttons start activities directly.
 */
package com.elnerel.jinxiang.jinji.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.ui.BlueBoxApplyWebViewAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.jinji.bean.LocationShop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationShopAdp extends BaseAdapter{
    Context         context;
    ArrayList<LocationShop>         list;
    private final DisplayImageOptions options;
    /**
     * This receives the shop when the cover image of a plain card is tapped. It is called without
     * a null check, so the caller must supply one.
     */
    MCallback callback;

    /**
     * context must be a FragmentActivity, because the member-card buttons cast it to one for their
     * transition animations.
     */
    public LocationShopAdp(Context context, ArrayList<LocationShop> list, MCallback callback) {
        this.context = context;
        this.list = list;
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.callback = callback;
        int windowWidth = AppUtil.getWindowWidth(context);
        // This sets the banner size for the member-card images: full window width with a 1125:450
        // ratio, so a 1080 px window gives 1080 * 450 / 1125 = 432 px of height.
        params = new RelativeLayout.LayoutParams(windowWidth,windowWidth*450/1125);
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
            view = LayoutInflater.from(context).inflate(R.layout.locationshop_item, null);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.update(list.get(i));
        return view;
    }
    /**
     * This single params instance is set on vipImage and noVipImage in every row.
     */
    private final RelativeLayout.LayoutParams params;
    /**
     * The holder looks up the row's child views once per inflated row and is reused through the
     * view tag.
     */
    class ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView distance;
        private final TextView offlineStoreType;
        private final TextView perCapita;
        private final TextView address;
        private final TextView num;
        private final View vip;
        private final View vipRL;
        private final View novipRL;
        private final TextView time;
        private final View ll;
        private final View activationButton;
        private final View applyButton;
        private final ImageView vipImage;
        private final TextView discount;
        private final TextView birthdayaty;
        private final TextView reduce;
        private final View renew;
        private final View noVipImage;
        private final Drawable vipImageDefault;
        private final ColorStateList timeColorDefault;

        ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.image);
            name = (TextView) convertView.findViewById(R.id.name);
            distance = (TextView) convertView.findViewById(R.id.distnace);
            offlineStoreType = (TextView) convertView.findViewById(R.id.offlineStoreType);
            perCapita = (TextView) convertView.findViewById(R.id.perCapita);
            address = (TextView) convertView.findViewById(R.id.address);
            num = (TextView) convertView.findViewById(R.id.num);
            vip = convertView.findViewById(R.id.vip);
            vipRL = convertView.findViewById(R.id.vipRL);
            novipRL = convertView.findViewById(R.id.novipRL);
            time = (TextView) convertView.findViewById(R.id.time);
            ll = convertView.findViewById(R.id.ll);
            activationButton = convertView.findViewById(R.id.activationButton);
            applyButton = convertView.findViewById(R.id.applyButton);
            vipImage = (ImageView) convertView.findViewById(R.id.vipImage);
            discount = (TextView) convertView.findViewById(R.id.discount);
            birthdayaty = (TextView) convertView.findViewById(R.id.birthdayaty);
            reduce = (TextView) convertView.findViewById(R.id.reduce);
            renew = convertView.findViewById(R.id.renew);
            noVipImage = convertView.findViewById(R.id.novipImage);
            // The default drawable and text colours are captured at inflation. A row that showed
            // the expired look can then be restored when it is later bound to a current card.
            vipImageDefault = vipImage.getDrawable();
            timeColorDefault = time.getTextColors();
        }

        public void update(final LocationShop item){
            // An empty isVIP selects the plain card. Any non-empty value selects the member panel,
            // where only the exact string "true" counts as active.
            if(TextUtils.isEmpty(item.getIsVIP())) {//非会员卡商家
                vip.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
                // Without a cover, no load is started for this row.
                if (item.getCover() != null) {
                    ImageLoader.getInstance().displayImage(item.getCover().getAbsoluteMediaUrl(), image, options);
                }
                // The listener is set again on each bind, so the callback gets the item now shown
                // in this recycled row.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.click(item);
                    }
                });
                name.setText(item.getName());
                // DataUtil.netDataIsEmpty decides when the distance counts as absent. An absent
                // value clears the text, so a recycled row does not show the old one.
                if (!DataUtil.netDataIsEmpty(item.getDistance()))
                    distance.setText(item.getDistance());
                else
                    distance.setText("");
                ArrayList<JSONObject> storetype = item.getOfflineStoreType();
                // Each store-type name is joined with a trailing space, so two types give "A B ".
                // An entry without a "name" throws JSONException, which is printed, and that entry
                // is skipped.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < storetype.size(); i++) {
                    try {
                        stringBuffer.append(storetype.get(i).getString("name") + " ");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                offlineStoreType.setText(stringBuffer.toString());
                if (!DataUtil.netDataIsEmpty(item.getPerCapita()))
                    perCapita.setText("人均: " + item.getPerCapita());
                else
                    perCapita.setText("");
                address.setText(item.getAddress());
                // The photo badge shows how many images the shop has and is hidden for a null or
                // empty list.
                if (item.getImage() != null && item.getImage().size() > 0) {
                    num.setVisibility(View.VISIBLE);
                    num.setText(""+item.getImage().size());
                }else{
                    num.setVisibility(View.GONE);
                }
            }else{//会员卡商家
                ll.setVisibility(View.GONE);
                vip.setVisibility(View.VISIBLE);
                // The shared banner params are applied on every bind of the member panel.
                vipImage.setLayoutParams(params);
                if(item.getIsVIP().equals("true")){//已激活
                    vipRL.setVisibility(View.VISIBLE);
                    novipRL.setVisibility(View.GONE);
                    // Any status other than "20", null included, shows the expired image, the
                    // renew button and black date text. "20" restores the drawable and colours
                    // captured in the constructor.
                    if(!"20".equals(item.getStylistServiceCardStatus())){//已激活，已过期
                        vipImage.setImageResource(R.mipmap.vipover);
                        renew.setVisibility(View.VISIBLE);
                        renew.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Renew opens the same web activity as the apply button, but
                                // without a transition animation.
                                context.startActivity(new Intent(context, BlueBoxApplyWebViewAty.class));
                            }
                        });
                        time.setTextColor(context.getResources().getColor(R.color.black_text));
                    } else {
                        vipImage.setImageDrawable(vipImageDefault);
                        renew.setVisibility(View.GONE);
                        time.setTextColor(timeColorDefault);
                    }
                    // The effective date is shown in both the expired and the current state.
                    time.setText("有效期至 "+item.getEffectiveDate());
                }else{//未激活
                    vipRL.setVisibility(View.GONE);
                    noVipImage.setLayoutParams(params);
                    novipRL.setVisibility(View.VISIBLE);
                    //立即激活
                    activationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The activation screen is opened with a custom-scheme VIEW intent
                            // instead of an explicit class, so whichever activity is registered
                            // for that URI handles it.
                            context.startActivity(new android.content.Intent("android.intent.action.VIEW", Uri.parse("jinxiangzhi://elnerel/activationcard/stylistcard")));
                            ((FragmentActivity)context).overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
                        }
                    });
                    //申请入驻
                    applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, BlueBoxApplyWebViewAty.class));
                            ((FragmentActivity)context).overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
                        }
                    });
                }
            }
            // Benefits are parsed for every row, whichever layout it uses.
            String memberBenefits = item.getMemberBenefits();
            /**
             * 20:减现金券,10:查看打折信息,30:生日礼物
             *
             */
            discount.setVisibility(View.GONE);
            // All three benefit lines are hidden before parsing, so recycled rows start clean. A
            // string the JSONArray constructor rejects leaves them all hidden, while a failure on
            // a later entry keeps the lines already shown.
            birthdayaty.setVisibility(View.GONE);
            reduce.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(memberBenefits)) {
                try {
                    JSONArray jsonArray = new JSONArray(memberBenefits);
                    // Each entry fills the line for its key. A repeated key overwrites the earlier
                    // text, so the last one wins, and unknown keys are ignored.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.has("offlineStoreDescribeTypeKey")) {
                            if ("10".equals(object.getString("offlineStoreDescribeTypeKey"))) {//折扣
                                discount.setVisibility(View.VISIBLE);
                                discount.setText(" " + object.getString("text"));
                            } else if ("30".equals(object.getString("offlineStoreDescribeTypeKey"))) {//生日
                                birthdayaty.setVisibility(View.VISIBLE);
                                birthdayaty.setText(" " + object.getString("text"));
                            } else if ("20".equals(object.getString("offlineStoreDescribeTypeKey"))) {//减现金券
                                reduce.setVisibility(View.VISIBLE);
                                reduce.setText(" " + object.getString("text"));
                            }
                        } else {
                            // An entry without the key hides all three lines, including those
                            // shown by earlier entries. For example, key "10" followed by an entry
                            // with no key ends with nothing shown.
                            discount.setVisibility(View.GONE);
                            birthdayaty.setVisibility(View.GONE);
                            reduce.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The caller's handler for taps on a plain card's image, called with the bound shop.
     */
    public interface MCallback {
        void click(LocationShop item);
    }
}
