/* Part of the backend stand-in: the in-memory data, loaded from the seed and changed by the
 * requests. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {
    public final JSONObject data;
    /** The SMS codes "sent", by mobile number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** The push device tokens registered without a login. */
    public final List<String> devices = new ArrayList<>();
    /** The images uploaded (avatars, live covers), served under /media/ by name. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;

    Store(JSONObject seed) {
        this.data = seed;
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public JSONArray list(String name) {
        JSONArray list = data.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            try {
                data.put(name, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The image that uploaded bytes hold, or null when they hold none. */
    static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            System.err.println("backend: upload is no image: " + e);
            return null;
        }
    }

    /** Keeps an uploaded image and answers it as a media object whose URL serves it. */
    public JSONObject upload(String name, byte[] bytes, BufferedImage image) throws JSONException {
        uploads.put(name, bytes);
        return new JSONObject().put("type", "image").put("mediaWidth", image == null ? 0 : image.getWidth())
                .put("mediaHeight", image == null ? 0 : image.getHeight()).put("absoluteMediaUrl", "http://prd.shop.example/media/" + name);
    }

    /** The user's uploaded avatar, or the shop's default one. */
    public JSONObject avatar(JSONObject user) throws JSONException {
        JSONObject avatar = user.optJSONObject("avatar");
        return avatar != null ? avatar : data.getJSONObject("defaultAvatar");
    }

    public JSONObject find(String listName, String key, String value) {
        return find(list(listName), key, value);
    }

    /** The first object of the list (which may be null) whose key holds value, or null. */
    public static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && value != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value.equals(item.optString(key, null))) {
                return item;
            }
        }
        return null;
    }

    public JSONObject userByToken(String token) {
        return find("users", "token", token);
    }

    /** Takes id out of owner's list (made when missing) and, when in, puts it back at the end. */
    public static JSONArray mark(JSONObject owner, String list, String id, boolean in) throws JSONException {
        JSONArray ids = owner.optJSONArray(list);
        if (ids == null) {
            owner.put(list, ids = new JSONArray());
        }
        for (int i = ids.length() - 1; i >= 0; i--) {
            if (ids.getString(i).equals(id)) {
                ids.remove(i);
            }
        }
        return in ? ids.put(id) : ids;
    }

    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** "Sends" a new six-digit code to the mobile: records it and prints it. */
    public synchronized String sendSms(String mobile) {
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("backend: SMS code " + code + " to " + mobile);
        return code;
    }
}
