/* Stand-in for the marketing deep-link SDK: no link router is configured here. */
package com.lorvirex;

import android.net.Uri;

public class MagicWindowSDK {
    public interface MLink {
        void router(Uri uri);
    }

    public static MLink getMLink() {
        return null;
    }
}
