package com.elnerel.jinxiang.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A size-table cell: text with a dividing line along its end edge.
 */
public class EndLineTextView extends TextView {
    private final Paint paint = new Paint();

    public EndLineTextView(Context context) {
        this(context, null);
    }

    public EndLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), paint);
    }
}
