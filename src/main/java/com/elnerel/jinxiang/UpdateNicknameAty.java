/*
 * Lets the user change their nickname and send it to the server. onClick trims the input and, if
 * it is not empty, updateNickname shows a progress dialog, reads the saved token from UserInfoDao,
 * and posts the name on a background thread. The worker reports back only through handler message
 * codes: 33 closes the screen, 35 shows a retry toast and 36 shows a network error. dialogUtil is
 * set in updateNickname before the thread starts, so it is never null when handler cancels it.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.network.UploadFile;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ToastUtil;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class UpdateNicknameAty extends Activity implements View.OnClickListener {

	ImageView commonBack;
	TextView commonTitle;
	EditText updateNicknameInput;
	Button updateNicknameOk;

	Context context;
	DialogUtil dialogUtil;
	UserInfoDao userInfoDao;
	String token, strNickname;

	/**
	 * Built on the thread that creates the activity, so the worker thread passes its outcome here
	 * by message code rather than touching views itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The dialog is dismissed before the switch, so every code closes it, including codes
			// with no case.
			dialogUtil.cancelDialog();

			switch (msg.what) {

			case 33:

				back();
				break;

			case 35:

				ToastUtil.showShort(context, "修改失败，请重试");
				break;

			case 36:

				ToastUtil.showNetError(context);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_update_nickname);
		findViews();
		setListener();

		userInfoDao = new UserInfoDao(context);
	}

	void findViews() {
		commonBack = (ImageView) findViewById(R.id.commonBack);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		updateNicknameInput = (EditText) findViewById(R.id.updateNicknameInput);
		updateNicknameOk = (Button) findViewById(R.id.updateNicknameOk);
	}

	void setListener() {
		commonBack.setOnClickListener(this);
		updateNicknameOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBack:

			back();
			break;

		case R.id.updateNicknameOk:

			// Trimming makes whitespace-only input count as empty; for example, "  " becomes "",
			// which only shows the prompt toast and sends nothing.
			strNickname = updateNicknameInput.getText().toString().trim();
			if (TextUtils.isEmpty(strNickname)) {
				ToastUtil.showShort(context, "请输入新昵称");
			} else {
				updateNickname();
			}
			break;
		}
	}

	void updateNickname() {

		dialogUtil = new DialogUtil(context);
		dialogUtil.showDialog("修改中");

		// The token is read on the main thread before the worker starts, and the DAO is opened and
		// closed around that single read.
		userInfoDao.open();
		token = userInfoDao.getUserInfo().getToken();
		userInfoDao.close();

		// Each tap on OK that passes the empty check starts a new thread and a new dialog.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					MultipartEntity entity = new MultipartEntity();

					// The name goes as a single multipart text field, with UTF-8 set explicitly so
					// non-ASCII nicknames are encoded correctly.
					entity.addPart(
							"CrmUser[name]",
							new StringBody(strNickname, Charset
									.forName("UTF-8")));

					String str = UploadFile
							.postMethod(
									"https://rest.api.example/v1/profile/update-crm-user.html?access-token="
											+ token,
									entity);

					// A null reply from postMethod is treated as a network failure (36). A reply
					// for which analyToken returns null is treated as a rejected update (35).
					if (str == null) {
						handler.obtainMessage(36)
								.sendToTarget();
					} else {

						// 解析
						if (JsonAnaly.analyToken(str) != null) {
							handler.obtainMessage(33)
									.sendToTarget();
						} else {
							handler.obtainMessage(35)
									.sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	/**
	 * overridePendingTransition called right after finish sets the slide animation used as this
	 * screen closes.
	 */
	void back() {

		finish();

		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}
}
