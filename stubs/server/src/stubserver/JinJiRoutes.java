/* Part of the backend stand-in: the home tabs, the 锦集 lists (articles, outfits, promotions) and
 * their sales, the ad, collecting an article, the old article list, and the media files kept
 * beside the seed (stubs/server/media) or uploaded. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

class JinJiRoutes {

    /** The app sends no per-page here: these lists come in pages of two. */
    static JSONObject page(JSONArray all, Backend.Req req) throws JSONException {
        req.params.putIfAbsent("per-page", "2");
        return Backend.page(all, req);
    }

    /** The sale as a list shows it: without its details. */
    static JSONObject header(JSONObject sale) throws JSONException {
        JSONObject header = new JSONObject(sale.toString());
        header.remove("mallSaleDetail");
        return header;
    }

    static void register(Backend backend) {
        backend.route("/v5/home/config.html", (req, store) -> Backend.ok(store.data.getJSONObject("homeConfig")));
        backend.route("/v3/home/magic-window.html", (req, store) -> Backend.ok(store.data.getJSONObject("magicWindow")));
        backend.route("/v4/home/view-ad-content.html", (req, store) -> {
            JSONArray ads = store.list("ads");
            return ads.length() == 0 ? Backend.fail("暂无广告") : Backend.ok(ads.getJSONObject(ads.length() - 1));
        });
        backend.route("/v4/home/list-home-jin-ji.html", (req, store) -> {
            JSONArray entries = store.list("homeJinJi");
            JSONArray items = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONObject sale = store.find("sales", "id", entry.getString("referenceId"));
                if (sale.getString("mallSaleHeaderType").equals(req.get("mallSaleHeaderType"))) {
                    items.put(new JSONObject().put("id", entry.getString("id")).put("referenceTable", "mall_sale_header")
                            .put("referenceId", sale.getString("id")).put("crmUserId", JSONObject.NULL).put("mallSaleHeader", header(sale)));
                }
            }
            return Backend.ok(page(items, req));
        });
        backend.route("/v4/mall/view-mall-sale.html", (req, store) -> {
            JSONObject sale = store.find("sales", "id", req.get("mallSaleId"));
            if (sale == null) {
                return Backend.fail("内容不存在");
            }
            JSONObject view = header(sale);
            JSONArray details = new JSONArray();
            JSONArray given = sale.getJSONArray("mallSaleDetail");
            for (int i = 0; i < given.length(); i++) {
                JSONObject detail = new JSONObject(given.getJSONObject(i).toString());
                JSONObject p = store.find("products", "id", detail.optString("mallProductId", null));
                detail.put("image", detail.opt("image") == null ? JSONObject.NULL : detail.get("image"));
                detail.put("mallProductId", p == null ? JSONObject.NULL : p.getString("id"));
                if (p != null) {
                    detail.put("mallProduct", new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                            .put("salePrice", p.getDouble("salePrice")).put("originalPrice", p.get("originalPrice")).put("cover", p.get("cover")));
                }
                details.put(detail);
            }
            return Backend.ok(view.put("mallSaleDetail", details));
        });
        backend.route("/v3/profile/crm-user-like-home-jin-ji.html", Backend.signedIn((req, store, user) -> collect(req, store, user, true)));
        backend.route("/v3/profile/crm-user-unlike-home-jin-ji.html", Backend.signedIn((req, store, user) -> collect(req, store, user, false)));
        backend.route("/v1/article/list-crm-article.html", (req, store) -> {
            JSONArray articles = store.list("articles");
            JSONArray items = new JSONArray();
            String[] keys = {"id", "baseUserId", "name", "describe", "externalUrl", "content", "displayOrder", "displayDate",
                    "baseWeatherKey", "likeCount", "readCount", "startTimestamp", "endTimestamp", "statusMessage", "cover", "video"};
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.getJSONObject(i);
                JSONObject item = new JSONObject();
                for (String key : keys) {
                    item.put(key, a.opt(key) == null ? JSONObject.NULL : a.get(key));
                }
                // Only published articles are in the seed.
                items.put(item.put("status", a.optInt("status", 1)));
            }
            return Backend.ok(Backend.page(items, req));
        });
        backend.route("/media/", (req, store) -> {
            Path dir = Paths.get(System.getProperty("server.seed", "stubs/server/seed.json")).resolveSibling("media");
            String name = req.path.substring("/media/".length());
            if (store.uploads.containsKey(name)) {
                return store.uploads.get(name);
            }
            Path file = dir.resolve(name).normalize();
            try {
                return file.startsWith(dir) ? Files.readAllBytes(file) : Backend.fail("文件不存在");
            } catch (IOException e) {
                return Backend.fail("文件不存在");
            }
        });
    }

    /** Collects (or drops) a 锦集 item for the logged-in user. */
    static JSONObject collect(Backend.Req req, Store store, JSONObject user, boolean like) throws JSONException {
        String id = req.get("homeJinJiId");
        if (store.find("homeJinJi", "id", id) == null) {
            return Backend.fail("内容不存在");
        }
        Store.mark(user, "likedJinJi", id, like);
        return Backend.ok(new JSONObject().put("homeJinJiId", id).put("crmUserId", user.getString("id")));
    }
}
