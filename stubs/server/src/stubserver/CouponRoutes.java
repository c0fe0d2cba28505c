/* Part of the backend stand-in: the logged-in user's coupons, listed by status, and redeeming a
 * code. The status texts agree with the app's (未使用, 已使用, 已过期); an unused coupon past its
 * expiry counts as expired. A coupon of the seed with no userId waits to be redeemed by its code. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CouponRoutes {

    static String statusKey(JSONObject coupon) throws JSONException {
        String key = coupon.getString("crmCouponStatusKey");
        return "20".equals(key) && coupon.getLong("expireTimestamp") * 1000 < System.currentTimeMillis() ? "40" : key;
    }

    static void register(Backend backend) {
        backend.route("/v3/profile/list-crm-coupon.html", Backend.signedIn((req, store, user) -> {
            // The search filter picks the status (the coupon picker sends 20 for unused coupons);
            // without it the plain crmCouponStatusKey does (90 = all), and without both all come.
            String wanted = req.get("CrmCouponSearch[crmCouponStatusKey]", req.get("crmCouponStatusKey", "90"));
            JSONArray all = store.list("coupons"), items = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                String key = statusKey(c);
                if (user.getString("id").equals(c.optString("userId")) && ("90".equals(wanted) || wanted.equals(key))) {
                    items.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                            .put("code", c.getString("code")).put("discount", c.get("discount"))
                            .put("expireTimestamp", c.get("expireTimestamp"))
                            .put("crmCouponStatus", "20".equals(key) ? "未使用" : "30".equals(key) ? "已使用" : "已过期"));
                }
            }
            return Backend.ok(Backend.page(items, req));
        }));
        backend.route("/v3/profile/redeem-crm-coupon.html", Backend.signedIn((req, store, user) -> {
            JSONObject coupon = store.find("coupons", "code", req.get("crmCouponChannelCode"));
            if (coupon == null || !coupon.isNull("userId")) {
                return Backend.fail("兑换码无效");
            }
            coupon.put("userId", user.getString("id"));
            return Backend.ok(true);
        }));
    }
}
