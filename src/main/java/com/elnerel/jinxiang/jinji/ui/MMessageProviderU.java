/*
 * Renders text chat messages with portraits shown and the text aligned to the end. Each bubble
 * gets the message background and half the window width, and a message whose sender id equals
 * userId is drawn in blue, while others, and messages without user info, are white. The context
 * stored by newView is used by bindView for the width and colour, so newView must come first;
 * setUserId sets the highlighted sender.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.AppUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class, showPortrait = true, centerInHorizontal = false)
public class MMessageProviderU extends TextMessageItemProvider {
    private Context context;
    String userId = "";

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage data) {
        super.bindView(v, position, content, data);
        Log.i("---------------", content.getContent());
        v.setBackgroundResource(R.drawable.messagebackground);
        AutoLinkTextView textView = (AutoLinkTextView) v;
        textView.setGravity(Gravity.END);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = AppUtil.getWindowWidth(context) / 2;
        if (content.getUserInfo() != null) {
            Log.i("-----------", userId+"---"+content.getUserInfo().getUserId());
            // A matching sender keeps end alignment here; only the text colour changes.
            if (userId.equals(content.getUserInfo().getUserId())) {
                textView.setTextColor(context.getResources().getColor(R.color.blue_bluebox));
            } else {
                textView.setTextColor(Color.WHITE);
            }
        } else {
            Log.i("-----------", "id null");
            textView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        return super.newView(context, group);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
