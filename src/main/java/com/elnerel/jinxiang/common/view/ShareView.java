/*
 * A full-screen share popup whose content is this view. Its three share rows and cancel button
 * forward taps to OnShareListener. Both showAtLocation overloads report onShareShow after showing,
 * and any dismissal, from cancel or from hidePop, reports onDismiss through the popup's dismiss
 * listener. Share taps leave the popup open, so the listener closes it with hidePop when it needs
 * to.
 */
package com.elnerel.jinxiang.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.listener.OnShareListener;

public class ShareView extends RelativeLayout implements View.OnClickListener {
    PopupWindow popupWindow;
    View shareWXFriendLayout, shareWXTimeLineLayout, shareSinaWeiBoLayout;
    TextView shareCancel;
    OnShareListener listener;
    public ShareView(Context context) {
        super(context);
        init(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.share_layout, ShareView.this);
        shareWXFriendLayout = findViewById(R.id.shareWXFriendLayout);
        shareWXTimeLineLayout = findViewById(R.id.shareWXTimeLineLayout);
        shareSinaWeiBoLayout = findViewById(R.id.shareSinaWeiBoLayout);
        shareCancel = (TextView) findViewById(R.id.shareCancel);
        // Filling the screen in both directions lets the popup's layout cover the whole host
        // window.
        popupWindow = new PopupWindow(ShareView.this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAnim);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        setListener();
    }

    void setListener() {
        shareWXFriendLayout.setOnClickListener(this);
        shareWXTimeLineLayout.setOnClickListener(this);
        shareSinaWeiBoLayout.setOnClickListener(this);
        shareCancel.setOnClickListener(this);
        // Registered once here, so onDismiss is reported however the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void showAtLocation(View parent) {
        // Shows the popup at the bottom with no offset, then reports onShareShow.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        if (listener != null) {
            listener.onShareShow();
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        if (listener != null) {
            listener.onShareShow();
        }
    }

    public void hidePop() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, the share taps do nothing, but cancel still closes the popup.
        switch (v.getId()) {
            case R.id.shareWXFriendLayout:
                if(listener != null){
                    listener.onWeChatFriend();
                }
                break;
            case R.id.shareWXTimeLineLayout:
                if(listener != null){
                    listener.onWeChatTimeLine();
                }
                break;
            case R.id.shareSinaWeiBoLayout:
                if(listener != null){
                    listener.onSinaWeiBo();
                }
                break;
            case R.id.shareCancel:
                popupWindow.dismiss();
                break;
        }
    }
}
