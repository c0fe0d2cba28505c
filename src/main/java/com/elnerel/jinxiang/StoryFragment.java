/*
 * Loads the home list into a ListView through a shared Volley queue and turns the response into
 * handler messages 1 (items), 2 (empty list), 3 (parse failure) or 4 (network error). Tapping a
 * story item opens StoryDetailAty. Video items call back through videoPlayListener, which
 * downloads the file on a worker thread and reports the local path as message 65, or failure as
 * 66. The first successful download sets up the VideoView's controller; later ones only change the
 * path. Playback stops and the video panel hides when the close button is pressed or the fragment
 * stops.
 */
package com.elnerel.jinxiang;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.HomeListAdp;
import com.elnerel.jinxiang.bean.HomeData;
import com.elnerel.jinxiang.bean.HomeItem;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.listener.VideoPlayListener;
import com.elnerel.jinxiang.util.AppUtil;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.FileUtil;
import com.elnerel.jinxiang.util.SDUtil;
import com.elnerel.jinxiang.util.ToastUtil;

import java.util.ArrayList;

public class StoryFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	ListView storyList;
	HomeData homeData;
	ArrayList<HomeItem> homeItems;
	HomeListAdp adapter;
	DialogUtil dialogUtil;
	int screenWidth, storyItemHeight, articleItemHeight, videoHeight;
	RelativeLayout.LayoutParams storyItemParams, articleItemParams;
	View homeVideoLayout;
	ImageView homeVideoClose;
	VideoView homeVideo;
	MediaController mediaController;
	boolean initVideoOk;
	int position;
	/**
	 * Static, so one queue is reused across fragment instances; built from the application
	 * context, so it holds no activity.
	 */
	private static RequestQueue sQueue;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_story, null, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListener();
		screenWidth = AppUtil.getWindowWidth(getActivity());
		// For a 1080-pixel-wide screen, story items are 1512 high, and article items and the video
		// panel are 810.
		storyItemHeight = screenWidth * 7 / 5;
		articleItemHeight = screenWidth * 3 / 4;
		videoHeight = screenWidth * 3 / 4;
		storyItemParams = new RelativeLayout.LayoutParams(screenWidth,
				storyItemHeight);
		articleItemParams = new RelativeLayout.LayoutParams(screenWidth,
				articleItemHeight);
		homeVideoLayout.setLayoutParams(articleItemParams);
		initData();
	}

	void findViews() {
		// Views are looked up in the host activity's hierarchy, which includes this fragment's
		// layout only after onCreateView has returned it and it is attached.
		homeVideoLayout = (View) getActivity().findViewById(
				R.id.homeVideoLayout);
		homeVideo = (VideoView) getActivity().findViewById(R.id.homeVideo);
		homeVideoClose = (ImageView) getActivity().findViewById(
				R.id.homeVideoClose);
		storyList = (ListView) getActivity().findViewById(R.id.homeList);
	}

	void setListener() {
		homeVideoClose.setOnClickListener(this);
		storyList.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen stops playback and hides the video panel.
		stopPlay();
	}

	void initData() {
		dialogUtil = new DialogUtil(getActivity());
		dialogUtil.showDialog("正在加载");
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		RequestQueue mQueue = sQueue;
		StringRequest stringRequest = new StringRequest(
				"https://rest.shop.example/v1/mall/" + "list-home.html",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						homeData = JsonAnaly.analyHomeList(response);
						if (homeData != null) {
							homeItems = homeData.getHomeItems();
							// A parsed HomeData with null items counts as a parse failure (3),
							// apart from an empty list (2).
							if (homeItems == null) {
								handler.obtainMessage(3)
										.sendToTarget();
							} else if (homeItems.size() == 0) {
								handler.obtainMessage(2)
										.sendToTarget();
							} else {
								handler.obtainMessage(1)
										.sendToTarget();
							}
						} else {
							handler.obtainMessage(3)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(4)
								.sendToTarget();
					}
				});

		mQueue.add(stringRequest);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			// The dialog is cancelled first; if the fragment has detached by the time the message
			// arrives, nothing else is done.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				initList();
				break;
			case 4:
				ToastUtil.showNetError(getActivity());
				break;
			case 3:
				ToastUtil.showShort(getActivity(), "获取数据失败");
				break;
			case 2:
				ToastUtil.showShort(getActivity(), "未获取到数据");
				break;
			case 65:
				String videoPath = msg.obj.toString();
				// initVideoOk is set only after the first start, so only the first download
				// configures the controller.
				if (!initVideoOk) {
					initVideo(videoPath);
				} else {
					startPlay(videoPath);
				}
				break;
			case 66:
				ToastUtil.showShort(getActivity(), "视频加载失败");
				break;
			default:
				break;
			}
		}
	};

	void initList() {
		adapter = new HomeListAdp(getActivity(), homeItems, storyItemParams,
				articleItemParams, videoPlayListener);
		storyList.setAdapter(adapter);
	}

	VideoPlayListener videoPlayListener = new VideoPlayListener() {
		@Override
		public void videoPlay(String path) {
			homeVideoLayout.setVisibility(View.VISIBLE);
			downloadVideo(path);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only type 0 items react to taps; the host activity is finished, and the story screen
		// gets back by starting MainActivity again.
		if (homeItems.get(position).getType() == 0) {
			startActivity(new Intent(getActivity(), StoryDetailAty.class)
					.putExtra("id", homeItems.get(position).getStory().getId())
					.putExtra(
							"imgUrl",
							homeItems.get(position).getStory().getCover()
									.getAbsoluteMediaUrl()));
			getActivity().overridePendingTransition(
					R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			getActivity().finish();
		}
	}

	void downloadVideo(final String path) {
		// The name keeps the leading slash, e.g. "x/y/clip.mp4" gives "/clip.mp4", which is
		// appended directly to SDUtil.getVideoDirPath(); a path without "/" makes substring throw.
		final String videoName = path.substring(path.lastIndexOf("/"),
				path.length());
		dialogUtil.showDialog("请稍候，正在加载视频");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isOK = FileUtil.downloadVideo(path, videoName);
				if (isOK) {
					// The worker thread cannot touch views, so results go through the handler to
					// the main thread, which also cancels the dialog.
					String videoPath = SDUtil.getVideoDirPath() + videoName;
					handler.obtainMessage(65, videoPath)
							.sendToTarget();
				} else {
					handler.obtainMessage(66).sendToTarget();
				}
			}
		}).start();
	}

	void initVideo(String videoPath) {
		mediaController = new MediaController(getActivity());
		// The controller is attached but hidden, so no playback controls are shown.
		mediaController.setVisibility(View.GONE);
		homeVideo.setMediaController(mediaController);
		mediaController.setMediaPlayer(homeVideo);
		homeVideo.setOnCompletionListener(VideoCompletionListener);
		startPlay(videoPath);
		initVideoOk = true;
	}

	void startPlay(String videoPath) {
		homeVideo.setVideoPath(videoPath);
		homeVideo.start();
	}

	void stopPlay() {
		// The panel is hidden even when nothing is playing.
		if (homeVideo.isPlaying()) {
			homeVideo.stopPlayback();
		}
		homeVideoLayout.setVisibility(View.GONE);
	}

	MediaPlayer.OnCompletionListener VideoCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeVideoClose:
			stopPlay();
			break;
		default:
			break;
		}
	}
}
