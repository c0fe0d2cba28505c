/* Stand-in for the marketing SDK's slots: no campaign is active, nothing is rendered. */
package com.lorvirex;

import android.content.Context;

public class MarketingHelper {
    private static final MarketingHelper instance = new MarketingHelper();

    public static MarketingHelper currentMarketing(Context context) {
        return instance;
    }

    public boolean isActive(String windowKey) {
        return false;
    }

    public void renderMarketingWithMLink(RenderParam param) {
    }
}
