/* Part of the backend stand-in: the member partner stores, nearest first when a position is
 * given. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class StoreRoutes {

    static void register(Backend backend) {
        backend.route("/v5/offline/list-offline-store.html", (req, store) -> {
            JSONArray all = store.list("stores");
            List<JSONObject> stores = new ArrayList<>();
            double lat = parse(req.get("lat")), lng = parse(req.get("lng"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject s = new JSONObject(all.getJSONObject(i).toString());
                if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                    double km = distanceKm(lat, lng, s.getDouble("latitude"), s.getDouble("longitude"));
                    s.put("distance", String.format(Locale.ROOT, "%.1fkm", km));
                    s.put("km", km);
                }
                stores.add(s);
            }
            stores.sort((a, b) -> a.has("km") ? Double.compare(a.optDouble("km"), b.optDouble("km"))
                    : Integer.compare(a.optInt("displayOrder"), b.optInt("displayOrder")));
            JSONArray sorted = new JSONArray();
            for (JSONObject s : stores) {
                s.remove("km");
                sorted.put(s);
            }
            return Backend.ok(Backend.page(sorted, req));
        });
    }

    static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance between two points, in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
