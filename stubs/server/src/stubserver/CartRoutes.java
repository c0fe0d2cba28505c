/* Part of the backend stand-in: the logged-in user's cart, built from the catalogue. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CartRoutes {

    static void register(Backend backend) {
        Backend.Route list = (req, store) -> {
            JSONObject user = req.user(store);
            if (user == null) {
                return Backend.fail("请先登录");
            }
            JSONArray cart = user.optJSONArray("cart");
            JSONArray lines = new JSONArray();
            for (int i = 0; cart != null && i < cart.length(); i++) {
                JSONObject line = cart.getJSONObject(i);
                JSONObject sku = sku(store, line.getString("skuId"));
                if (sku != null) {
                    lines.put(new JSONObject().put("quantity", line.getInt("quantity")).put("mallProductSku", sku));
                }
            }
            return Backend.ok(lines);
        };
        backend.route("/v1/cart/list-cart.html", list);
        backend.route("/v3/cart/list-cart.html", list);
    }

    /** A SKU as the app reads it: id, sku, size, baseColor and its mallProduct; null if unknown. */
    static JSONObject sku(Store store, String skuId) throws JSONException {
        JSONArray products = store.list("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            JSONArray skus = product.getJSONArray("skus");
            for (int j = 0; j < skus.length(); j++) {
                JSONObject sku = skus.getJSONObject(j);
                if (sku.getString("id").equals(skuId)) {
                    JSONObject mallProduct = new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
                            .put("salePrice", product.getDouble("salePrice")).put("cover", product.get("cover"));
                    return new JSONObject().put("id", skuId).put("sku", sku.getString("sku")).put("size", sku.getString("size"))
                            .put("baseColor", sku.getString("baseColor")).put("mallProduct", mallProduct);
                }
            }
        }
        return null;
    }
}
