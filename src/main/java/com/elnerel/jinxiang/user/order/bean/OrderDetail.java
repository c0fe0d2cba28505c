/*
 * One order or cart line: quantity, price, its SKU with its product, status and button texts, and
 * a check flag. It can cross screens through Java serialization or as a Parcelable. writeToParcel
 * and CREATOR must write and read the same fields in the same order. The parcel carries only the
 * SKU and product fields it names, so anything else on them comes back unset, and the check flag
 * is not parceled at all.
 */
package com.elnerel.jinxiang.user.order.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.MallProduct;
import com.elnerel.jinxiang.common.bean.MallProductSku;

import java.io.Serializable;

/**
 * One line of an order or of the cart: the SKU, its price and quantity, and the texts of its
 * status and buttons.
 */
public class OrderDetail implements Serializable, Parcelable {

    /**
     * OrderJsonAnaly fills this with getInt, so a non-integer quantity in the reply fails the
     * order's parse.
     */
    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    private MallProductSku productSku;

    public MallProductSku getProductSku() {
        return productSku;
    }

    public void setProductSku(MallProductSku productSku) {
        this.productSku = productSku;
    }

    /**
     * The line price comes from the detail entry and is separate from the product's salePrice,
     * which is also parceled.
     */
    private double price;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    private String displayStatus;

    public String getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    /**
     * Stored as text from optString, not as a boolean; a missing key leaves it null.
     */
    private String canBeReturned;

    public String getCanBeReturned() {
        return canBeReturned;
    }

    public void setCanBeReturned(String canBeReturned) {
        this.canBeReturned = canBeReturned;
    }

    private String mallProductTypeKey;

    public String getMallProductTypeKey() {
        return mallProductTypeKey;
    }

    public void setMallProductTypeKey(String mallProductTypeKey) {
        this.mallProductTypeKey = mallProductTypeKey;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Also text rather than a boolean; a reply without the key leaves it null.
     */
    private String showShipmentButton;

    public String getShowShipmentButton() {
        return showShipmentButton;
    }

    public void setShowShipmentButton(String showShipmentButton) {
        this.showShipmentButton = showShipmentButton;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the order CREATOR reads back; adding a field means adding it
        // at the same spot in both places.
        dest.writeInt(quantity);
        // productSku and its product must be non-null before parceling, because their getters are
        // called without a check.
        dest.writeString(productSku.getId());
        dest.writeString(productSku.getSku());
        dest.writeString(productSku.getSize());
        dest.writeString(productSku.getBaseColor());
        dest.writeString(productSku.getProduct().getId());
        dest.writeString(productSku.getProduct().getName());
        dest.writeDouble(productSku.getProduct().getSalePrice());
        // The cover goes in as a Parcelable together with its class name; a null cover is written
        // as null and read back as null.
        dest.writeParcelable(productSku.getProduct().getCover(), flags);
        dest.writeDouble(price);
        dest.writeString(displayStatus);
        dest.writeString(canBeReturned);
        dest.writeString(mallProductTypeKey);
        dest.writeString(id);
        dest.writeString(showShipmentButton);
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            // Builds new SKU and product objects from the parcel, so the copy shares nothing with
            // the object that was written.
            OrderDetail detail = new OrderDetail();
            detail.quantity = in.readInt();
            detail.productSku = new MallProductSku();
            detail.productSku.setId(in.readString());
            detail.productSku.setSku(in.readString());
            detail.productSku.setSize(in.readString());
            detail.productSku.setBaseColor(in.readString());
            MallProduct product = new MallProduct();
            product.setId(in.readString());
            product.setName(in.readString());
            product.setSalePrice(in.readDouble());
            // Cover's own class loader is passed so that readParcelable can find Cover's CREATOR.
            product.setCover((Cover) in.readParcelable(Cover.class.getClassLoader()));
            detail.productSku.setProduct(product);
            detail.price = in.readDouble();
            detail.displayStatus = in.readString();
            detail.canBeReturned = in.readString();
            detail.mallProductTypeKey = in.readString();
            detail.id = in.readString();
            detail.showShipmentButton = in.readString();
            return detail;
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    /**
     * Not written to the parcel, so a parceled copy always starts with false; Java serialization
     * does keep the value.
     */
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
