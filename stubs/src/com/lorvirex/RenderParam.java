/* Stand-in for the marketing SDK's render parameters. */
package com.lorvirex;

import android.view.ViewGroup;

public class RenderParam {
    final String windowKey;
    final ViewGroup parent;
    final RenderListener listener;

    RenderParam(String windowKey, ViewGroup parent, RenderListener listener) {
        this.windowKey = windowKey;
        this.parent = parent;
        this.listener = listener;
    }
}
