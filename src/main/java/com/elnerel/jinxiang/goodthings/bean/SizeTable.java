/*
 * Serializable pair of string lists, keys and values, that GoodsDetail maps by string key in its
 * size table.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SizeTable implements Serializable {

    private ArrayList<String> keys;

    public ArrayList<String> getKeys() {
        return keys;
    }

    public void setKeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    /**
     * Nothing keeps values the same length as keys.
     */
    private ArrayList<String> values;

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
