/* Part of the backend stand-in: the logged-in user's blue boxes. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class BlueBoxRoutes {

    static void register(Backend backend) {
        backend.route("/v3/mall/list-mall-blue-box.html", (req, store) -> {
            JSONObject user = req.user(store);
            if (user == null) {
                return Backend.fail("请先登录");
            }
            String status = req.get("MallBlueBoxHeaderSearch[mallBlueBoxHeaderStatusKey]");
            JSONArray boxes = user.optJSONArray("blueBoxes");
            JSONArray items = new JSONArray();
            for (int i = 0; boxes != null && i < boxes.length(); i++) {
                JSONObject box = boxes.getJSONObject(i);
                if (status != null && !status.equals(box.getString("mallBlueBoxHeaderStatusKey"))) {
                    continue;
                }
                JSONArray details = new JSONArray();
                JSONArray lines = box.getJSONArray("details");
                for (int j = 0; j < lines.length(); j++) {
                    JSONObject line = lines.getJSONObject(j);
                    JSONObject sku = CartRoutes.sku(store, line.getString("skuId"));
                    details.put(new JSONObject().put("quantity", String.valueOf(line.getInt("quantity")))
                            .put("whoChoosedKey", line.getString("whoChoosedKey")).put("isBought", line.optString("isBought", "0"))
                            .put("price", sku.getJSONObject("mallProduct").getDouble("salePrice")).put("mallProductSku", sku));
                }
                items.put(new JSONObject(box.toString()).put("mallBlueBoxDetail", details));
                items.getJSONObject(items.length() - 1).remove("details");
            }
            return Backend.ok(Backend.page(items, req));
        });
    }
}
