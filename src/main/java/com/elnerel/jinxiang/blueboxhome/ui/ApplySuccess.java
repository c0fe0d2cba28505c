package com.elnerel.jinxiang.blueboxhome.ui;

import com.elnerel.jinxiang.common.constants.UrlManager;

/**
 * The page shown when a blue-box application is accepted.
 */
public class ApplySuccess extends BlueBoxWebAty {

    @Override
    String pageUrl() {
        return UrlManager.ApplyOk;
    }
}
