/*
 * Screen listing three options, clear cache, about and contact, built from two parallel resource
 * arrays. A row click is matched by the row's text resource id: clear cache calls ImageLoaderUtil
 * and shows a toast, and the other two open WebViewActivity with a title and a page URL as extras.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.adapter.OptionLayoutAdp;
import com.elnerel.jinxiang.bean.OptionLayout;
import com.elnerel.jinxiang.util.ImageLoaderUtil;
import com.elnerel.jinxiang.util.ToastUtil;

import java.util.ArrayList;

public class OtherAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
    Context context;
    ImageView commonBack;
    TextView commonTitle;
    ListView otherList;

    ArrayList<OptionLayout> dataSource;
    OptionLayoutAdp adapter;
    /**
     * resData and textData are parallel arrays: index i gives the icon and the label of row i, so
     * both must keep the same length and order, since initList loops over resData.length and reads
     * textData at the same index.
     */
    int [] resData = {
            R.mipmap.clear_cache,
            R.mipmap.about_jx,
            R.mipmap.contact_us,
    };
    int [] textData = {
            R.string.clear_cache,
            R.string.about_jx,
            R.string.contact_us
    };
    ImageLoaderUtil loaderUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = OtherAty.this;
        setContentView(R.layout.activity_other);

        findViews();
        setListener();
        initList();

        commonTitle.setText(getResources().getString(R.string.other));
        // loaderUtil is created after initList, but it is only used on a row click, which cannot
        // arrive before onCreate returns.
        loaderUtil = new ImageLoaderUtil();
    }

    void findViews(){
        commonBack = (ImageView) findViewById(R.id.commonBack);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        otherList = (ListView) findViewById(R.id.otherList);
    }

    void setListener(){
        commonBack.setOnClickListener(this);
        otherList.setOnItemClickListener(this);
    }

    void initList(){
        dataSource = new ArrayList<>();
        // Example: i = 1 pairs the about_jx icon with the about_jx label in one row.
        for (int i = 0; i < resData.length; i++){
            OptionLayout bean = new OptionLayout();
            bean.setImgResId(resData[i]);
            bean.setTextResId(textData[i]);
            dataSource.add(bean);
        }

        adapter = new OptionLayoutAdp(context, dataSource);
        otherList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commonBack:
                // The back icon closes the screen with the same slide-out animation as the back
                // key.
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast
                        , R.anim.slide_out_to_right_fast);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are matched by label resource rather than by position, so reordering the arrays
        // keeps each action with its label; any label other than the first two falls through to
        // the contact page.
        if (R.string.clear_cache == dataSource.get(position).getTextResId()){
            showClearCache();
        }else if (R.string.about_jx == dataSource.get(position).getTextResId()){
            startActivity(new Intent(context, WebViewActivity.class)
                    .putExtra("title", getResources().getString(R.string.about_jx))
                    .putExtra("url", "http://prd.mall-app.example/embed/default/about.html"));
        }else{
            startActivity(new Intent(context, WebViewActivity.class)
                    .putExtra("title", getResources().getString(R.string.contact_us))
                    .putExtra("url", "http://prd.mall-app.example/embed/default/contact.html"));
        }
    }

    void showClearCache(){
        loaderUtil.clearCache();
        ToastUtil.showShort(context, "清理成功");
    }
}
