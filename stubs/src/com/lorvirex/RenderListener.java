/* Stand-in for the marketing SDK's render callback. */
package com.lorvirex;

public interface RenderListener {
    void setTitle(String title);

    void setDescription(String description);

    void setImage(String url);
}
