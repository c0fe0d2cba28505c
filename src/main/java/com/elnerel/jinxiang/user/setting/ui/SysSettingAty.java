/*
 * Shows the user's "other" settings as a list of four options. Each option takes its icon and
 * label from two parallel resource arrays. Tapping a row clears the image caches, opens the about
 * or contact page in WebViewActivity, or opens VersionAty with this app's version. onItemClick
 * finds the action by comparing the tapped row's label text with string resources, not by
 * position.
 */
package com.elnerel.jinxiang.user.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.OptionLayoutAdp;
import com.elnerel.jinxiang.common.bean.OptionLayout;
import com.elnerel.jinxiang.common.ui.VersionAty;
import com.elnerel.jinxiang.common.ui.WebViewActivity;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 用户-其它
 */
public class SysSettingAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    Context context;
    View commonBackLayout;
    TextView commonBackName;
    TextView commonTitle;
    ListView sysSettingList;
    /**
     * Parallel to textData: entry i of each array makes row i. initList loops over resData's
     * length, so textData must be at least as long.
     */
    int resData[] = {R.mipmap.clear_cache, R.mipmap.about_jx, R.mipmap.contact_us, R.mipmap.user_jin_jie};
    /**
     * The labels here are also the keys onItemClick matches on. A label shared by two rows, or
     * changed in only one place, would send a tap to the wrong branch.
     */
    int textData[] = {R.string.clear_cache, R.string.about_jx, R.string.contact_us, R.string.version};
    OptionLayoutAdp adapter;
    ArrayList<OptionLayout> dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_sys_setting);
        GAUtil.addToGA(this,R.string.system_setting_activity);

        findViews();
        setListener();
        commonBackName.setText(R.string.user);
        commonTitle.setText(R.string.other);

        // Called after findViews, because it sets the adapter on sysSettingList.
        initList();
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        sysSettingList = (ListView) findViewById(R.id.sysSettingList);
    }

    void setListener() {
        commonBackLayout.setOnClickListener(this);
        sysSettingList.setOnItemClickListener(this);
    }

    /**
     * Builds one OptionLayout per icon, resolving each label to text now, so the list and
     * onItemClick compare the same strings. Row 0, for example, gets clear_cache's icon and text.
     */
    void initList() {
        dataSource = new ArrayList<>();
        for (int i = 0; i < resData.length; i++) {
            OptionLayout bean = new OptionLayout();
            bean.setImgResId(resData[i]);
            bean.setText(getResources().getString(textData[i]));
            dataSource.add(bean);
        }

        // The third argument is a flag whose meaning is defined by OptionLayoutAdp.
        adapter = new OptionLayoutAdp(context, dataSource, true);
        sysSettingList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout: // 返回上一层
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the label of the tapped row from dataSource. A tap on row 0 matches clear_cache
        // and clears the caches.
        if (getResources().getString(R.string.clear_cache).equals(dataSource.get(position).getText())) { // 清除缓存
            showClearCache();
        }
        else if (getResources().getString(R.string.about_jx).equals(dataSource.get(position).getText())) { // 关于近享
            // WebViewActivity receives the page title, the back-button label and the page address
            // as extras.
            startActivity(new Intent(context, WebViewActivity.class)
                    .putExtra("title", getResources().getString(R.string.about_jx))
                    .putExtra("backName", getResources().getString(R.string.other))
                    .putExtra("url", "http://www.example/embed/default/about.html"));
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        } else if (getResources().getString(R.string.contact_us).equals(dataSource.get(position).getText())) { // 联系我们
            startActivity(new Intent(context, WebViewActivity.class)
                    .putExtra("title", getResources().getString(R.string.contact_us))
                    .putExtra("backName", getResources().getString(R.string.other))
                    .putExtra("url", "http://www.example/embed/default/contact.html"));
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        } else { // 版本信息
            /* 获取版本信息 */
            final PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo;
            try {
                // Reads this app's own package info to get versionName and versionCode. If the
                // lookup fails, the trace is printed and no screen opens.
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                startActivity(new Intent(context, VersionAty.class)
                        .putExtra("name", packageInfo.versionName)
                        .putExtra("code", packageInfo.versionCode));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清理缓存
     */
    void showClearCache() {
        // Clears both the in-memory and the on-disk image caches of the shared ImageLoader, then
        // confirms with a toast.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ToastUtil.showShort(context, "清理成功");
    }
}
