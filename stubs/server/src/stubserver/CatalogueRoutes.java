/* Part of the backend stand-in: the catalogue's brands, channels (tags) and classes. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class CatalogueRoutes {

    static void register(Backend backend) {
        backend.route("/v3/mall/list-mall-product-brand.html", (req, store) ->
                Backend.ok(Backend.page(store.list("brands"), req)));
        backend.route("/v3/mall/list-mall-product-tag.html", (req, store) ->
                Backend.ok(Backend.page(store.list("tags"), req)));
        backend.route("/v5/mall/list-mall-product-class.html", (req, store) -> {
            JSONArray classes = store.list("classes");
            JSONArray items = new JSONArray();
            for (int i = 0; i < classes.length(); i++) {
                JSONObject c = classes.getJSONObject(i);
                JSONObject latest = latestProduct(store, c.getString("id"));
                if (latest != null) {
                    items.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                            .put("latestMallProduct", new JSONObject().put("id", latest.getString("id")).put("cover", latest.get("cover"))));
                }
            }
            return Backend.ok(Backend.page(items, req));
        });
    }

    /** The newest product (highest id) of a class, or null when it has none. */
    static JSONObject latestProduct(Store store, String classId) throws org.json.JSONException {
        JSONArray products = store.list("products");
        JSONObject latest = null;
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (classId.equals(p.optString("classId")) && (latest == null || Long.parseLong(p.getString("id")) > Long.parseLong(latest.getString("id")))) {
                latest = p;
            }
        }
        return latest;
    }
}
