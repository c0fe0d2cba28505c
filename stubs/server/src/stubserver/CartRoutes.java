/* Part of the backend stand-in: the logged-in user's cart, built from the catalogue: listed, a SKU
 * added within its stock, SKUs removed; and the stock of each SKU of a product. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CartRoutes {

    static void register(Backend backend) {
        Backend.Route list = Backend.signedIn((req, store, user) -> {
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
        });
        backend.route("/v1/cart/list-cart.html", list);
        backend.route("/v3/cart/list-cart.html", list);
        backend.route("/v3/cart/set-cart.html", Backend.signedIn((req, store, user) -> {
            JSONObject sku = stock(store, req.get("mallProductSkuId"));
            if (!user.has("cart")) {
                user.put("cart", new JSONArray());
            }
            JSONArray cart = user.getJSONArray("cart");
            JSONObject line = null;
            for (int i = 0; i < cart.length(); i++) {
                if (cart.getJSONObject(i).getString("skuId").equals(req.get("mallProductSkuId"))) {
                    line = cart.getJSONObject(i);
                }
            }
            int quantity = req.getInt("quantity", 0) + (line == null ? 0 : line.getInt("quantity"));
            if (sku == null || req.getInt("quantity", 0) < 1 || quantity > sku.getInt("stock")) {
                return Backend.fail("库存不足");
            }
            if (line == null) {
                cart.put(line = new JSONObject().put("skuId", sku.getString("id")));
            }
            line.put("quantity", quantity);
            return Backend.ok(line);
        }));
        backend.route("/v3/cart/delete-cart-batch.html", Backend.signedIn((req, store, user) -> {
            String ids = "," + req.get("mallProductSkuIds", "").replaceAll("[\\[\\]\" ]", "") + ",";
            JSONArray cart = user.optJSONArray("cart"), kept = new JSONArray();
            for (int i = 0; cart != null && i < cart.length(); i++) {
                if (!ids.contains("," + cart.getJSONObject(i).getString("skuId") + ",")) {
                    kept.put(cart.getJSONObject(i));
                }
            }
            user.put("cart", kept);
            return Backend.ok(kept);
        }));
        backend.route("/v4/wms/view-mall-product-sku-stock.html", (req, store) -> {
            JSONObject product = store.find("products", "id", req.get("mallProductId"));
            if (product == null) {
                return Backend.fail("商品不存在");
            }
            JSONObject stock = new JSONObject();
            JSONArray skus = product.getJSONArray("skus");
            for (int i = 0; i < skus.length(); i++) {
                stock.put(skus.getJSONObject(i).getString("id"), skus.getJSONObject(i).getInt("stock"));
            }
            return Backend.ok(new JSONObject().put("mallProductSkuStock", stock));
        });
    }

    /** The catalogue's SKU entry (id, size, baseColor, stock), or null. */
    static JSONObject stock(Store store, String skuId) throws JSONException {
        JSONArray products = store.list("products");
        for (int i = 0; i < products.length(); i++) {
            JSONArray skus = products.getJSONObject(i).getJSONArray("skus");
            for (int j = 0; j < skus.length(); j++) {
                if (skus.getJSONObject(j).getString("id").equals(skuId)) {
                    return skus.getJSONObject(j);
                }
            }
        }
        return null;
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
