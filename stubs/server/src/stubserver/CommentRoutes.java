/* Part of the backend stand-in: comments on a sale (most liked first), their likes, and the
 * replies to a comment (oldest first). A comment is a reply when it names its commentId. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentRoutes {

    static JSONObject crmUser(Store store, String userId) throws JSONException {
        JSONObject user = store.find("users", "id", userId);
        return new JSONObject().put("id", userId).put("name", user.optString("name", ""))
                .put("avatar", store.avatar(user));
    }

    static boolean likedBy(JSONObject comment, String userId) throws JSONException {
        JSONArray liked = comment.getJSONArray("likedBy");
        for (int i = 0; i < liked.length(); i++) {
            if (liked.getString(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** The comments whose key holds value, oldest first. */
    static JSONArray select(Store store, String key, String value) throws JSONException {
        JSONArray all = store.list("comments");
        JSONArray found = new JSONArray();
        for (int i = 0; value != null && i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(key, null))) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    static JSONObject add(Store store, JSONObject user, String key, String value, String text) throws JSONException {
        JSONObject comment = new JSONObject().put("id", store.newId()).put(key, value).put("userId", user.getString("id"))
                .put("comment", text).put("likedBy", new JSONArray());
        store.list("comments").put(comment);
        return Backend.ok(new JSONObject().put("id", comment.getString("id")).put("comment", text));
    }

    static void register(Backend backend) {
        backend.route("/v3/profile/list-mall-sale-comment.html", (req, store) -> {
            JSONArray found = select(store, "mallSaleId", req.get("mallSaleId"));
            java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
            for (int i = 0; i < found.length(); i++) {
                sorted.add(found.getJSONObject(i));
            }
            sorted.sort((a, b) -> b.optJSONArray("likedBy").length() - a.optJSONArray("likedBy").length());
            JSONObject user = req.user(store);
            boolean withLike = user != null && req.get("expand", "").contains("isCurrentUserLike");
            JSONArray items = new JSONArray();
            for (JSONObject c : sorted) {
                JSONObject item = new JSONObject().put("id", c.getString("id")).put("comment", c.getString("comment"))
                        .put("likeCount", c.getJSONArray("likedBy").length())
                        .put("subCommentCount", select(store, "commentId", c.getString("id")).length())
                        .put("crmUser", crmUser(store, c.getString("userId")));
                if (withLike) {
                    item.put("isCurrentUserLike", likedBy(c, user.getString("id")) ? "1" : "0");
                }
                items.put(item);
            }
            return Backend.ok(JinJiRoutes.page(items, req));
        });
        backend.route("/v3/profile/create-mall-sale-comment.html", Backend.signedIn((req, store, user) -> {
            if (store.find("sales", "id", req.get("mallSaleId")) == null || req.get("comment", "").trim().isEmpty()) {
                return Backend.fail("评论失败");
            }
            return add(store, user, "mallSaleId", req.get("mallSaleId"), req.get("comment").trim());
        }));
        backend.route("/v3/profile/crm-user-like-comment.html", Backend.signedIn((req, store, user) -> like(req, store, user, true)));
        backend.route("/v3/profile/crm-user-unlike-comment.html", Backend.signedIn((req, store, user) -> like(req, store, user, false)));
        backend.route("/v3/profile/list-sub-comment.html", (req, store) -> {
            JSONArray found = select(store, "commentId", req.get("commentId"));
            JSONArray items = new JSONArray();
            for (int i = 0; i < found.length(); i++) {
                JSONObject c = found.getJSONObject(i);
                items.put(new JSONObject().put("id", c.getString("id")).put("comment", c.getString("comment"))
                        .put("crmUser", crmUser(store, c.getString("userId"))));
            }
            return Backend.ok(JinJiRoutes.page(items, req));
        });
        backend.route("/v3/profile/create-sub-comment.html", Backend.signedIn((req, store, user) -> {
            if (store.find("comments", "id", req.get("commentId")) == null || req.get("comment", "").trim().isEmpty()) {
                return Backend.fail("评论失败");
            }
            return add(store, user, "commentId", req.get("commentId"), req.get("comment").trim());
        }));
    }

    static JSONObject like(Backend.Req req, Store store, JSONObject user, boolean like) throws JSONException {
        JSONObject comment = store.find("comments", "id", req.get("commentId"));
        if (comment == null) {
            return Backend.fail("评论不存在");
        }
        String userId = user.getString("id");
        if (likedBy(comment, userId) == like) {
            return Backend.fail(like ? "已赞过" : "尚未点赞");
        }
        JSONArray liked = Store.mark(comment, "likedBy", userId, like);
        return Backend.ok(new JSONObject().put("commentId", comment.getString("id")).put("likeCount", liked.length()));
    }
}
