/*
 * Robolectric tests drive MainActivity's map against a backend started once for the class, seeding
 * envelopes into its store and publishing them so that the app's socket pushes markers. Each test
 * first calls start, which signs in, fixes the position, starts the services the app asked for,
 * and waits for the online broadcast and a fixed settle time. Other users act through plain HTTP
 * calls to the same backend (api, token, userEnvelope, grabAs). Assertions find marker views
 * through the id map kept in each Marker's tag. The services a test starts are destroyed after it,
 * and SocketService's static connect flag is reset before it.
 */
package com.np.redenvelopes;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.np.redenvelopes.activity.MainActivity;
import com.np.redenvelopes.activity.RedEnvelopesInfoActivity;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.service.SocketService;
import com.np.redenvelopes.view.DistanceView;
import com.np.redenvelopes.view.PasswordView;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.np.redenvelopes.TestSupport.click;
import static com.np.redenvelopes.TestSupport.lastToast;
import static com.np.redenvelopes.TestSupport.next;
import static com.np.redenvelopes.TestSupport.setPosition;
import static com.np.redenvelopes.TestSupport.signIn;
import static com.np.redenvelopes.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map: envelopes around me, live pushes, re-centring, grabbing. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Static, so every test in the class shares one backend and store; each test signs in with its
     * own code ("map-1", "map-2", …) rather than relying on an empty store.
     */
    private static final Backend backend = Backend.start();
    private static final Store store = backend.store();
    /**
     * Filled by startServices and drained by stopServices; a test that destroys a controller
     * itself must also remove it here, or it would be destroyed twice.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void freshSocketFlag() throws Exception {
        // a static flag of SocketService; other test classes never destroy their services
        Field connect = SocketService.class.getDeclaredField("isConnect");
        connect.setAccessible(true);
        // The null receiver works only because the field is static.
        connect.setBoolean(null, false);
    }

    @After
    public void stopServices() {
        // Destroy runs each service's onDestroy; the heartbeat test checks that for SocketService
        // this leaves no heartbeat callback in the main queue.
        for (ServiceController<? extends Service> s : services) s.destroy();
    }

    @Test
    public void mapShowsMyPlaceAndTheEnvelopesListedForMe() throws Exception {
        // Comment "map-1", 1.00 shared by 2, placed 0 degrees north, i.e. exactly at the seed
        // position.
        String system = system("map-1", "1.00", 2, 0);
        // Type 1 with password "1234" gives an encrypted envelope, hence the encrypted icon
        // checked below.
        String locked = userEnvelope("map-1-sender", 1, "1234", 2);

        MainActivity main = start("map-1");
        waitUntil("markers", () -> marker(main, system) != null && marker(main, locked) != null);
        MapView map = main.findViewById(R.id.view_map);
        // Child order of the map: circle first, my-location marker second, distance label third;
        // it is waited for because it may be added after the markers.
        assertEquals("circle", "CircleView", map.getChildAt(0).getClass().getSimpleName());
        assertEquals(R.mipmap.icon_my_location, icon(map.getChildAt(1)));
        waitUntil("distance label", () -> map.getChildAt(2) instanceof DistanceView);
        assertEquals(R.mipmap.icon_red_envelopes, icon(marker(main, system)));
        assertEquals(R.mipmap.icon_red_envelopes_encrypted, icon(marker(main, locked)));
        assertEquals(Store.SEED_LAT, map.getMap().getMapCenter().getLatitude(), 1e-9);
        // A freshly signed-in user's wallet is expected to show as "0.000000" in the title.
        assertEquals(main.getString(R.string.money_format, "0.000000"), title(main).getText().toString());
    }

    @Test
    public void serverPushesAddUnlockAndRemoveMarkersAndRaiseThePrice() throws Exception {
        MainActivity main = start("map-2");
        String system = system("map-2", "1.00", 2, 0);
        waitUntil("redpacket-show", () -> marker(main, system) != null);

        // The price is read before the second envelope is added, so a change can only come from
        // the redpacket-up push it triggers.
        String price = NApplication.yyPrice;
        String locked = userEnvelope("map-2-sender", 1, "1234", 1);
        waitUntil("encrypted marker", () -> marker(main, locked) != null);
        assertEquals(R.mipmap.icon_red_envelopes_encrypted, icon(marker(main, locked)));
        waitUntil("redpacket-up refreshes the price", () -> !price.equals(NApplication.yyPrice));

        // Moves liveTime back by 20 × 60 × 1000 = 1,200,000 ms; the test then waits for the
        // backend's unencrypt push, which turns the marker into the user icon.
        store.envelope(locked).liveTime -= 20 * 60 * 1000;
        waitUntil("redpacket-unencrypt", () -> marker(main, locked) != null
                && icon(marker(main, locked)) == R.mipmap.icon_red_envelopes_user);

        // The envelope has a single share, so another user's grab empties it and the app must drop
        // the marker on the hide push.
        grabAs("map-2-other", locked);
        waitUntil("redpacket-hide", () -> marker(main, locked) == null);
    }

    @Test
    public void locationButtonTakesAFreshPositionRecentresAndReloads() throws Exception {
        // 6.7 km north of me: out of reach (5000 m), neither listed nor pushed to me
        String north = system("map-3", "1.00", 2, 0.06);
        MainActivity main = start("map-3");
        MapView map = main.findViewById(R.id.view_map);
        // The camera is moved away first, so the centre check at the end can only pass if the
        // button recentres the map.
        map.getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(30.0, 120.0)));
        Location moved = new Location("gps");
        // 0.05 degrees north of the seed; the envelope at 0.06 is then only 0.01 degrees (about
        // 1.1 km) away and within reach.
        moved.setLatitude(Store.SEED_LAT + 0.05);
        moved.setLongitude(Store.SEED_LON);
        // known to Android, not yet told to the app
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", moved);
        assertNull(marker(main, north));

        click(main, R.id.imgbtn_location);
        waitUntil("reloaded at the new position", () -> marker(main, north) != null);
        assertEquals(Store.SEED_LAT + 0.05, NApplication.user.getAddress().getLatitudeY(), 1e-9);
        assertEquals(Store.SEED_LAT + 0.05, map.getMap().getMapCenter().getLatitude(), 1e-9);
    }

    @Test
    public void openEnvelopeIsGrabbedAndItsDetailsOpen() throws Exception {
        String system = system("map-4", "1.00", 2, 0);
        MainActivity main = start("map-4");
        waitUntil("marker", () -> marker(main, system) != null);
        // Captured before the grab so the wallet refresh can be detected as a change of text.
        String before = title(main).getText().toString();

        tapAndOpen(main, system);

        RedEnvelopesInfoActivity info = next(main, RedEnvelopesInfoActivity.class);
        Store.Envelope e = store.envelope(system);
        assertEquals(1, e.grabs.size());
        assertEquals(e.grabs.get(0).id, info.getIntent().getStringExtra("id"));
        assertNull(marker(main, system));
        // Exactly one wallet-update request is broadcast per successful grab.
        assertEquals(1, count("com.np.redenvelopes.requestWalletUpdate"));
        waitUntil("wallet value in the title", () -> !before.equals(title(main).getText().toString()));
    }

    @Test
    public void envelopeWhoseSharesAreGoneShowsTheServersMessageAndGoes() throws Exception {
        // One share of 0.01, which the other user takes before this user taps.
        String system = system("map-5", "0.01", 1, 0);
        MainActivity main = start("map-5");
        waitUntil("marker", () -> marker(main, system) != null);
        grabAs("map-5-other", system);

        tapAndOpen(main, system);
        waitUntil("server message", () -> "红包已经被抢完了".equals(lastToast()));
        assertNull(marker(main, system));
        // Nothing is started when the grab fails.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void passwordEnvelopeRefusesAWrongPasswordThenOpens() throws Exception {
        String locked = userEnvelope("map-6-sender", 1, "2468", 2);
        MainActivity main = start("map-6");
        waitUntil("marker", () -> marker(main, locked) != null);

        click(marker(main, locked));
        waitUntil("password dialog", () -> showing(R.id.view_password));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Advances the main looper by one second so the dialog's countdown has ticked; the pattern
        // allows 19 or 20 in case the tick has not yet changed the leading figure.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(text(R.id.txt_count_down).matches("倒计时 (19|20) : \\d\\d"));

        type(dialog, "1357");
        waitUntil("wrong password", () -> "红包口令错误".equals(lastToast()));
        // After a wrong password the first box is cleared for a new entry.
        assertEquals("", ((EditText) dialog.findViewById(R.id.edit_password_one)).getText().toString());
        // The refused attempt must not record a grab on the server.
        assertEquals(0, store.envelope(locked).grabs.size());

        type(dialog, "2468");
        RedEnvelopesInfoActivity info = next(main, RedEnvelopesInfoActivity.class);
        assertEquals(store.envelope(locked).grabs.get(0).id, info.getIntent().getStringExtra("id"));
    }

    @Test
    public void wishEnvelopeThanksTheSenderThenOpensTheDetails() throws Exception {
        // Type 2 with no password gives a plain, unencrypted wish envelope.
        String wish = userEnvelope("map-7-sender", 2, null, 2);
        MainActivity main = start("map-7");
        waitUntil("marker", () -> marker(main, wish) != null);

        tapAndOpen(main, wish);
        waitUntil("wish dialog", () -> showing(R.id.btn_wish));
        assertEquals(main.getString(R.string.tip_money_format_unit, "0.50"), text(R.id.txt_money));
        // The details only open after the wish button, not straight after the open button.
        assertNull(shadowOf(main).peekNextStartedActivity());

        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_wish));
        RedEnvelopesInfoActivity info = next(main, RedEnvelopesInfoActivity.class);
        assertEquals(store.envelope(wish).grabs.get(0).id, info.getIntent().getStringExtra("id"));
        // Read as the sender, the envelope's comment list must hold the comment the wish button
        // posted.
        JSONObject comments = api(token("map-7-sender"), "/api/comment/1.0/commentList1", "commentType", "1",
                "commentRelationId", wish, "offset", "0", "limit", "10", "order", "DESC");
        assertTrue(comments.toString(), comments.toString().contains(main.getString(R.string.comment_good_man)));
    }

    @Test
    public void titleTapSwitchesToTheWalletTab() throws Exception {
        MainActivity main = start("map-8");
        click(title(main));
        assertTrue(((RadioButton) main.findViewById(R.id.radio_wallet)).isChecked());
    }

    @Test
    public void socketClosedByTheServerReconnects() throws Exception {
        MainActivity main = start("map-9");
        // The server side closes the socket; two online broadcasts mean the service reconnected
        // once.
        backend.closeSockets(NApplication.user.getUserId());
        waitUntil("online again", () -> count("com.np.redenvelopes.online") == 2);
        String system = system("map-9", "1.00", 2, 0);
        // A push after the reconnect proves the new socket is listening.
        waitUntil("redpacket-show after the reconnect", () -> marker(main, system) != null);
    }

    @Test
    public void aSecondStartKeepsTheSocketOpen() throws Exception {
        MainActivity main = start("map-10");
        // A second start command (startId 2) to the running service; the one-second wait gives a
        // wrongful close time to happen before the push is checked.
        socketService().startCommand(0, 2);
        long closing = System.currentTimeMillis() + 1000;
        waitUntil("time for a close", () -> System.currentTimeMillis() > closing);
        String system = system("map-10", "1.00", 2, 0);
        waitUntil("redpacket-show on the same socket", () -> marker(main, system) != null);
    }

    @Test
    public void oneHeartbeatLoopAfterAReopenAndNoneAfterDestroy() throws Exception {
        start("map-11");
        backend.closeSockets(NApplication.user.getUserId());
        waitUntil("online again", () -> count("com.np.redenvelopes.online") == 2);
        ServiceController<? extends Service> socket = socketService();
        // After the reopen exactly one heartbeat runnable is queued, not one per connection.
        assertEquals(1, heartbeats(socket.get()));
        socket.destroy();
        // Already destroyed here, so it is taken out of the list that stopServices walks.
        services.remove(socket);
        assertEquals(0, heartbeats(socket.get()));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, locates at the seed position, waits for the socket and the loads it brings. */
    private MainActivity start(String code) throws Exception {
        MainActivity main = signIn(code);
        // Cleared so later peekNextStartedActivity checks only see activities started by the code
        // under test.
        shadowOf(main).clearNextStartedActivities(); // the location permission request
        setPosition(Store.SEED_LAT, Store.SEED_LON);
        // Starts the services requested at sign-in; the second call below starts those requested
        // once the position is resolved.
        startServices();
        waitUntil("located", () -> NApplication.user.getAddress().getProvince() != null);
        startServices();
        waitUntil("online", () -> count("com.np.redenvelopes.online") == 1);
        // A fixed 1500 ms wait for the list loads that coming online triggers, since no broadcast
        // marks their end.
        long loaded = System.currentTimeMillis() + 1500;
        waitUntil("loads done", () -> System.currentTimeMillis() > loaded);
        return main;
    }

    /** TestSupport.startServices, keeping the services to destroy them after the test. */
    private void startServices() throws Exception {
        // Drains the queue of started-service intents; each is built, created and sent
        // startCommand with flags 0 and startId 1.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(cls, i).create().startCommand(0, 1));
        }
    }

    private ServiceController<? extends Service> socketService() {
        // Throws NoSuchElementException if no SocketService was started by start.
        return services.stream().filter(s -> s.get() instanceof SocketService).findFirst().get();
    }

    /** The socket service's heartbeat runs waiting in the main looper's queue. */
    private static int heartbeats(Service socket) throws Exception {
        Field beat = SocketService.class.getDeclaredField("heartBeat");
        // Walks the main queue's private linked list: mMessages is its head and next links each
        // Message to the following one.
        Field messages = MessageQueue.class.getDeclaredField("mMessages");
        Field callback = Message.class.getDeclaredField("callback");
        Field next = Message.class.getDeclaredField("next");
        for (Field f : new Field[]{beat, messages, callback, next}) f.setAccessible(true);
        int n = 0;
        for (Object m = messages.get(Looper.getMainLooper().getQueue()); m != null; m = next.get(m)) {
            // Identity comparison: only messages whose callback is the very runnable held in the
            // service's heartBeat field are counted.
            if (callback.get(m) == beat.get(socket)) n++;
        }
        return n;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static long count(String action) {
        // Counts the application's broadcasts with this action; after start the online count is 1,
        // after a reconnect 2.
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /** The map's title (the map fragment comes first in the tree). */
    private static TextView title(MainActivity main) {
        return main.findViewById(R.id.txt_title);
    }

    /** An envelope's marker view: its tag is the Marker, whose tag is the app's map of ids. */
    private static View marker(MainActivity main, String id) {
        MapView map = main.findViewById(R.id.view_map);
        // Only direct children of the MapView are scanned; returning null lets callers wait for a
        // marker to appear or to go.
        for (int i = 0; i < map.getChildCount(); i++) {
            Object marker = map.getChildAt(i).getTag();
            if (marker instanceof Marker && ((Marker) marker).getTag() instanceof Map
                    && id.equals(((Map<?, ?>) ((Marker) marker).getTag()).get("redEnvelopesID"))) {
                return map.getChildAt(i);
            }
        }
        return null;
    }

    private static int icon(View marker) {
        // The resource id the marker's drawable was created from; throws ClassCastException if the
        // view is not an ImageView.
        return shadowOf(((ImageView) marker).getDrawable()).getCreatedFromResId();
    }

    /** A tap on the envelope's marker, then "open" on the preview dialog (which shows the envelope's comment). */
    private static void tapAndOpen(MainActivity main, String id) {
        click(marker(main, id));
        waitUntil("preview dialog", () -> showing(R.id.imgbtn_open));
        // The preview must show the envelope's own comment, e.g. "map-4" for the system envelope
        // of that test.
        assertEquals(store.envelope(id).comment, text(R.id.txt_tip));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.imgbtn_open));
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static boolean showing(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null before any dialog was shown; the view id tells which kind of dialog is the latest
        // one.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    private static void type(Dialog dialog, String password) {
        int[] boxes = {R.id.edit_password_one, R.id.edit_password_two, R.id.edit_password_three, R.id.edit_password_four};
        // One digit per box, so the password needs at least four characters or substring throws.
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(boxes[i])).setText(password.substring(i, i + 1));
    }

    // ------------------------------------------------------------------ other users, straight to the server

    private static JSONObject api(String token, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // The form is read as name, value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url("http://localhost:" + backend.port + path).post(body.build());
        // Only the login call passes a null token and so sends no auth header.
        if (token != null) request.header("x-auth-token", token);
        // The call is synchronous and the whole body is parsed as a JSON object.
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    private static String token(String code) throws Exception {
        // The token is taken from the data object of the login reply.
        return api(null, "/api/user/1.0/loginByWeixin", "userBindWeiXinUnionId", code, "userName", code)
                .getJSONObject("data").getString("x-auth-token");
    }

    /** A system envelope near the seed position (dLat degrees north), live. */
    private static String system(String comment, String amount, int num, double dLat) {
        // publish follows the insert, as the tests wait for a pushed marker rather than reloading.
        String id = store.addSystem(comment, amount, num, 1, Store.SEED_LAT + dLat, Store.SEED_LON).id;
        backend.publish(id);
        return id;
    }

    /** Another user's envelope at the seed position (within 3000 m), paid in test code and made live. */
    private static String userEnvelope(String code, int type, String password, int num) throws Exception {
        String token = token(code);
        // A null password sends the encrypted flag "0" and an empty password string; otherwise "1"
        // and the password.
        JSONObject added = api(token, "/api/redpacket/1.0/add", "redPacketType", "" + type,
                "redPacketIsEncrypted", password == null ? "0" : "1", "redPacketEncryptStr", password == null ? "" : password,
                "redPacketComment", code + " 的红包", "redPacketImg", "http://localhost:" + backend.port + "/cos/seed/advert.png",
                "redPacketAmount", "1.00", "redPacketNum", "" + num, "redPacketGetRange", "1",
                "redPacketLongitude", "" + Store.SEED_LON, "redPacketLatitude", "" + Store.SEED_LAT,
                "redPacketProviceId", "440000", "redPacketCityId", "440300", "redPacketAreaId", "440305").getJSONObject("data");
        // The order is marked paid directly in the store, so no payment flow runs in the test.
        store.order(added.getString("orderId")).paid = true;
        backend.publish(added.getString("redPacketId"));
        return added.getString("redPacketId");
    }

    /** Another user near the seed position grabs one share. */
    private static void grabAs(String code, String id) throws Exception {
        String token = token(code);
        // The grabbing user's list call comes before the open call, from a point at the seed
        // position.
        api(token, "/api/redpacket/1.0/findRedpacketList", "latitude", "" + Store.SEED_LAT,
                "longitude", "" + Store.SEED_LON, "proviceName", "广东省", "cityName", "深圳市", "areaName", "南山区");
        JSONObject reply = api(token, "/api/redpacket/1.0/openAndReturnInfo", "redPacketId", id);
        // A status other than 0 fails the test with the whole reply as the message.
        assertEquals(reply.toString(), 0, reply.getInt("status"));
    }

    @Test
    public void aSecondDigitInTheLastBoxReportsThePasswordOnce() {
        PasswordView password = new PasswordView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        List<String> reported = new ArrayList<>();
        password.setOnPasswordListener((view, typed) -> reported.add(typed));
        // Filling all four boxes reports "1234" once.
        password.setPassword("1234");
        ((EditText) password.findViewById(R.id.edit_password_four)).append("5");
        // Appending "5" to the full last box is reported once more as "1235": the box keeps only
        // the new digit, and exactly one further report is made.
        assertEquals(Arrays.asList("1234", "1235"), reported);
    }
}
