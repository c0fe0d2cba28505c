/*
 * Shows one picture loaded from the address in the "url" extra. Tapping the picture finishes the
 * activity.
 */
package com.elnerel.jinxiang.blueboxhome.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elnerel.jinxiang.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * How to take one's measurements: the image of the extra "url"; a tap closes it.
 */
public class HowRuleAty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_rule);
        ImageView image = (ImageView) findViewById(R.id.howRuleImage);
        // The extra is passed to the loader as it is, with no default address.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), image);
        // The image itself is the close control; this activity sets no other listener.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
