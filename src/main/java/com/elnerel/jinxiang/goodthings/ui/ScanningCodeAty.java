/*
 * Lets the user type a code into a text field and opens the goods detail screen with that code as
 * the product id; the back image closes the screen with a slide-out transition.
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnerel.jinxiang.R;

public class ScanningCodeAty extends Activity {

    private EditText input;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_code_aty);
        input= (EditText) findViewById(R.id.exchangeInput);
        View backImageView=findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,R.anim.slide_out_to_right_fast);
            }
        });
    }

    /**
     * The back image finishes the screen. Any other view reads the trimmed input, and if it is not
     * empty opens the detail screen with the "productId" and "from" extras; empty or
     * whitespace-only input does nothing.
     */
    public void onClick(View view){
        if(view.getId()==R.id.backImageView) {
            finish();
        }else{
            String exchangeCode=input.getText().toString().trim();
            if(!TextUtils.isEmpty(exchangeCode)){
                startActivity(new Intent(this, GoodsDetailAty.class).putExtra("productId", exchangeCode)
                        .putExtra("from", "goodsList"));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            }
        }
    }
}
