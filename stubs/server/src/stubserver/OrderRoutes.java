/* Part of the backend stand-in: the logged-in user's orders, listed by status and viewed one by
 * one, created (from goods or a blue box) and updated with the coupon or gift card applied, paid
 * through a payment request that the app hands to its payment SDK, and lines returned. The status
 * texts agree with the app's strings (待付款, 待发货, 已发货, 已取消). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OrderRoutes {

    static String displayStatus(JSONObject order) throws JSONException {
        String header = order.getString("omSaleOrderHeaderStatusKey"), payment = order.getString("basePaymentStatusKey");
        if ("90".equals(header)) {
            return "已取消";
        } else if ("40".equals(header)) {
            return "已发货";
        }
        return "10".equals(payment) ? "待付款" : "待发货";
    }

    /** An order as the app reads it, its lines and shipping address filled from the catalogue. */
    static JSONObject view(Store store, JSONObject user, JSONObject order) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "documentNum", "filingDate", "totalAmount", "basePaymentStatusKey", "crmCouponId", "mallBlueBoxHeaderId"}) {
            out.put(key, order.opt(key) == null ? JSONObject.NULL : order.get(key));
        }
        out.put("displayStatus", displayStatus(order));
        JSONArray lines = new JSONArray();
        JSONArray details = order.getJSONArray("details");
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            lines.put(new JSONObject(d.toString()).put("mallProductSku", CartRoutes.sku(store, d.getString("skuId"))));
        }
        out.put("omSaleOrderDetail", lines);
        JSONObject address = Store.find(user.optJSONArray("addresses"), "id", order.optString("addressId"));
        out.put("wmsShipmentHeader", new JSONArray().put(new JSONObject().put("id", "s" + order.getString("id"))
                .put("wmsShippingAddress", address == null ? JSONObject.NULL : address)));
        JSONObject payment = order.optJSONObject("payment");
        out.put("omSaleOrderPayment", payment == null ? JSONObject.NULL : new JSONObject(payment.toString())
                .put("basePaymentStatusKey", order.getString("basePaymentStatusKey")));
        out.put("crmCoupon", order.isNull("crmCouponId") ? JSONObject.NULL : store.find("coupons", "id", order.getString("crmCouponId")));
        return out;
    }

    static JSONObject order(JSONObject user, String id) throws JSONException {
        return Store.find(user.optJSONArray("orders"), "id", id);
    }

    /** Gives back what an unpaid order took: its coupon turns unused, its gift card gets its amount back. */
    static void release(Store store, JSONObject order) throws JSONException {
        JSONObject coupon = order.isNull("crmCouponId") ? null : store.find("coupons", "id", order.getString("crmCouponId"));
        if (coupon != null) {
            coupon.put("crmCouponStatusKey", "20");
        }
        JSONObject card = store.find("giftCards", "id", order.optString("giftCardId", null));
        if (card != null) {
            card.put("cardBalance", card.getDouble("cardBalance") + order.getDouble("giftCardAmount"));
        }
        order.put("crmCouponId", JSONObject.NULL).remove("giftCardId");
    }

    /**
     * Fills an order from the request: lines at the catalogue's prices, the address, the payment
     * channel, then the coupon and the gift card taken off the total. Returns a refusal, or null.
     */
    static JSONObject fill(Backend.Req req, Store store, JSONObject user, JSONObject order) throws JSONException {
        JSONArray wanted = new JSONArray(req.get("omSaleOrderDetail", "[]"));
        JSONArray lines = new JSONArray();
        double sum = 0;
        for (int i = 0; i < wanted.length(); i++) {
            JSONObject w = wanted.getJSONObject(i);
            JSONObject sku = CartRoutes.sku(store, w.getString("mallProductSkuId"));
            if (sku == null || w.getInt("quantity") < 1) {
                return Backend.fail("商品不存在");
            }
            JSONObject product = store.find("products", "id", sku.getJSONObject("mallProduct").getString("id"));
            double price = product.getDouble("salePrice");
            sum += price * w.getInt("quantity");
            lines.put(new JSONObject().put("id", store.newId()).put("skuId", sku.getString("id")).put("quantity", w.getInt("quantity"))
                    .put("price", price).put("displayStatus", "待付款").put("mallProductTypeKey", product.optString("mallProductTypeKey", "0")));
        }
        if (lines.length() == 0) {
            return Backend.fail("请选择商品");
        }
        String box = req.get("mallBlueBoxHeaderId", order.optString("mallBlueBoxHeaderId", "0"));
        String addressId = req.get("wmsShippingAddressId");
        // A goods order ships to one of the user's addresses; a blue-box order pays for one of the user's boxes.
        JSONArray places = "0".equals(box) ? AddressRoutes.addresses(user) : user.optJSONArray("blueBoxes");
        boolean known = false;
        for (int i = 0; places != null && i < places.length(); i++) {
            known |= places.getJSONObject(i).getString("id").equals("0".equals(box) ? addressId : box);
        }
        if (!known) {
            return Backend.fail("0".equals(box) ? "请选择收货地址" : "蓝盒子不存在");
        }
        BlueBoxRoutes.keep(user, box, lines);
        if (!"0".equals(box)) {
            // The kept items are priced at the highest discount tier their total reaches, each
            // line to the whole yuan, as the try-on screen shows them.
            JSONObject tiers = store.data.getJSONObject("blueBoxConfig").getJSONObject("discount");
            double rate = 1;
            for (java.util.Iterator<String> keys = tiers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (sum >= Integer.parseInt(key) && tiers.getDouble(key) < rate) {
                    rate = tiers.getDouble(key);
                }
            }
            sum = 0;
            for (int i = 0; i < lines.length(); i++) {
                sum += (int) (lines.getJSONObject(i).getDouble("price") * rate * lines.getJSONObject(i).getInt("quantity"));
            }
        }
        release(store, order);
        double discount = 0;
        if (req.get("crmCouponId") != null) {
            JSONObject coupon = store.find("coupons", "id", req.get("crmCouponId"));
            if (coupon == null || !user.getString("id").equals(coupon.optString("userId")) || !"20".equals(coupon.getString("crmCouponStatusKey"))
                    || coupon.getLong("expireTimestamp") * 1000 < System.currentTimeMillis()) {
                return Backend.fail("优惠券不可用");
            }
            coupon.put("crmCouponStatusKey", "30");
            order.put("crmCouponId", coupon.getString("id"));
            discount = Math.min(sum, coupon.getDouble("discount"));
        }
        if (req.get("giftCardId") != null) {
            JSONObject card = store.find("giftCards", "id", req.get("giftCardId"));
            if (card == null || !user.getString("id").equals(card.optString("userId"))) {
                return Backend.fail("礼品卡不可用");
            }
            double used = Math.min(sum - discount, card.getDouble("cardBalance"));
            card.put("cardBalance", card.getDouble("cardBalance") - used);
            order.put("giftCardId", card.getString("id")).put("giftCardAmount", used);
            discount += used;
        }
        String channel = req.get("omSaleOrderPaymentChannelKey", "20");
        order.put("details", lines).put("mallBlueBoxHeaderId", box).put("addressId", "0".equals(box) ? addressId : JSONObject.NULL)
                .put("totalAmount", sum - discount).put("omSaleOrderHeaderStatusKey", "20").put("basePaymentStatusKey", "10")
                .put("payment", new JSONObject().put("amount", sum - discount).put("omSaleOrderPaymentChannelKey", channel)
                        .put("omSaleOrderPaymentChannel", "10".equals(channel) ? "微信支付" : "支付宝支付"));
        return null;
    }

    static void register(Backend backend) {
        backend.route("/v3/mall/list-om-sale-order.html", Backend.signedIn((req, store, user) -> {
            String header = req.get("OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]");
            String payment = req.get("OmSaleOrderHeaderSearch[basePaymentStatusKey]");
            JSONArray orders = user.optJSONArray("orders");
            JSONArray items = new JSONArray();
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if ((header == null || header.equals(o.getString("omSaleOrderHeaderStatusKey")))
                        && (payment == null || payment.equals(o.getString("basePaymentStatusKey")))) {
                    items.put(view(store, user, o));
                }
            }
            return Backend.ok(Backend.page(items, req));
        }));
        backend.route("/v3/mall/view-om-sale-order.html", Backend.signedIn((req, store, user) -> {
            JSONObject order = order(user, req.get("omSaleOrderHeaderId"));
            return order == null ? Backend.fail("订单不存在") : Backend.ok(view(store, user, order));
        }));
        backend.route("/v5/mall/create-om-sale-order.html", Backend.signedIn((req, store, user) -> {
            String id = store.newId();
            JSONObject order = new JSONObject().put("id", id).put("crmCouponId", JSONObject.NULL)
                    .put("documentNum", "SO" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + id)
                    .put("filingDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            JSONObject refusal = fill(req, store, user, order);
            if (refusal != null) {
                return refusal;
            }
            if (!user.has("orders")) {
                user.put("orders", new JSONArray());
            }
            user.getJSONArray("orders").put(order);
            return Backend.ok(new JSONObject().put("id", id));
        }));
        // With lines it changes an unpaid order; with only the order's id it reads it back.
        backend.route("/v5/mall/update-om-sale-order.html", (req, store) -> {
            JSONObject user = req.user(store);
            JSONObject order = user == null ? null : order(user, req.get("omSaleOrderHeaderId"));
            if (order == null) {
                return Backend.fail("订单不存在");
            }
            if (req.get("omSaleOrderDetail") != null) {
                if (!"10".equals(order.getString("basePaymentStatusKey"))) {
                    return Backend.fail("订单已支付");
                }
                JSONObject refusal = fill(req, store, user, order);
                if (refusal != null) {
                    return refusal;
                }
            }
            return Backend.ok(view(store, user, order));
        });
        backend.route("/v5/mall/pay-om-sale-order.html", (req, store) -> {
            JSONObject user = req.user(store);
            JSONObject order = user == null ? null : order(user, req.get("omSaleOrderHeaderId"));
            if (order == null) {
                return Backend.fail("订单不存在");
            }
            JSONObject payment = order.getJSONObject("payment");
            if (!"10".equals(order.getString("basePaymentStatusKey")) || payment.getDouble("amount") <= 0) {
                order.put("basePaymentStatusKey", "20");
                return Backend.ok("");
            }
            String amount = String.format("%.2f", payment.getDouble("amount"));
            String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
            if ("10".equals(payment.optString("omSaleOrderPaymentChannelKey"))) {
                String appId = store.data.getJSONObject("thirdParty").getString("wechatPayAppId");
                JSONObject pay = new JSONObject().put("appid", appId).put("partnerid", "jinxiang").put("prepayid", "wx" + order.getString("documentNum"))
                        .put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign here is a hex hash code of this reply's text plus the amount. WeChat
                // Pay instead signs app-payment fields with an MD5 or HMAC-SHA256 digest of the
                // sorted fields, keyed with the merchant's key.
                return Backend.ok(pay.put("sign", Integer.toHexString((pay.toString() + amount).hashCode())));
            }
            // This order string carries no sign or sign_type field. An Alipay app-payment order
            // string is signed before the Alipay SDK takes it.
            return Backend.ok("out_trade_no=\"" + order.getString("documentNum") + "\"&subject=\"" + order.getString("documentNum")
                    + "\"&total_fee=\"" + amount + "\"&nonce=\"" + nonce + "\"");
        });
        backend.route("/v4/mall/expected-sale-order-ship-time.html", (req, store) -> Backend.ok("预计"
                + new java.text.SimpleDateFormat("M月d日").format(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L)) + "前发货"));
        backend.route("/v4/rma/create-rma-return-order.html", (req, store) -> {
            JSONObject user = req.user(store);
            JSONArray orders = user == null ? null : user.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONArray details = orders.getJSONObject(i).getJSONArray("details");
                for (int j = 0; j < details.length(); j++) {
                    JSONObject d = details.getJSONObject(j);
                    if (d.getString("id").equals(req.get("omSaleOrderDetailId")) && d.has("canBeReturned")) {
                        d.put("displayStatus", "退货申请中").remove("canBeReturned");
                        return Backend.ok(new JSONObject().put("omSaleOrderDetailStatus", "退货申请中"));
                    }
                }
            }
            return Backend.fail("该商品不能退货");
        });
    }
}
