/*
 * Fills the shared name list with product tags. The base class requests url(), parses the reply
 * here and, on a tap, opens goods queried by the tapped tag's id without the brand banner.
 */
package com.elnerel.jinxiang.goodthings.channel.ui;

import com.elnerel.jinxiang.common.constants.UrlManager;
import com.elnerel.jinxiang.goodthings.bean.GoodsTag;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.elnerel.jinxiang.goodthings.ui.NameListAty;

import java.util.ArrayList;

/**
 * All channels (product tags); a tap opens the channel's products.
 */
public class ChannelListAty extends NameListAty {

    @Override
    protected String title() {
        return "全部频道";
    }

    @Override
    protected String url() {
        // Only this one page, with per-page set to 100, is requested. Later pages are never
        // loaded.
        return UrlManager.ChannelListUrl + "&per-page=100";
    }

    @Override
    protected boolean parse(String response, ArrayList<String> ids, ArrayList<String> names) {
        // A null list means the reply could not be read, so false makes the base class show a load
        // error. An empty list loads an empty screen.
        ArrayList<GoodsTag> tags = GoodsJsonAnaly.analyGoodTag(response);
        for (int i = 0; tags != null && i < tags.size(); i++) {
            ids.add(tags.get(i).getId());
            names.add(tags.get(i).getName());
        }
        return tags != null;
    }

    @Override
    protected String searchTerms(String id) {
        // Tags use mallProductTagId, a key that FilterAty's confirm does not build.
        return "&mallProductTagId=" + id;
    }

    @Override
    protected boolean showBrand() {
        return false;
    }
}
