/* Stand-in for a ShareSDK platform (share service): WeChat is not installed here, so sharing
 * only keeps the last parameters. */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
    public static class ShareParams {
        int shareType;
        Bitmap imageData;
        String title;
        String text;
        String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private final String name;
    ShareParams last;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Only stores the parameters for this stub, and the next call replaces them. ShareSDK's own
     * share hands them to the platform's client.
     */
    public void share(ShareParams params) {
        last = params;
    }
}
