/* Part of the backend stand-in: live programmes (now live and replays), a show's goods and
 * counters (likes, shares, viewers, followers), going live and ending a show. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

class LiveRoutes {
    static final String LIVING = "直播中";
    /** Replays come two to a page unless per-page says otherwise. */
    static final String RECORDS_PER_PAGE = "2";

    static void register(Backend backend) {
        backend.route("/v5/live/list-live-program.html", (req, store) -> Backend.ok(Backend.page(programmes(store, true), req)));
        backend.route("/v5/live/list-live-program-record-header.html", (req, store) -> {
            req.params.putIfAbsent("per-page", RECORDS_PER_PAGE);
            return Backend.ok(Backend.page(programmes(store, false), req));
        });
        backend.route("/v5/live/view-live-program.html", (req, store) -> {
            JSONObject p = store.find("livePrograms", "id", req.get("id"));
            if (p == null) {
                return Backend.fail("直播不存在");
            }
            JSONArray details = new JSONArray();
            JSONArray ids = p.getJSONArray("mallProductIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject product = store.find("products", "id", ids.getString(i));
                if (product != null) {
                    details.put(new JSONObject().put("id", p.getString("id") + "-" + (i + 1)).put("mallProduct", new JSONObject()
                            .put("id", product.getString("id")).put("name", product.getString("name"))
                            .put("salePrice", product.getDouble("salePrice")).put("originalPrice", product.getDouble("originalPrice"))
                            .put("cover", product.get("cover"))));
                }
            }
            return Backend.ok(summary(store, p).put("baseOnlineNumber", p.getInt("baseOnlineNumber"))
                    .put("liveProgramDetail", details));
        });
        backend.route("/v5/live/get-like-count.html", (req, store) -> {
            JSONObject p = store.find("livePrograms", "id", req.get("id"));
            return p == null ? Backend.fail("直播不存在") : Backend.ok(new JSONObject().put("likeCount", p.getInt("likeCount")));
        });
        backend.route("/v5/live/add-like-count.html", (req, store) -> add(store, req.get("id"), "likeCount", req.getInt("number", 0)));
        backend.route("/v5/live/add-share-count.html", (req, store) -> add(store, req.get("id"), "shareCount", 1));
        backend.route("/v5/live/operate-online-user-num.html", (req, store) -> {
            int operate = req.getInt("operate", 0);
            return operate == 1 || operate == -1 ? add(store, req.get("id"), "onlineUserNum", operate) : Backend.fail("operate 只能是 1 或 -1");
        });
        backend.route("/v5/live/follow.html", Backend.signedIn((req, store, user) -> {
            JSONObject p = store.find("livePrograms", "id", req.get("id"));
            if (p == null || !p.getString("crmUserId").equals(req.get("uid"))) {
                return Backend.fail("主播不存在");
            }
            JSONArray following = user.optJSONArray("following");
            if (following == null) {
                user.put("following", following = new JSONArray());
            }
            if (!following.toString().contains("\"" + req.get("uid") + "\"")) {
                following.put(req.get("uid"));
            }
            return Backend.ok(new JSONObject().put("uid", req.get("uid")));
        }));
        backend.route("/v5/live/create.html", Backend.signedIn((req, store, user) -> {
            String name = req.get("name", "").trim();
            if (name.isEmpty()) {
                return Backend.fail("标题不能为空");
            }
            JSONArray productIds = new JSONArray();
            for (String productId : req.get("mallProductIds", "").replaceAll("[\\[\\]\" ]", "").split(",")) {
                if (store.find("products", "id", productId) != null) {
                    productIds.put(productId);
                }
            }
            byte[] bytes = req.get("cover:bytes", "").getBytes(StandardCharsets.ISO_8859_1);
            BufferedImage image = Store.image(bytes);
            if (image == null) {
                return Backend.fail("请选择封面");
            }
            String id = store.newId();
            JSONObject cover = store.upload("live/" + id + ".jpg", bytes, image);
            JSONObject p = new JSONObject().put("id", id).put("name", name).put("streamName", id).put("crmUserId", user.getString("id"))
                    .put("liveProgramHeaderStatus", LIVING).put("recordUrl", JSONObject.NULL).put("cover", cover)
                    .put("likeCount", 0).put("shareCount", 0).put("viewCount", 0).put("onlineUserNum", 0).put("baseOnlineNumber", 0)
                    .put("mallProductIds", productIds);
            store.list("livePrograms").put(p);
            return Backend.ok(new JSONObject().put("id", id).put("name", name).put("streamName", id));
        }));
        backend.route("/v5/live/close-live-stream.html", (req, store) -> {
            JSONObject user = req.user(store);
            JSONObject p = store.find("livePrograms", "id", req.get("liveProgramHeaderId"));
            if (user == null || p == null || !p.getString("crmUserId").equals(user.getString("id"))) {
                return Backend.fail("只有主播能结束直播");
            }
            if (LIVING.equals(p.optString("liveProgramHeaderStatus", null))) {
                p.put("liveProgramHeaderStatus", JSONObject.NULL);
                p.put("recordUrl", "http://video.shop.example/record/" + p.getString("streamName") + ".mp4");
            }
            return Backend.ok(new JSONObject().put("id", p.getString("id")));
        });
    }

    /** The programmes now live (with a status), or the replays (with a recording). */
    static JSONArray programmes(Store store, boolean living) throws JSONException {
        JSONArray all = store.list("livePrograms");
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (living ? LIVING.equals(p.optString("liveProgramHeaderStatus", null)) : !p.isNull("recordUrl")) {
                items.put(summary(store, p).put("viewCount", p.getInt("viewCount")).put("recordUrl", p.get("recordUrl")));
            }
        }
        return items;
    }

    /** A programme as every live reply gives it, with its host as crmUser. */
    static JSONObject summary(Store store, JSONObject p) throws JSONException {
        JSONObject host = store.find("users", "id", p.getString("crmUserId"));
        JSONObject crmUser = new JSONObject().put("id", host.getString("id")).put("name", host.getString("name"))
                .put("avatar", store.avatar(host));
        return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name")).put("streamName", p.getString("streamName"))
                .put("crmUser", crmUser).put("cover", p.get("cover")).put("likeCount", p.getInt("likeCount"))
                .put("shareCount", p.getInt("shareCount")).put("onlineUserNum", p.getInt("onlineUserNum"))
                .put("liveProgramHeaderStatus", p.get("liveProgramHeaderStatus"));
    }

    /** Adds to one counter of a programme, never below 0, and answers the new value. */
    static JSONObject add(Store store, String id, String counter, int by) throws JSONException {
        JSONObject p = store.find("livePrograms", "id", id);
        if (p == null) {
            return Backend.fail("直播不存在");
        }
        synchronized (p) {
            p.put(counter, Math.max(0, p.getInt(counter) + by));
        }
        return Backend.ok(new JSONObject().put(counter, p.getInt(counter)));
    }
}
