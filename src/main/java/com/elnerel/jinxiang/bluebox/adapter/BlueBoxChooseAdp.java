package com.elnerel.jinxiang.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;

/**
 * The goods the user chose (userChoosed) or the stylist chose for a box. While the box can
 * still change, each of the user's goods has a delete button and the user's free slots show.
 */
public class BlueBoxChooseAdp extends BlueBoxGoodsAdp {

    public interface DeleteFromBlueBox {
        void deleteFromBlueBox(int position);
    }

    private final DeleteFromBlueBox deleteFromBlueBox;
    private final boolean userChoosed;
    private boolean canChange;
    /** The user's slots in the box: the free ones take goods while the box can change. */
    private final int userSlots;

    public BlueBoxChooseAdp(BlueBoxBean bean, Context context, DeleteFromBlueBox deleteFromBlueBox, boolean userChoosed, boolean canChange) {
        super(context, userChoosed ? bean.getMallBlueBoxDetailUserChoosed() : bean.getMallBlueBoxDetailStylistChoosed());
        this.deleteFromBlueBox = deleteFromBlueBox;
        this.userChoosed = userChoosed;
        this.canChange = canChange;
        this.userSlots = userChoosed ? slots(bean.getUserChoosedQuantity()) : 0;
        slots = canChange ? userSlots : 0;
    }

    public void setCanchange(boolean canChange) {
        this.canChange = canChange;
        slots = canChange ? userSlots : 0;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(final int position, BlueBoxDetail detail, TextView mark, Button delete) {
        super.bind(position, detail, mark, delete);
        if (userChoosed && canChange) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFromBlueBox.deleteFromBlueBox(position);
                }
            });
        }
    }
}
