/* Part of the backend stand-in: the 她说 feed, stories (mallSaleHeader) and articles
 * (crmArticle), newest first. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class FeedRoutes {

    static void register(Backend backend) {
        backend.route("/v3/home/list-home-ta-shuo.html", (req, store) -> {
            JSONArray feed = store.list("taShuo");
            JSONArray items = new JSONArray();
            for (int i = 0; i < feed.length(); i++) {
                JSONObject entry = feed.getJSONObject(i);
                JSONObject item = new JSONObject().put("id", entry.getString("id"))
                        .put("referenceTable", entry.getString("referenceTable")).put("referenceId", entry.getString("referenceId"));
                if ("crm_article".equals(entry.getString("referenceTable"))) {
                    item.put("crmArticle", store.find("articles", "id", entry.getString("referenceId")));
                } else {
                    item.put("mallSaleHeader", store.find("sales", "id", entry.getString("referenceId")));
                }
                items.put(item);
            }
            return Backend.ok(Backend.page(items, req));
        });
        backend.route("/v3/mall/view-mall-sale.html", (req, store) -> {
            JSONObject sale = store.find("sales", "id", req.get("mallSaleId"));
            return sale == null ? Backend.fail("故事不存在") : Backend.ok(sale);
        });
    }
}
