/*
 * Parses shipping addresses from backend replies: a list under data.items, a single address under
 * data, and a bare address object for the blue box. Every path ends in the package-private
 * analyAddress(JSONObject), so the field rules live in one place. The overloads that take reply
 * text add the analyOK check and turn a JSONException into null.
 */
package com.elnerel.jinxiang.user.address.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.user.address.bean.Address;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class AddressJsonAnaly extends BaseJsonAnaly {

    public static ArrayList<Address> analyAddressList(String result) {
        // The list is made before analyOK runs and is dropped when the reply is rejected. One
        // unreadable entry makes the whole list null.
        ArrayList<Address> addresses = new ArrayList<>();
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.getJSONObject("data").getJSONArray("items");
                for (int i = 0; i < ja.length(); i++) {
                    addresses.add(analyAddress(ja.getJSONObject(i)));
                }
            } catch (JSONException e) {
                addresses = null;
                e.printStackTrace();
            }
        }
        return addresses;
    }

    /**
     * Reads one address from data; null when success is false or it cannot be read.
     */
    public static Address analyAddress(String result) {
        Address address = null;
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                address = analyAddress(new JSONObject(result).getJSONObject("data"));
            } catch (JSONException e) {
                address = null;
                e.printStackTrace();
            }
        }
        return address;
    }

    /**
     * The blue box's default address, given as the text of one address object; null when it
     * cannot be read.
     */
    public static Address getBlueBoxAddress(String json) {
        try {
            // Unlike the other entry points, this skips analyOK: the text must be the address
            // object itself, not a reply wrapping it.
            return analyAddress(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * isDefault is 1 for the default address; sysHatDistrict and addressAlias are optional.
     */
    static Address analyAddress(JSONObject joAddress) throws JSONException {
        Address address = new Address();
        address.setId(joAddress.getString("id"));
        address.setAddress(joAddress.getString("address"));
        // sysHatDistrict is set only when the key is present; otherwise the Address keeps its own
        // value for it.
        if (joAddress.has("sysHatDistrict"))
            address.setSysHatDistrict(joAddress.getString("sysHatDistrict"));
        // The JSON names shippingToName and shippingToPhone fill name and mobile, and both are
        // required.
        address.setName(joAddress.getString("shippingToName"));
        address.setMobile(joAddress.getString("shippingToPhone"));
        address.setAlias(joAddress.optString("addressAlias", null));
        // optString gives "" for a missing key, so only a value whose text is "1" marks the
        // default address; absence or any other value means false.
        address.setIsDefault("1".equals(joAddress.optString("isDefault")));
        return address;
    }
}
