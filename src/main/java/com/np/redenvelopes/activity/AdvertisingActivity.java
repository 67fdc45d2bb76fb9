/*
 * Splash screen that runs two tasks side by side: a once-a-second countdown on a main-thread
 * Handler, and a user-info check for any saved token. Each task sets its own completion flag and
 * then calls isGo2Main. isGo2Main navigates only when both flags are set, so whichever task ends
 * last triggers the move to MainActivity when logged in, or to LoginActivity otherwise.
 */
package com.np.redenvelopes.activity;

import android.os.Handler;

import com.np.redenvelopes.R;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class AdvertisingActivity extends BaseActivity {

	private UserBiz user;

	/**
	 * 广告播放时长
	 */
	private int advertisingTime;

	/**
	 * 广告播放结束
	 */
	private boolean advertisingPlayOver;

	/**
	 * 拉取用户资料结束
	 */
	private boolean getUserInfoOver;

	/**
	 * 登陆状态
	 */
	private boolean isLogin;


	/**
	 * With advertisingTime at 3, the runnable runs four times: it counts 3→2→1→0, and on the
	 * fourth pass, about four seconds in, it ends the ad.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if (advertisingTime <= 0) {
				finishAdvertising();
			} else {
				advertisingTime--;
				playAdvertisingTime();
			}
		}
	};

	private Handler handler = new Handler();

	private void playAdvertisingTime() {
		handler.postDelayed(run, 1000);
	}

	private void finishAdvertising() {
		handler.removeCallbacks(run);
		advertisingPlayOver = true;

		isGo2Main();
	}

	private void getUseInfo() {
		// Without a saved token there is nothing to check, so the user-info half completes at
		// once.
		final String token = NApplication.sp.get("x-auth-token", null);

		if (token != null) {
			try {
				user.requestUserInfo(token, new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getUserInfoOver = true;
								isGo2Main();
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The token is set before the reply is parsed and cleared again if the
						// server reports failure; isLogin becomes true only on a success reply.
						NApplication.user.setToken(token);

						try {
							if (!user.parsingRequestUserInfo(response.body().string()).isSuccess())
								NApplication.user.setToken(null);
							else
								isLogin = true;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getUserInfoOver = true;
								if (advertisingPlayOver) isGo2Main();
							}
						});
					}
				});
			} catch (IOException e) {
				getUserInfoOver = true;
				isGo2Main();
				e.printStackTrace();
			}
		} else {
			getUserInfoOver = true;
			isGo2Main();
		}
	}

	private void isGo2Main() {
		if (getUserInfoOver && advertisingPlayOver) {
			if (isLogin) {
				IntentUtil.go2ActivityAndFinish(this, MainActivity.class);
			} else {
				IntentUtil.go2ActivityAndFinish(this, LoginActivity.class);
			}
		}
	}

	@Override
	public void init() {
		user = new UserBiz();
		advertisingTime = 3;
		advertisingPlayOver = false;
		getUserInfoOver = false;

		getUseInfo();
		playAdvertisingTime();
	}

	@Override
	public int setLayout() {
		return R.layout.activity_advertising;
	}

	@Override
	protected void onDestroy() {
		// Removing pending callbacks keeps the countdown from navigating after the activity is
		// gone.
		handler.removeCallbacks(run);
		super.onDestroy();
	}
}
