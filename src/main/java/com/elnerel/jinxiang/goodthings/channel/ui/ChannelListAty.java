package com.elnerel.jinxiang.goodthings.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.constants.UrlManager;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.goodthings.bean.GoodsTag;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.elnerel.jinxiang.goodthings.ui.GoodsListChannelAty;

import java.util.ArrayList;

/**
 * All channels (product tags); a tap opens the channel's products.
 */
public class ChannelListAty extends Activity implements AdapterView.OnItemClickListener {
    Context context;
    ListView listView;
    ArrayList<GoodsTag> tags = new ArrayList<>();
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_name_list);
        ((TextView) findViewById(R.id.commonTitle)).setText("全部频道");
        findViewById(R.id.commonBackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.nameList);
        listView.setOnItemClickListener(this);
        queue = Volley.newRequestQueue(context);
        queue.add(new StringRequest(UrlManager.ChannelListUrl + "&per-page=100", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<GoodsTag> list = GoodsJsonAnaly.analyGoodTag(response);
                if (list == null) {
                    ToastUtil.showShort(context, getString(R.string.failed_to_load));
                    return;
                }
                tags = list;
                ArrayList<String> names = new ArrayList<>();
                for (GoodsTag tag : tags) {
                    names.add(tag.getName());
                }
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showNetError(context);
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(context, GoodsListChannelAty.class)
                .putExtra("backName", getString(R.string.good_things))
                .putExtra("showBrand", false)
                .putExtra("searchTerms", "&mallProductTagId=" + tags.get(position).getId()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}
