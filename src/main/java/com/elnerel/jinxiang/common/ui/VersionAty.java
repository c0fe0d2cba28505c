/*
 * Displays a settings screen showing the app version name passed in the "name" extra, above a
 * fixed three-entry list. onCreate reads the extras, binds the views, attaches the click listener
 * and fills the list in that order. Tapping the header finishes the activity with a slide
 * transition.
 */
package com.elnerel.jinxiang.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionAty extends Activity implements View.OnClickListener {
    // 版本更新
    private String versionName;
    Context context;
    private ListView listView;
    private View backLayout;
    private TextView commonBackname;
    private TextView nowVersion;
    /**
     * These labels are the list's only data. The adapter's count and position lookups all read
     * this array, so adding a label here adds a row.
     */
    final String[] strings = new String[]{"功能介绍", "帮助与反馈", "版本更新"};
    private String versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_version_aty);
        Bundle extras = getIntent().getExtras();
        // Without extras, versionName stays null, and string concatenation in init then shows the
        // text "null".
        if (extras != null) {
            versionName = extras.getString("name");
            versionCode = extras.getString("code");
        }
        // Must run first, because setLisener and init dereference the views it assigns.
        findView();
        setLisener();
        init();
    }

    void findView() {
        nowVersion = (TextView) findViewById(R.id.nowVersion);
        backLayout = findViewById(R.id.headlayout);
        commonBackname = (TextView) findViewById(R.id.commonBackName);
        listView = (ListView) findViewById(R.id.listView);
    }

    void setLisener() {
        backLayout.setOnClickListener(this);
    }

    void init() {
        commonBackname.setText(getResources().getString(R.string.setting));
        nowVersion.setText("锦尚志：" + versionName);
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is offered. Inflating with a null parent means
                // the row root's layout_ attributes are not applied.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.versionaty_listadp, null);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                // Position always lies within the array's bounds, because getCount returns
                // strings.length.
                textView.setText(strings[position]);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // Rows have no separate IDs, so the position doubles as the ID.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return strings[position];
            }

            @Override
            public int getCount() {
                return strings.length;
            }
        });
    }

    void getNewVersion() {
        String url = "";
        try {
            URL url2 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url2
                    .openConnection();
            connection.connect();
            connection.getContentLength();
            int count = 0;
            InputStream in = connection.getInputStream();
            try {
                byte[] bytes = new byte[1024];
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/download");
                    FileOutputStream fileOutputStream = new FileOutputStream(file,
                            true);
                    try {
                        while ((count = in.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, count);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header acts as a back button and closes the screen with a slide from left to
            // right. Any other clicked view is ignored.
            case R.id.headlayout:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,
                        R.anim.slide_out_to_right_fast);
                break;
            default:
                break;
        }
    }

}
