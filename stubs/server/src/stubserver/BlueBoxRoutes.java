/* Part of the backend stand-in: the logged-in user's blue boxes, the current one moved along its
 * stages as the app asks (choose, confirm, receipt, keep or return, return arranged, next date). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.TreeMap;

class BlueBoxRoutes {

    /** A box action: the user's current box, or a refusal before it runs. */
    interface BoxAction {
        Object handle(Backend.Req req, Store store, JSONObject user, JSONObject box) throws JSONException;
    }

    static void register(Backend backend) {
        backend.route("/v3/mall/list-mall-blue-box.html", Backend.signedIn((req, store, user) -> {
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
                    details.put(detail(store, lines.getJSONObject(j)));
                }
                items.put(new JSONObject(box.toString()).put("mallBlueBoxDetail", details));
                items.getJSONObject(items.length() - 1).remove("details");
            }
            return Backend.ok(Backend.page(items, req));
        }));
        backend.route("/v4/mall/list-mall-blue-box.html", Backend.signedIn((req, store, user) -> {
            JSONArray boxes = user.optJSONArray("blueBoxes");
            JSONArray items = new JSONArray();
            for (int i = 0; boxes != null && i < boxes.length(); i++) {
                JSONObject box = boxes.getJSONObject(i);
                if ("70".equals(box.getString("mallBlueBoxHeaderStatusKey"))) {
                    items.put(new JSONObject().put("id", box.getString("id")).put("name", box.getString("name"))
                            .put("doneDate", box.optString("doneDate", "")).put("mallBlueBoxDetailStylistChoosed", lines(store, box, "stylist")));
                }
            }
            return Backend.ok(Backend.page(items, req));
        }));
        // The goods the user looked at (recorded by add-browsing-history), for the box's chooser.
        backend.route("/v4/history/list-browsing-history.html", Backend.signedIn((req, store, user) -> {
            JSONArray seen = user.optJSONArray("browsingHistory");
            JSONArray items = new JSONArray();
            for (int i = 0; seen != null && i < seen.length(); i++) {
                JSONObject p = store.find("products", "id", seen.getString(i));
                items.put(new JSONObject().put("id", "h" + p.getString("id")).put("mallProduct", new JSONObject().put("id", p.getString("id"))
                        .put("name", p.getString("name")).put("salePrice", p.getDouble("salePrice")).put("cover", p.get("cover"))));
            }
            return Backend.ok(Backend.page(items, req));
        }));
        backend.route("/v4/mall/current-mall-blue-box.html", Backend.signedIn((req, store, user) -> {
            JSONObject box = current(user);
            return box == null ? Backend.fail("您还没有蓝盒子，申请通过后搭配师会为您准备") : Backend.ok(view(store, user, box));
        }));
        backend.route("/v4/mall/mall-blue-box-config.html", (req, store) ->
                Backend.ok(new JSONObject().put("customerService", store.data.getJSONObject("blueBoxConfig").getJSONObject("customerService"))));
        backend.route("/v3/mall/mall-blue-box-discount-config.html", (req, store) -> {
            // The try-on screen reads this reply by position: compact, "success" first, ascending
            // integer thresholds.
            JSONObject tiers = store.data.getJSONObject("blueBoxConfig").getJSONObject("discount");
            TreeMap<Integer, Double> sorted = new TreeMap<>();
            for (Iterator<String> keys = tiers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sorted.put(Integer.valueOf(key), tiers.getDouble(key));
            }
            StringBuilder body = new StringBuilder("{\"success\":true,\"data\":{");
            sorted.forEach((key, rate) -> body.append(body.charAt(body.length() - 1) == '{' ? "" : ",").append('"').append(key).append("\":").append(rate));
            return body.append("}}");
        });
        backend.route("/v4/mall/mall-blue-box-return-config.html", (req, store) -> {
            JSONObject info = new JSONObject(store.data.getJSONObject("blueBoxConfig").getJSONObject("returnInformation").toString());
            JSONArray options = new JSONArray();
            JSONArray values = new JSONArray();
            for (int day = 1; day <= info.getInt("pickupDays"); day++) {
                LocalDate date = LocalDate.now().plusDays(day);
                options.put(date.toString());
                values.put(date.getMonthValue() + "月" + date.getDayOfMonth() + "日");
            }
            info.remove("pickupDays");
            return Backend.ok(new JSONObject().put("returnInformation", info.put("pickupDateOption", options).put("pickupDateValue", values)));
        });
        backend.route("/v3/mall/delete-mall-blue-box-detail.html", boxAction("10", (req, store, user, box) -> {
            JSONArray lines = box.getJSONArray("details");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                if ("20".equals(line.getString("whoChoosedKey")) && line.getString("skuId").equals(req.get("mallProductSkuId"))) {
                    lines.remove(i);
                    return Backend.ok(true);
                }
            }
            return Backend.fail("盒中没有这件商品");
        }));
        backend.route("/v3/mall/create-mall-blue-box-detail.html", boxAction("10", (req, store, user, box) -> {
            if (CartRoutes.sku(store, req.get("mallProductSkuId")) == null) {
                return Backend.fail("商品不存在");
            }
            if (lines(store, box, "user").length() >= box.getInt("userChoosedQuantity")) {
                return Backend.fail("您的名额已选满");
            }
            box.getJSONArray("details").put(new JSONObject().put("skuId", req.get("mallProductSkuId")).put("quantity", 1).put("whoChoosedKey", "20"));
            return Backend.ok(true);
        }));
        backend.route("/v4/mall/save-crm-user-choosed-time.html", boxAction("10", (req, store, user, box) -> {
            box.put("crmUserChoosedTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return Backend.ok(true);
        }));
        backend.route("/v4/mall/change-mall-blue-box-receipt.html", boxAction("30", (req, store, user, box) -> move(box, "40")));
        backend.route("/v4/mall/change-mall-blue-box-be-returned.html", boxAction("40", (req, store, user, box) -> move(box, "51")));
        backend.route("/v4/mall/save-mall-blue-box-pickup.html", boxAction("51", (req, store, user, box) -> {
            JSONObject address = BlueBoxApplyRoutes.address(user, req.get("wmsShippingAddressId"));
            if (address == null || req.get("pickupDate", "").isEmpty() || req.get("pickupTime", "").isEmpty()) {
                return Backend.fail("请填写取件地址和时间");
            }
            box.put("pickupAddress", address.getString("sysHatDistrict") + " " + address.getString("address"))
                    .put("pickupContacts", address.getString("shippingToName")).put("pickupPhone", address.getString("shippingToPhone"))
                    .put("pickupDate", req.get("pickupDate")).put("pickupTime", req.get("pickupTime"));
            return move(box, "52");
        }));
        backend.route("/v4/mall/save-mall-blue-box-express.html", boxAction("51", (req, store, user, box) -> {
            if (req.get("express", "").isEmpty() || req.get("trackingNum", "").isEmpty()) {
                return Backend.fail("请填写快递公司和单号");
            }
            box.put("express", req.get("express")).put("trackingNum", req.get("trackingNum"));
            return move(box, "53");
        }));
        backend.route("/v4/mall/save-mall-blue-box-scheduled-date.html", boxAction("70", (req, store, user, box) -> {
            if (!scheduledDates().has(req.get("scheduledDate", ""))) {
                return Backend.fail("请选择可选的日期");
            }
            box.put("scheduledDate", req.get("scheduledDate"));
            return Backend.ok(true);
        }));
    }

    /** The current box: the user's newest, the first of the list; null when there is none. */
    static JSONObject current(JSONObject user) {
        JSONArray boxes = user.optJSONArray("blueBoxes");
        return boxes == null || boxes.length() == 0 ? null : boxes.optJSONObject(0);
    }

    /** Runs the action on the current box (of the id asked for) when it is at the given stage. */
    static Backend.Route boxAction(String status, BoxAction action) {
        return Backend.signedIn((req, store, user) -> {
            JSONObject box = current(user);
            String id = req.get("id", req.get("mallBlueBoxHeaderId"));
            if (box == null || !box.getString("id").equals(id)) {
                return Backend.fail("蓝盒子不存在");
            }
            if (!status.equals(box.getString("mallBlueBoxHeaderStatusKey")) || ("10".equals(status) && box.has("crmUserChoosedTime")
                    && !req.path.endsWith("choosed-time.html"))) {
                return Backend.fail("蓝盒子当前不能这样操作");
            }
            return action.handle(req, store, user, box);
        });
    }

    /** An order for a box in try-on keeps its lines: they are bought, the rest go back. */
    static void keep(JSONObject user, String boxId, JSONArray orderLines) throws JSONException {
        JSONObject box = current(user);
        if (box == null || !box.getString("id").equals(boxId) || !"40".equals(box.getString("mallBlueBoxHeaderStatusKey"))) {
            return;
        }
        JSONArray lines = box.getJSONArray("details");
        for (int i = 0; i < lines.length(); i++) {
            for (int j = 0; j < orderLines.length(); j++) {
                if (lines.getJSONObject(i).getString("skuId").equals(orderLines.getJSONObject(j).getString("skuId"))) {
                    lines.getJSONObject(i).put("isBought", "1");
                }
            }
        }
        move(box, "51");
    }

    static JSONObject move(JSONObject box, String status) throws JSONException {
        box.put("mallBlueBoxHeaderStatusKey", status).put("mallBlueBoxHeaderStatus", STATUS.getString(status));
        return Backend.ok(true);
    }

    static final JSONObject STATUS = new JSONObject(java.util.Map.of("10", "选择中", "20", "待发货", "30", "已发货", "40", "试穿中",
            "51", "待寄回", "52", "待取件", "53", "寄回中", "70", "已结束"));

    /** One box line as the app reads it: quantity, who chose it, bought or not, price and SKU. */
    static JSONObject detail(Store store, JSONObject line) throws JSONException {
        JSONObject sku = CartRoutes.sku(store, line.getString("skuId"));
        return new JSONObject().put("quantity", String.valueOf(line.getInt("quantity")))
                .put("whoChoosedKey", line.getString("whoChoosedKey")).put("isBought", line.optString("isBought", "0"))
                .put("price", sku.getJSONObject("mallProduct").getDouble("salePrice")).put("mallProductSku", sku);
    }

    /**
     * The lines of a box of one kind: stylist, user, bought, notBought, notReturned, returned.
     * Once the box is packed (past status 10) the stylist's choice is everything in it, the user's
     * picks included.
     */
    static JSONArray lines(Store store, JSONObject box, String kind) throws JSONException {
        JSONArray lines = box.getJSONArray("details");
        JSONArray out = new JSONArray();
        String status = box.getString("mallBlueBoxHeaderStatusKey");
        boolean returned = status.equals("70");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            boolean bought = "1".equals(line.optString("isBought"));
            boolean take = kind.equals("stylist") ? !"10".equals(status) || "10".equals(line.getString("whoChoosedKey"))
                    : kind.equals("user") ? "20".equals(line.getString("whoChoosedKey"))
                    : kind.equals("bought") ? bought
                    : kind.equals("notBought") ? !bought
                    : kind.equals("notReturned") ? !bought && !returned
                    : !bought && returned;
            if (take) {
                out.put(detail(store, line));
            }
        }
        return out;
    }

    /** The next-box dates a finished box offers, label by value: the next four Mondays. */
    static JSONObject scheduledDates() throws JSONException {
        JSONObject dates = new JSONObject();
        LocalDate date = LocalDate.now();
        for (int i = 0; i < 4; i++) {
            date = date.with(java.time.temporal.TemporalAdjusters.next(java.time.DayOfWeek.MONDAY));
            dates.put(date.toString(), date.getMonthValue() + "月" + date.getDayOfMonth() + "日");
        }
        return dates;
    }

    /** The current box as the app reads it, its lines split by kind and stage. */
    static JSONObject view(Store store, JSONObject user, JSONObject box) throws JSONException {
        String status = box.getString("mallBlueBoxHeaderStatusKey");
        JSONObject view = new JSONObject().put("id", box.getString("id")).put("name", box.getString("name"))
                .put("mallBlueBoxHeaderStatusKey", status).put("mallBlueBoxHeaderStatus", box.getString("mallBlueBoxHeaderStatus"))
                .put("desc", store.data.getJSONObject("blueBoxConfig").getJSONObject("stageDesc").getString(status))
                .put("crmUserChoosedTime", box.opt("crmUserChoosedTime")).put("scheduledDate", box.opt("scheduledDate"))
                .put("mallBlueBoxDetailStylistChoosed", lines(store, box, "stylist")).put("mallBlueBoxDetailUserChoosed", lines(store, box, "user"))
                .put("mallBlueBoxDetailHasBuy", lines(store, box, "bought")).put("mallBlueBoxDetailNotBuy", lines(store, box, "notBought"))
                .put("mallBlueBoxDetailNotReturn", lines(store, box, "notReturned")).put("mallBlueBoxDetailHasReturn", lines(store, box, "returned"));
        view.put("userChoosedQuantity", box.getString("userChoosedQuantity")).put("stylistChoosedQuantity", box.getString("stylistChoosedQuantity"));
        JSONArray addresses = AddressRoutes.addresses(user);
        for (int i = 0; i < addresses.length(); i++) {
            if ("1".equals(addresses.getJSONObject(i).optString("isDefault"))) {
                view.put("defaultWmsShippingAddress", addresses.getJSONObject(i));
            }
        }
        if (!"10".equals(status) && !"20".equals(status)) {
            view.put("wmsShipmentLink", "http://prd.shop.example/embed/wms-shipment/view.html?id=" + box.getString("id"));
        }
        for (String key : new String[]{"pickupAddress", "pickupContacts", "pickupPhone", "pickupDate", "pickupTime"}) {
            view.put(key, box.opt(key));
        }
        if ("70".equals(status)) {
            JSONObject dates = scheduledDates();
            JSONArray options = new JSONArray();
            JSONArray values = new JSONArray();
            java.util.TreeSet<String> sorted = new java.util.TreeSet<>();
            dates.keys().forEachRemaining(sorted::add);
            for (String key : sorted) {
                options.put(key);
                values.put(dates.getString(key));
            }
            view.put("optionalScheduledDateOption", options).put("optionalScheduledDateValue", values);
        }
        return view;
    }
}
