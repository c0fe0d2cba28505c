/*
 * Takes a card number typed by the user and hands it back to the calling screen with RESULT_OK in
 * the "id" extra. Pressing back finishes without setting a result, so the caller gets the platform
 * default of RESULT_CANCELED and no data.
 */
package com.elnerel.jinxiang.user.goodscard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.ToastUtil;

/**
 * Reads a card's number for the bind screen and returns it as "id". The number is typed: this
 * build has no camera scanner.
 */
public class ScanningNumAty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_num);
        // Declared final because both click listeners below capture it.
        final EditText number = (EditText) findViewById(R.id.scanningNumber);
        findViewById(R.id.commonBackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scanningConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces around the input are trimmed, so "  123 " returns "123" and input made
                // only of spaces counts as empty.
                String id = number.getText().toString().trim();
                if (id.isEmpty()) {
                    // Empty input shows the cardno string as a toast and leaves the screen open
                    // for another try.
                    ToastUtil.showShort(ScanningNumAty.this, getString(R.string.cardno));
                    return;
                }
                // The result must be set before finish() for the caller to receive it.
                setResult(RESULT_OK, new Intent().putExtra("id", id));
                finish();
            }
        });
    }
}
