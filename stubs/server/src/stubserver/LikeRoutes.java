/* Part of the backend stand-in: what the logged-in user likes (goods, 锦集 and 她说 items), collecting
 * and uncollecting goods, and the stock of goods by product. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LikeRoutes {

    static void register(Backend backend) {
        Backend.Route likedGoods = Backend.signedIn((req, store, user) -> {
            JSONArray liked = user.optJSONArray("likedProducts");
            JSONArray items = new JSONArray();
            for (int i = 0; liked != null && i < liked.length(); i++) {
                JSONObject p = store.find("products", "id", liked.getString(i));
                items.put(new JSONObject().put("id", "l" + p.getString("id")).put("mallProduct", new JSONObject()
                        .put("id", p.getString("id")).put("name", p.getString("name"))
                        .put("salePrice", p.getDouble("salePrice")).put("cover", p.get("cover"))));
            }
            return Backend.ok(Backend.page(items, req));
        });
        backend.route("/v4/profile/list-crm-user-like-mall-product.html", likedGoods);
        backend.route("/v3/profile/list-crm-user-like-mall-product.html", likedGoods);
        backend.route("/v3/profile/list-crm-user-like-home-jin-ji.html", Backend.signedIn((req, store, user) -> {
            JSONArray liked = user.optJSONArray("likedJinJi");
            JSONArray items = new JSONArray();
            for (int i = 0; liked != null && i < liked.length(); i++) {
                JSONObject entry = store.find("homeJinJi", "id", liked.getString(i));
                JSONObject sale = entry == null ? null : store.find("sales", "id", entry.getString("referenceId"));
                items.put(new JSONObject().put("id", liked.getString(i)).put("crmUserId", user.getString("id")).put("homeJinJiId", liked.getString(i))
                        .put("homeJinJi", sale == null ? null : new JSONObject().put("id", entry.getString("id")).put("referenceTable", "mall_sale_header")
                                .put("referenceId", sale.getString("id")).put("mallSaleHeader", sale)));
            }
            return Backend.ok(Backend.page(items, req));
        }));
        backend.route("/v3/profile/list-crm-user-like-home-ta-shuo.html", Backend.signedIn((req, store, user) -> {
            JSONArray liked = user.optJSONArray("likedTaShuo");
            JSONArray items = new JSONArray();
            for (int i = 0; liked != null && i < liked.length(); i++) {
                JSONObject entry = store.find("taShuo", "id", liked.getString(i));
                JSONObject homeTaShuo = new JSONObject(entry.toString());
                if ("crm_article".equals(entry.getString("referenceTable"))) {
                    homeTaShuo.put("crmArticle", store.find("articles", "id", entry.getString("referenceId")));
                } else {
                    homeTaShuo.put("mallSaleHeader", store.find("sales", "id", entry.getString("referenceId")));
                }
                items.put(new JSONObject().put("id", entry.getString("id")).put("crmUserId", user.getString("id")).put("homeTaShuoId", entry.getString("id"))
                        .put("homeTaShuo", homeTaShuo));
            }
            return Backend.ok(Backend.page(items, req));
        }));
        backend.route("/v4/wms/list-mall-product-mku-stock.html", (req, store) -> {
            JSONObject stock = new JSONObject();
            for (String id : req.get("mallProductIds", "[]").replaceAll("[\\[\\]\" ]", "").split(",")) {
                JSONObject p = store.find("products", "id", id);
                if (p != null) {
                    int sum = 0;
                    JSONArray skus = p.getJSONArray("skus");
                    for (int i = 0; i < skus.length(); i++) {
                        sum += skus.getJSONObject(i).getInt("stock");
                    }
                    stock.put(id, sum);
                }
            }
            return Backend.ok(new JSONObject().put("mallProductMkuStock", stock));
        });
        backend.route("/v3/profile/crm-user-like-mall-product.html", Backend.signedIn((req, store, user) -> collect(req, store, user, true)));
        backend.route("/v3/profile/crm-user-unlike-mall-product.html", Backend.signedIn((req, store, user) -> collect(req, store, user, false)));
        backend.route("/v3/profile/crm-user-like-home-ta-shuo.html", Backend.signedIn((req, store, user) -> likeTaShuo(req, store, user, true)));
        backend.route("/v3/profile/crm-user-unlike-home-ta-shuo.html", Backend.signedIn((req, store, user) -> likeTaShuo(req, store, user, false)));
    }

    /** Adds the product to the user's liked goods, or drops it; an unknown product is refused. */
    static JSONObject collect(Backend.Req req, Store store, JSONObject user, boolean like) throws org.json.JSONException {
        String id = req.get("mallProductId");
        if (store.find("products", "id", id) == null) {
            return Backend.fail("商品不存在");
        }
        Store.mark(user, "likedProducts", id, like);
        return Backend.ok(new JSONObject().put("id", "l" + id).put("mallProductId", id));
    }

    /** Adds a 她说 item to the user's likes, or takes it out. */
    static JSONObject likeTaShuo(Backend.Req req, Store store, JSONObject user, boolean like) throws JSONException {
        String id = req.get("homeTaShuoId");
        if (store.find("taShuo", "id", id) == null) {
            return Backend.fail("文章不存在");
        }
        Store.mark(user, "likedTaShuo", id, like);
        return Backend.ok(new JSONObject().put("homeTaShuoId", id));
    }
}
