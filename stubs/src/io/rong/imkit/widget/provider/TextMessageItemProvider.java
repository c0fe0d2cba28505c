/* Stand-in for RongCloud IMKit's text message row: a text view showing the message. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.message.TextMessage;

public class TextMessageItemProvider {

    public View newView(Context context, ViewGroup group) {
        AutoLinkTextView view = new AutoLinkTextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Only the text is set here; IMKit's provider also picks the bubble background by message
     * direction.
     */
    public void bindView(View v, int position, TextMessage content, UIMessage data) {
        ((AutoLinkTextView) v).setText(content.getContent());
    }
}
