package com.elnerel.jinxiang.common.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.listener.SelectPictureListener;

/**
 * The bottom popup to take a picture with the camera or pick one from the gallery.
 */
public class SelectPictureUtil {

    public static PopupWindow showPicSelect(Activity activity, final SelectPictureListener listener, View parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.select_picture_layout, null);
        PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.camera) {
                    listener.onCamera();
                } else if (v.getId() == R.id.local) {
                    listener.onLocal();
                } else {
                    listener.onCancel();
                }
            }
        };
        view.findViewById(R.id.camera).setOnClickListener(onClick);
        view.findViewById(R.id.local).setOnClickListener(onClick);
        view.findViewById(R.id.cancel).setOnClickListener(onClick);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }
}
