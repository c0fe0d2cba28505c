/*
 * Extends the shared goods adapter to show a box's goods, and in the pay-list status adds a
 * selection mark to each row. Selection is held as a list of positions, which starts with every
 * position. A tap on a mark toggles that position, redraws the list and sends a copy to the
 * callback.
 */
package com.elnerel.jinxiang.user.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnerel.jinxiang.bluebox.adapter.BlueBoxGoodsAdp;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxActivity;

import java.util.ArrayList;

/**
 * The goods of a box as a list. In the pay list every item starts selected and a tap
 * on an item's mark toggles it; the callback gets the selected positions.
 */
public class BlueBoxExpandListChildAdp extends BlueBoxGoodsAdp {
    public interface SelectChange {
        void selectChange(ArrayList<Integer> select);
    }

    /**
     * Compared with BlueBoxActivity.PAYLIST; any other value leaves rows exactly as the base
     * adapter binds them.
     */
    private final int status;
    /**
     * Holds row positions, not item ids, so it stays correct only while the details list keeps its
     * order and size.
     */
    private final ArrayList<Integer> select = new ArrayList<>();
    private SelectChange callBack;

    public BlueBoxExpandListChildAdp(ArrayList<BlueBoxDetail> details, Context context, int windowWidth, int status) {
        super(context, details);
        this.status = status;
        // Relies on getCount() already counting the details passed to super; three goods start as
        // [0, 1, 2].
        for (int i = 0; i < getCount(); i++) {
            select.add(i);
        }
    }

    public void setCallBack(SelectChange callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void bind(final int position, BlueBoxDetail detail, TextView mark, Button delete) {
        super.bind(position, detail, mark, delete);
        // Other statuses return before touching mark, so its visibility and listener stay as
        // super.bind left them.
        if (status != BlueBoxActivity.PAYLIST) {
            return;
        }
        mark.setVisibility(View.VISIBLE);
        mark.setText(select.contains(position) ? "已选" : "未选");
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.valueOf makes remove drop the value instead of the element at that
                // index. A false result means the position was not selected, so it is added: [0,
                // 1, 2] tapped on 1 gives [0, 2], and a second tap gives [0, 2, 1].
                if (!select.remove(Integer.valueOf(position))) {
                    select.add(position);
                }
                notifyDataSetChanged();
                if (callBack != null) {
                    // A copy is sent so the receiver can't change this adapter's selection; its
                    // order follows the taps, not the row positions.
                    callBack.selectChange(new ArrayList<>(select));
                }
            }
        });
    }
}
