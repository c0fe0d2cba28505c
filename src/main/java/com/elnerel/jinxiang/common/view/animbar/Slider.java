package com.elnerel.jinxiang.common.view.animbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A 0..100 slider whose value is described by a provider each time it changes; the description
 * becomes the slider's content description, which accessibility services announce.
 */
public class Slider extends SeekBar {

    public interface ValueDescriptionProvider {
        String getDescription(int value);
    }

    private ValueDescriptionProvider provider;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                describe();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setValueDescriptionProvider(ValueDescriptionProvider provider) {
        this.provider = provider;
        describe();
    }

    /**
     * Moves the slider to value (0..100); animate is accepted for the callers, the move is
     * immediate.
     */
    public void setValue(int value, boolean animate) {
        setProgress(value);
        describe();
    }

    private void describe() {
        if (provider != null) {
            setContentDescription(provider.getDescription(getProgress()));
        }
    }
}
