/*
 * Base for services that react to the app's own broadcasts. onCreate registers one receiver for a
 * fixed set of actions, and that receiver forwards each action with its intent to
 * receiverBroadcast. The default receiverBroadcast ignores everything, so subclasses override it
 * to handle the actions they need. onDestroy unregisters the receiver. Subclasses overriding
 * onCreate or onDestroy must call super, or the receiver is missing or leaks.
 */
package com.np.redenvelopes.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Service基类，和BaseActivity一样注册广播，收到的广播交给receiverBroadcast处理
 */
public abstract class BaseService extends Service {

    private IntentFilter intentFilter;

    private BroadcastReceiver receiver;

    private void registerBroadcastReceiver() {
        intentFilter = new IntentFilter();
        // One filter covers every action, so a subclass receives all of them and must check the
        // action string itself.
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
                // The action is passed separately so that overrides can compare it directly; the
                // intent carries any extras.
                receiverBroadcast(intent.getAction(), intent);
            }
        };
        // Only senders that hold the permission are delivered, so broadcasts from apps without it
        // never reach receiverBroadcast.
        registerReceiver(receiver, intentFilter, "com.np.redenvelopes.permission.BROADCAST", null);
    }

    /**
     * 处理收到的广播
     */
    public void receiverBroadcast(String action, Intent intent) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        // This must run before super.onDestroy and relies on onCreate having registered the
        // receiver; otherwise unregistering fails.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
