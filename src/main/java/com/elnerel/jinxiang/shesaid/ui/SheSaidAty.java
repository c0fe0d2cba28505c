package com.elnerel.jinxiang.shesaid.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.jinji.ui.VideoFrg;

/**
 * The 她说 list (stories and articles) on its own screen, opened from links and pushes.
 */
public class SheSaidAty extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new VideoFrg()).commit();
    }
}
