/*
 * Base activity for a one-screen list of named entries. onCreate sets the title from title(),
 * sends one Volley request to url(), and hands the reply to parse. parse fills the ids field and a
 * names list that only the adapter keeps. A tap looks up the id of the tapped row and starts
 * GoodsListChannelAty with searchTerms(id) and showBrand(). Subclasses plug in through the five
 * abstract methods.
 */
package com.elnerel.jinxiang.goodthings.ui;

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
import com.elnerel.jinxiang.common.util.ToastUtil;

import java.util.ArrayList;

/**
 * A list of names (brands or channels) loaded from the server; a tap opens that name's goods in
 * GoodsListChannelAty.
 */
public abstract class NameListAty extends Activity implements AdapterView.OnItemClickListener {
    protected Context context;
    ListView listView;
    /**
     * Kept parallel to the adapter's names: row i shows names[i] and resolves to ids.get(i), so
     * parse must add to both lists in step.
     */
    ArrayList<String> ids = new ArrayList<>();
    RequestQueue queue;

    protected abstract String title();

    /**
     * The full request URL, query parameters included. It is requested once, in onCreate.
     */
    protected abstract String url();

    /** Fills ids and names from the reply; false when the reply cannot be read. */
    protected abstract boolean parse(String response, ArrayList<String> ids, ArrayList<String> names);

    /** The search terms of one name's goods, e.g. "&mallProductBrandId=3". */
    protected abstract String searchTerms(String id);

    /**
     * Passed to GoodsListChannelAty as the showBrand extra on every tap.
     */
    protected abstract boolean showBrand();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_name_list);
        ((TextView) findViewById(R.id.commonTitle)).setText(title());
        findViewById(R.id.commonBackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.nameList);
        listView.setOnItemClickListener(this);
        queue = Volley.newRequestQueue(context);
        queue.add(new StringRequest(url(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<String> names = new ArrayList<>();
                // Cleared before parse so the reply's ids start at index 0 and line up with the
                // new names list.
                ids.clear();
                // On false, the toast is shown and no adapter is set, so the list stays empty.
                if (!parse(response, ids, names)) {
                    ToastUtil.showShort(context, getString(R.string.failed_to_load));
                    return;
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
        // position indexes ids directly because the list has no header rows.
        startActivity(new Intent(context, GoodsListChannelAty.class)
                .putExtra("backName", getString(R.string.good_things))
                .putExtra("showBrand", showBrand())
                .putExtra("searchTerms", searchTerms(ids.get(position))));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}
