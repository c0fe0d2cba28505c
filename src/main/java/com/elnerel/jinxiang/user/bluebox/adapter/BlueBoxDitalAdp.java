/*
 * Extends the shared blue-box goods adapter for the user's own box. The box's detail lines are the
 * items, the free slots are worked out from the user-chosen count, and every bound row shows a
 * delete button. That button reports its position to the callback the caller supplied.
 */
package com.elnerel.jinxiang.user.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnerel.jinxiang.bluebox.adapter.BlueBoxGoodsAdp;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxListBean;

/**
 * The goods the user chose for the current box, each with a delete button, then the free slots.
 */
public class BlueBoxDitalAdp extends BlueBoxGoodsAdp {

    /**
     * The adapter only reports the position; it changes nothing in its own list.
     */
    public interface DeleteFromBlueBox {
        void deleteFromBlueBox(int position);
    }

    private final DeleteFromBlueBox deleteFromBlueBox;

    public BlueBoxDitalAdp(BlueBoxListBean box, Context context, DeleteFromBlueBox deleteFromBlueBox) {
        super(context, box.getMallBlueBoxDetail());
        this.deleteFromBlueBox = deleteFromBlueBox;
        // slots(...) comes from BlueBoxGoodsAdp and receives userChoosedQuantity as the raw string
        // stored in the bean.
        slots = slots(box.getUserChoosedQuantity());
    }

    @Override
    protected void bind(final int position, BlueBoxDetail detail, TextView mark, Button delete) {
        super.bind(position, detail, mark, delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured on each bind, so every button reports the row it
                // was last bound for.
                deleteFromBlueBox.deleteFromBlueBox(position);
            }
        });
    }
}
