/*
 * Describes one media item as strings: its type, height, width and absolute address. It can pass
 * between Android components as a Parcel and can also go through Java serialization.
 */
package com.elnerel.jinxiang.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Cover implements Parcelable, Serializable {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The dimensions are strings, so a layout that sizes a view from them must parse them.
     */
    private String mediaHeight;

    public String getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(String mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    private String mediaWidth;

    public String getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(String mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    private String absoluteMediaUrl;

    public String getAbsoluteMediaUrl() {
        return absoluteMediaUrl;
    }

    public void setAbsoluteMediaUrl(String absoluteMediaUrl) {
        this.absoluteMediaUrl = absoluteMediaUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these four writes is the parcel format. createFromParcel reads them back in
        // the same order, so adding or moving a field means changing both places.
        dest.writeString(type);
        dest.writeString(mediaHeight);
        dest.writeString(mediaWidth);
        dest.writeString(absoluteMediaUrl);
    }

    public static final Creator<Cover> CREATOR = new Creator<Cover>() {
        @Override
        public Cover createFromParcel(Parcel in) {
            // Fields are set directly on a new object. Each readString gives back null where null
            // was written.
            Cover cover = new Cover();
            cover.type = in.readString();
            cover.mediaHeight = in.readString();
            cover.mediaWidth = in.readString();
            cover.absoluteMediaUrl = in.readString();
            return cover;
        }

        @Override
        public Cover[] newArray(int size) {
            // Required by the Parcelable contract for typed arrays; the entries start as null.
            return new Cover[size];
        }
    };
}
