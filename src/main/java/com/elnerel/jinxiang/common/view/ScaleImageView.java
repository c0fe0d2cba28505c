package com.elnerel.jinxiang.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;

/**
 * A full-screen image that zooms with two fingers; a tap calls the callback.
 */
public class ScaleImageView extends ImageView {
    private GoodsDetailAty.MClickCallBack callBack;
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
        setOnClickListener(v -> {
            if (callBack != null) {
                callBack.click();
            }
        });
    }

    public void setCallBack(GoodsDetailAty.MClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return detector.isInProgress() || super.onTouchEvent(event);
    }
}
