/*
 * Turns order replies into Order objects. analyOrderId, analyOrderDetail and analyOdrList first
 * check the reply with analyOK, and the last two pass each order object to analyOrder, which fills
 * in the order, its lines, shipments, coupon and payment. SKUs are parsed by analyProductSku,
 * which is public and throws on bad input. A missing required key raises JSONException, and those
 * three entry points catch it and return null, so their callers get either a complete result or
 * null.
 */
package com.elnerel.jinxiang.user.order.json;

import com.elnerel.jinxiang.common.bean.MallProduct;
import com.elnerel.jinxiang.common.bean.MallProductSku;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.user.coupon.bean.CrmCoupon;
import com.elnerel.jinxiang.user.order.bean.OmSaleOrderPayment;
import com.elnerel.jinxiang.user.order.bean.Order;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.bean.WmsShipmentHeader;
import com.elnerel.jinxiang.user.order.bean.WmsShippingAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class OrderJsonAnaly extends BaseJsonAnaly {

    /**
     * Returns data.id from a successful response. Returns null when success is false or id is
     * missing.
     */
    public static String analyOrderId(String result) {
        String id = null;
        if (analyOK(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                JSONObject joData = jo.getJSONObject("data");
                // org.json's getString turns a numeric id into its text form, so both "id": 5 and
                // "id": "5" give "5".
                id = joData.getString("id");
            } catch (JSONException e) {
                // The exception is only logged, and id stays null.
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Parses one order from data. A failure anywhere gives null.
     */
    public static Order analyOrderDetail(String result) {
        Order order = null;
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                // data must be a JSON object. A missing or non-object data field, or any failure
                // inside analyOrder, ends in the catch block.
                order = analyOrder(new JSONObject(result).getJSONObject("data"));
            } catch (JSONException e) {
                order = null;
                e.printStackTrace();
            }
        }
        return order;
    }

    /**
     * Parses a list of orders from data.items with the same per-order rules as analyOrderDetail.
     * One failing order makes the whole result null. No paging info is read.
     */
    public static ArrayList<Order> analyOdrList(String result) {
        if (!analyOK(result)) {
            return null;
        } else {
            // Created before the try so that each parsed order can be added; the catch block
            // replaces it with null, so no partial list gets out.
            ArrayList<Order> orders = new ArrayList<>();
            try {
                JSONObject jo = new JSONObject(result);
                JSONObject joData = jo.getJSONObject("data");
                JSONArray ja = joData.getJSONArray("items");
                for (int i = 0; i < ja.length(); i++) {
                    // Each entry in items must be an object, and each one goes through
                    // analyOrder's full rules.
                    orders.add(analyOrder(ja.getJSONObject(i)));
                }
            } catch (JSONException e) {
                orders = null;
                e.printStackTrace();
            }
            return orders;
        }
    }

    /**
     * The detail array is required; shipments, coupon and payment are read when present and not
     * null. The list asks for fewer fields than the detail, so the other keys are optional.
     */
    static Order analyOrder(JSONObject joData) throws JSONException {
        Order order = new Order();
        // id, documentNum, filingDate, totalAmount and displayStatus are required; any one missing
        // makes the order fail.
        order.setId(joData.getString("id"));
        order.setDocumentNum(joData.getString("documentNum"));
        order.setFilingDate(joData.getString("filingDate"));
        order.setTotalAmount(joData.getDouble("totalAmount"));
        // Optional strings fall back to null when the key is missing.
        order.setOmSaleOrderHeaderStatus(joData.optString("omSaleOrderHeaderStatus", null));
        order.setBasePaymentStatus(joData.optString("basePaymentStatus", null));
        order.setDisplayStatus(joData.getString("displayStatus"));
        order.setBasePaymentStatusKey(joData.optString("basePaymentStatusKey", null));
        order.setCrmCouponId(joData.optString("crmCouponId", null));
        order.setMallBlueBoxHeaderId(joData.optString("mallBlueBoxHeaderId", null));
        // omSaleOrderDetail must be present and must be an array. An empty array gives an order
        // with no lines.
        JSONArray jaDetails = joData.getJSONArray("omSaleOrderDetail");
        ArrayList<OrderDetail> orderDetails = new ArrayList<>();
        for (int i = 0; i < jaDetails.length(); i++) {
            JSONObject joDetail = jaDetails.getJSONObject(i);
            OrderDetail orderDetail = new OrderDetail();
            orderDetail.setId(joDetail.getString("id"));
            orderDetail.setPrice(joDetail.getDouble("price"));
            orderDetail.setQuantity(joDetail.getInt("quantity"));
            orderDetail.setDisplayStatus(joDetail.optString("displayStatus", null));
            orderDetail.setShowShipmentButton(joDetail.optString("showShipmentButton", null));
            orderDetail.setCanBeReturned(joDetail.optString("canBeReturned", null));
            orderDetail.setMallProductTypeKey(joDetail.optString("mallProductTypeKey", null));
            // Each line must carry a mallProductSku object, which is parsed by the same rules as
            // elsewhere.
            orderDetail.setProductSku(analyProductSku(joDetail.getJSONObject("mallProductSku")));
            orderDetails.add(orderDetail);
        }
        order.setDetails(orderDetails);
        ArrayList<WmsShipmentHeader> headers = new ArrayList<>();
        // optJSONArray returns null when the key is missing or is not an array. The loop condition
        // tests that null, so the order ends up with an empty header list instead of failing.
        JSONArray jaHeaders = joData.optJSONArray("wmsShipmentHeader");
        for (int i = 0; jaHeaders != null && i < jaHeaders.length(); i++) {
            JSONObject joHeader = jaHeaders.getJSONObject(i);
            WmsShipmentHeader header = new WmsShipmentHeader();
            header.setId(joHeader.getString("id"));
            // A shipment without an address keeps its id and gets a null address.
            if (DataUtil.netDataIsEmpty(joHeader.optString("wmsShippingAddress", null))) {
                header.setWmsShippingAddress(null);
            } else {
                // Once an address is present it must be an object with all five fields; one
                // missing field fails the whole order.
                JSONObject joAddress = joHeader.getJSONObject("wmsShippingAddress");
                WmsShippingAddress address = new WmsShippingAddress();
                address.setId(joAddress.getString("id"));
                address.setAddress(joAddress.getString("address"));
                address.setShippingToName(joAddress.getString("shippingToName"));
                address.setShippingToPhone(joAddress.getString("shippingToPhone"));
                address.setSysHatDistrict(joAddress.getString("sysHatDistrict"));
                header.setWmsShippingAddress(address);
            }
            headers.add(header);
        }
        // Always set, even when empty, so readers of an Order parsed here never get a null header
        // list.
        order.setWmsShipmentHeaders(headers);
        // A missing or empty crmCoupon skips this block, so setCrmCoupon is never called and the
        // order keeps whatever default Order gives.
        if (!DataUtil.netDataIsEmpty(joData.optString("crmCoupon", null))) {
            JSONObject joCrmCoupon = joData.getJSONObject("crmCoupon");
            CrmCoupon crmCoupon = new CrmCoupon();
            crmCoupon.setId(joCrmCoupon.getString("id"));
            crmCoupon.setDiscount(joCrmCoupon.getDouble("discount"));
            order.setCrmCoupon(crmCoupon);
        }
        // The same rule as the coupon applies. When a payment is present, amount, channel and
        // status key are all required.
        if (!DataUtil.netDataIsEmpty(joData.optString("omSaleOrderPayment", null))) {
            JSONObject joPayment = joData.getJSONObject("omSaleOrderPayment");
            OmSaleOrderPayment payment = new OmSaleOrderPayment();
            payment.setAmount(joPayment.getDouble("amount"));
            payment.setOmSaleOrderPaymentChannel(joPayment.getString("omSaleOrderPaymentChannel"));
            payment.setBasePaymentStatusKey(joPayment.getString("basePaymentStatusKey"));
            order.setOmSaleOrderPayment(payment);
        }
        return order;
    }

    /**
     * A SKU with its product. An empty size or colour becomes null.
     */
    public static MallProductSku analyProductSku(JSONObject joSku) throws JSONException {
        MallProductSku mallProductSku = new MallProductSku();
        mallProductSku.setId(joSku.getString("id"));
        // sku is optional and becomes null when missing; the SKU's id is required.
        mallProductSku.setSku(joSku.optString("sku", null));
        // optString feeds the emptiness check, with null when the key is missing. A non-empty
        // value is then read again with getString.
        mallProductSku.setSize(DataUtil.netDataIsEmpty(joSku.optString("size", null)) ? null : joSku.getString("size"));
        mallProductSku.setBaseColor(DataUtil.netDataIsEmpty(joSku.optString("baseColor", null)) ? null : joSku.getString("baseColor"));
        MallProduct mallProduct = new MallProduct();
        // The nested mallProduct is required, and so are its id, name and salePrice.
        JSONObject joProduct = joSku.getJSONObject("mallProduct");
        mallProduct.setId(joProduct.getString("id"));
        mallProduct.setName(joProduct.getString("name"));
        mallProduct.setSalePrice(joProduct.getDouble("salePrice"));
        // Uses the same cover rule as the collect list: an empty cover gives null, and any other
        // value must be an object that analyCover can read.
        if (DataUtil.netDataIsEmpty(joProduct.optString("cover", null)))
            mallProduct.setCover(null);
        else
            mallProduct.setCover(analyCover(joProduct.getJSONObject("cover")));
        mallProductSku.setProduct(mallProduct);
        return mallProductSku;
    }
}
