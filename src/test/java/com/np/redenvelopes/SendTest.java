/*
 * Robolectric tests of composing and paying a red envelope from the map's send screen, against the
 * in-process backend whose shared static Store is read to find the envelope each test created.
 * Before each test, SocketService's static isConnect flag is reset, and two solid-colour JPEGs are
 * written to DCIM and registered as the gallery. located() signs in, drains started activities,
 * sets the seed position and starts queued services until the user has a province; those services
 * are kept and destroyed after the test. A send goes fill(), then pack(), which allows any storage
 * prompt, then a wait for the pay request. deliverFromWeChat then delivers a PayResp whose errCode
 * (0, -1, -2) drives success, failure or cancel.
 */
package com.np.redenvelopes;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.gallery.ImagePickerActivity;
import com.np.redenvelopes.activity.ChooseAddressActivity;
import com.np.redenvelopes.activity.MainActivity;
import com.np.redenvelopes.activity.SendRedEnvelopesActivity;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.service.SocketService;
import com.np.redenvelopes.view.PhotosView;
import com.np.redenvelopes.view.RedEnvelopesFragment;
import com.np.redenvelopes.wxapi.WXPayEntryActivity;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Store;

import static com.np.redenvelopes.TestSupport.click;
import static com.np.redenvelopes.TestSupport.deliverFromWeChat;
import static com.np.redenvelopes.TestSupport.gallery;
import static com.np.redenvelopes.TestSupport.lastToast;
import static com.np.redenvelopes.TestSupport.next;
import static com.np.redenvelopes.TestSupport.refuse;
import static com.np.redenvelopes.TestSupport.setPosition;
import static com.np.redenvelopes.TestSupport.signIn;
import static com.np.redenvelopes.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a red envelope from the map: compose, photos, pay, and its location and reach. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    /**
     * Static, so every test reads the same store; envelopes are told apart by their sender's user
     * id.
     */
    private static final Store store = backend.Backend.start().store();

    /**
     * Filled by startServices; each service is destroyed after the test so none outlives it.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> s : services) s.destroy();
    }

    @Before
    public void photosOnTheDevice() throws Exception {
        // SocketService keeps its connect flag in a static field, and services of earlier tests may live on
        Field connect = SocketService.class.getDeclaredField("isConnect");
        connect.setAccessible(true);
        connect.setBoolean(null, false);
        List<String> paths = new ArrayList<>();
        // Photos go under DCIM on external storage and are created on first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        // Two different colours make the two encoded files differ, which the first test checks
        // after upload.
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            // A small 64x48 bitmap filled with a single colour.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Encoded as JPEG at quality 90; JPEG data starts with byte 0xFF, which the tests
                // check on uploaded files.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        // Registers exactly these two paths as the gallery's content, red first, so the picker's
        // positions 0 and 1 are red and blue.
        gallery(paths);
    }

    /** Signed in as {@code code}, located at the seed position, the send screen opened from the map's button. */
    private SendRedEnvelopesActivity openSend(String code) throws Exception {
        MainActivity main = located(code);
        click(main, R.id.imgbtn_send_red_envelopes);
        return next(main, SendRedEnvelopesActivity.class);
    }

    private MainActivity located(String code) throws Exception {
        MainActivity main = signIn(code);
        // the location prompt and other screens started before
        while (shadowOf(main).getNextStartedActivity() != null) ;
        setPosition(Store.SEED_LAT, Store.SEED_LON);
        // Starts the services queued so far; after the wait, a second call starts any services
        // queued while waiting.
        startServices();
        // A province on the user's address shows that the app has resolved the set position.
        waitUntil("located", () -> NApplication.user.getAddress().getProvince() != null);
        startServices();
        return main;
    }

    /** TestSupport.startServices, keeping the services so that they are destroyed after the test. */
    private void startServices() throws ReflectiveOperationException {
        Intent intent;
        // Drains the application's queue of started services; each is built from its intent,
        // created and given one start command (flags 0, startId 1).
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        }
    }

    /** Picks photo {@code index} in the gallery picker the screen opened. */
    private static void pick(SendRedEnvelopesActivity send, int index) {
        ImagePickerActivity picker = next(send, ImagePickerActivity.class);
        // The picker's grid is the second child of its content view's first child, so this lookup
        // depends on that layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // Clicks the laid-out child at index, so the grid must already show that many photos.
        grid.performItemClick(grid.getChildAt(index), index, index);
        assertTrue(picker.isFinishing());
    }

    private static void fill(SendRedEnvelopesActivity send, String content, String money, String number) {
        ((EditText) send.findViewById(R.id.edit_broadcast)).setText(content);
        ((EditText) send.findViewById(R.id.edit_money)).setText(money);
        ((EditText) send.findViewById(R.id.edit_number)).setText(number);
    }

    /** Taps send, waits until the pay request is built (the screen's WeChat api exists): the new envelope. */
    private static Store.Envelope packAndWaitForPay(SendRedEnvelopesActivity send) {
        // The envelope is found afterwards by matching its sender against this id.
        String me = NApplication.user.getUserId();
        pack(send);
        // The screen's private "api" field is set once the pay request is built; the wait also
        // needs the latest dialog to be closed.
        waitUntil("pay request", () -> field(send, "api") != null && !ShadowDialog.getLatestDialog().isShowing());
        Store.Envelope sent = null;
        // The last matching envelope in store order is taken, so a later try replaces an earlier
        // one.
        for (Store.Envelope e : store.envelopes()) if (e.sender != null && me.equals(e.sender.id)) sent = e;
        // Before any pay response, the order is unpaid and the envelope not live.
        assertFalse(sent.order.paid);
        assertFalse(sent.live);
        return sent;
    }

    private static Object field(Object owner, String name) {
        try {
            // Looks only at fields declared on the owner's own runtime class.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps send; a storage prompt it raises is answered with "allow", as the system does. */
    private static void pack(SendRedEnvelopesActivity send) {
        // The last permission request is compared before and after the tap; the same object means
        // no prompt was raised.
        ShadowActivity.PermissionsRequest before = shadowOf(send).getLastRequestedPermission();
        click(send, R.id.btn_pack_with_red_envelopes);
        ShadowActivity.PermissionsRequest asked = shadowOf(send).getLastRequestedPermission();
        if (asked == before) return;
        shadowOf(send.getApplication()).grantPermissions(asked.requestedPermissions);
        // A result array of zeros means every permission was granted, as PERMISSION_GRANTED is 0.
        send.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Runs work the permission callback posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body into memory.
            return in.readAllBytes();
        }
    }

    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        // errCode 0 is success, -1 failure and -2 cancel in these tests.
        resp.errCode = errCode;
        return resp;
    }

    private static boolean hasUserMarker(MainActivity main, String id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The map fragment keeps shown envelopes in its private user_marker map, keyed by
            // envelope id.
            if (f instanceof RedEnvelopesFragment) return ((Map<?, ?>) field(f, "user_marker")).containsKey(id);
        }
        // False when no map fragment is attached.
        return false;
    }

    @Test
    public void broadcastWithPhotosAndPasswordIsCreatedPaidAndShownToAUserInRange() throws Exception {
        // A second user is located at the same seed position first, so the new envelope is in that
        // user's reach.
        MainActivity other = located("send-2");
        SendRedEnvelopesActivity send = openSend("send-1");
        PhotosView photos = send.findViewById(R.id.view_add);
        // Each tap on slot i of the photo view opens the picker, and photo i is picked into it.
        for (int i = 0; i < 2; i++) {
            click(((ViewGroup) photos.getChildAt(0)).getChildAt(i));
            pick(send, i);
        }
        fill(send, "hello from send-1", "1", "2");

        click(send, R.id.check_red_envelopes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.edit_password_one, R.id.edit_password_two, R.id.edit_password_three, R.id.edit_password_four};
        // Boxes one to four get "1", "2", "3", "4", which the screen joins into "1234".
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        click(dialog.findViewById(R.id.btn_enter));
        assertEquals("1234", ((TextView) send.findViewById(R.id.txt_password)).getText().toString());

        Store.Envelope sent = packAndWaitForPay(send);
        assertEquals(1, sent.type);
        assertTrue(sent.encrypted);
        assertEquals("1234", sent.password);
        assertEquals("hello from send-1", sent.comment);
        assertEquals(3, sent.range);
        assertEquals("440305", sent.areaId);
        String[] urls = sent.img.split(",");
        assertEquals(2, urls.length);
        // Each stored picture starts with JPEG's first byte.
        for (String url : urls) assertEquals((byte) 0xFF, get(url)[0]);
        // The red and blue photos must be stored as two different pictures, not one picture twice.
        assertFalse("two photos, two stored pictures", Arrays.equals(get(urls[0]), get(urls[1])));

        // A successful pay response finishes the send screen with the success toast.
        deliverFromWeChat(WXPayEntryActivity.class, pay(0));
        waitUntil("success", () -> send.isFinishing());
        assertEquals(send.getString(R.string.tip_request_success), lastToast());

        // The other user sees no marker until the envelope is paid and published.
        assertFalse(hasUserMarker(other, sent.id));
        sent.order.paid = true;
        backend.Backend.start().publish(sent.id);
        waitUntil("marker shown to send-2", () -> hasUserMarker(other, sent.id));
    }

    @Test
    public void wishWithOnePhotoPreviewsLocallyAndFailedOrCancelledPayKeepsTheForm() throws Exception {
        SendRedEnvelopesActivity send = openSend("send-3");
        // The wish option makes a picture required; preview without one is refused with a toast.
        click(send, R.id.radio_send_wish);
        click(send, R.id.btn_preview);
        assertEquals(send.getString(R.string.tip_please_choose_picture), lastToast());
        click(send, R.id.img_add);
        // Photo 1 is the blue one.
        pick(send, 1);
        fill(send, "a wish", "0.5", "1");

        click(send, R.id.btn_preview);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("a wish", ((TextView) preview.findViewById(R.id.txt_message)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.img_picture)).getDrawable());
        // The wish button only closes the preview; nothing is sent yet.
        click(preview.findViewById(R.id.btn_wish));
        assertFalse(preview.isShowing());

        Store.Envelope sent = packAndWaitForPay(send);
        // A wish is stored as type 2, a broadcast as type 1, and a wish carries no password.
        assertEquals(2, sent.type);
        assertFalse(sent.encrypted);
        // One picture gives a single URL with no comma.
        assertEquals((byte) 0xFF, get(sent.img)[0]);

        // A failed pay response and then a cancelled one each show their own toast.
        deliverFromWeChat(WXPayEntryActivity.class, pay(-1));
        waitUntil("fail toast", () -> send.getString(R.string.tip_pay_fail).equals(lastToast()));
        deliverFromWeChat(WXPayEntryActivity.class, pay(-2));
        waitUntil("cancel toast", () -> send.getString(R.string.tip_pay_cancel).equals(lastToast()));
        // After both, the screen stays open with the form as typed, and the envelope is still not
        // live.
        assertFalse(send.isFinishing());
        assertEquals("a wish", ((EditText) send.findViewById(R.id.edit_broadcast)).getText().toString());
        assertFalse(sent.live);
    }

    @Test
    public void textMoneyCountAndPhotoAreRefusedInThatOrderAndAPasswordMustBeTyped() throws Exception {
        SendRedEnvelopesActivity send = openSend("send-4");
        // Each row breaks one check: empty text, money "0", empty count, then all filled but no
        // photo; the expected toasts show that the checks run in this order.
        String[][] cases = {{"", "1", "1"}, {"x", "0", "1"}, {"x", "1", ""}, {"x", "1", "1"}};
        int[] tips = {R.string.tip_please_input_content, R.string.tip_please_input_money, R.string.tip_please_input_number,
                R.string.tip_please_choose_picture};
        for (int i = 0; i < cases.length; i++) {
            fill(send, cases[i][0], cases[i][1], cases[i][2]);
            pack(send);
            assertEquals(send.getString(tips[i]), lastToast());
            // A refused form raises no progress dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        CheckBox lock = send.findViewById(R.id.check_red_envelopes);
        click(lock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with all four boxes empty asks for a password.
        click(dialog.findViewById(R.id.btn_enter));
        assertEquals(send.getString(R.string.tip_please_set_password), lastToast());
        click(dialog.findViewById(R.id.btn_cancel));
        // Cancelling the dialog unchecks the lock again.
        assertFalse(lock.isChecked());
        String me = NApplication.user.getUserId();
        // No refused attempt created an envelope for this user.
        for (Store.Envelope e : store.envelopes()) assertTrue(e.sender == null || !me.equals(e.sender.id));
    }

    @Test
    public void aServerRefusalShowsItsMessageAndTheNextTryStartsOver() throws Exception {
        SendRedEnvelopesActivity send = openSend("send-6");
        click(((ViewGroup) ((ViewGroup) send.findViewById(R.id.view_add)).getChildAt(0)).getChildAt(0));
        pick(send, 0);
        // 0.01 split into 2 gives 0.005 each, below the server's minimum, so the server's own
        // message is shown as the toast.
        fill(send, "x", "0.01", "2");
        pack(send);
        waitUntil("refused", () -> "单个红包金额不能少于0.01元".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 0.02 split into 2 gives 0.01 each, which passes.
        fill(send, "x", "0.02", "2");
        Store.Envelope sent = packAndWaitForPay(send);
        // The retry sends the one photo once, not again from the refused attempt.
        assertEquals(1, sent.img.split(",").length);
        // The amount reaches the server unrounded.
        assertEquals("0.02", sent.amount.toPlainString());
    }

    @Test
    public void chosenPlaceAndReachGoBackToTheSendScreenButNotBeforeThePlaceIsKnown() throws Exception {
        SendRedEnvelopesActivity send = openSend("send-5");
        click(send, R.id.relative_scope);
        waitUntil("chooser started", () -> shadowOf(send).peekNextStartedActivity() != null);
        // The chooser is built from the intent the send screen started, so its result can be
        // passed back by hand.
        ActivityController<ChooseAddressActivity> started = Robolectric.buildActivity(ChooseAddressActivity.class,
                shadowOf(send).getNextStartedActivity());
        // a tap on confirm that comes before the first camera stop is geocoded
        new Handler(Looper.getMainLooper()).post(() -> started.get().findViewById(R.id.btn_enter).performClick());
        ChooseAddressActivity choose = started.setup().get();
        assertEquals(choose.getString(R.string.tip_please_choose_address), lastToast());
        assertFalse(choose.isFinishing());

        MapView map = choose.findViewById(R.id.view_map);
        // The chooser's map opens on the seed latitude.
        assertEquals(Store.SEED_LAT, map.getMap().getMapCenter().getLatitude(), 1e-9);
        TextView address = choose.findViewById(R.id.txt_address);
        // The seed position's address appears once the camera stops.
        waitUntil("geocoded", () -> "广东省深圳市南山区深南大道".equals(address.getText().toString()));
        // the user drags the map to Guangzhou; the camera stops there
        map.getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(23.12, 113.36)));
        waitUntil("geocoded again", () -> "广东省广州市天河区天河路".equals(address.getText().toString()));

        // each confirm sets the result anew
        int[] radios = {R.id.radio_kilometre, R.id.radio_county, R.id.radio_city};
        // Kilometre, county and city give scope ids "1", "2" and "3"; each confirm replaces the
        // result, so the last one, city, is what goes back.
        for (int i = 0; i < radios.length; i++) {
            click(choose, radios[i]);
            click(choose, R.id.btn_enter);
            assertEquals(String.valueOf(i + 1), shadowOf(choose).getResultIntent().getStringExtra(ChooseAddressActivity.KEY_SCOPE_ID));
        }
        assertTrue(choose.isFinishing());
        // Passes the chooser's result back to the send screen.
        shadowOf(send).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals(send.getString(R.string.tip_city), ((TextView) send.findViewById(R.id.txt_scope)).getText().toString());
        assertEquals("广东省广州市天河区天河路", ((TextView) send.findViewById(R.id.txt_location)).getText().toString());
        // The chosen place becomes visible on the send screen.
        assertEquals(View.VISIBLE, send.findViewById(R.id.txt_location).getVisibility());
    }

    @Test
    public void aRefusedStoragePermissionStopsTheSendWithoutAskingAgain() throws Exception {
        SendRedEnvelopesActivity send = openSend("send-7");
        click(send, R.id.btn_pack_with_red_envelopes);
        // refuse answers the storage prompt raised by the tap with a denial.
        ShadowActivity.PermissionsRequest asked = refuse(send);
        // No new request follows the refusal, so the last request is still the refused one.
        assertSame(asked, shadowOf(send).getLastRequestedPermission());
    }

    @Test
    public void aRefusedUploadSaysSoAndTheNextTrySends() throws Exception {
        SendRedEnvelopesActivity send = openSend("send-8");
        click(((ViewGroup) ((ViewGroup) send.findViewById(R.id.view_add)).getChildAt(0)).getChildAt(0));
        pick(send, 0);
        fill(send, "x", "0.02", "2");
        // The object store endpoint is read from this system property; the default is used when it
        // is unset.
        String cos = System.getProperty("cos.endpoint", "localhost:18080/cos");
        System.setProperty("cos.endpoint", cos + "-down");   // the object store refuses the photo
        try {
            pack(send);
            waitUntil("upload error", () -> send.getString(R.string.tip_internet_error).equals(lastToast()));
        } finally {
            // Restored even on failure, so later tests upload to the working endpoint.
            System.setProperty("cos.endpoint", cos);
        }
        // The upload error leaves no progress dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the endpoint restored, the next tap sends the one photo and reaches the pay
        // request.
        assertEquals(1, packAndWaitForPay(send).img.split(",").length);
    }
}
