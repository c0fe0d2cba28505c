/*
 * Shows a size chart page in a WebView loaded once in onCreate, with a back image that finishes
 * the activity.
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.elnerel.jinxiang.R;

public class SizeTableAty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_table_aty);
        View bac = findViewById(R.id.backImageView);
        bac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Finishes without a custom transition, unlike the scan screen's back handler.
               SizeTableAty.this.finish();
            }
        });
        WebView webView= (WebView) findViewById(R.id.webView);
        webView.loadUrl("http://prd.mall.example/embed/default/size-chart.html");
    }
}
