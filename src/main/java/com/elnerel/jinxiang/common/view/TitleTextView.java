/*
 * Draws a text view with a partial outline on top of its normal text: a line along the top edge,
 * one down the left edge, a bottom line whose length grows with the number of title characters,
 * and a slanted line from the end of that bottom line up to the top edge 40 pixels further right.
 * All three constructors set up the same 2-pixel anti-aliased paint in the blue_bluebox color,
 * which onDraw reuses for every line.
 */
package com.elnerel.jinxiang.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;

/**
 * 自定义标题布局，按文字长度绘制边框线
 */
public class TitleTextView extends TextView {
    Paint paint=new Paint();
    Context context;
    public TitleTextView(Context context) {
        super(context);
        paint.setStrokeWidth(2.0f);
        paint.setColor(this.getResources().getColor(R.color.blue_bluebox));
        paint.setAntiAlias(true);
        this.context=context;
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2.0f);
        paint.setColor(this.getResources().getColor(R.color.blue_bluebox));
        paint.setAntiAlias(true);
        this.context=context;
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStrokeWidth(2.0f);
        paint.setColor(this.getResources().getColor(R.color.blue_bluebox));
        paint.setAntiAlias(true);
        this.context=context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画边框的四条线
        canvas.drawLine(0,0,getMeasuredWidth(),0,paint);
        canvas.drawLine(0,0,0,getMeasuredHeight(),paint);

        String title=getText().toString().trim();
        int x=1;
        if (title!=null){
            x=title.length();
        }
        // The bottom line's length treats each character as about 14sp wide plus the left padding:
        // if spToPx returns 28 and the left padding is 10, a two-character title ends it at 66,
        // and the slanted line runs from there to 106 at the top.
        canvas.drawLine(0,getMeasuredHeight(), x* ThemeUtil.spToPx(context,14)+getPaddingLeft(),getMeasuredHeight(),paint);
        canvas.drawLine(x* ThemeUtil.spToPx(context,14)+getPaddingLeft(),getMeasuredHeight(), x* ThemeUtil.spToPx(context,14)+40+getPaddingLeft(),0,paint);
    }
}
