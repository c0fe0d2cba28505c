/*
 * Lets the user edit the goods-list filter and returns it to the caller through setResult.
 * onCreate restores the saved prices and shows spinners holding only "all". It then sends two
 * Volley requests whose replies replace brands or classes and refill both spinners through
 * showChoices. confirm turns the widgets into saved preferences plus a query string. Spinner
 * positions run one above list indexes because position 0 is the "all" entry.
 */
package com.elnerel.jinxiang.goodthings.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.constants.UrlManager;
import com.elnerel.jinxiang.goodthings.bean.CateGroyBean;
import com.elnerel.jinxiang.goodthings.brand.bean.BrandItem;
import com.elnerel.jinxiang.goodthings.filter.util.FilterSharedPreferences;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Filters the goods list by brand, class, price range and keyword; the choice is kept in
 * FilterSharedPreferences. It answers with action "refresh" and the searchTerms (query text such
 * as "&mallProductBrandId=3&salePriceLow=100") plus showBrand when a brand is chosen; a keyword
 * of digits only is a product code, answered with action "goDtl" and that productId.
 */
public class FilterAty extends Activity implements View.OnClickListener {
    Context context;
    Spinner filterBrand, filterClass;
    EditText filterPriceLow, filterPriceHigh, filterKeyword;
    /**
     * Both lists start empty so showChoices can run before any reply arrives. Each list is
     * replaced whole, never appended, when its reply parses.
     */
    ArrayList<BrandItem> brands = new ArrayList<>();
    ArrayList<CateGroyBean> classes = new ArrayList<>();
    FilterSharedPreferences preferences;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_filter);
        filterBrand = (Spinner) findViewById(R.id.filterBrand);
        filterClass = (Spinner) findViewById(R.id.filterClass);
        filterPriceLow = (EditText) findViewById(R.id.filterPriceLow);
        filterPriceHigh = (EditText) findViewById(R.id.filterPriceHigh);
        filterKeyword = (EditText) findViewById(R.id.filterKeyword);
        findViewById(R.id.commonBackLayout).setOnClickListener(this);
        findViewById(R.id.filterReset).setOnClickListener(this);
        findViewById(R.id.filterConfirm).setOnClickListener(this);
        preferences = new FilterSharedPreferences(context);
        // A saved price of 0 means no bound, so the field stays blank instead of showing 0.
        if (preferences.getSalePriceLow() > 0) {
            filterPriceLow.setText(String.valueOf(preferences.getSalePriceLow()));
        }
        if (preferences.getSalePriceHigh() > 0) {
            filterPriceHigh.setText(String.valueOf(preferences.getSalePriceHigh()));
        }
        // At this point only "all" is listed. The saved brand and class can be selected only once
        // their lists have loaded.
        showChoices();
        queue = Volley.newRequestQueue(context);
        // No error listener is passed, so a failed request or an unreadable reply leaves that
        // spinner with the "all" entry alone.
        queue.add(new StringRequest(UrlManager.BrandListUrl + "&per-page=100", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<BrandItem> list = GoodsJsonAnaly.analyBrandList(response);
                if (list != null) {
                    brands = list;
                    showChoices();
                }
            }
        }, null));
        queue.add(new StringRequest(UrlManager.CateGroyList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<CateGroyBean> list = GoodsJsonAnaly.getCateGroyBean(response);
                if (list != null) {
                    classes = list;
                    showChoices();
                }
            }
        }, null));
    }

    /**
     * Fills both spinners ("全部" first) and selects the saved brand and class.
     */
    void showChoices() {
        // Both adapters are rebuilt on every call, so each reply resets both spinners to the saved
        // brand and class.
        ArrayList<String> brandNames = new ArrayList<>();
        brandNames.add(getString(R.string.all));
        int brandIndex = 0;
        for (int i = 0; i < brands.size(); i++) {
            brandNames.add(brands.get(i).getName());
            if (brands.get(i).getId().equals(preferences.getBrandId())) {
                // Example: if the saved brand id matches brands index 2, brandIndex becomes 3, one
                // past the "all" row. No match keeps 0.
                brandIndex = i + 1;
            }
        }
        ArrayList<String> classNames = new ArrayList<>();
        classNames.add(getString(R.string.all));
        int classIndex = 0;
        for (int i = 0; i < classes.size(); i++) {
            classNames.add(classes.get(i).getName());
            if (classes.get(i).getId().equals(preferences.getClassId())) {
                classIndex = i + 1;
            }
        }
        filterBrand.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, brandNames));
        filterClass.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, classNames));
        filterBrand.setSelection(brandIndex);
        filterClass.setSelection(classIndex);
    }

    /**
     * Parses the trimmed text as an int. Blank text, a decimal like "12.5" or a value too large
     * for int gives 0, which confirm treats as no bound. "-5" parses to -5 and is then dropped
     * because only positive values are used.
     */
    static int price(EditText text) {
        try {
            return Integer.parseInt(text.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving this way sets no result, so the caller gets RESULT_CANCELED with no extras.
            case R.id.commonBackLayout:
                finish();
                break;
            // Reset only clears the widgets. The preferences keep their old values until confirm
            // writes them.
            case R.id.filterReset:
                filterPriceLow.setText("");
                filterPriceHigh.setText("");
                filterKeyword.setText("");
                filterBrand.setSelection(0);
                filterClass.setSelection(0);
                break;
            case R.id.filterConfirm:
                confirm();
                break;
        }
    }

    void confirm() {
        String keyword = filterKeyword.getText().toString().trim();
        // A digits-only keyword such as "123" skips everything below: nothing is written to
        // preferences and the keyword is returned as the product id. "12a" goes on as a keyword
        // search.
        if (keyword.matches("[0-9]+")) {
            setResult(RESULT_OK, new Intent().putExtra("action", "goDtl").putExtra("productId", keyword));
            finish();
            return;
        }
        int brand = filterBrand.getSelectedItemPosition();
        int cls = filterClass.getSelectedItemPosition();
        // Subtracting one skips the "all" row: position 2 maps to brands.get(1), and position 0
        // yields an empty id.
        String brandId = brand > 0 ? brands.get(brand - 1).getId() : "";
        String classId = cls > 0 ? classes.get(cls - 1).getId() : "";
        int low = price(filterPriceLow);
        int high = price(filterPriceHigh);
        // The choice is saved before the query is built, empty ids and zero prices included, so a
        // cleared filter is restored as cleared next time. The keyword is never saved.
        preferences.saveBrandId(brandId);
        preferences.saveClassId(classId);
        preferences.saveSalePriceLow(low);
        preferences.saveSalePriceHigh(high);
        // Keys are appended in a fixed order, each only when set. Example: class id "7", high
        // price 500 and keyword "red bag" give
        // "&mallProductClassId=7&salePriceHigh=500&keyword=red+bag". With nothing set, the terms
        // are an empty string.
        StringBuilder terms = new StringBuilder();
        if (!TextUtils.isEmpty(brandId)) {
            terms.append("&mallProductBrandId=").append(brandId);
        }
        if (!TextUtils.isEmpty(classId)) {
            terms.append("&mallProductClassId=").append(classId);
        }
        if (low > 0) {
            terms.append("&salePriceLow=").append(low);
        }
        if (high > 0) {
            terms.append("&salePriceHigh=").append(high);
        }
        if (!keyword.isEmpty()) {
            try {
                // URLEncoder turns spaces into "+" and other non-ASCII characters into UTF-8
                // percent escapes, so the keyword can be appended to the query as is.
                terms.append("&keyword=").append(URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this is not expected to happen. The
                // checked exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        // showBrand is true exactly when a brand was picked, matching what BrandListAty passes for
        // a brand tap.
        setResult(RESULT_OK, new Intent().putExtra("action", "refresh").putExtra("searchTerms", terms.toString())
                .putExtra("showBrand", !TextUtils.isEmpty(brandId)));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads that were started in onCreate.
        queue.stop();
    }
}
