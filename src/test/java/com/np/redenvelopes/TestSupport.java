package com.np.redenvelopes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.np.redenvelopes.activity.LoginActivity;
import com.np.redenvelopes.activity.MainActivity;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.util.NetUtil;
import com.np.redenvelopes.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend replacement, waiting on the app's threads, following its screens. */
public final class TestSupport {

    static {
        backend.Backend.start();
    }

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private static final List<ServiceController<?>> services = new ArrayList<>();

    private TestSupport() {
    }

    /** Runs the main looper (where the app's OkHttp callbacks post to) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The screen that {@code from} started next, built the way the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = null;
        while (intent == null || PERMISSIONS.equals(intent.getAction())) {  // the system's permission dialog is not a screen of the app
            waitUntil(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A tap; ButterKnife ignores further taps until the main looper has run once after it. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Plays WeChat: it hands a response to the app's callback activity as WeChat's own intent does. */
    public static <T extends Activity> T deliverFromWeChat(Class<T> callback, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + Config.WEIXIN_APP_ID;
        int sdkVersion = 0x27000D00;
        String appPackage = "com.tencent.mm";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), callback).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", appPackage)
                .putExtra("_mmessage_checksum", md5Hex((content + sdkVersion + appPackage + "mMcShCsTr").substring(1, 9)).getBytes());
        return Robolectric.buildActivity(callback, intent).setup().get();
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in as the WeChat user behind {@code code}, from the login screen, and returns the map screen. */
    public static MainActivity signIn(String code) {
        endEarlierApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_wx_login);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        deliverFromWeChat(WXEntryActivity.class, resp);
        return next(login, MainActivity.class);
    }

    /** The device's position, as the location provider reports it. */
    public static void setPosition(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Creates and starts the services the app asked for, as the system does. */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Ends what the app of an earlier test left running, as the end of its process would: its services, its
     * sockets, its requests under way and what they posted to the main looper.
     */
    private static void endEarlierApp() {
        for (ServiceController<?> service : services) {
            try {
                service.destroy();
            } catch (IllegalArgumentException e) {  // its receiver went with the earlier test's application
            }
        }
        services.clear();
        try {
            Dispatcher dispatcher = dispatcher();
            long end = System.currentTimeMillis() + 10000;
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                dispatcher.cancelAll();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // a socket whose service is gone would still hand its pushes to the app
        for (backend.Store.User user : backend.Backend.start().store().users()) backend.Backend.start().closeSockets(user.id);
        ShadowPausedLooper.resetLoopers();
    }

    /** The dispatcher of the app's HTTP client. */
    static Dispatcher dispatcher() {
        try {
            Field client = NetUtil.class.getDeclaredField("client");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action while the server holds its requests, and the network drops the app's requests to path. */
    static void dropped(String path, Runnable action) {
        synchronized (backend.Backend.start().store()) {
            action.run();
            List<Call> calls = new ArrayList<>(dispatcher().runningCalls());
            calls.addAll(dispatcher().queuedCalls());
            for (Call call : calls) if (call.request().url().encodedPath().startsWith(path)) call.cancel();
        }
    }

    /** Answers the permissions the activity asked for last with "deny", as the system does for a refusal; returns that request. */
    static ShadowActivity.PermissionsRequest refuse(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        return asked;
    }

    /** Waits until the app's requests are answered and their replies handled. */
    static void replied() {
        waitUntil("replies", () -> dispatcher().runningCallsCount() + dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's image files as MediaStore lists them, which is what the gallery picker reads. */
    public static class Gallery extends ContentProvider {
        static List<String> paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Makes these files the device's images. */
    public static void gallery(List<String> paths) {
        Gallery.paths = paths;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
