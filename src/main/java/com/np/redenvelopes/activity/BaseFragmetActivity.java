/*
 * Gives FragmentActivity subclasses the same lifecycle as the compat base. A receiver for the
 * app's broadcast actions is registered first, and then getData, setLayout, view binding, init and
 * setEvent run in that order. receiverBroadcast handles only token failure here, logging the user
 * out; subclasses override it for the other actions. The receiver is unregistered in onDestroy.
 */
package com.np.redenvelopes.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.UserBean;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.ToastUtil;

import org.litepal.crud.DataSupport;

public class BaseFragmetActivity extends FragmentActivity {

	/**
	 * Sentinel from setLayout meaning no content view is set.
	 */
	public static final int LAYOUT_NULL = -1;

	private IntentFilter intentFilter;

	private BroadcastReceiver receiver;

	private void registerBroadcastReceiver() {
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.np.redenvelopes.walletUpdate");
		intentFilter.addAction("com.np.redenvelopes.locationUpdate");
		intentFilter.addAction("com.np.redenvelopes.YYPriceUpdate");
		intentFilter.addAction("com.np.redenvelopes.redEnvelopesEncryptUpdate");
		intentFilter.addAction("com.np.redenvelopes.redEnvelopesUpdate");
		intentFilter.addAction("com.np.redenvelopes.redEnvelopesAcceptUpdate");
		intentFilter.addAction("com.np.redenvelopes.clickYYPrice");
		intentFilter.addAction("com.np.redenvelopes.WXPayComplet");
		intentFilter.addAction("com.np.redenvelopes.WXLoginComplet");
		intentFilter.addAction("com.np.redenvelopes.requestWalletUpdate");
		intentFilter.addAction("com.np.redenvelopes.tokenFailure");
		intentFilter.addAction("com.np.redenvelopes.online");
		intentFilter.addAction("com.np.redenvelopes.changeLocation");
		intentFilter.addAction("com.np.redenvelopes.requestLocation");

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				receiverBroadcast(intent.getAction(), intent);
			}
		};
		// Delivery is limited to senders that hold this permission.
		registerReceiver(receiver, intentFilter, "com.np.redenvelopes.permission.BROADCAST", null);
	}

	public void receiverBroadcast(String action, Intent intent) {
		// Actions other than token failure do nothing unless a subclass overrides this method.
		switch (action) {
			case "com.np.redenvelopes.tokenFailure" :
				// Resets the in-memory user and deletes every stored UserBean row before routing
				// to LoginActivity.
				NApplication.user = new UserBean();
				DataSupport.deleteAll(UserBean.class);

				ToastUtil.showShortToast(R.string.tip_login_fial);
				IntentUtil.go2ActivityAndFinishSingleTop(BaseFragmetActivity.this, LoginActivity.class);

				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerBroadcastReceiver();

		getData();

		int layout = setLayout();
		if (LAYOUT_NULL != layout) {
			setContentView(layout);
		}

		// Must follow setContentView so the bound views exist, and precede init, which reads the
		// bound fields.
		ButterKnife.bind(this);

		init();
		setEvent();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void init() {

	}

	/**
	 * 设置ContentViewId
	 */
	public int setLayout() {
		return LAYOUT_NULL;
	}

	public void getData() {
	}

	public void setEvent() {
	}
}
