/* Part of the backend stand-in: the account (log in, register, password, mobile, profile, avatar,
 * chat token, push device). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

class ProfileRoutes {

    /** A refusal without "data": the app takes any "data" of these replies for a token. */
    static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    /** The user's token, made on the first log-in. */
    static String token(JSONObject user) throws JSONException {
        if (!user.has("token")) {
            user.put("token", UUID.randomUUID().toString());
        }
        return user.getString("token");
    }

    /** Whether code is the last SMS code sent to mobile; a code is used once. */
    static boolean checkSms(Store store, String mobile, String code) {
        return code != null && code.equals(store.smsCode(mobile)) && store.smsCodes.remove(mobile) != null;
    }

    static void register(Backend backend) {
        backend.route("/v3/profile/view-crm-user.html", Backend.signedIn((req, store, user) -> Backend.ok(profile(user, store))));
        backend.route("/v3/profile/authorize.html", (req, store) -> {
            JSONObject user = store.find("users", "mobile", req.get("mobile"));
            if (user == null || !user.optString("password").equals(req.get("password"))) {
                return refuse("手机号或密码错误");
            }
            return Backend.ok(token(user));
        });
        backend.route("/v3/profile/register.html", (req, store) -> {
            String mobile = req.get("CrmUser[mobile]");
            if (store.find("users", "mobile", mobile) != null) {
                return refuse("该手机号已注册");
            }
            if (!checkSms(store, mobile, req.get("mobileVerifyToken"))) {
                return refuse("验证码不正确");
            }
            JSONObject user = new JSONObject().put("id", store.newId()).put("mobile", mobile)
                    .put("name", req.get("CrmUser[name]")).put("password", req.get("password"));
            store.list("users").put(user);
            return Backend.ok(token(user));
        });
        backend.route("/v3/profile/reset-password.html", (req, store) -> {
            JSONObject user = store.find("users", "mobile", req.get("mobile"));
            if (user == null || !checkSms(store, req.get("mobile"), req.get("resetPasswordToken"))) {
                return Backend.fail("验证码不正确");
            }
            user.put("password", req.get("newPassword"));
            return Backend.ok(true);
        });
        backend.route("/v5/profile/bind-mobile-by-token.html", Backend.signedIn((req, store, user) -> {
            String mobile = req.get("mobile");
            JSONObject owner = store.find("users", "mobile", mobile);
            if (owner != null && owner != user) {
                return Backend.fail("该手机号已绑定其他账号");
            }
            if (!checkSms(store, mobile, req.get("mobileVerifyToken"))) {
                return Backend.fail("验证码不正确");
            }
            user.put("mobile", mobile);
            return Backend.ok(true);
        }));
        backend.route("/v3/profile/update-crm-user.html", (req, store) -> {
            JSONObject user = req.user(store);
            if (user == null) {
                return refuse("请先登录");
            }
            if (req.get("CrmUser[name]") != null) {
                user.put("name", req.get("CrmUser[name]"));
            }
            if (req.get("avatar") != null) {
                byte[] bytes = req.get("avatar:bytes", "").getBytes(StandardCharsets.ISO_8859_1);
                user.put("avatar", store.upload("avatar/" + user.getString("id") + "-" + store.newId() + ".jpeg", bytes, Store.image(bytes)));
            }
            return Backend.ok(profile(user, store));
        });
        backend.route("/v3/profile/authorize-messenger.html", Backend.signedIn((req, store, user) -> {
            if (!user.has("messengerToken")) {
                user.put("messengerToken", UUID.randomUUID().toString());
            }
            return Backend.ok(user.getString("messengerToken"));
        }));
        backend.route("/v3/profile/register-android-device-id.html", Backend.signedIn((req, store, user) -> {
            user.put("androidDeviceId", req.get("androidDeviceId"));
            return Backend.ok(true);
        }));
        backend.route("/v4/profile/update-crm-user-home-page.html", Backend.signedIn((req, store, user) -> {
            user.put("homepage", "jinji");
            return Backend.ok(new JSONObject().put("homepage", "jinji"));
        }));
    }

    /** The profile as the app's UserJsonAnaly reads it, counted from the user's data. */
    static JSONObject profile(JSONObject user, Store store) throws JSONException {
        JSONObject p = new JSONObject();
        for (String key : new String[]{"id", "email", "name", "params", "mobile", "birthday", "wxOpenId", "baseGender",
                "blueBoxUserStatus"}) {
            p.put(key, user.has(key) ? user.get(key) : "");
        }
        // a user who never applied is "not applied" (10), as the application steps take it
        p.put("blueBoxUserStatusKey", user.optString("blueBoxUserStatusKey", "10"));
        p.put("avatar", store.avatar(user));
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
            if (user.getString("id").equals(c.optString("userId")) && "20".equals(CouponRoutes.statusKey(c))) {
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
