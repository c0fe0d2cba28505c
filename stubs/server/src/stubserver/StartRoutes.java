/* Part of the backend stand-in: what the start screen asks for (third-party ids, splash image,
 * version report, home page, anonymous push device). */
package stubserver;

import org.json.JSONObject;

class StartRoutes {

    static void register(Backend backend) {
        backend.route("/v3/profile/get-third-party-profile.html", (req, store) ->
                Backend.ok(store.data.getJSONObject("thirdParty")));
        backend.route("/v4/home/view-sys-splash-image.html", (req, store) -> {
            JSONObject splash = store.data.getJSONObject("splash");
            return Backend.ok(new JSONObject().put("showRate", splash.getInt("showRate")).put("image", splash.getJSONObject("image")));
        });
        backend.route("/v3/profile/update-version.html", Backend.signedIn((req, store, user) -> {
            user.put("version", req.get("version"));
            return Backend.ok(new JSONObject().put("version", req.get("version")));
        }));
        backend.route("/v4/profile/crm-user-home-page.html", Backend.signedIn((req, store, user) -> {
            return Backend.ok(new JSONObject().put("homepage", user.optString("homepage", "bluebox")));
        }));
        backend.route("/v4/profile/register-device-token.html", (req, store) -> {
            String token = req.get("deviceToken");
            if (token == null || token.isEmpty()) {
                return Backend.fail("deviceToken 不能为空");
            }
            if (!store.devices.contains(token)) {
                store.devices.add(token);
            }
            return Backend.ok(new JSONObject().put("deviceType", req.get("deviceType", "android")).put("deviceToken", token));
        });
    }
}
