/* Part of the backend stand-in: the goods home (ads, modules, brand recommendation, topics), product
 * lists and search, a brand's view, a product's detail with its collocation and similar rows, and
 * the browsing history. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoodsRoutes {

    static void register(Backend backend) {
        backend.route("/v3/mall/view-mall-product.html", (req, store) -> {
            JSONObject p = store.find("products", "id", req.get("mallProductId"));
            return p == null ? Backend.fail("商品不存在") : Backend.ok(detail(store, p));
        });
        Backend.Route list = (req, store) -> {
            JSONArray all = store.list("products");
            JSONArray items = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (matches(store, all.getJSONObject(i), req)) {
                    items.put(item(all.getJSONObject(i)));
                }
            }
            return Backend.ok(Backend.page(items, req));
        };
        backend.route("/v4/mall/list-mall-product.html", list);
        backend.route("/v3/search/search-mall-product.html", list);
        backend.route("/v3/mall/view-mall-product-brand.html", (req, store) -> {
            JSONObject brand = store.find("brands", "id", req.get("mallProductBrandId"));
            return brand == null ? Backend.fail("品牌不存在") : Backend.ok(brand);
        });
        backend.route("/v5/mall/list-mall-product-collocation.html", (req, store) -> related(store, req, false));
        backend.route("/v5/mall/list-mall-product-similar.html", (req, store) -> related(store, req, true));
        backend.route("/v4/history/add-browsing-history.html", Backend.signedIn((req, store, user) -> {
            JSONArray history = user.optJSONArray("browsingHistory");
            JSONArray now = new JSONArray();
            for (String id : ids(req.get("mallProductIds", ""))) {
                now.put(id);
            }
            for (int i = 0; history != null && i < history.length(); i++) {
                if (!has(now, history.getString(i))) {
                    now.put(history.getString(i));
                }
            }
            user.put("browsingHistory", now);
            return Backend.ok(new JSONObject());
        }));
        // One advertisement header by AdvertisementHeaderSearch[id]; else the home's blocks, those with a template.
        backend.route("/v5/home/list-advertisement.html", (req, store) -> {
            String id = req.get("AdvertisementHeaderSearch[id]");
            JSONArray all = store.list("advertisements"), found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject ad = all.getJSONObject(i);
                if (id == null ? ad.has("advertisementHeaderTemplateKey") : id.equals(ad.getString("id"))) {
                    found.put(ad);
                }
            }
            return Backend.ok(Backend.page(found, req));
        });
        backend.route("/v5/home/brand-recommend.html", (req, store) -> {
            JSONArray recommended = store.list("brandRecommend");
            if (recommended.length() == 0) {
                return Backend.fail("没有推荐品牌");
            }
            int page = Math.max(1, req.getInt("page", 1));
            JSONObject brand = store.find("brands", "id", recommended.getString((page - 1) % recommended.length()));
            JSONArray products = new JSONArray();
            JSONArray all = store.list("products");
            for (int i = 0; i < all.length(); i++) {
                if (brand.getString("id").equals(all.getJSONObject(i).optString("brandId"))) {
                    products.put(moduleProduct(all.getJSONObject(i)));
                }
            }
            JSONObject data = new JSONObject().put("brand", new JSONObject().put("id", brand.getString("id"))
                    .put("name", brand.getString("name")).put("image", brand.get("image")));
            return Backend.ok(products.length() == 0 ? data : data.put("mallProduct", products));
        });
        backend.route("/v5/home/view-topic.html", (req, store) -> {
            JSONObject topic = store.find("topics", "id", req.get("topicId"));
            if (topic == null) {
                return Backend.fail("专题不存在");
            }
            JSONArray products = new JSONArray();
            JSONArray ids = topic.getJSONArray("productIds");
            for (int i = 0; i < ids.length(); i++) {
                products.put(item(store.find("products", "id", ids.getString(i))));
            }
            return Backend.ok(new JSONObject().put("id", topic.getString("id")).put("title", topic.getString("title"))
                    .put("describe", topic.getString("describe")).put("image", topic.get("image")).put("mallProduct", products));
        });
        backend.route("/v4/home/list-home-mall.html", (req, store) -> {
            JSONArray modules = store.list("homeMall");
            JSONArray items = new JSONArray();
            for (int i = 0; i < modules.length(); i++) {
                JSONObject m = new JSONObject(modules.getJSONObject(i).toString());
                String ref = m.getString("referenceId");
                if ("MallProduct".equals(m.getString("referenceTable"))) {
                    m.put("mallProduct", moduleProduct(store.find("products", "id", ref)));
                } else if ("MallProductTag".equals(m.getString("referenceTable"))) {
                    JSONObject tag = store.find("tags", "id", ref);
                    m.put("mallProductTag", new JSONObject().put("id", ref).put("name", tag.getString("name")).put("icon", tag.get("icon")));
                } else {
                    JSONObject brand = store.find("brands", "id", ref);
                    m.put("mallProductBrand", new JSONObject().put("id", ref).put("name", brand.getString("name")).put("logo", brand.get("logo")));
                }
                items.put(m);
            }
            return Backend.ok(Backend.page(items, req));
        });
    }

    static String[] ids(String raw) {
        return raw.replaceAll("[\\[\\]\" ]", "").split(",");
    }

    /** Whether the list (may be null) holds the text. */
    static boolean has(JSONArray list, String value) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The stock of a product: the sum over its SKUs. */
    static int stock(JSONObject p) throws JSONException {
        int sum = 0;
        JSONArray skus = p.getJSONArray("skus");
        for (int i = 0; i < skus.length(); i++) {
            sum += skus.getJSONObject(i).getInt("stock");
        }
        return sum;
    }

    /** A product as the lists read it. */
    static JSONObject item(JSONObject p) throws JSONException {
        return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                .put("salePrice", p.getDouble("salePrice")).put("originalPrice", p.getDouble("originalPrice"))
                .put("oneSentenceDesc", p.optString("oneSentenceDesc")).put("cover", p.get("cover"));
    }

    /** A product as the home modules and the brand recommendation read it, with its stock. */
    static JSONObject moduleProduct(JSONObject p) throws JSONException {
        return item(p).put("mallProductSkuStock", stock(p));
    }

    /** Whether a product passes the list's filters: tag, brand, class, price range, and a keyword
     * found in its name, its class's name or its brand's name. */
    static boolean matches(Store store, JSONObject p, Backend.Req req) throws JSONException {
        String tag = req.get("mallProductTagId", "");
        String keyword = req.get("keyword", "");
        JSONObject productClass = store.find("classes", "id", p.optString("classId"));
        JSONObject brand = store.find("brands", "id", p.optString("brandId"));
        return (tag.isEmpty() || has(p.optJSONArray("tagIds"), tag))
                && req.get("mallProductBrandId", p.optString("brandId")).equals(p.optString("brandId"))
                && req.get("mallProductClassId", p.optString("classId")).equals(p.optString("classId"))
                && p.getDouble("salePrice") >= req.getInt("salePriceLow", 0)
                && p.getDouble("salePrice") <= req.getInt("salePriceHigh", Integer.MAX_VALUE)
                && (keyword.isEmpty() || p.getString("name").contains(keyword)
                || productClass != null && productClass.getString("name").equals(keyword)
                || brand != null && brand.getString("name").equals(keyword));
    }

    /** Collocation: products of other classes that share a tag with this one; similar: other
     * products of its class. */
    static JSONObject related(Store store, Backend.Req req, boolean similar) throws JSONException {
        JSONObject p = store.find("products", "id", req.get("mallProductId"));
        if (p == null) {
            return Backend.fail("商品不存在");
        }
        JSONArray all = store.list("products");
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            boolean sameClass = p.optString("classId").equals(o.optString("classId"));
            boolean sharesTag = false;
            JSONArray tags = o.optJSONArray("tagIds");
            for (int j = 0; tags != null && j < tags.length(); j++) {
                sharesTag |= has(p.optJSONArray("tagIds"), tags.getString(j));
            }
            if (o != p && (similar ? sameClass : !sameClass && sharesTag)) {
                items.put(item(o));
            }
        }
        return Backend.ok(Backend.page(items, req));
    }

    /** A product's detail: its brand, tags, colours and sizes from its SKUs, the SKU map by
     * colour and size, attributes, describe blocks, images and size chart. */
    static JSONObject detail(Store store, JSONObject p) throws JSONException {
        JSONObject d = item(p).put("productId", p.getString("id")).put("brief", p.optString("brief"))
                .put("mallProductTypeKey", p.optString("mallProductTypeKey", "20"));
        JSONObject brand = store.find("brands", "id", p.optString("brandId"));
        if (brand != null) {
            d.put("mallProductBrand", new JSONObject().put("id", brand.getString("id")).put("name", brand.getString("name"))
                    .put("describe", brand.getString("describe")).put("logo", brand.get("logo")).put("image", brand.get("image")));
        }
        JSONArray tags = new JSONArray();
        JSONArray tagIds = p.optJSONArray("tagIds");
        for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
            JSONObject tag = store.find("tags", "id", tagIds.getString(i));
            tags.put(new JSONObject().put("id", tag.getString("id")).put("name", tag.getString("name")).put("icon", tag.get("icon")));
        }
        JSONArray colors = new JSONArray();
        JSONArray sizes = new JSONArray();
        JSONObject skuMap = new JSONObject();
        JSONArray skus = p.getJSONArray("skus");
        for (int i = 0; i < skus.length(); i++) {
            JSONObject sku = skus.getJSONObject(i);
            if (!has(colors, sku.getString("baseColor"))) {
                colors.put(sku.getString("baseColor"));
            }
            if (!has(sizes, sku.getString("size"))) {
                sizes.put(sku.getString("size"));
            }
            skuMap.put(sku.getString("baseColor") + sku.getString("size"), sku.getString("id"));
        }
        JSONArray images = p.optJSONArray("images");
        return d.put("image", images != null ? images : new JSONArray().put(p.get("cover"))).put("mallProductTag", tags)
                .put("color", colors).put("size", sizes).put("mallProductSkuMap", skuMap)
                .put("mallProductAttribute", p.optJSONArray("attributes") != null ? p.getJSONArray("attributes") : new JSONArray())
                .put("mallProductDescribe", p.optJSONArray("describes") != null ? p.getJSONArray("describes") : new JSONArray())
                .put("mallProductSizeChart", p.optJSONArray("sizeChart") != null ? p.getJSONArray("sizeChart") : new JSONArray());
    }
}
