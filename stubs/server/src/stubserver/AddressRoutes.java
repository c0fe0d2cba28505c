/* Part of the backend stand-in: the logged-in user's shipping addresses. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class AddressRoutes {

    static void register(Backend backend) {
        backend.route("/v1/mall/list-wms-shipping-address.html", Backend.signedIn((req, store, user) -> {
            return Backend.ok(Backend.page(addresses(user), req));
        }));
        backend.route("/v1/mall/delete-wms-shipping-address.html", Backend.signedIn((req, store, user) -> {
            JSONArray addresses = addresses(user);
            for (int i = 0; i < addresses.length(); i++) {
                if (addresses.getJSONObject(i).getString("id").equals(req.get("wmsShippingAddressId"))) {
                    addresses.remove(i);
                    return Backend.ok(true);
                }
            }
            return Backend.fail("地址不存在");
        }));
        backend.route("/v3/mall/create-wms-shipping-address.html", Backend.signedIn((req, store, user) -> {
            JSONObject region = store.find("regions", "id", req.get("sysHatDistrictId"));
            if (region == null) {
                return Backend.fail("省市区不正确");
            }
            JSONArray addresses = addresses(user);
            JSONObject address = fill(new JSONObject().put("id", store.newId()), req, region, addresses,
                    "1".equals(req.get("isDefault")) || addresses.length() == 0);
            addresses.put(address);
            return Backend.ok(address);
        }));
        backend.route("/v3/mall/update-wms-shipping-address.html", Backend.signedIn((req, store, user) -> {
            JSONObject region = store.find("regions", "id", req.get("sysHatDistrictId"));
            if (region == null) {
                return Backend.fail("省市区不正确");
            }
            JSONArray addresses = addresses(user);
            JSONObject address = Store.find(addresses, "id", req.get("wmsShippingAddressId"));
            return address == null ? Backend.fail("地址不存在")
                    : Backend.ok(fill(address, req, region, addresses, "1".equals(req.get("isDefault"))));
        }));
        backend.route("/v3/mall/view-wms-shipping-address-default.html", Backend.signedIn((req, store, user) -> {
            JSONArray addresses = addresses(user);
            for (int i = 0; i < addresses.length(); i++) {
                if ("1".equals(addresses.getJSONObject(i).optString("isDefault"))) {
                    return Backend.ok(addresses.getJSONObject(i));
                }
            }
            return Backend.fail("没有默认地址");
        }));
    }

    /** Writes the request's fields into the address; a new default clears the others' flag. */
    static JSONObject fill(JSONObject address, Backend.Req req, JSONObject region, JSONArray addresses, boolean isDefault)
            throws org.json.JSONException {
        for (int i = 0; isDefault && i < addresses.length(); i++) {
            addresses.getJSONObject(i).put("isDefault", "0");
        }
        return address.put("address", req.get("address")).put("shippingToName", req.get("shippingToName"))
                .put("shippingToPhone", req.get("shippingToPhone")).put("sysHatDistrict", region.getString("text"))
                .put("isDefault", isDefault ? "1" : "0").put("addressAlias", req.get("addressAlias", ""));
    }

    static JSONArray addresses(JSONObject user) throws org.json.JSONException {
        if (!user.has("addresses")) {
            user.put("addresses", new JSONArray());
        }
        return user.getJSONArray("addresses");
    }
}
