/*
 * Shows one box chosen from a list reply passed in the intent: it parses the whole list string
 * again, takes the entry at the given position, puts the box's name and status in the title bar,
 * and shows its goods in a two-column grid.
 */
package com.elnerel.jinxiang.user.bluebox.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.adapter.BlueBoxListAdp;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxListBean;
import com.elnerel.jinxiang.user.bluebox.json.BlueBoxListJosnAnaly;

import java.util.ArrayList;

/**
 * One box of the list it is given (extra "listString", the list reply, and "position"): its
 * name, status and goods.
 */
public class BlueBoxDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_box_detail);
        findViewById(R.id.commonBackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ArrayList<BlueBoxListBean> boxes = BlueBoxListJosnAnaly.analyBlueBoxListBean(getIntent().getStringExtra("listString"));
        // When the caller leaves out the "position" extra, the first box is shown.
        int position = getIntent().getIntExtra("position", 0);
        // If the list does not parse or the position is past the end, the screen closes before any
        // view is filled, so nothing reads a missing box.
        if (boxes == null || position >= boxes.size()) {
            finish();
            return;
        }
        BlueBoxListBean box = boxes.get(position);
        ((TextView) findViewById(R.id.commonTitle)).setText(box.getName() + "  " + box.getMallBlueBoxHeaderStatus());
        GridView grid = (GridView) findViewById(R.id.blueBoxDetailGrid);
        // The grid is fixed at two columns here, and the adapter is also given 2; what the adapter
        // does with that value is decided in BlueBoxListAdp.
        grid.setNumColumns(2);
        grid.setAdapter(new BlueBoxListAdp(this, box.getMallBlueBoxDetail(), 2));
    }
}
