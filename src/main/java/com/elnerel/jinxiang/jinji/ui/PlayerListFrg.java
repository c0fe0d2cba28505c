/*
 * Shows a pull-to-refresh list with a "go live" entry first, then the current live programs, then
 * pages of records, and opens the matching screen when a row is tapped. The go-live image request
 * and the live program request start together. When the live program request ends in any way, the
 * handler loads page one of the records. Handler codes lead either to initList, which rebuilds the
 * adapter over livingItems, or to update, which only notifies it. A tap reads the stored login,
 * and a live row fetches a messenger token, connects to RongIM and joins the stream's chat room.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.jinxiang.jinji.adapter.PlayerListAdp;
import com.elnerel.jinxiang.jinji.bean.PlayerList;
import com.elnerel.jinxiang.jinji.json.PlayerJsonAnaly;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.elnerel.jinxiang.user.userlive.ui.CreateLiveActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own row click listener; the refresh listener and the Handler are inner objects that
 * share the fields below with it.
 */
public class PlayerListFrg extends Fragment implements AdapterView.OnItemClickListener {
    private RequestQueue queue;
    private PullToRefreshListView playerList;
    private PlayerListAdp playerListAdp;
    /**
     * Live programs from the last getPlayerlist call. It is null after a failed request and is
     * re-added at the front of livingItems by each initList.
     */
    private ArrayList<PlayerList> playerListItem;
    private UserInfo userInfo;
    private String token;
    private String tokentoRong;
    private Context context;
    /**
     * The "go live" entry built from the advertisement cover. Once set it stays set, and every
     * initList puts it at index 0 again.
     */
    PlayerList fistItem;
    /**
     * Rows in display order. Changes to it are followed by update, or by initList, which builds
     * the adapter over it.
     */
    private ArrayList<PlayerList> livingItems = new ArrayList<>();
    /**
     * Load modes for getLiveList. STATUS_INIT also serves as handler code 1, which leads to
     * initList.
     */
    final int STATUS_INIT = 1;
    final int STATUS_REFRESH = 2;
    final int STATUS_LOAD_MORE = 3;
    /**
     * Last requested record page. It is raised before a load-more request and lowered again by
     * loadFailed if that page brings nothing.
     */
    int currentPage = 1;
    /**
     * Starts true, so a pull-up before any page has reported its meta only says that everything is
     * loaded.
     */
    boolean isLast = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // One queue serves every request of this fragment and is stopped in onDestroy.
        queue = Volley.newRequestQueue(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_player_list, container, false);
        playerList = (PullToRefreshListView) fragmentView.findViewById(R.id.playerList);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // BOTH enables pull-down refresh and pull-up load-more.
        playerList.setMode(PullToRefreshBase.Mode.BOTH);
        playerList.setOnItemClickListener(this);
        playerList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新的时候
                livingItems.clear();
                // Rows are cleared and the adapter is told at once. The full list is rebuilt
                // later, when the chain started by getPlayerlist reaches initList.
                if (playerListAdp != null) {
                    update();
                }
                getPlayerlist();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 当加载更多
                if (isLast) {
                    // Nothing is requested here, so the refresh indicator has to be closed here.
                    ToastUtil.showShort(context, getString(R.string.all_data_has_been_loaded));
                    if (playerList.isRefreshing()) {
                        playerList.onRefreshComplete();
                    }
                } else {
                    // Asks for currentPage + 1 and appends it.
                    getLiveList(STATUS_LOAD_MORE);
                }

            }
        });
        // These two requests run at the same time. The "go live" entry goes in front of the list
        // whichever of them answers first.
        getGoLiveImage();
        getPlayerlist();


        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 获取直播节目列表
     */
    void getPlayerlist() {
        // Each outcome posts a code (65 for rows, 67 for none, 68 for an error), and the handler
        // answers each of them by loading page one of the records. Live programs therefore always
        // load before records.
        StringRequest request = new StringRequest("https://rest.shop.example/v5/live/list-live-program.html?fields=id,name,streamName&expand=crmUser,cover,onlineUserNum,liveProgramHeaderStatus,likeCount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                playerListItem = PlayerJsonAnaly.getPlayerList(response);
                if (playerListItem != null && playerListItem.size() > 0) {
                    handler.obtainMessage(65).sendToTarget();
                } else {
                    handler.obtainMessage(67).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                playerListItem = null;
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(request);


    }

    /**
     * 获取列表
     *
     * @param status
     */
    void getLiveList(final int status) {

        String url = "https://rest.shop.example/v5/live/list-live-program-record-header.html?fields=id,name,streamName,viewCount,likeCount,shareCount&expand=recordUrl,crmUser,cover&page=";
        switch (status) {
            case STATUS_INIT:
            case STATUS_REFRESH:
                // Init and refresh always restart at page 1.
                currentPage = 1;
                url += currentPage;
                break;
            case STATUS_LOAD_MORE:
                // Raised before the request. loadFailed lowers it if this page is empty or fails.
                currentPage++;
                url += currentPage;
                break;

        }
        Log.i("-----------------", url);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<PlayerList> playerList = PlayerJsonAnaly.getPlayerList(response);

                if (playerList != null && playerList.size() > 0) {
                    try {
                        JSONObject data = new JSONObject(response);
                        // Paging comes from data._meta, where totalCount actually holds pageCount.
                        // For example, pageCount 3 with currentPage 2 leaves isLast false, and
                        // currentPage 3 sets it true.
                        JSONObject page = data.getJSONObject("data").getJSONObject("_meta");

                        int totalCount = page.getInt("pageCount");
                        int currentPage = page.getInt("currentPage");//当前页
                        isLast = totalCount <= currentPage;

                    } catch (JSONException e) {
                        // A missing _meta leaves isLast unchanged, but the rows are still used.
                        e.printStackTrace();
                    }

                    // A first page replaces the old rows; a load-more page is appended after them.
                    if (status != STATUS_LOAD_MORE) {
                        livingItems.clear();
                    }
                    livingItems.addAll(playerList);


                    if (status == STATUS_LOAD_MORE) {
                        // Code 33 only notifies the adapter. Code 1 rebuilds it through initList,
                        // which also puts the live programs and the go-live entry in front.
                        handler.obtainMessage(33).sendToTarget();
                    } else {
                        handler.obtainMessage(1).sendToTarget();
                    }
                } else {

                    // An empty or failed first page still leads to initList, so the live programs
                    // and the "go live" entry are shown; a load more only gives its page back.
                    loadFailed(status, 3);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFailed(status, 4);
            }
        });
        queue.add(request);


    }

    /**
     * For load more, the page counter goes back so the next pull-up asks for the same page, and
     * the view is only refreshed. Otherwise what (3 for empty, 4 for error) still leads to
     * initList.
     */
    void loadFailed(int status, int what) {
        if (status == STATUS_LOAD_MORE) {
            currentPage--;
            handler.obtainMessage(33).sendToTarget();
        } else {
            handler.obtainMessage(what).sendToTarget();
        }
    }

    /**
     * 获取立即直播图片和数据
     */
    void getGoLiveImage() {
        StringRequest request = new StringRequest("https://rest.shop.example/v5/home/list-advertisement.html?AdvertisementHeaderSearch[id]=4&fields=id,name&expand=advertisementDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a response that analyOK accepts is parsed. The cover is taken from the
                // first item's first advertisementDetail.
                if (BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject data = new JSONObject(response);
                        data = data.getJSONObject("data").getJSONArray("items").getJSONObject(0);
                        data = data.getJSONArray("advertisementDetail").getJSONObject(0);

                        JSONObject cover = data.getJSONObject("cover");

                        Cover coverItem = BaseJsonAnaly.analyCover(cover);
                        fistItem = new PlayerList();
                        fistItem.setGoLive(true);
                        fistItem.setCover(coverItem);
                        // Without an adapter yet, the entry waits in fistItem for initList; with
                        // one, it is inserted now.
                        if (playerListAdp != null) {
                            livingItems.add(0, fistItem);
                            update();
                        }

                    } catch (JSONException e) {
                        // A missing item, detail or cover leaves fistItem unchanged.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    /**
     * Inserts the live programs at index 0, then the go-live entry at index 0. For example, 10
     * records, 2 live programs and a go-live entry give 13 rows: go-live at 0, live programs at 1
     * and 2, records from 3. A new adapter is set each time.
     */
    void initList() {
        if (playerListItem != null) {
            livingItems.addAll(0, playerListItem);
        }
        if (fistItem != null) {
            livingItems.add(0, fistItem);
        }

        playerListAdp = new PlayerListAdp(livingItems, context);
        playerList.setAdapter(playerListAdp);
    }


    void update() {
        playerListAdp.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the fragment is destroyed.
        queue.stop();
    }

    /**
     * Built without a Looper argument, so it binds to the thread that creates the fragment. Every
     * message first ends the refresh indicator.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            playerList.onRefreshComplete();
            switch (msg.what) {
                // Code 1 comes from a loaded first page, 3 from an empty one and 4 from a failed
                // one; all three rebuild the adapter.
                case STATUS_INIT:
                case 3:
                case 4:
                    initList();
                    break;
                case 33:
                    update();
                    break;
                // The live program request has finished in one of its three ways, so page one of
                // the records is loaded next.
                case 65:
                case 67:
                case 68:
                    getLiveList(STATUS_INIT);
                    break;
            }


        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reloads the stored user on each tap. getToken already shows a toast when no user exists,
        // and only a non-empty token lets the tap continue.
        getToken();
        if (TextUtils.isEmpty(token)) {//未登录
            ToastUtil.showShort(context, "请先登录...");
        } else {

            // Row positions are one past the index into livingItems, hence position - 1. Despite
            // its name, recordUrl holds the live status text.
            String recordUrl = livingItems.get(position - 1).getLiveProgramHeaderStatus();

            // The go-live entry opens CreateLiveActivity whatever its status.
            if (livingItems.get(position - 1).isGoLive()) {
                startActivity(new Intent(context, CreateLiveActivity.class));
            } else {
                if (!TextUtils.isEmpty(recordUrl)) {
                    // A non-empty status opens the chat room only when it equals this exact text;
                    // any other non-empty status does nothing.
                    if (recordUrl.equals("直播中")) {
                        // The cover URL, name, id and stream name are written with commit, which
                        // is synchronous, before the chat room is joined.
                        getActivity().getSharedPreferences("live", getContext().MODE_PRIVATE).edit().putString("from", "live").
                                putString("url", livingItems.get(position - 1).getCover().getAbsoluteMediaUrl()).
                                putString("name", livingItems.get(position - 1).getName()).
                                putString("id", livingItems.get(position - 1).getId()).
                                putString("streamName", livingItems.get(position - 1).getStreamName()).commit();
                        getTokentoCustomer(livingItems.get(position - 1).getStreamName());

                    }

                } else {
                    // Rows without a status play their recordUrl in PlayerActivity.
                    startActivity(new Intent(context, PlayerActivity.class).putExtra("recordUrl"
                            , livingItems.get(position - 1).getRecordUrl()).putExtra("id", livingItems.get(position - 1).getId()));
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
            }
        }
    }

    /**
     * Sets userInfo and token from the local user database. getTokentoCustomer reads userInfo, so
     * this must run first.
     */
    private void getToken() {
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        userInfo = userInfoDao.getUserInfo();
        // The token is cleared when no stored user exists.
        if (userInfo == null) {
            token = null;
            ToastUtil.showShort(context, "请先登录...");
        } else {

            token = userInfo.getToken();

        }
        // The DAO is opened and closed again on every call.
        userInfoDao.close();
    }

    /**
     * Needs a non-null userInfo, which onItemClick ensures by requiring a non-empty token. The
     * RongIM user is set before the token check. Then either LoginActivity opens with request code
     * 1001, or a messenger token is fetched and startChartRoom joins the room for stream s.
     */
    void getTokentoCustomer(final String s) {
        MMessageProvider mMessageProvider = new MMessageProvider();
        mMessageProvider.setUserId(userInfo.getId());
        RongIM.registerMessageTemplate(mMessageProvider);
        RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(userInfo.getId(), userInfo.getName(), Uri.parse(userInfo.getAvatar_url())));
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        if (DataUtil.netDataIsEmpty(token)) {//未登录
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, 1001);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);

        } else {
            StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/authorize-messenger.html?access-token=" + token, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The messenger token is the trimmed data string. If parsing fails,
                        // tokentoRong keeps its previous value and startChartRoom still runs with
                        // it.
                        tokentoRong = jsonObject.getString("data").trim();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startChartRoom(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));

                }
            });
            queue.add(request);
        }
    }

    void startChartRoom(final String ss) {
        // Connects with the token from getTokentoCustomer. Only onSuccess opens the chat room,
        // whose id is "chatRoom" followed by the stream name; the other callbacks only log.
        RongIM.connect(tokentoRong, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

                Log.i("---------r", "token error");
            }

            @Override
            public void onSuccess(String s) {
                Log.i("----------", "chatRoom" + ss);

                RongIM.getInstance().startConversation(context, Conversation.ConversationType.CHATROOM, "chatRoom" + ss, "锦尚志");
                getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.i("-----------r", errorCode.toString());

            }
        });


    }

}
