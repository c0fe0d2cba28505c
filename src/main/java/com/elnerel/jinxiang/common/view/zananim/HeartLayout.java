/*
 * Each addFavor call adds a new heart ImageView pinned bottom-centre, animates it up while fading
 * it out over two seconds, and removes it when the animation ends, so hearts from rapid calls
 * overlap rather than wait.
 */
package com.elnerel.jinxiang.common.view.zananim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnerel.jinxiang.R;

/**
 * Live "like" hearts: each addFavor floats one heart up from the bottom and removes it.
 */
public class HeartLayout extends RelativeLayout {

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFavor() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.mipmap.like);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);
        // Travel is the layout height but at least 300 px: before layout getHeight() is 0, giving
        // 300, while an 800 px tall layout gives 800.
        heart.animate().translationY(-Math.max(getHeight(), 300)).alpha(0f).setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(heart);
                    }
                });
    }
}
