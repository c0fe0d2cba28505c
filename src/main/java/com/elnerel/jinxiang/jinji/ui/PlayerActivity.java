/*
 * Builds the playback screen: it sets the layout, makes the back layout close the activity, and
 * starts a VideoView on the URI passed in the launching Intent as soon as the activity is created.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnerel.jinxiang.R;

/**
 * Plays the recording of a finished live show (extra "recordUrl").
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        findViewById(R.id.commonBackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoView video = (VideoView) findViewById(R.id.playerVideo);
        // The MediaController gives the user pause and seek controls over the VideoView.
        video.setMediaController(new MediaController(this));
        // The launching Intent must carry the "recordUrl" string extra, because it is parsed as is
        // with no check.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("recordUrl")));
        video.start();
    }
}
