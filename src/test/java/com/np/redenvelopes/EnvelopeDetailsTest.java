/*
 * Drives the envelope details screen and its neighbours against the local backend.Backend server.
 * Other users sign in straight at the server through post. envelope creates an envelope, marks its
 * order paid in the store and publishes it. onMap signs the app user in at the seed position, and
 * grab taps map markers until the wanted envelope's dialog shows, then opens it. The fields sender
 * and id hold the current test's sending token and envelope id, read by details and comment.
 */
package com.np.redenvelopes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.np.redenvelopes.activity.MainActivity;
import com.np.redenvelopes.activity.PhotoPreviewActivity;
import com.np.redenvelopes.activity.RedEnvelopesInfoActivity;
import com.np.redenvelopes.activity.ShareActivity;
import com.np.redenvelopes.activity.WebActivity;
import com.np.redenvelopes.bean.RedEnvelopesInfoBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.view.RedEnvelopesInfoView;
import com.np.redenvelopes.view.TitleView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import backend.Backend;
import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.np.redenvelopes.TestSupport.click;
import static com.np.redenvelopes.TestSupport.dropped;
import static com.np.redenvelopes.TestSupport.lastToast;
import static com.np.redenvelopes.TestSupport.next;
import static com.np.redenvelopes.TestSupport.setPosition;
import static com.np.redenvelopes.TestSupport.signIn;
import static com.np.redenvelopes.TestSupport.startServices;
import static com.np.redenvelopes.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An envelope's details, praise, comments, photos and advert, the tasks page and sharing. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeDetailsTest {

    /**
     * Two URLs joined by a comma. This is the redPacketImg form value, and the preview later
     * receives it unchanged as its images extra.
     */
    private static final String PHOTOS = Config.URL_SERVER + "/cos/seed/a.png," + Config.URL_SERVER + "/cos/seed/b.png";
    private String sender, id;

    /**
     * Eleven comments are posted before grabbing, so the list needs two pages (10 then 1). A
     * twelfth comment is then added and a refresh must bring back a first page with it on top.
     * Back must be ignored until the screen has waited about six seconds.
     */
    @Test
    public void grabberSeesTheCardPagesCommentsAndWaitsBeforeBack() throws Exception {
        sender = token("info-s1");
        id = envelope(sender, "info-1 红包");
        for (int i = 1; i <= 11; i++) comment("c" + i);
        RedEnvelopesInfoActivity info = grab(onMap("info-1"), "info-1 红包");
        waitUntil("card", () -> "info-s1".equals(text(info, R.id.txt_nick)));
        assertEquals(info.getString(R.string.tip_qg), text(info, R.id.txt_region));
        // 3.00 split into 3 shares gives 1.00 for this grab.
        assertEquals("1.00", text(info, R.id.txt_money));
        // The expected text comes from the server's grab record, scaled to 6 decimals as the card
        // prints it.
        assertEquals(Backend.start().store().envelope(id).grabs.get(0).yy.setScale(6).toPlainString(), text(info, R.id.txt_yy));
        assertEquals("1", text(info, R.id.txt_number));
        assertEquals("11", text(info, R.id.txt_comment_number));
        assertEquals("info-1 红包", text(info, R.id.txt_red_envelopes_content));
        assertEquals(View.VISIBLE, vis(info, R.id.img_two));
        ListView list = info.findViewById(R.id.list_comment);
        // Counts include one row besides the comments, so the first page of 10 gives 11.
        waitUntil("first page", () -> list.getCount() == 1 + 10);
        list.setSelection(list.getCount() - 1);
        pull(info, -300);
        waitUntil("second page", () -> list.getCount() == 1 + 11);
        comment("c12");
        list.setSelection(0);
        // A pull down returns to the first page of 10, which now starts with c12: comments are
        // listed newest first, after the extra row at position 0.
        pull(info, 300);
        waitUntil("refreshed", () -> list.getCount() == 1 + 10 && "c12".equals(commentAt(list, 1)));

        back(info);
        // The first back, sent before the wait, leaves the activity running.
        assertFalse(info.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, vis(info, R.id.imgbtn_back));
        back(info);
        assertTrue(info.isFinishing());
    }

    /**
     * A praise tap flips the icon and count, and the server's info for this grab confirms isPraise
     * and praiseCount. Once the token is invalidated, the next tap fails; the icon stays praised,
     * the count stays at 1 and some activity is started.
     */
    @Test
    public void praiseTogglesAtTheServerAndAFailedCallPutsTheIconBack() throws Exception {
        RedEnvelopesInfoActivity info = details("3");
        String token = NApplication.user.getToken();
        click(info, R.id.linear_praise);
        waitUntil("praised", () -> "1".equals(text(info, R.id.txt_praise_number)) && praised(info));
        // The info path takes the grab's id, not the envelope id.
        JSONObject mine = post(token, "/api/redpacket/1.0/info/" + Backend.start().store().envelope(id).grabs.get(0).id).getJSONObject("data");
        assertEquals(1, mine.getInt("isPraise"));
        assertEquals(1, mine.getInt("praiseCount"));

        post(token, "/api/user/1.0/out"); // the token is no longer valid: the next praise fails
        click(info, R.id.linear_praise);
        waitUntil("icon back", () -> praised(info) && shadowOf(info).peekNextStartedActivity() != null);
        assertEquals("1", text(info, R.id.txt_praise_number));
    }

    /**
     * Whitespace-only input is refused with a toast. A real comment appears at position 1 and
     * clears the box, and the server lists exactly that one comment.
     */
    @Test
    public void aCommentIsPostedAndShownFirstAndAnEmptyOneIsRefused() throws Exception {
        RedEnvelopesInfoActivity info = details("4");
        EditText edit = info.findViewById(R.id.edit_comment);
        edit.setText("   ");
        click(info, R.id.btn_comment);
        assertEquals(info.getString(R.string.tip_please_input_comment), lastToast());

        edit.setText("恭喜发财");
        click(info, R.id.btn_comment);
        ListView list = info.findViewById(R.id.list_comment);
        waitUntil("comment shown", () -> list.getCount() == 2 && "恭喜发财".equals(commentAt(list, 1)));
        assertEquals("", edit.getText().toString());
        JSONArray comments = post(sender, "/api/comment/1.0/commentList1", "commentType", "1", "commentRelationId", id).getJSONArray("data");
        assertEquals(1, comments.length());
        assertEquals("恭喜发财", comments.getJSONObject(0).getString("commentContent"));
    }

    /**
     * Tapping the second photo opens the preview at index 1, titled 2/2, with the full image list;
     * a tap on its content closes it.
     */
    @Test
    public void aPhotoOfTheCardOpensFullScreenAtItsPlaceAndATapClosesIt() throws Exception {
        RedEnvelopesInfoActivity info = details("5");
        click(info, R.id.img_two);
        PhotoPreviewActivity preview = next(info, PhotoPreviewActivity.class);
        assertEquals(PHOTOS, preview.getIntent().getStringExtra("images"));
        assertEquals("2/2", ((TitleView) preview.findViewById(R.id.view_title)).getTitleTextView().getText().toString());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.view_pager)).getCurrentItem());
        click(preview, R.id.linear_content);
        assertTrue(preview.isFinishing());
    }

    /**
     * A system envelope swaps the sender block for the advert view. Tapping the advert opens a
     * WebActivity that both receives and loads the advert's advertUrl.
     */
    @Test
    public void aSystemEnvelopeShowsItsAdvertWhoseTapOpensItsLink() throws Exception {
        Store.Envelope system = Backend.start().store().addSystem("info-6 系统红包", "5.00", 5, 4, Store.SEED_LAT, Store.SEED_LON);
        Backend.start().publish(system.id);
        RedEnvelopesInfoActivity info = grab(onMap("info-6"), "info-6 系统红包");
        View advert = info.findViewById(R.id.view_advertising);
        waitUntil("advert", () -> advert.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, vis(info, R.id.linear_red_envelopes_info));
        assertEquals("红包官方推广", ((TextView) advert.findViewById(R.id.txt_title)).getText().toString());
        click(advert);
        WebActivity web = next(info, WebActivity.class);
        String url = system.advert.getString("advertUrl");
        assertEquals(url, web.getIntent().getStringExtra("url"));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl());
    }

    /**
     * The tasks button opens URL_TASK with the encoded token and user id. The page's bridge
     * methods linkOpen and linkTask open sharing and the user's own envelope. There the sender
     * sees 3 remaining shares and no money, and back shows after a second.
     */
    @Test
    public void theTasksPageOpensWithMyTokenAndItsBridgeOpensShareAndMyEnvelope() throws Exception {
        MainActivity main = signIn("info-7");
        id = envelope(NApplication.user.getToken(), "info-7 红包");
        // Clears already started activities so next finds the WebActivity that the tap starts.
        drain(main);
        click(main, R.id.imgbtn_red_envelopes_task);
        WebActivity web = next(main, WebActivity.class);
        String url = Config.URL_TASK + param();
        assertEquals(url, web.getIntent().getStringExtra("url"));
        WebView page = web.findViewById(R.id.web_content);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        bridge(page, "linkOpen");
        next(web, ShareActivity.class);
        bridge(page, "linkTask", id);
        RedEnvelopesInfoActivity info = next(web, RedEnvelopesInfoActivity.class);
        // The sender has not grabbed, so all 3 shares remain.
        waitUntil("sender's card", () -> info.getString(R.string.tip_remain, "3").equals(text(info, R.id.txt_remain)));
        assertEquals(View.GONE, vis(info, R.id.txt_money));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, vis(info, R.id.imgbtn_back));
    }

    /**
     * Runs once per share button. The share screen shows the user's range and a QR code of the
     * share link with the encoded user id. Each button in the invitation dialog finishes the
     * screen.
     */
    @Test
    public void shareShowsMyRangeAndAQrCodeOfMyLinkAndBothWeChatButtonsSendAndClose() throws Exception {
        MainActivity main = onMap("info-8");
        for (int button : new int[]{R.id.linear_wx_chat, R.id.linear_wx_friend}) {
            click(main.findViewById(R.id.relative_distance));
            ShareActivity share = next(main, ShareActivity.class);
            assertEquals(share.getString(R.string.current_scope, String.valueOf(NApplication.user.getDistance())), text(share, R.id.txt_title));
            // %7B and %22 are URL-encoded { and ", so the code holds URL_SHARE followed by
            // {"userId":"<id>"} in that form.
            assertEquals(Config.URL_SHARE + "%7B%22userId%22:%22" + NApplication.user.getUserId() + "%22%7D", decode(((BitmapDrawable) ((ImageView) share.findViewById(R.id.img_qr_code)).getDrawable()).getBitmap()));
            click(share, R.id.btn_invitation);
            click(ShadowDialog.getLatestDialog().findViewById(button));
            assertTrue(share.isFinishing());
            for (Intent sent; (sent = shadowOf(share).getNextStartedActivity()) != null; ) {
                assertFalse(sent.toString(), "com.tencent.mm".equals(sent.getPackage())); // WeChat is not here: nothing was sent
            }
        }
    }

    /**
     * Two more users grab the same envelope, and after a pull down the card counts 3 claimers and
     * shows exactly the second and third portraits.
     */
    @Test
    public void refreshWithMoreClaimersShowsTheirPortraits() throws Exception {
        RedEnvelopesInfoActivity info = details("9");
        assertEquals(View.GONE, vis(info, R.id.img_portrait_two));
        for (String other : new String[]{"info-9b", "info-9c"}) post(token(other), "/api/redpacket/1.0/openAndReturnInfo", "redPacketId", id);
        pull(info, 300);
        waitUntil("three claimers", () -> "3".equals(text(info, R.id.txt_number)));
        assertEquals(View.VISIBLE, vis(info, R.id.img_portrait_two));
        assertEquals(View.VISIBLE, vis(info, R.id.img_portrait_three));
        assertEquals(View.GONE, vis(info, R.id.img_portrait_four));
    }

    // ------------------------------------------------------------------ helpers

    /** Signed in, located at the seed position, the envelopes on the map. */
    private static MainActivity onMap(String code) {
        // Sets the position before the first startServices run. waitUntil blocks until that run
        // has resolved an address with a province, and the services are then run again with that
        // address known.
        MainActivity main = signIn(code);
        setPosition(Store.SEED_LAT, Store.SEED_LON);
        startServices();
        waitUntil("located", () -> NApplication.user.getAddress().getProvince() != null);
        startServices();
        return main;
    }

    /** "info-s{n}" sends an envelope, "info-{n}" grabs it on the map: its details, loaded. */
    private RedEnvelopesInfoActivity details(String n) throws Exception {
        // details fills sender and id, so helpers called afterwards in the test act on this
        // envelope.
        sender = token("info-s" + n);
        id = envelope(sender, "info-" + n + " 红包");
        RedEnvelopesInfoActivity info = grab(onMap("info-" + n), "info-" + n + " 红包");
        // A claimer count of 1 means the card has loaded this grab.
        waitUntil("card", () -> "1".equals(text(info, R.id.txt_number)));
        return info;
    }

    /** Taps markers until this envelope's dialog shows, then opens it. */
    private static RedEnvelopesInfoActivity grab(MainActivity main, String comment) {
        // Waits until the map view holds more than three children before scanning them.
        ViewGroup map = main.findViewById(R.id.view_map);
        waitUntil("markers", () -> map.getChildCount() > 3);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only ImageView children are treated as markers.
            if (!(map.getChildAt(i) instanceof ImageView)) continue;
            Dialog before = ShadowDialog.getLatestDialog();
            click(map.getChildAt(i));
            // Polls for up to one second for a dialog newer than the one seen before the tap,
            // idling the main looper in 10 ms steps.
            for (long end = System.currentTimeMillis() + 1000; ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                SystemClock.sleep(10);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != before && comment.equals(((TextView) dialog.findViewById(R.id.txt_tip)).getText().toString())) {
                // Clears earlier started activities so next returns the details activity opened by
                // the tap below.
                drain(main);
                click(dialog.findViewById(R.id.imgbtn_open));
                return next(main, RedEnvelopesInfoActivity.class);
            }
            // A dialog for another envelope is dismissed before the next marker is tried.
            if (dialog != null) dialog.dismiss();
        }
        // Reached when no marker's dialog shows the wanted comment.
        throw new AssertionError("no marker for " + comment);
    }

    /** Drops the location permission request. */
    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /** A drag on the details' list: down (dy > 0) refreshes, up loads more. */
    private static void pull(RedEnvelopesInfoActivity info, float dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
        View layout = info.findViewById(R.id.layout_refresh);
        long t = SystemClock.uptimeMillis();
        // The finger moves from y = 400 to 400 + dy with a halfway step. dy = 300 ends at 700, a
        // downward drag; dy = -300 ends at 100.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    private static int vis(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Only the down event is sent.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static boolean praised(RedEnvelopesInfoActivity info) {
        // The icon counts as praised when its drawable was built from icon_is_praise.
        return shadowOf(((ImageView) info.findViewById(R.id.img_praise)).getDrawable()).getCreatedFromResId() == R.mipmap.icon_is_praise;
    }

    /** What the page's JavaScript does: calls a method of the bridge object. */
    private static void bridge(WebView page, String name, String... args) throws Exception {
        // The page's JavaScript reaches the app through the interface registered as "mutual".
        Object mutual = shadowOf(page).getJavascriptInterface("mutual");
        // With no args the method is looked up with no parameters, otherwise with one String
        // parameter; a second arg would fail at invoke.
        Method method = args.length == 0 ? mutual.getClass().getMethod(name) : mutual.getClass().getMethod(name, String.class);
        // Only methods carrying @JavascriptInterface can be called from the page, so the check
        // mirrors what JavaScript could reach.
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        // Lets reflection call the method even when the bridge class itself is not public.
        method.setAccessible(true);
        method.invoke(mutual, (Object[]) args);
    }

    private static String param() {
        // Builds the URL-encoded JSON {"token":"<token>","userId":"<id>"} that the tasks page URL
        // ends with.
        return "%7B%22token%22:%22" + NApplication.user.getToken() + "%22,%22userId%22:%22" + NApplication.user.getUserId() + "%22%7D";
    }

    private static String decode(Bitmap qr) throws Exception {
        int width = qr.getWidth(), height = qr.getHeight();
        int[] pixels = new int[width * height];
        qr.getPixels(pixels, 0, width, 0, 0, width, height);
        // the border is trimmed: the finder pattern's corner comes first; no pixel is transparent
        assertEquals(0xff000000, pixels[0]);
        // pixel >>> 24 is the alpha byte, and 0xff means fully opaque.
        for (int pixel : pixels) assertEquals(0xff, pixel >>> 24);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    private static String commentAt(ListView list, int position) {
        // Builds the row with a null convertView, so the text reflects the adapter's data and not
        // a recycled view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void comment(String content) throws Exception {
        // commentType 1 ties the comment to the envelope whose id is commentRelationId.
        post(sender, "/api/comment/1.0/publish", "commentType", "1", "commentRelationId", id, "commentContent", content);
    }

    /** Another WeChat user, signed in straight at the server. */
    private static String token(String code) throws Exception {
        // The code serves as union id, open id and name. The returned x-auth-token lets later
        // posts act as that user.
        return post(null, "/api/user/1.0/loginByWeixin", "userBindWeiXinUnionId", code, "userBindWeiXinAppOpenId", code,
                "userName", code, "userAvater", Config.URL_SERVER + "/cos/seed/" + code + ".png", "parentUserId", "")
                .getJSONObject("data").getString("x-auth-token");
    }

    /** This user's envelope: range 4, 3 shares of 1.00, two photos; paid (by the test) and live. */
    private static String envelope(String token, String comment) throws Exception {
        // Asks for 3.00 in 3 shares within range 4 at the seed position, with the two PHOTOS.
        JSONObject data = post(token, "/api/redpacket/1.0/add", "redPacketType", "1", "redPacketIsEncrypted", "0",
                "redPacketComment", comment, "redPacketImg", PHOTOS, "redPacketAmount", "3.00", "redPacketNum", "3", "redPacketGetRange", "4",
                "redPacketLongitude", String.valueOf(Store.SEED_LON), "redPacketLatitude", String.valueOf(Store.SEED_LAT),
                "redPacketProviceId", "440000", "redPacketCityId", "440300", "redPacketAreaId", "440305").getJSONObject("data");
        // The order is marked paid straight in the store and then published, so the envelope goes
        // live with no payment step.
        Backend.start().store().order(data.getString("orderId")).paid = true;
        Backend.start().publish(data.getString("redPacketId"));
        return data.getString("redPacketId");
    }

    private static JSONObject post(String token, String path, String... form) throws Exception {
        // Starts the backend first, if it is not already running, so a request from any test finds
        // it running.
        Backend.start();
        FormBody.Builder body = new FormBody.Builder();
        // form holds name/value pairs in turn; an odd length makes form[i + 1] throw.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(Config.URL_SERVER + path).post(body.build());
        // A null token sends the request with no auth header.
        if (token != null) request.header("x-auth-token", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            // Any status other than 0 fails the test, with the whole reply as the message.
            assertEquals(reply.toString(), 0, reply.getInt("status"));
            return reply;
        }
    }

    /**
     * A load-more and a refresh, each run inside dropped for its path, both end in the network
     * error toast. A later pull still refreshes, showing both comments.
     */
    @Test
    public void aDroppedCommentPageOrRefreshSaysSoAndTheNextPullLoadsAgain() throws Exception {
        RedEnvelopesInfoActivity info = details("10");
        ListView list = info.findViewById(R.id.list_comment);
        comment("c1");
        pull(info, 300);
        waitUntil("first comment", () -> list.getCount() == 1 + 1);
        dropped("/api/comment/1.0/commentList1", () -> {
            list.setSelection(list.getCount() - 1);
            pull(info, -300);
        });
        waitUntil("load more failed", () -> info.getString(R.string.tip_internet_error).equals(lastToast()));
        // Clears the first failure's toast so the next wait can only pass on a new one.
        ShadowToast.reset();
        dropped("/api/redpacket/1.0/info/", () -> {
            list.setSelection(0);
            pull(info, 300);
        });
        waitUntil("refresh failed", () -> info.getString(R.string.tip_internet_error).equals(lastToast()));
        comment("c2");
        pull(info, 300);
        waitUntil("refreshed", () -> list.getCount() == 1 + 2);
    }

    /**
     * After updateInfo with true and then with false on the same bean, the coin value view must be
     * visible again.
     */
    @Test
    public void theCardShowsTheCoinValueAgainAfterAWaitingUpdate() {
        RedEnvelopesInfoView card = new RedEnvelopesInfoView(Robolectric.buildActivity(Activity.class).setup().get());
        RedEnvelopesInfoBean red = new RedEnvelopesInfoBean();
        red.setAcceptUsers(new ArrayList<>());
        card.updateInfo(red, true);
        card.updateInfo(red, false);
        assertEquals(View.VISIBLE, card.findViewById(R.id.txt_yy).getVisibility());
    }
}
