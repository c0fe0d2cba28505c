/* Part of the backend stand-in: the logged-in user's gift cards (seed list "giftCards") and
 * stylist service cards ("stylistCards"), binding an unbound card by number and password, and the
 * gift cards' transactions ("giftCardRecords"). A stylist card past its expiry date is expired. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CardRoutes {

    /** The user's cards of one list, each with the keys given, copied. */
    static JSONArray cards(Store store, String list, JSONObject user, String... keys) throws JSONException {
        JSONArray all = store.list(list), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject card = all.getJSONObject(i);
            if (user.getString("id").equals(card.optString("userId"))) {
                mine.put(new JSONObject(card, keys));
            }
        }
        return mine;
    }

    static Backend.Route bind(String list) {
        return Backend.signedIn((req, store, user) -> {
            JSONObject card = store.find(list, "cardNo", req.get("cardNo"));
            if (card == null || !card.getString("cardPwd").equals(req.get("cardPwd"))) {
                return Backend.fail("卡号或密码错误");
            }
            if (!card.isNull("userId")) {
                return Backend.fail("该卡已被绑定");
            }
            card.put("userId", user.getString("id"));
            return Backend.ok(true);
        });
    }

    static void register(Backend backend) {
        backend.route("/v5/profile/list-gift-card.html", Backend.signedIn((req, store, user) -> Backend.ok(Backend.page(
                cards(store, "giftCards", user, "id", "cardNo", "cardAmount", "cardBalance", "expireDate"), req))));
        backend.route("/v5/profile/list-stylist-service-card.html", Backend.signedIn((req, store, user) -> {
            JSONArray cards = cards(store, "stylistCards", user, "id", "cardNo", "cardAmount", "cardPeriod", "expireDate");
            String today = java.time.LocalDate.now().toString();
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                card.put("stylistServiceCardStatusKey", card.getString("expireDate").compareTo(today) < 0 ? "40" : "20");
            }
            return Backend.ok(Backend.page(cards, req));
        }));
        backend.route("/v5/card/bind-gift-card.html", bind("giftCards"));
        backend.route("/v5/card/bind-stylist-service-card.html", bind("stylistCards"));
        backend.route("/v5/profile/list-gift-card-transaction-record.html", Backend.signedIn((req, store, user) -> {
            JSONArray records = store.list("giftCardRecords"), items = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                JSONObject card = store.find("giftCards", "id", record.getString("giftCardId"));
                if (card != null && user.getString("id").equals(card.optString("userId"))) {
                    items.put(new JSONObject(record, new String[]{"id", "amount", "omSaleOrderHeaderId", "giftCardTransactionType",
                            "dateCreated"}).put("giftCard", new JSONObject().put("cardNo", card.getString("cardNo"))));
                }
            }
            return Backend.ok(Backend.page(items, req));
        }));
    }
}
