/*
 * Collects a user's clothing, pants and shoe sizes, height, weight, bust, waist and hip, plus a
 * set of tag choices, and saves them to a REST service. init reads the access token and starts
 * getSize, which loads the option lists for each slider, installs the slider description providers
 * and then calls getType for the tags. A successful tag load posts message 1 to the handler, which
 * runs getHistory; that request fills the history fields, moves the sliders and builds the tag
 * grid through initGroup. The next button checks five result fields and calls saveSize, which
 * sends every value as query parameters. All server outcomes reach the UI as handler messages.
 */
package com.elnerel.jinxiang.blueboxhome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.blueboxhome.bean.UserTag;
import com.elnerel.jinxiang.blueboxhome.json.JsonUserTag;
import com.elnerel.jinxiang.common.app.JXApplication;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.FixGridLayout;
import com.elnerel.jinxiang.common.view.animbar.Slider;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, rule and next views; the seek-bar callbacks map a
 * progress onto the five main size lists.
 */
public class UserSizeAty extends Activity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private Slider seekBarJeans;
    private Slider seekBarHeight;
    private Slider seekBarShoes;
    private Slider seekBarWeight;
    private Slider seekBarcloths;
    private Slider seekBarT;
    private Slider seekBarY;
    private Slider seekBarX;
    private ScrollView scrollView;
    private int dpHeight = 0;
    private View nextView;
    private RequestQueue queue;
    private String token;
    private TextView resultJeans;
    private TextView resultHeight;
    private TextView resultShoes;
    private TextView resultWeight;
    private TextView resultcolth;

    /**
     * Filled by getSize from the config response in server order and null until then, which is why
     * the description providers check for null before indexing.
     */
    ArrayList<String> jeansList;
    ArrayList<String> shoesList;
    ArrayList<String> heightList;
    ArrayList<String> weightList;
    ArrayList<String> colthesList;
    ArrayList<String> bustList;
    ArrayList<String> waistList;
    ArrayList<String> hiplineList;
    private TextView resultx;
    private TextView resulty;
    private TextView resultt;

    /**
     * Raw strings from the saved-user response; org.json's getString turns a JSON null into the
     * text "null", so checks below compare against that literal. historyClothingSize stays null
     * until initHistorySize succeeds, and onRestart uses that as its "not yet shown" flag.
     */
    String historyClothingSize;
    String historyHeight;
    String historyPantsSize;
    String historyShoeSize;
    String historyWeight;
    String historyBust;
    String historyWaist;
    String historyHip;
    private FixGridLayout group;
    /**
     * Null until the tag request returns a non-empty list; initGroup indexes into it, so the grid
     * can only be built after getType succeeds.
     */
    private ArrayList<UserTag> tags;
    private View howRuleLL;
    /**
     * Taken from the config response's measureImage key and handed to HowRuleAty; it is null if
     * the rule view is opened before the config arrives.
     */
    String imageUrl;

    Context context;
    // 用户标签
    ArrayList<String> list;

    /**
     * Views are looked up before init starts the network chain, because every callback in that
     * chain writes to these fields. The activity is also registered with the application-wide
     * activity list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_size_aty);
        GAUtil.addToGA(this, R.string.bluebox_apply_size);
        JXApplication.getInstance().addActivity(this);
        findviews();
        init();

    }

    private View backImage;

    /**
     * Each cast must match the widget type in the layout, or the lookup throws ClassCastException
     * at startup.
     */
    void findviews() {
        seekBarJeans = (Slider) findViewById(R.id.seekBarJeans);
        seekBarHeight = (Slider) findViewById(R.id.seekBarHeight);
        seekBarShoes = (Slider) findViewById(R.id.seekBarShoes);
        seekBarWeight = (Slider) findViewById(R.id.seekBarWeight);
        seekBarcloths = (Slider) findViewById(R.id.seekBarcloths);
        seekBarT = (Slider) findViewById(R.id.seekBarT);
        seekBarY = (Slider) findViewById(R.id.seekBarY);
        seekBarX = (Slider) findViewById(R.id.seekBarX);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        nextView = findViewById(R.id.nextRL);
        resultJeans = (TextView) findViewById(R.id.resultJeans);
        resultHeight = (TextView) findViewById(R.id.resultHeight);
        resultShoes = (TextView) findViewById(R.id.resultShoes);
        resultWeight = (TextView) findViewById(R.id.resultWeight);
        resultcolth = (TextView) findViewById(R.id.resultcloths);
        resultx = (TextView) findViewById(R.id.resultx);
        resulty = (TextView) findViewById(R.id.resulty);
        resultt = (TextView) findViewById(R.id.resultt);
        howRuleLL = findViewById(R.id.howRuleLL);
        backImage = findViewById(R.id.backImageView);
        group = (FixGridLayout) findViewById(R.id.group);

    }

    /**
     * Reads the access token from the local user record; every request URL below appends it.
     * getSize calls getType once its lists are filled, so the saved sizes that follow the tags
     * always find the lists.
     */
    void init() {
        // The DAO is opened, read once and closed; getUserInfo's result is dereferenced directly,
        // so a stored user record is a precondition for this screen.
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        UserInfo userInfo = dao.getUserInfo();
        dpHeight = dip2px(context, 360);
        token = userInfo.getToken();
        dao.close();
        // The queue must exist before getSize enqueues its request; onDestroy stops it.
        queue = Volley.newRequestQueue(context);
        list = new ArrayList<String>();
        getSize();
    }


    /**
     * Fetches the saved sizes and tags when the screen comes back to the front before they were
     * shown. Once shown, the user's unsaved changes are kept.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (tags != null && historyClothingSize == null) {
            getHistory();
        }
    }

    /**
     * Each provider turns a slider value of 0..100 into an index with (size - 1) * value / 100,
     * rounding down, so 0 is the first entry and 100 the last; with 4 entries, value 34 gives 3 *
     * 34 / 100 = 1. The provider also writes the entry into its result text view, and saveSize
     * later reads those text views.
     */
    void setLisenter() {
        seekBarJeans.setValueDescriptionProvider(new Slider.ValueDescriptionProvider() {
            @Override
            public String getDescription(int value) {
                String s = "";
                if (jeansList != null && jeansList.size() > 0) {
                    s = jeansList.get((jeansList.size() - 1) * value / 100);
                    resultJeans.setText(s);
                }
                return s;
            }
        });
        seekBarHeight.setValueDescriptionProvider(new Slider.ValueDescriptionProvider() {
            @Override
            public String getDescription(int value) {
                String s = "";
                if (heightList != null && heightList.size() > 0) {
                    s = heightList.get((heightList.size() - 1) * value / 100);
                    resultHeight.setText(s);
                }
                return s;
            }
        });
        seekBarShoes.setValueDescriptionProvider(new Slider.ValueDescriptionProvider() {
            @Override
            public String getDescription(int value) {
                String s = "";
                if (shoesList != null && shoesList.size() > 0) {
                    s = shoesList.get((shoesList.size() - 1) * value / 100);
                    resultShoes.setText(s);
                }
                return s;
            }
        });

        seekBarWeight.setValueDescriptionProvider(new Slider.ValueDescriptionProvider() {
            @Override
            public String getDescription(int value) {
                String s = "";
                if (weightList != null && weightList.size() > 0) {
                    s = weightList.get((weightList.size() - 1) * value / 100);
                    resultWeight.setText(s);
                }
                return s;
            }
        });

        seekBarcloths.setValueDescriptionProvider(new Slider.ValueDescriptionProvider() {
            @Override
            public String getDescription(int value) {
                String s = "";
                if (colthesList != null && colthesList.size() > 0) {
                    s = colthesList.get((colthesList.size() - 1) * value / 100);
                    resultcolth.setText(s);
                }
                return s;
            }
        });
        // The T slider draws from the hip list, X from the bust list and Y from the waist list;
        // their result views feed the hip, bust and waist parameters in saveSize.
        seekBarT.setValueDescriptionProvider(new Slider.ValueDescriptionProvider() {
            @Override
            public String getDescription(int value) {
                String s = "";
                if (hiplineList != null && hiplineList.size() > 0) {
                    s = hiplineList.get((hiplineList.size() - 1) * value / 100);
                    resultt.setText(s);
                }
                return s;

            }
        });
        seekBarX.setValueDescriptionProvider(new Slider.ValueDescriptionProvider() {
            @Override
            public String getDescription(int value) {
                String s = "";
                if (bustList != null && bustList.size() > 0) {
                    s = bustList.get((bustList.size() - 1) * value / 100);
                    resultx.setText(s);
                }
                return s;

            }
        });
        seekBarY.setValueDescriptionProvider(new Slider.ValueDescriptionProvider() {
            @Override
            public String getDescription(int value) {
                String s = "";
                if (waistList != null && waistList.size() > 0) {
                    s = waistList.get((waistList.size() - 1) * value / 100);
                    resulty.setText(s);
                }
                return s;

            }
        });

        // Click handling is attached only after the lists exist, because this method runs from
        // getSize's success path.
        nextView.setOnClickListener(this);
        howRuleLL.setOnClickListener(this);
        backImage.setOnClickListener(this);

    }

    /**
     * Parses the whole response string as an object and reads its data object. Each getString
     * throws if its key is missing; the catch then still builds the tag grid, while fields read
     * before the failure keep their values and the sliders are not moved. Sliders are positioned
     * before the tag ids are parsed, so a bad tag array still leaves the saved sizes shown.
     */
    void initHistorySize(String jsonArray) {
        try {
            JSONObject jsonObject = new JSONObject(jsonArray);
            JSONObject data = jsonObject.getJSONObject("data");
            historyClothingSize = data.getString("clothingSize");
            historyBust = data.getString("bust");
            historyHeight = data.getString("height");
            historyHip = data.getString("hip");
            historyPantsSize = data.getString("pantsSize");
            historyWaist = data.getString("waist");
            historyShoeSize = data.getString("shoeSize");
            historyWeight = data.getString("weight");
            initSeekbarShows();
            String blueBoxUserTagIds = data.getString("blueBoxUserTagIds");
            // The literal "null" check comes first because getJSONArray throws when the value is
            // JSON null or a string rather than an array.
            if (!TextUtils.isEmpty(blueBoxUserTagIds)
                    && !"null".equals(blueBoxUserTagIds)) {
                JSONArray jsonArray2 = data.getJSONArray("blueBoxUserTagIds");
                for (int i = 0; i < jsonArray2.length(); i++) {
                    list.add(jsonArray2.getString(i));
                }
            }
            initGroup();
        } catch (JSONException e) {
            initGroup();
            e.printStackTrace();
        }
    }

    // 得到用户标签
    void getType() {
        // Unlike the other requests, this one sends no token. An empty or unparsable tag list
        // posts 3 and a network error posts 4; both close the screen with a toast. Success posts
        // 1, which continues with getHistory.
        StringRequest stringRequest = new StringRequest(
                "https://rest.elnerel.com/v4/blue-box/tags.html?fields=id,name,displayOrder",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        tags = JsonUserTag.getTags(response);
                        if (tags == null || tags.size() == 0) {
                            handler.obtainMessage(3).sendToTarget();
                            return;
                        }
                        handler.obtainMessage(1).sendToTarget();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(4).sendToTarget();
            }

        });
        queue.add(stringRequest);
    }

    // 得到历史 分类
    void getHistory() {
        // Every outcome ends in initGroup, directly or through initHistorySize, so the tag grid is
        // drawn even when the saved data can't be read; tags then appear unselected. This is only
        // reached once tags is non-null, through message 1 or onRestart.
        StringRequest stringRequest = new StringRequest(
                "https://rest.elnerel.com/v4/blue-box/view-user-info.html?fields=id,clothingSize,pantsSize,shoeSize,height,weight,bust,waist,hip,wechat&expand=birthday,wmsShippingAddress,blueBoxStyleIds,blueBoxUserTagIds&access-token="
                        + token,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (BaseJsonAnaly.analyOK(response)) {
                            initHistorySize(response);
                        } else {
                            initGroup();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                initGroup();
            }

        });
        queue.add(stringRequest);
    }

    /**
     * Rebuilds the grid from scratch. Each tag view stores its id as the view tag and its choice
     * as the selected flag, with the background drawable kept in step; saveSize reads exactly
     * these two properties, and MClick toggles the flag and the background together.
     */
    void initGroup() {
        group.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TextView b = new TextView(context);
            b.setText(tags.get(i).getName());
            b.setOnClickListener(new MClick(tags.get(i)));
            b.setTextSize(14);
            if (list != null && list.contains(tags.get(i).getId())) {
                b.setSelected(true);
                b.setBackgroundResource(R.drawable.textbackground_g);
            } else {
                b.setSelected(false);
                b.setBackgroundResource(R.drawable.textbackground);
            }
            b.setTag(tags.get(i).getId());
            group.addView(b);
        }
    }

    /**
     * Ceiling division of index * 100 by size - 1, so the provider's rounding-down division lands
     * back on the same index. Index 1 of 4 entries gives (100 + 2) / 3 = 34, and 3 * 34 / 100 = 1;
     * plain division would give 33 and map back to 0. Math.max keeps a one-entry list from
     * dividing by zero, giving 0.
     */
    private static int toSliderValue(int index, int size) {
        int n = Math.max(size - 1, 1);
        return (index * 100 + n - 1) / n;
    }

    /**
     * Moves each slider to the saved value's position. A value missing from its option list, or
     * empty, leaves that slider untouched. toSliderValue turns the index into 0..100 so the
     * providers map it back to the same entry; for example, index 4 of 9 entries gives 50.
     */
    void initSeekbarShows() {
        // 要求有意义
        if (!TextUtils.isEmpty(historyClothingSize)
                && colthesList.contains(historyClothingSize)) {
            // The lists are already filled here, since this runs only after getSize's success path
            // has started the tag and history requests.
            int index = colthesList.indexOf(historyClothingSize);
            int i = toSliderValue(index, colthesList.size());
            // The text is also set directly, so the field holds the exact saved string that
            // saveSize will send.
            seekBarcloths.setValue(i, false);
            resultcolth.setText(historyClothingSize);
        }
        if (!TextUtils.isEmpty(historyHeight)
                && heightList.contains(historyHeight)) {
            int index = heightList.indexOf(historyHeight);
            int i = toSliderValue(index, heightList.size());
            seekBarHeight.setValue(i, false);
            resultHeight.setText(historyHeight);
        }
        if (!TextUtils.isEmpty(historyPantsSize)
                && jeansList.contains(historyPantsSize)) {
            int index = jeansList.indexOf(historyPantsSize);
            int i = toSliderValue(index, jeansList.size());
            seekBarJeans.setValue(i, false);
            resultJeans.setText(historyPantsSize);
        }
        if (!TextUtils.isEmpty(historyShoeSize)
                && shoesList.contains(historyShoeSize)) {
            int index = shoesList.indexOf(historyShoeSize);
            int i = toSliderValue(index, shoesList.size());
            seekBarShoes.setValue(i, false);
            resultShoes.setText(historyShoeSize);
        }
        if (!TextUtils.isEmpty(historyWeight)
                && weightList.contains(historyWeight)) {
            int index = weightList.indexOf(historyWeight);
            int i = toSliderValue(index, weightList.size());
            seekBarWeight.setValue(i, false);
            resultWeight.setText(historyWeight);
        }
        // Bust, waist and hip are not looked up in their lists and their sliders are not moved;
        // only the text is shown. A value of "null" leaves that text view as it was.
        if (!TextUtils.isEmpty(historyBust) || !TextUtils.isEmpty(historyWaist)
                || !TextUtils.isEmpty(historyHip)) {
            if (!"null".equals(historyBust)) {
                resultx.setText(historyBust);
            }
            if (!"null".equals(historyWaist)) {
                resulty.setText(historyWaist);
            }
            if (!"null".equals(historyHip)) {
                resultt.setText(historyHip);
            }
        }
    }

    /**
     * Gives the five main fields a first-entry default, so the next button's empty checks pass
     * even if the user never moves a slider. Each of these lists needs at least one entry, since
     * get(0) on an empty list throws. The bust, waist and hip fields get no default here.
     */
    void initRestltText() {
        resultcolth.setText(colthesList.get(0));
        resultWeight.setText(weightList.get(0));
        resultShoes.setText(shoesList.get(0));
        resultJeans.setText(jeansList.get(0));
        resultHeight.setText(heightList.get(0));
    }

    /**
     * The config response holds the measure image URL and, under sizeConfig, one array for each
     * measurement. A non-OK response posts 3 and a network error posts 4; both close the screen.
     */
    public void getSize() {
        StringRequest stringRequest = new StringRequest(
                "https://rest.elnerel.com/v4/blue-box/config.html?access-token="
                        + token,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (BaseJsonAnaly.analyOK(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject
                                        .getJSONObject("data");

                                String birthdayWelfare = data
                                        .getString("birthdayWelfare");
                                imageUrl = data.getString("measureImage");
                                // The name data now refers to the nested sizeConfig object, which
                                // holds the eight option arrays.
                                data = data.getJSONObject("sizeConfig");

                                JSONArray clothingSize = data
                                        .getJSONArray("clothingSize");
                                JSONArray pantsSize = data
                                        .getJSONArray("pantsSize");
                                JSONArray shoeSize = data
                                        .getJSONArray("shoeSize");
                                JSONArray height = data.getJSONArray("height");
                                JSONArray weight = data.getJSONArray("weight");
                                JSONArray bust = data.getJSONArray("bust");
                                JSONArray waist = data.getJSONArray("waist");
                                JSONArray hip = data.getJSONArray("hip");
                                jeansList = getList(pantsSize,
                                        new ArrayList<String>());
                                shoesList = getList(shoeSize,
                                        new ArrayList<String>());
                                heightList = getList(height,
                                        new ArrayList<String>());
                                weightList = getList(weight,
                                        new ArrayList<String>());
                                bustList = getList(bust,
                                        new ArrayList<String>());
                                waistList = getList(waist,
                                        new ArrayList<String>());
                                hiplineList = getList(hip,
                                        new ArrayList<String>());
                                colthesList = getList(clothingSize,
                                        new ArrayList<String>());
                                // Order matters: providers first, then the default texts, then the
                                // tag request last, so the history that follows the tags always
                                // finds filled lists. A JSONException earlier in the block skips
                                // all three, so neither tags nor history are loaded.
                                setLisenter();
                                initRestltText();
                                getType();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            handler.obtainMessage(3).sendToTarget();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(4).sendToTarget();
            }

        });
        queue.add(stringRequest);
    }

    void saveSize() {
        String url = "";
        // Builds a bracketed, comma-joined list of the selected tag ids in grid order; ids 3 and 7
        // give "[3,7]".
        String tag = "[";
        // This local list hides the field of the same name; it holds only the ids selected at save
        // time.
        ArrayList<String> list = new ArrayList<String>();
        try {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).isSelected()) {

                    list.add(group.getChildAt(i).getTag()
                            .toString());
                }
            }
            for (int i = 0; i < list.size() - 1; i++) {
                tag = tag + list.get(i) + ",";
            }
            // With nothing selected, list.get(-1) throws; the catch closes the bracket, so the
            // parameter becomes "[]".
            tag = tag + list.get(list.size() - 1) + "]";
        } catch (Exception e) {
            tag = tag + "]";
        }
        try {
            // Each result text is trimmed and UTF-8 encoded; the tag string is appended as built.
            // UTF-8 is a charset every Java platform must support, so the catch branch does not
            // run in practice.
            url = "https://rest.elnerel.com/v4/blue-box/save-base-info-new.html?access-token="
                    + token
                    + "&clothingSize="
                    + URLEncoder
                    .encode(resultcolth.getText().toString().trim(),
                            "UTF-8")
                    + "&pantsSize="
                    + URLEncoder.encode(resultJeans.getText().toString()
                    .trim(), "UTF-8")
                    + "&shoeSize="
                    + URLEncoder.encode(resultShoes.getText().toString()
                    .trim(), "UTF-8")
                    + "&height="
                    + URLEncoder.encode(resultHeight.getText().toString()
                    .trim(), "UTF-8")
                    + "&weight="
                    + URLEncoder.encode(resultWeight.getText().toString()
                    .trim(), "UTF-8")
                    + "&bust="
                    + URLEncoder
                    .encode(resultx.getText().toString().trim(),
                            "UTF-8")
                    + "&hip="
                    + URLEncoder.encode(resultt.getText().toString().trim(),
                    "UTF-8")
                    + "&waist="
                    + URLEncoder
                    .encode(resulty.getText().toString().trim(),
                            "UTF-8") + "&blueBoxUserTagIds=" + tag;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // A Volley StringRequest built from only a URL and listeners is sent as a GET, so all
        // values travel in the query string.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 257 opens the success screen, 130 says the save was refused, 68 shows a network toast.
                        if (BaseJsonAnaly.analyOK(response)) {
                            handler.obtainMessage(257).sendToTarget();
                        } else {
                            handler.obtainMessage(130).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Appends each element, converted to a string, to the given list and returns that same list;
     * if an element can't be read, the entries added so far are returned.
     */
    public ArrayList<String> getList(JSONArray array,
                                     ArrayList<String> arrayList) {
        try {
            for (int i = 0; i < array.length(); i++) {
                arrayList.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Maps progress to an index with size * progress / 100. Progress 100 is handled on its own
     * because size * 100 / 100 equals size, one past the end. With 9 entries, progress 50 gives
     * index 4 and progress 99 gives index 8. Only the five main sliders are handled; the bust,
     * waist and hip ids fall through to default.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        switch (seekBar.getId()) {
            case R.id.seekBarcloths:
                if (progress == 100) {
                    resultcolth.setText("" + colthesList.get(colthesList.size() - 1));
                } else {
                    resultcolth.setText("" + (colthesList.get(colthesList.size() * progress / 100)));
                }
                break;
            case R.id.seekBarJeans:
                if (progress == 100) {
                    resultJeans.setText("" + (jeansList.get(jeansList.size() - 1)));
                } else {
                    resultJeans.setText("" + (jeansList.get(jeansList.size() * progress / 100)));
                }
                break;
            case R.id.seekBarShoes:
                if (progress == 100) {
                    resultShoes.setText("" + (shoesList.get(shoesList.size() - 1)));
                } else {
                    resultShoes.setText("" + (shoesList.get(shoesList.size() * progress / 100)));
                }
                break;
            case R.id.seekBarHeight:
                if (progress == 100) {
                    resultHeight.setText("" + (heightList.get(heightList.size() - 1)));
                } else {
                    resultHeight.setText("" + heightList.get(heightList.size() * progress / 100));
                }

                break;
            case R.id.seekBarWeight:
                if (progress == 100) {
                    resultWeight.setText("" + (weightList.get(weightList.size() - 1)));
                } else {
                    resultWeight.setText("" + (weightList.get(weightList.size() * progress / 100)));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Back closes with a slide-out animation, and the rule view opens the measurement help screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,
                        R.anim.slide_out_to_right_fast);
                break;
            case R.id.howRuleLL:
                showPOp();
                break;


            case R.id.nextRL:
                // The fields are checked in a fixed order and only the first empty one gets a
                // toast. Bust, waist and hip are not checked, so they may be sent empty.
                if (TextUtils.isEmpty(resultcolth.getText().toString().trim())) {
                    ToastUtil.showShort(context, getString(R.string.clothnull));
                } else if (TextUtils.isEmpty(resultHeight.getText().toString()
                        .trim())) {
                    ToastUtil.showShort(context, getString(R.string.heightnull));
                } else if (TextUtils.isEmpty(resultJeans.getText().toString()
                        .trim())) {

                    ToastUtil.showShort(context, getString(R.string.jeansnull));
                } else if (TextUtils.isEmpty(resultShoes.getText().toString()
                        .trim())) {
                    ToastUtil.showShort(context, getString(R.string.shoesnull));
                } else if (TextUtils.isEmpty(resultWeight.getText().toString()
                        .trim())) {
                    ToastUtil.showShort(context, getString(R.string.weightnull));
                } else {
                    saveSize();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A Handler built with no arguments binds to the creating thread's Looper; the activity is
     * created on the main thread, so every case runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages 3 and 4 come from a failed config or tag load, where the screen has
                // nothing usable to show, so it closes.
                case 3:
                case 4:
                    ToastUtil.showShort(context,
                            getString(R.string.network_request_failure));
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left_fast,
                            R.anim.slide_out_to_right_fast);
                    break;
                case 257:
                    // The success screen is opened on top; this activity is not finished here.
                    startActivity(new Intent(context, ApplySuccess.class));
                    overridePendingTransition(R.anim.slide_in_from_right_fast,
                            R.anim.slide_out_to_left_fast);
                    break;
                case 130:
                    ToastUtil.showShort(context, getString(R.string.savefail));
                    break;
                case 68:
                    ToastUtil.showShort(context,
                            getString(R.string.network_request_failure));
                    break;
                // A non-empty tag list arrived, so the saved values can now be fetched and matched
                // against both the size lists and the tags.
                case 1:

                    getHistory();
                    break;
                default:
                    break;
            }
        }
    };

    void showPOp() {
        // Passes the measure image URL from the config response under the "url" extra.
        startActivity(new Intent(context, HowRuleAty.class).putExtra("url",
                imageUrl));
        overridePendingTransition(R.anim.slide_in_from_right_fast,
                R.anim.slide_out_to_left_fast);
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel; at density 2.0, 360 dp becomes 720.5 and then 720.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatch threads, so requests still waiting are not
        // processed after the screen is gone.
        queue.stop();
    }

    /**
     * Toggles a tag view between selected and unselected, swapping the background to match;
     * saveSize reads only the selected flag.
     */
    public class MClick implements View.OnClickListener {
        UserTag tag;

        MClick(UserTag tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                v.setBackgroundResource(R.drawable.textbackground);
                v.setSelected(false);
            } else {
                v.setBackgroundResource(R.drawable.textbackground_g);
                v.setSelected(true);
            }
        }
    }
}
