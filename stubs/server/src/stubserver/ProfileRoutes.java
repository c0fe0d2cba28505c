/* Part of the backend stand-in: the account (log in, register, password, mobile, profile, avatar,
 * chat token, push device). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileRoutes {

    static void register(Backend backend) {
        backend.route("/v3/profile/view-crm-user.html", (req, store) -> {
            JSONObject user = req.user(store);
            return user == null ? Backend.fail("请先登录") : Backend.ok(profile(user, store));
        });
    }

    /** The profile as the app's UserJsonAnaly reads it, counted from the user's data. */
    static JSONObject profile(JSONObject user, Store store) throws JSONException {
        JSONObject p = new JSONObject();
        for (String key : new String[]{"id", "email", "name", "params", "mobile", "birthday", "wxOpenId", "baseGender",
                "blueBoxUserStatusKey", "blueBoxUserStatus", "avatar"}) {
            p.put(key, user.has(key) ? user.get(key) : "");
        }
        p.put("liveSwitch", user.optString("liveSwitch", "0"));
        if (user.has("inviteCode")) {
            p.put("invitationCode", new JSONObject().put("inviteCode", user.getString("inviteCode")));
        }
        p.put("invitor", user.has("invitor") ? new JSONObject().put("invitor", user.getString("invitor")) : JSONObject.NULL);
        JSONArray orders = user.optJSONArray("orders");
        p.put("omSaleOrderCount", String.valueOf(orders == null ? 0 : orders.length()));
        int coupons = 0;
        JSONArray all = store.list("coupons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (user.getString("id").equals(c.optString("userId")) && "20".equals(c.optString("crmCouponStatusKey"))) {
                coupons++;
            }
        }
        p.put("crmCouponCount", String.valueOf(coupons));
        JSONArray liked = user.optJSONArray("likedProducts");
        p.put("crmUserLikeMallProductCount", String.valueOf(liked == null ? 0 : liked.length()));
        JSONObject box = null;
        JSONArray boxes = user.optJSONArray("blueBoxes");
        for (int i = 0; boxes != null && i < boxes.length() && box == null; i++) {
            if (!"70".equals(boxes.getJSONObject(i).optString("mallBlueBoxHeaderStatusKey"))) {
                box = boxes.getJSONObject(i);
            }
        }
        p.put("currentMallBlueBox", box == null ? JSONObject.NULL : new JSONObject()
                .put("mallBlueBoxHeaderStatusKey", box.getString("mallBlueBoxHeaderStatusKey"))
                .put("mallBlueBoxHeaderStatus", box.getString("mallBlueBoxHeaderStatus")));
        return p;
    }
}
