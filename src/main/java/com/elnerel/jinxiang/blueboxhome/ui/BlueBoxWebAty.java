/*
 * Opens a web page inside the app for the signed-in user. onCreate reads the stored user record,
 * appends its token to the address from pageUrl and loads the result in a JavaScript-enabled
 * WebView. Subclasses only choose the page; tapping the back area finishes the activity.
 */
package com.elnerel.jinxiang.blueboxhome.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

/**
 * A blue-box web page for the logged-in user: the page's address followed by the user's token.
 */
public abstract class BlueBoxWebAty extends Activity {

    /** The page, up to and including "access-token=". */
    abstract String pageUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_box_web);
        findViewById(R.id.commonBackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        UserInfoDao userInfoDao = new UserInfoDao(this);
        // The database is opened, read once and closed before the page loads.
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        WebView webView = (WebView) findViewById(R.id.blueBoxWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links in this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // With no stored user, the bare address is loaded, ending in the parameter name with
        // nothing after it.
        webView.loadUrl(pageUrl() + (userInfo == null ? "" : userInfo.getToken()));
    }
}
