/* Part of the backend stand-in: the blue-box application (details and address, liked styles,
 * sizes and tags); each step saved moves the user's application status on. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BlueBoxApplyRoutes {

    static final String[] SIZES = {"clothingSize", "pantsSize", "shoeSize", "height", "weight", "bust", "waist", "hip"};

    static void register(Backend backend) {
        backend.route("/v4/blue-box/config.html", (req, store) -> {
            JSONObject config = store.data.getJSONObject("blueBoxConfig");
            return Backend.ok(new JSONObject().put("birthdayWelfare", config.getString("birthdayWelfare"))
                    .put("measureImage", config.getString("measureImage")).put("sizeConfig", config.getJSONObject("sizeConfig")));
        });
        backend.route("/v4/blue-box/styles.html", (req, store) -> Backend.ok(Backend.page(store.list("blueBoxStyles"), req)));
        backend.route("/v4/blue-box/tags.html", (req, store) -> Backend.ok(Backend.page(store.list("blueBoxTags"), req)));
        backend.route("/v4/blue-box/view-user-info.html", Backend.signedIn((req, store, user) -> {
            JSONObject info = info(user);
            JSONObject data = new JSONObject().put("id", user.getString("id")).put("birthday", info.opt("birthday"))
                    .put("wechat", info.opt("wechat"));
            for (String ids : new String[]{"blueBoxStyleIds", "blueBoxUserTagIds"}) {
                data.put(ids, info.has(ids) ? info.get(ids) : JSONObject.NULL);
            }
            for (String size : SIZES) {
                data.put(size, info.has(size) ? info.get(size) : JSONObject.NULL);
            }
            JSONObject address = address(user, info.optString("wmsShippingAddressId"));
            if (address != null) {
                JSONObject region = store.find("regions", "text", address.getString("sysHatDistrict"));
                data.put("wmsShippingAddress", new JSONObject(address.toString()).put("sysHatDistrictId", region == null ? null : region.getString("id")));
            }
            return Backend.ok(data);
        }));
        backend.route("/v4/blue-box/save-user-info.html", Backend.signedIn((req, store, user) -> {
            JSONObject region = store.find("regions", "id", req.get("sysHatDistrictId"));
            if (region == null || !req.get("shippingToPhone", "").matches("\\d{11}") || req.get("shippingToName", "").isEmpty()
                    || req.get("address", "").isEmpty()) {
                return Backend.fail("请填写正确的姓名、手机号和地址");
            }
            JSONObject address = address(user, req.get("wmsShippingAddressId"));
            if (address == null) {
                address = new JSONObject().put("id", store.newId()).put("isDefault", AddressRoutes.addresses(user).length() == 0 ? "1" : "0");
                AddressRoutes.addresses(user).put(address);
            }
            address.put("address", req.get("address")).put("shippingToName", req.get("shippingToName"))
                    .put("shippingToPhone", req.get("shippingToPhone")).put("sysHatDistrict", region.getString("text"))
                    .put("addressAlias", req.get("addressAlias", ""));
            info(user).put("wmsShippingAddressId", address.getString("id")).put("birthday", req.get("birthday", null))
                    .put("wechat", req.get("wechat", null));
            return moveOn(user, "20");
        }));
        backend.route("/v4/blue-box/save-styles.html", Backend.signedIn((req, store, user) -> {
            JSONArray ids = ids(store, req.get("blueBoxStyleIds"), "blueBoxStyles");
            if (ids == null || ids.length() < 3) {
                return Backend.fail("请至少选择三种风格");
            }
            info(user).put("blueBoxStyleIds", ids);
            return Backend.ok(true);
        }));
        backend.route("/v4/blue-box/save-tags.html", Backend.signedIn((req, store, user) -> {
            JSONArray ids = ids(store, req.get("blueBoxUserTagIds"), "blueBoxTags");
            if (ids == null) {
                return Backend.fail("标签不正确");
            }
            info(user).put("blueBoxUserTagIds", ids);
            return Backend.ok(true);
        }));
        backend.route("/v4/blue-box/save-base-info-new.html", Backend.signedIn((req, store, user) -> {
            JSONObject sizeConfig = store.data.getJSONObject("blueBoxConfig").getJSONObject("sizeConfig");
            JSONArray ids = ids(store, req.get("blueBoxUserTagIds"), "blueBoxTags");
            for (int i = 0; i < SIZES.length; i++) {
                String value = req.get(SIZES[i], "");
                if ((i < 5 || !value.isEmpty()) && !sizeConfig.getJSONArray(SIZES[i]).toString().contains("\"" + value + "\"")) {
                    return Backend.fail("请选择尺码、身高和体重");
                }
            }
            if (ids == null) {
                return Backend.fail("标签不正确");
            }
            JSONObject info = info(user).put("blueBoxUserTagIds", ids);
            for (String size : SIZES) {
                info.put(size, req.get(size, null));
            }
            return moveOn(user, "30");
        }));
    }

    /** The user's saved application, made empty on first use. */
    static JSONObject info(JSONObject user) throws JSONException {
        if (!user.has("blueBoxInfo")) {
            user.put("blueBoxInfo", new JSONObject());
        }
        return user.getJSONObject("blueBoxInfo");
    }

    static JSONObject address(JSONObject user, String id) throws JSONException {
        return Store.find(AddressRoutes.addresses(user), "id", id);
    }

    /** The ids of "[1,2]" that the named list holds, as strings; null if one is unknown. */
    static JSONArray ids(Store store, String raw, String listName) {
        JSONArray ids = new JSONArray();
        try {
            JSONArray asked = new JSONArray(raw);
            for (int i = 0; i < asked.length(); i++) {
                if (store.find(listName, "id", asked.getString(i)) == null) {
                    return null;
                }
                ids.put(asked.getString(i));
            }
        } catch (JSONException | NullPointerException e) {
            return null;
        }
        return ids;
    }

    /** Moves the application on to the given status, never back (an applied user stays so). */
    static JSONObject moveOn(JSONObject user, String status) throws JSONException {
        if (Integer.parseInt(user.optString("blueBoxUserStatusKey", "10")) < Integer.parseInt(status)) {
            user.put("blueBoxUserStatusKey", status);
        }
        return Backend.ok(true);
    }
}
