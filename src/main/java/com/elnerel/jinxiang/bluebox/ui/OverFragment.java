/*
 * A fragment that loads the current blue box, shows its description and two item grids, and lets
 * the user choose and save its next scheduled date. Volley callbacks post message codes to a
 * Handler, which closes the loading dialog and updates the views. Shared state is blueBoxBean, set
 * by the load response and read by the date picker and the save request. A second piece is
 * timeIndex, written by the wheel listener and popup setup and read by save and the post-save
 * display. findViews must run before init, and the token must be read before any request is built.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.adapter.WaitingSendBackAdp;
import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.bluebox.json.JsonBlueBox;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.common.view.WheelView;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

public class OverFragment extends Fragment implements View.OnClickListener {

    private TextView description;
    private CustomGridView hasBuyGridView;
    private TextView time;
    private View saveTime;
    private RequestQueue queue;
    private BlueBoxBean blueBoxBean;
    private CustomGridView noBuyGridView;
    private View hasBuyText;
    private View noBuyText;
    private View scrollView;
    private String token;
    private Context context;
    /**
     * -1 means no date chosen yet. Otherwise it indexes the parallel option list sent to the
     * server and the value list shown to the user.
     */
    int timeIndex = -1;
    private DialogUtil dialogUtil;
    private View ll;
    private ScrollView scrollView1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_over, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        init();
    }

    void findViews(View view) {
        description = (TextView) view.findViewById(R.id.description);
        hasBuyGridView = (CustomGridView) view.findViewById(R.id.hasBuyGridView);
        time = (TextView) view.findViewById(R.id.time);
        saveTime = view.findViewById(R.id.save);
        saveTime.setOnClickListener(this);
        noBuyGridView = (CustomGridView) view.findViewById(R.id.noBuyGridView);
        hasBuyText = view.findViewById(R.id.hasBuyText);
        noBuyText = view.findViewById(R.id.noBuyText);
        scrollView = view.findViewById(R.id.rl);
        ll = view.findViewById(R.id.ll);
        scrollView1 = (ScrollView) view.findViewById(R.id.scrollView);
    }

    void init() {
        context = getContext();
        // Reads the token before netWorkCurrent puts it into the URL.
        getToken();
        queue = Volley.newRequestQueue(context);
        // Created before netWorkCurrent, which shows a dialog that the handler later cancels.
        dialogUtil=new DialogUtil(context);
        netWorkCurrent();
        time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored until the current box has loaded. Before the response, or after
                // a failed load, blueBoxBean is null and there are no dates to pick.
                if (blueBoxBean != null) {
                    ll.setVisibility(View.VISIBLE);
                    getBarHeight();
                    // Sized against the popup, which is one third of the window high. For a 1920px
                    // window, a 144px navigation bar and density 3, this is 640 - 144 - 150 = 346
                    // px.
                    ll.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.getWindowWidth(context), AppUtil.getWindowHeight(context)/3-barHeight-dip2px(context, 50)));
                    // Posted so the scroll runs after the layout pass applies the new height of
                    // ll.
                    scrollView1.post(new Runnable() {
                        public void run() {
                            scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    showPopWindow();
                }
            }
        });
    }

    /**
     * Pixel height of the navigation bar. It shrinks ll and lifts the popup above the bar, and it
     * keeps its last value when the bar is reported hidden.
     */
    int barHeight = 0;

    /**
     * Both framework resources are looked up by name. An identifier of 0 means the resource is
     * absent, and barHeight is left as it was.
     */
    void getBarHeight() {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean isvisible=false;
        if (resourceId > 0) {
            // 获取NavigationBar是否显示
            isvisible = resources.getBoolean(resourceId);
        }
    //            如果能NavigationBar显示，则获取Navigation 的高度
        if (isvisible) {
            resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                barHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
    }

    void netWorkCurrent() {
        // The dialog stays open until the handler receives any message, success or failure.
        dialogUtil.showDialog(getString(R.string.loading));
        Log.i("-------------oo", "https://rest.mall-api.example/v4/mall/current-mall-blue-box.html");
        StringRequest request = new StringRequest("https://rest.mall-api.example/v4/mall/current-mall-blue-box.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null result from JsonBlueBox covers any response it cannot turn into a bean,
                // and leaves the time picker disabled.
                blueBoxBean = JsonBlueBox.getBlueBox(response);
                if (blueBoxBean == null) {
                    // 67 is 0x43 in the handler, the failed-to-load toast. 65 below is 0x41, which
                    // fills the views, and 68 is 0x44, the network error toast.
                    handler.obtainMessage(67).sendToTarget();
                } else {
                    handler.obtainMessage(65).sendToTarget();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        // A 10 second timeout and no retries. The save request sets no policy, so it keeps the
        // Volley default.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
    }

    void saveNextBlueBoxTime(int index) {
        // No date has been picked, so nothing is sent.
        if (index == -1) {
            ToastUtil.showShort(context,getString(R.string.pleasechoosetime));
        } else {
            // The option at index goes to the server. After success, the handler shows the value
            // entry at the same timeIndex.
            StringRequest request = new StringRequest("https://rest.mall-api.example/v4/mall/save-mall-blue-box-scheduled-date.html?access-token="
                    + token + "&id="
                    + blueBoxBean.getId() + "&scheduledDate=" + blueBoxBean.getOptionalScheduledDateOption().get(index), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (BaseJsonAnaly.analyOK(response)){
                        ToastUtil.showShort(context,context.getString(R.string.savenexttime));
                        // On success, the handler locks the time field and hides the save button,
                        // so the date cannot be saved twice.
                        handler.obtainMessage(0x101).sendToTarget();

                    }else {
                        ToastUtil.showShort(context,context.getString(R.string.savenexttimefail));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showShort(context,context.getString(R.string.network_request_failure));
                }
            });
            queue.add(request);
        }
    }

    /**
     * Every code ends up here, so view updates from the request callbacks happen on the thread of
     * this Handler's looper.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs before the switch for every code, including 0x101, so the load dialog never
            // outlives the first reply.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 0x41:
                    initViews();
                    break;
                case 0x43:
                    ToastUtil.showShort(context, context.getString(R.string.failed_to_load));
                    break;
                case 0x44:
                    ToastUtil.showShort(context, context.getString(R.string.network_request_failure));
                    break;
                case 0x101:
                    time.setClickable(false);
                    // Casts the value entry at timeIndex, the same index whose option was just
                    // saved.
                    time.setText((String)blueBoxBean.getOptionalScheduledDateValue().get(timeIndex));
                    saveTime.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };


    void initViews() {
        // An empty scheduled date means none has been saved yet, so the save button shows and the
        // time field stays clickable. Otherwise the saved date is shown and locked.
        if (TextUtils.isEmpty(blueBoxBean.getScheduledDate())) {
            saveTime.setVisibility(View.VISIBLE);
        } else {
            saveTime.setVisibility(View.GONE);
            time.setTextColor(context.getResources().getColor(R.color.maxblack));
            time.setText(blueBoxBean.getScheduledDate());
            time.setClickable(false);
        }
        description.setText(blueBoxBean.getDescription());
        // A null or empty list hides the section's heading, and the grid keeps no adapter.
        if (blueBoxBean.getMallBlueBoxDetailHasBuy() != null && blueBoxBean.getMallBlueBoxDetailHasBuy().size() > 0) {
            hasBuyGridView.setAdapter(new WaitingSendBackAdp(blueBoxBean.getMallBlueBoxDetailHasBuy(), context, true));
        } else {
            hasBuyText.setVisibility(View.GONE);
        }

        if (blueBoxBean.getMallBlueBoxDetailNotBuy() != null && blueBoxBean.getMallBlueBoxDetailNotBuy().size() > 0) {
            noBuyGridView.setAdapter(new WaitingSendBackAdp(blueBoxBean.getMallBlueBoxDetailNotBuy(), context, false));
        } else {
            noBuyText.setVisibility(View.GONE);
        }

    }

    void showPopWindow() {
        time.setTextColor(getResources().getColor(R.color.maxblack));
        // Preselects value entry 1 and sets timeIndex to 1, so confirming and saving without
        // scrolling submits that entry.
        time.setText((String) blueBoxBean.getOptionalScheduledDateValue().get(1));
        timeIndex = 1;
        View view = LayoutInflater.from(context).inflate(R.layout.poplayout_overframent, null);
        View cancle = view.findViewById(R.id.cancle);
        View comfirm = view.findViewById(R.id.comfirm);
        WheelView timeWheelView = (WheelView) view.findViewById(R.id.timeWheelView);
        timeWheelView.setItems(blueBoxBean.getOptionalScheduledDateValue());
        timeWheelView.setSeletion(1);
        timeWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                // The wheel's index is shifted down by one before use. For example, selectedIndex
                // 3 gives timeIndex 2 for both date lists.
                timeIndex = selectedIndex - 1;
                time.setText(item);
            }
        });

        // Full window width and one third of the window height, the same third that sizes ll.
        final PopupWindow popupWindow = new PopupWindow(view, AppUtil.getWindowWidth(context), AppUtil.getWindowHeight(context)/3);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 popupWindow.dismiss();
            }
        });
        // Confirm only closes the popup. The pick is already in timeIndex and is sent when the
        // save button is tapped.
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 popupWindow.dismiss();
            }
        });
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAlphaAnim);
        popupWindow.setOutsideTouchable(false);
        // Focusable so the popup takes key input such as back. Outside touches do not dismiss it.
        popupWindow.setFocusable(true);
        // Every dismissal path, whether cancel, confirm or back, hides ll again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ll.setVisibility(View.GONE);
            }
        });
        // Anchored to the bottom edge and raised by barHeight, so the popup sits above the
        // navigation bar.
        popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, barHeight);
    }

    void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        token = dao.getUserInfo().getToken();
        dao.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener, so every call saves the current
        // timeIndex.
        saveNextBlueBoxTime(timeIndex);
    }
    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds positive values to
     * nearest. For example, 50dp at density 3 gives 150.5, which becomes 150.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
