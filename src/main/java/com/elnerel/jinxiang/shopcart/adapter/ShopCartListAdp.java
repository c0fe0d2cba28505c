/*
 * Binds shopping-cart lines to list rows and keeps a running total and a check-all box in step
 * with user edits. Each row's Holder registers its checkbox and plus/minus listeners once; getView
 * then points it at the current list and position through setData before update refreshes the
 * views, so the listeners act on the line the row now shows. The total exists only as the text of
 * the shared total label: each change parses that text, adds or subtracts, and writes it back. The
 * plus and minus buttons only change a quantity within 1 to 10.
 */
package com.elnerel.jinxiang.shopcart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopCartListAdp extends AbsListAdapter<OrderDetail> {

    /**
     * Views owned by the caller, the check-all box and the label whose text is the cart total;
     * every row writes to both.
     */
    CheckBox    shopCartCheckAll;
    TextView    shopCartTotal;
    ImageLoader loaderUtil;

    public ShopCartListAdp(Context context, List<OrderDetail> dataSource,
                           CheckBox shopCartCheckAll, TextView shopCartTotal) {
        super(context, dataSource);
        this.shopCartCheckAll = shopCartCheckAll;
        this.shopCartTotal = shopCartTotal;
        // Universal Image Loader's singleton, used to load product cover images into rows.
        this.loaderUtil=ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View cachedView, ViewGroup parent) {
        Holder holder = null;
        if (cachedView == null) {
            cachedView = getInflater().inflate(
                    R.layout.activity_shop_cart_list_item, parent, false);
            holder = new Holder(cachedView);
            cachedView.setTag(holder);
        } else {
            holder = (Holder) cachedView.getTag();
        }
        // The cast requires the data source passed in to be an ArrayList. setData must run before
        // update, because the setChecked call in update can fire the checkbox listener, which
        // reads items and index.
        holder.setData((ArrayList<OrderDetail>) getDataSource(), position);
        holder.update();
        return cachedView;
    }

    class Holder {
        CheckBox shopCartListItemCB;
        ImageView shopCartListItemImage;
        TextView shopCartListItemName;
        TextView shopCartListItemSize;
        TextView shopCartListItemColor;
        TextView shopCartListItemPrice;
        TextView shopCartListItemBuyReduction;
        EditText shopCartListItemSumEdt;
        TextView shopCartListItemBuyAdd;
        /**
         * The current list and position, replaced on each bind; the listeners read them when an
         * event happens, not when they were registered.
         */
        ArrayList<OrderDetail> items;
        int           index;

        Holder(final View v) {
            shopCartListItemCB = (CheckBox) v
                    .findViewById(R.id.shopCartListItemCB);
            shopCartListItemImage = (ImageView) v
                    .findViewById(R.id.shopCartListItemImage);
            shopCartListItemName = (TextView) v
                    .findViewById(R.id.shopCartListItemName);
            shopCartListItemSize = (TextView) v
                    .findViewById(R.id.shopCartListItemSize);
            shopCartListItemColor = (TextView) v
                    .findViewById(R.id.shopCartListItemColor);
            shopCartListItemPrice = (TextView) v
                    .findViewById(R.id.shopCartListItemPrice);
            shopCartListItemBuyReduction = (TextView) v
                    .findViewById(R.id.shopCartListItemBuyReduction);
            shopCartListItemSumEdt = (EditText) v
                    .findViewById(R.id.shopCartListItemSumEdt);
            shopCartListItemBuyAdd = (TextView) v
                    .findViewById(R.id.shopCartListItemBuyAdd);

            shopCartListItemCB
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean checkFlag) {
                            // Both branches compare with the item's stored flag first, so a
                            // setChecked from update that only mirrors the item's state changes
                            // nothing; without this guard, binding a recycled row would add or
                            // subtract its price again.
                            if (checkFlag) {
                                if (!items.get(index).isChecked()) {
                                    items.get(index).setIsChecked(true);
                                    enableView(shopCartListItemBuyAdd);
                                    if (items.get(index).getQuantity() > 1) {
                                        enableView(shopCartListItemBuyReduction);
                                    }
                                    // Adds price times quantity, e.g. a sale price of 12.5 with
                                    // quantity 2 adds 25 to the label.
                                    addTotal(items.get(index)
                                            .getProductSku().getProduct()
                                            .getSalePrice()
                                            * items.get(index).getQuantity());
                                    // Scans the whole list, so check-all turns on only when every
                                    // line is checked.
                                    boolean doCheckedAll = true;
                                    for (int i = 0; i < items.size(); i++) {
                                        if (!items.get(i).isChecked()) {
                                            doCheckedAll = false;
                                        }
                                    }

                                    // Here the tag is set to "activity" after setChecked(true),
                                    // but in the other branch before setChecked(false), so a
                                    // listener on the check-all box sees different tags in the two
                                    // cases.
                                    if (doCheckedAll) {
                                        shopCartCheckAll.setChecked(true);
                                        shopCartCheckAll.setTag("activity");
                                    } else {
                                        shopCartCheckAll.setTag("activity");
                                        shopCartCheckAll.setChecked(false);
                                    }
                                }
                            } else {
                                if (items.get(index).isChecked()) {
                                    items.get(index).setIsChecked(false);
                                    // An unchecked line can't change quantity: both buttons are
                                    // disabled and its full line total is subtracted from the
                                    // label.
                                    disableView(shopCartListItemBuyAdd);
                                    disableView(shopCartListItemBuyReduction);
                                    redTotal(items.get(index)
                                            .getProductSku()
                                            .getProduct().getSalePrice()
                                            * items.get(index).getQuantity());
                                    // The row view is the tag while setChecked(false) runs and
                                    // "activity" replaces it afterwards, so a check-all listener
                                    // fired by this unchecking sees the row view as the tag.
                                    shopCartCheckAll.setTag(v);
                                    if (shopCartCheckAll.isChecked()) {
                                        shopCartCheckAll.setChecked(false);
                                        shopCartCheckAll.setTag("activity");
                                    } else {
                                        shopCartCheckAll.setTag("activity");
                                    }
                                }
                            }
                        }
                    });
            shopCartListItemBuyAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sum = items.get(index).getQuantity();
                    // At 10, the most, the add button is disabled and the quantity stays.
                    switch (sum) {
                        case 10:
                            disableView(shopCartListItemBuyAdd);
                            break;
                        default:
                            // Below 10 the quantity rises by one, and one unit price is added only
                            // for a checked line. For example, 9 becomes 10 with the add button
                            // still enabled, and only the next click, at 10, disables it.
                            sum = sum + 1;
                            items.get(index).setQuantity(sum);
                            if (items.get(index).isChecked())
                                addTotal(items.get(index).getProductSku()
                                        .getProduct().getSalePrice());
                            shopCartListItemSumEdt.setText("" + sum);
                            enableView(shopCartListItemBuyReduction);
                            break;
                    }
                }
            });
            shopCartListItemBuyReduction
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int sum = items.get(index).getQuantity();
                            // A quantity of 1 never goes lower; the click only disables the
                            // button.
                            if (sum == 1) {
                                disableView(shopCartListItemBuyReduction);
                            } else {
                                switch (sum) {
                                    // Case 2 has no break, so it disables the minus button and
                                    // then falls into default: 2 becomes 1, while 3 becomes 2 and
                                    // leaves the button enabled.
                                    case 2:
                                        disableView(shopCartListItemBuyReduction);
                                    default:
                                        sum = sum - 1;
                                        items.get(index).setQuantity(sum);
                                        shopCartListItemSumEdt.setText("" + sum);
                                        if (items.get(index).isChecked())
                                            redTotal(items.get(index)
                                                .getProductSku()
                                                .getProduct().getSalePrice());
                                        // Add is re-enabled after every decrement, for checked and
                                        // unchecked lines alike.
                                        enableView(shopCartListItemBuyAdd);
                                        break;
                                }
                            }
                        }
                    });
        }

        void addTotal(double changeValue) {
            // the total label carries a currency sign that must be removed before parsing
            float total = Float.parseFloat(shopCartTotal.getText().toString().replace("￥", ""));
            // The total is parsed as a float, e.g. "￥30" plus 12.5 gives 42.5, which DataUtil then
            // formats; label text that is not a number once the sign is removed throws
            // NumberFormatException.
            total = (float) (total + changeValue);
            shopCartTotal.setText("￥" + DataUtil.formatDouble(total));
        }

        /**
         * Same as addTotal, but subtracts.
         */
        void redTotal(double changeValue) {
            float total = Float.parseFloat(shopCartTotal.getText().toString().replace("￥", ""));
            total = (float) (total - changeValue);
            shopCartTotal.setText("￥" + DataUtil.formatDouble(total));
        }

        /**
         * Enabled state and text color change together, so the look matches whether the control
         * reacts.
         */
        void enableView(TextView v) {
            v.setEnabled(true);
            v.setTextColor(getResources().getColor(R.color.black));
        }

        void disableView(TextView v) {
            v.setEnabled(false);
            v.setTextColor(getResources().getColor(R.color.light_grey));
        }

        void setData(ArrayList<OrderDetail> items, int index) {
            this.items = items;
            this.index = index;
        }

        /**
         * Refreshes the image, texts, quantity, minus button and checkbox from the bound line; the
         * add button is left as earlier listener events on this row set it.
         */
        void update() {
            OrderDetail item = items.get(index);
            Cover cover = item.getProductSku().getProduct().getCover();
            // Without a cover the bundled placeholder image is shown and the loader is not called.
            if (cover != null) {
                loaderUtil.displayImage(item.getProductSku().getProduct().getCover().getAbsoluteMediaUrl(), shopCartListItemImage);
            } else {
                shopCartListItemImage.setImageResource(R.mipmap.hugh);
            }
            shopCartListItemName
                    .setText(!TextUtils.isEmpty(item.getProductSku().getProduct().getName()) ? item.getProductSku().getProduct().getName()
                            : "");
            shopCartListItemSize
                    .setText(!TextUtils.isEmpty(item.getProductSku().getSize()) ? item.getProductSku().getSize()
                            : "");
            shopCartListItemColor
                    .setText(!TextUtils.isEmpty(item.getProductSku().getBaseColor()) ? item.getProductSku().getBaseColor()
                            : "");
            shopCartListItemPrice.setText("￥"
                    + DataUtil.formatDouble(item.getProductSku().getProduct().getSalePrice()));
            shopCartListItemSumEdt.setText("" + item.getQuantity());
            // Minus is usable only above 1, matching the lower limit the click handler keeps.
            if (item.getQuantity() > 1) {
                enableView(shopCartListItemBuyReduction);
            } else {
                disableView(shopCartListItemBuyReduction);
            }
            // Done last because it may fire the checkbox listener, which changes the buttons and
            // total for this line.
            shopCartListItemCB.setChecked(item.isChecked());
        }
    }
}
