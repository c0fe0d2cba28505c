package com.elnerel.jinxiang.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: one row per item; the selected row is highlighted and reported to the
 * listener. setSeletion takes an item's index; the listener gets it counted from the one blank
 * row that stands above the first item (item 0 is reported as 1), as its callers read it.
 */
public class WheelView extends ScrollView {

    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private final LinearLayout rows;
    private final List<String> items = new ArrayList<>();
    private OnWheelViewListener listener;
    private int selected = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        rows.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(items.get(i));
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, 15, 0, 15);
            final int index = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSeletion(index);
                }
            });
            rows.addView(row);
        }
        if (!items.isEmpty()) {
            setSeletion(Math.max(0, Math.min(selected, items.size() - 1)));
        }
    }

    public void setSeletion(int index) {
        selected = index;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == index ? Color.BLACK : Color.GRAY);
        }
        if (index >= 0 && index < items.size() && listener != null) {
            listener.onSelected(index + 1, items.get(index));
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }
}
