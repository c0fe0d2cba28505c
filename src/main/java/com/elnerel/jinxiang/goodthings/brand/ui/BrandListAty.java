/*
 * Fills the shared name list with brands. NameListAty requests url(), passes the reply to parse,
 * and on a tap builds the goods query from searchTerms with showBrand set.
 */
package com.elnerel.jinxiang.goodthings.brand.ui;

import com.elnerel.jinxiang.common.constants.UrlManager;
import com.elnerel.jinxiang.goodthings.brand.bean.BrandItem;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.elnerel.jinxiang.goodthings.ui.NameListAty;

import java.util.ArrayList;

/**
 * All brands; a tap opens the brand's products with its banner.
 */
public class BrandListAty extends NameListAty {

    @Override
    protected String title() {
        return "全部品牌";
    }

    @Override
    protected String url() {
        // Only this one page, with per-page set to 100, is requested. FilterAty loads its brand
        // spinner from the same URL.
        return UrlManager.BrandListUrl + "&per-page=100";
    }

    @Override
    protected boolean parse(String response, ArrayList<String> ids, ArrayList<String> names) {
        // A null list means the reply could not be read, so parse returns false and the base class
        // shows a load error. An empty list still counts as success.
        ArrayList<BrandItem> brands = GoodsJsonAnaly.analyBrandList(response);
        for (int i = 0; brands != null && i < brands.size(); i++) {
            ids.add(brands.get(i).getId());
            names.add(brands.get(i).getName());
        }
        return brands != null;
    }

    @Override
    protected String searchTerms(String id) {
        return "&mallProductBrandId=" + id;
    }

    @Override
    protected boolean showBrand() {
        return true;
    }
}
