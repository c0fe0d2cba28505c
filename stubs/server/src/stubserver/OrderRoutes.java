/* Part of the backend stand-in: the logged-in user's orders, listed by status and viewed one by
 * one. The status texts agree with the app's strings (待付款, 待发货, 已发货, 已取消). */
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
        JSONObject address = null;
        JSONArray addresses = user.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).getString("id").equals(order.optString("addressId"))) {
                address = addresses.getJSONObject(i);
            }
        }
        out.put("wmsShipmentHeader", new JSONArray().put(new JSONObject().put("id", "s" + order.getString("id"))
                .put("wmsShippingAddress", address == null ? JSONObject.NULL : address)));
        JSONObject payment = order.optJSONObject("payment");
        out.put("omSaleOrderPayment", payment == null ? JSONObject.NULL : new JSONObject(payment.toString())
                .put("basePaymentStatusKey", order.getString("basePaymentStatusKey")));
        out.put("crmCoupon", JSONObject.NULL);
        return out;
    }

    static void register(Backend backend) {
        backend.route("/v3/mall/list-om-sale-order.html", (req, store) -> {
            JSONObject user = req.user(store);
            if (user == null) {
                return Backend.fail("请先登录");
            }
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
        });
        backend.route("/v3/mall/view-om-sale-order.html", (req, store) -> {
            JSONObject user = req.user(store);
            if (user == null) {
                return Backend.fail("请先登录");
            }
            JSONArray orders = user.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("id").equals(req.get("omSaleOrderHeaderId"))) {
                    return Backend.ok(view(store, user, orders.getJSONObject(i)));
                }
            }
            return Backend.fail("订单不存在");
        });
    }
}
