package com.elnerel.jinxiang.bluebox.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;

/**
 * The goods the user chose (userChoosed) or the stylist chose for a box. While the box can
 * still change, each of the user's goods has a delete button.
 */
public class BlueBoxChooseAdp extends BlueBoxGoodsAdp {

    public interface DeleteFromBlueBox {
        void deleteFromBlueBox(int position);
    }

    private final DeleteFromBlueBox deleteFromBlueBox;
    private final boolean userChoosed;
    private boolean canChange;

    public BlueBoxChooseAdp(BlueBoxBean bean, Context context, DeleteFromBlueBox deleteFromBlueBox, boolean userChoosed, boolean canChange) {
        super(context, userChoosed ? bean.getMallBlueBoxDetailUserChoosed() : bean.getMallBlueBoxDetailStylistChoosed());
        this.deleteFromBlueBox = deleteFromBlueBox;
        this.userChoosed = userChoosed;
        this.canChange = canChange;
    }

    public void setCanchange(boolean canChange) {
        this.canChange = canChange;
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
