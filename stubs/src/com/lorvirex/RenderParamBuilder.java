/* Stand-in for the marketing SDK's render parameter builder. */
package com.lorvirex;

import android.view.ViewGroup;

public class RenderParamBuilder {
    private String windowKey;
    private ViewGroup parent;
    private RenderListener listener;

    public RenderParamBuilder windowKey(String key) {
        windowKey = key;
        return this;
    }

    public RenderParamBuilder parent(ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    public RenderParamBuilder renderListener(RenderListener listener) {
        this.listener = listener;
        return this;
    }

    public RenderParam build() {
        return new RenderParam(windowKey, parent, listener);
    }
}
