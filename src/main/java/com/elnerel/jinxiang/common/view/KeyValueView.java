package com.elnerel.jinxiang.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One "key: value" line of a product's attributes.
 */
public class KeyValueView extends LinearLayout {
    private final TextView key;
    private final TextView value;

    public KeyValueView(Context context) {
        this(context, null);
    }

    public KeyValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        key = new TextView(context);
        value = new TextView(context);
        addView(key);
        addView(value);
    }

    public void setKey(String text) {
        key.setText(text + "：");
    }

    public void setValue(String text) {
        value.setText(text);
    }
}
