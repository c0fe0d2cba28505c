/*
 * Serializable holder for one shop record. Its list of org.json.JSONObject values is written
 * through custom writeObject and readObject: on write the list travels as JSON text strings after
 * the default fields, and on read the strings are parsed back into new JSONObject instances. All
 * other fields use default serialization and plain accessors.
 */
package com.elnerel.jinxiang.jinji.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationShop implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String perCapita;

    public String getPerCapita() {
        return perCapita;
    }

    public void setPerCapita(String perCapita) {
        this.perCapita = perCapita;
    }

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Coordinates are text and may be null. They must be parsed to double before any numeric use.
     */
    private String longitude;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    private String latitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    private String memberBenefits;

    public String getMemberBenefits() {
        return memberBenefits;
    }

    public void setMemberBenefits(String memberBenefits) {
        this.memberBenefits = memberBenefits;
    }

    /**
     * Stored exactly as given. No unit or format is applied here.
     */
    private String distance;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }

    private ArrayList<com.elnerel.jinxiang.common.bean.Cover> image;

    public ArrayList<com.elnerel.jinxiang.common.bean.Cover> getImage() {
        return image;
    }

    public void setImage(ArrayList<com.elnerel.jinxiang.common.bean.Cover> image) {
        this.image = image;
    }

    /**
     * Kept out of default serialization by writeObject and readObject, which must stay in step
     * with each other.
     */
    private ArrayList<org.json.JSONObject> offlineStoreType;

    public ArrayList<org.json.JSONObject> getOfflineStoreType() {
        return offlineStoreType;
    }

    public void setOfflineStoreType(ArrayList<org.json.JSONObject> offlineStoreType) {
        this.offlineStoreType = offlineStoreType;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // Keeps the live list so the field can be blanked for defaultWriteObject and restored
        // afterwards.
        ArrayList<org.json.JSONObject> types = offlineStoreType;
        ArrayList<String> texts = null;
        if (types != null) {
            texts = new ArrayList<String>();
            for (org.json.JSONObject type : types) {
                // Null elements stay null; the others become their JSON text, so a type object
                // {"id":"2"} becomes the string {"id":"2"}.
                texts.add(type == null ? null : type.toString());
            }
        }
        // With the field null, defaultWriteObject writes null for it and never tries to serialize
        // a JSONObject.
        offlineStoreType = null;
        try {
            out.defaultWriteObject();
        } finally {
            // The finally block restores the live list even if writing fails, so the object is
            // unchanged after the call.
            offlineStoreType = types;
        }
        // The text list follows the default fields, and readObject must read it at this same
        // position.
        out.writeObject(texts);
    }

    @SuppressWarnings("unchecked")
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The read order mirrors writeObject: default fields first, then the text list.
        ArrayList<String> texts = (ArrayList<String>) in.readObject();
        // A null list was written for a null field, which defaultReadObject has already left null.
        if (texts == null) {
            return;
        }
        offlineStoreType = new ArrayList<org.json.JSONObject>();
        for (String text : texts) {
            try {
                // Each text is parsed into a fresh JSONObject, so the rebuilt list has the same
                // size and null positions as the written one.
                offlineStoreType.add(text == null ? null : new org.json.JSONObject(text));
            } catch (org.json.JSONException e) {
                // Malformed text aborts the whole read with InvalidObjectException.
                throw new java.io.InvalidObjectException(e.getMessage());
            }
        }
    }

    /**
     * isVIP and stylistServiceCardStatus are text flags, so callers compare their strings.
     */
    private String isVIP;

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    private String stylistServiceCardStatus;

    public String getStylistServiceCardStatus() {
        return stylistServiceCardStatus;
    }

    public void setStylistServiceCardStatus(String stylistServiceCardStatus) {
        this.stylistServiceCardStatus = stylistServiceCardStatus;
    }

    private String effectiveDate;

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}
