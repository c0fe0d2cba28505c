package com.elnerel.jinxiang.blueboxhome.ui;

import com.elnerel.jinxiang.common.constants.UrlManager;

/**
 * The blue-box introduction, where a user gets an application code.
 */
public class GetApplyCodeAty extends BlueBoxWebAty {

    @Override
    String pageUrl() {
        return UrlManager.DescriptionGetApplyCode;
    }
}
