/*
 * Robolectric tests drive the app's wallet screens (sent and received envelopes, ledgers, the
 * wallet tab, withdrawing) against one in-process Backend, whose Store every test shares. Most
 * tests call grabbed(), which seeds a system envelope, signs in with a per-test user code, locates
 * the user and grabs that envelope on the map so the wallet holds coins. Tests then move between
 * screens by clicking views and reading started intents. Because server replies arrive
 * asynchronously, they poll with waitUntil until rows, texts or toasts appear. Comments carry
 * System.nanoTime so grabOf can find each test's own envelope among everything the shared store
 * holds.
 */
package com.np.redenvelopes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.np.redenvelopes.activity.*;
import com.np.redenvelopes.bean.UserBean;
import com.np.redenvelopes.biz.RedEnvelopesBiz;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.view.RedEnvelopesFragment;
import com.np.redenvelopes.view.WalletFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Store;
import lecho.lib.hellocharts.view.LineChartView;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static com.np.redenvelopes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My envelopes, the ledgers, the wallet tab and withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Started once when the class loads and shared by every test, so data from one test stays in
     * the store for the next; per-test user codes and unique comments keep lookups apart.
     */
    private static final Backend BACKEND = Backend.start();

    @Test
    public void dynamicScreenListsWhatIGrabbedAndSentWithTotalsPagesAndDetails() throws Exception {
        // The nanoTime suffix makes the comment unique in the shared store, which grabOf and the
        // row assertions rely on.
        String comment = "wallet-1 grab " + System.nanoTime();
        MainActivity main = grabbed("wallet-1", comment, "1.00");
        sendEnvelope("wallet-1 sent", "");
        // Copies the img value of the store's envelope with id 1008, so exactly one of the two
        // sent rows carries a picture.
        sendEnvelope("wallet-1 picture", BACKEND.store().envelope("1008").img);
        click(fragment(main, RedEnvelopesFragment.class).getView().findViewById(R.id.imgbtn_left));
        MineActivity mine = next(main, MineActivity.class);
        click(mine, R.id.relative_red_envelopes_dynamic);
        RedEnvelopesDynamicActivity dynamic = next(mine, RedEnvelopesDynamicActivity.class);

        ListView accepted = dynamic.findViewById(R.id.list_accept_record);
        waitUntil("received rows", () -> rows(accepted) == 1);
        waitUntil("header totals", () -> "1.00".equals(text(dynamic, R.id.txt_accept_number)));
        // The header must show the wallet's price total exactly as BigDecimal renders that string,
        // scale included.
        assertEquals(new BigDecimal(NApplication.user.getWallet().getMyYYPriceTotal()).toString(), text(dynamic, R.id.txt_wallet_number));
        View row = row(accepted, 0);
        assertEquals("红包官方", text(row, R.id.txt_nick));
        assertEquals(comment, text(row, R.id.txt_content));
        assertEquals(View.GONE, row.findViewById(R.id.img_image).getVisibility());   // a system row

        // A pull down must reload page 0 and replace the rows; if it appended them, the count
        // would rise to 2.
        pull((View) accepted.getParent(), 300);                   // refresh: page 0 again, not appended
        waitUntil("refreshed", () -> rows(accepted) == 1);
        pull((View) accepted.getParent(), -300);                  // load more: page 1 is empty, nothing doubled
        // Gives the load-more reply time to arrive, so the following wait cannot pass before a
        // duplicated page lands.
        Thread.sleep(300);
        waitUntil("loaded more", () -> rows(accepted) == 1);

        shadowOf(accepted).performItemClick(0);
        Intent details = started(dynamic, RedEnvelopesInfoActivity.class);
        // The details screen is keyed by the id of the first grab on this test's envelope.
        assertEquals(grabOf(comment).id, details.getStringExtra("id"));

        click(dynamic, R.id.radio_send_red_envelopes);
        ListView sent = dynamic.findViewById(R.id.list_send_record);
        waitUntil("sent rows", () -> rows(sent) == 2);
        View picture = row(sent, 0);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.img_image).getVisibility());
        // Passing the picture row as convertView checks that the adapter hides the image again on
        // a reused row instead of keeping the previous row's visibility.
        View recycled = sent.getAdapter().getView(1, picture, sent);    // a row without image hides the last one's
        assertEquals("wallet-1 sent", text(recycled, R.id.txt_content));
        assertEquals(View.GONE, recycled.findViewById(R.id.img_image).getVisibility());
        // Two envelopes sent by sendEnvelope at 0.03 each: 0.03 + 0.03 = 0.06. Nobody has grabbed
        // them, so the people count is 0.
        assertEquals("0.06", text(dynamic, R.id.txt_red_envelopes_number));
        assertEquals("0", text(dynamic, R.id.txt_effect_people));
        click(dynamic, R.id.btn_right);
        // The dynamic screen opens the ledger with type 3; the withdraw screen opens it with type
        // 4.
        assertEquals(3, started(dynamic, WithdrawDepositRecordActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void aWalletErrorOnTheDynamicScreenIsShownNotCrashed() throws Exception {
        signIn("wallet-3");
        waitUntil("wallet", () -> NApplication.user.getWallet() != null);
        // Only the server side is invalidated; NApplication.user keeps the now-unknown token, so
        // every later request fails.
        call(c -> new UserBiz().logout(NApplication.user.getToken(), c));   // the server forgets the token
        // Built directly rather than reached through navigation, so its three requests start at
        // once with the dead token.
        Robolectric.buildActivity(RedEnvelopesDynamicActivity.class).setup();
        // the two tabs and the screen's own wallet request each show the server's reason
        waitUntil("three error toasts", () -> countToasts("请重新登录") == 3);
    }

    @Test
    public void ledgersSwitchTypesAndShowRowsInTheirLayouts() throws Exception {
        String comment = "wallet-4 grab " + System.nanoTime();
        MainActivity main = grabbed("wallet-4", comment, "1.00");
        click(main, R.id.radio_wallet);
        click(fragment(main, WalletFragment.class).getView().findViewById(R.id.linear_today_red_envelopes_price));
        WithdrawDepositRecordActivity record = next(main, WithdrawDepositRecordActivity.class);
        ListView list = record.findViewById(R.id.list_data);
        // Opened from the wallet tab, the ledger starts on the value type.
        waitUntil("value rows", () -> rows(list) == 1);         // type 1: content + amount
        TextView title = record.findViewById(R.id.txt_title);
        assertEquals(record.getString(R.string.red_envelopes_value) + " ▼", title.getText().toString());
        View row = row(list, 0);
        // Row times are the grab's server timestamp formatted to minutes with DateUtil.
        assertEquals(DateUtil.timestamp2PatternTime(grabOf(comment).time, "yyyy-MM-dd HH:mm"), text(row, R.id.txt_time));
        assertEquals("领取红包官方的红包", text(row, R.id.txt_content));
        // number strips all but digits and dots, and compareTo ignores scale, so "+1.00" and "1"
        // both equal ONE.
        assertEquals(0, BigDecimal.ONE.compareTo(number(text(row, R.id.txt_number))));

        click(record, R.id.btn_right);                          // screening: received only
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_accept_red_envelopes));
        waitUntil("received rows", () -> rows(list) == 1);
        click(title);                                           // switch to coins: content + coins
        Dialog types = ShadowDialog.getLatestDialog();
        // The arrow in the title flips from ▼ to ▲ while the types dialog is open.
        assertEquals(record.getString(R.string.red_envelopes_value) + " ▲", text(types.findViewById(R.id.txt_title), R.id.txt_title));
        click(types.findViewById(R.id.radio_red_envelopes));
        waitUntil("coin rows", () -> rows(list) == 1);
        assertEquals(NApplication.user.getWallet().getMyYYTotal(), text(record, R.id.txt_value));
        // With this test's one grab as the only coin entry, the coin row equals the wallet's whole
        // coin total.
        assertEquals(0, yy().compareTo(number(text(row(list, 0), R.id.txt_number))));
        click(title);                                           // others' price (type 7, its own call): amount only
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_red_envelopes_price));
        // The price type lists the server's price entries; at least seven must arrive.
        waitUntil("price rows", () -> rows(list) >= 7);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_content).getVisibility());
        assertEquals(record.getString(R.string.red_envelopes_price) + " ▼", title.getText().toString());
        click(title);                                           // sent: none
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_send_red_envelopes));
        waitUntil("no sent rows", () -> record.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void walletTabCountsUpToTheValueShowsPriceCoinsChartAndReloadsOnPull() throws Exception {
        // Created before sign-in so it is live, but it is never tapped on the map; it is opened
        // later through the request, unknown to the screen.
        String later = systemEnvelope("wallet-5 later " + System.nanoTime(), "0.30");
        MainActivity main = grabbed("wallet-5", "wallet-5 grab " + System.nanoTime(), "0.50");
        click(main, R.id.radio_wallet);
        View tab = fragment(main, WalletFragment.class).getView();
        // One millisecond only starts the count-up, so the first reading must still be below the
        // target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        BigDecimal first = number(text(tab, R.id.txt_my_red_envelopes_price));
        // Two seconds of main-looper time lets the count-up animation finish on the exact value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tab shows the price total padded to eight decimals; for example, 0.5 is shown as
        // 0.50000000.
        String target = new BigDecimal(NApplication.user.getWallet().getMyYYPriceTotal()).setScale(8).toPlainString();
        assertTrue(first + " counts up to " + target, first.compareTo(new BigDecimal(target)) < 0);
        assertEquals(target, text(tab, R.id.txt_my_red_envelopes_price));
        assertEquals(NApplication.yyPrice, text(tab, R.id.txt_today_red_envelopes_price));
        assertEquals(NApplication.user.getWallet().getMyYYTotal(), text(tab, R.id.txt_my_red_envelopes));
        LineChartView chart = tab.findViewById(R.id.layout_chart);
        waitUntil("chart", () -> chart.getLineChartData().getLines().size() == 1);
        assertEquals(7, chart.getLineChartData().getLines().get(0).getValues().size());   // a price a day

        // a grab the screen does not know of (the app's open request, as from another device)
        assertEquals(0, call(c -> new RedEnvelopesBiz().openRedEnvelopes(NApplication.user.getToken(), later, null, c)).getInt("status"));
        BigDecimal before = yy();
        pull(tab.findViewById(R.id.layout_refresh), 300);
        // A pull down on the tab refetches the wallet, and the coin total rises by the later
        // envelope's share.
        waitUntil("reloaded", () -> yy().compareTo(before) > 0);
        // The reload restarts the count-up, so the looper runs another two seconds before the
        // final value is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(new BigDecimal(NApplication.user.getWallet().getMyYYPriceTotal()).setScale(8).toPlainString(),
                text(tab, R.id.txt_my_red_envelopes_price));
    }

    @Test
    public void aZeroWalletShowsPlainZero() {
        MainActivity main = signIn("wallet-6");
        waitUntil("wallet", () -> NApplication.user.getWallet() != null);
        click(main, R.id.radio_wallet);
        waitUntil("wallet value", () -> !text(main, R.id.txt_my_red_envelopes_price).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A zero wallet still uses the eight-decimal format, not a bare 0 or scientific notation.
        assertEquals("0.00000000", text(main, R.id.txt_my_red_envelopes_price));
    }

    @Test
    public void withdrawCapsEstimatesNeedsAPhoneRefusesZeroAndTheWalletFallsByIt() throws Exception {
        MainActivity main = grabbed("wallet-7", "wallet-7 grab " + System.nanoTime(), "1.00");
        BigDecimal before = yy();
        WithdrawDepositActivity withdraw = openWithdraw(main);
        EditText number = withdraw.findViewById(R.id.edit_withdraw_deposit_red_envelopes);
        View bar = withdraw.findViewById(R.id.view_title);               // the bar keeps its height; the field shows below it
        int[] barAt = new int[2], fieldAt = new int[2];
        bar.getLocationInWindow(barAt);
        number.getLocationInWindow(fieldAt);
        // The title bar must keep the title_height dimension, and the input field must lie fully
        // between the bar and the bottom of the window.
        assertEquals(withdraw.getResources().getDimensionPixelSize(R.dimen.title_height), bar.getHeight());
        assertTrue(fieldAt[1] >= barAt[1] + bar.getHeight()
                && fieldAt[1] + number.getHeight() <= withdraw.getWindow().getDecorView().getHeight());
        // Input above the balance is replaced by the balance's whole-coin part; intValue
        // truncates, so 12.7 coins would give "12".
        number.setText("100000");
        assertEquals(String.valueOf(before.intValue()), number.getText().toString());
        number.setText("40");
        // Expected estimate = current price × 40, rounded HALF_UP to 2 places; for example, a
        // price of 0.1234 gives 4.936, shown as 4.94.
        BigDecimal estimate = new BigDecimal(NApplication.yyPrice).multiply(new BigDecimal(40)).setScale(2, RoundingMode.HALF_UP);
        assertEquals(String.format(withdraw.getString(R.string.tip_withdraw_deposit_price), estimate), text(withdraw, R.id.txt_rmb));
        // Cleared first, so the withdraw-all button alone must fill in the capped amount.
        number.setText("");
        click(withdraw, R.id.txt_withdraw_deposit_all);
        assertEquals(String.valueOf(before.intValue()), number.getText().toString());

        click(withdraw, R.id.btn_enter_withdraw_deposit);        // no phone yet
        // Without a phone, confirming opens the bind screen with canSkip false; the default true
        // makes a missing extra fail.
        assertFalse(started(withdraw, BindPhoneActivity.class).getBooleanExtra("canSkip", true));
        bindPhone("13908080807");                                // what the bind screen does on success
        number.setText("0");
        click(withdraw, R.id.btn_enter_withdraw_deposit);
        // Zero is refused with the error_number toast, and the screen stays open.
        assertEquals(withdraw.getString(R.string.error_number), lastToast());
        assertFalse(withdraw.isFinishing());
        number.setText("10");
        click(withdraw, R.id.btn_enter_withdraw_deposit);
        waitUntil("withdrawn", withdraw::isFinishing);
        assertTrue(lastToast(), lastToast().startsWith("提现申请已受理"));
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        // Hands the RESULT_OK back to main as the system would, which makes main reload the
        // wallet.
        shadowOf(main).receiveResult(new Intent(main, WithdrawDepositActivity.class), Activity.RESULT_OK, null);
        // The coin total must drop by exactly the 10 withdrawn.
        waitUntil("wallet fell", () -> yy().compareTo(before.subtract(BigDecimal.TEN)) == 0);
        click(withdraw, R.id.btn_right);
        // From the withdraw screen, the ledger button starts the record screen with type 4.
        assertEquals(4, started(withdraw, WithdrawDepositRecordActivity.class).getIntExtra("type", 4));
    }

    // ------------------------------------------------------------------ helpers

    /** Signed in as code, located at the seed position, and holding YY from a system envelope grabbed on the map. */
    private static MainActivity grabbed(String code, String comment, String amount) {
        // The envelope is published before sign-in so that it is already live when the map loads.
        systemEnvelope(comment, amount);
        MainActivity main = signIn(code);
        // Places the user at the same coordinates the envelope was created at.
        setPosition(Store.SEED_LAT, Store.SEED_LON);
        startServices();
        waitUntil("located", () -> NApplication.user.getAddress().getProvince() != null);
        // Started again once the address has a province, so the services run with the located
        // address.
        startServices();
        grab(main, comment);
        // Returns only after the grab has reached the wallet as a positive coin total.
        waitUntil("wallet", () -> yy().signum() > 0);
        return main;
    }

    /** A nationwide system envelope of one share, live before the user loads the map. */
    private static String systemEnvelope(String comment, String amount) {
        String id = BACKEND.store().addSystem(comment, amount, 1, 4, Store.SEED_LAT, Store.SEED_LON).id;
        // Publishing makes the stored envelope visible to map queries; the id is returned so
        // callers can open it directly.
        BACKEND.publish(id);
        return id;
    }

    /** Taps the system markers until the dialog shows the comment, then its open button (which opens the details). */
    private static void grab(MainActivity main, String comment) {
        ViewGroup map = fragment(main, RedEnvelopesFragment.class).getView().findViewById(R.id.view_map);
        // Markers come from an asynchronous load, so this waits until at least one system marker
        // is on the map.
        waitUntil("markers", () -> {
            for (int i = 0; i < map.getChildCount(); i++) if (isSystemMarker(map.getChildAt(i))) return true;
            return false;
        });
        // Each system marker is tried in turn, from the last child down, until its dialog shows
        // the wanted comment.
        for (int i = map.getChildCount() - 1; i >= 0; i--) {
            if (!isSystemMarker(map.getChildAt(i))) continue;
            // Remembered so the wait below detects a newly shown dialog rather than an older one.
            Dialog before = ShadowDialog.getLatestDialog();
            click(map.getChildAt(i));
            waitUntil("envelope dialog", () -> ShadowDialog.getLatestDialog() != before);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (comment.equals(text(dialog.findViewById(R.id.txt_tip), R.id.txt_tip))) {
                click(dialog.findViewById(R.id.imgbtn_open));
                // Opening goes through the details screen; this consumes its start intent.
                started(main, RedEnvelopesInfoActivity.class);
                return;
            }
            // A dialog for some other envelope is closed before the next marker is tapped.
            click(dialog.findViewById(R.id.imgbtn_close));
        }
        fail("no marker for " + comment);
    }

    /**
     * A system marker is an ImageView whose drawable was inflated from icon_red_envelopes; the
     * null check comes first because shadowOf needs a drawable.
     */
    private static boolean isSystemMarker(View view) {
        return view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.mipmap.icon_red_envelopes;
    }

    private static Store.Grab grabOf(String comment) {
        // Takes the first envelope carrying the comment and its first grab; get throws
        // NoSuchElementException when there is none.
        return BACKEND.store().envelopes().stream().filter(e -> comment.equals(e.comment)).findFirst().get().grabs.get(0);
    }

    private static WithdrawDepositActivity openWithdraw(MainActivity main) {
        click(main, R.id.radio_wallet);
        click(main, R.id.btn_withdraw_deposit);
        WithdrawDepositActivity withdraw = next(main, WithdrawDepositActivity.class);
        // yyID is set once the rate reply has arrived, so callers can rely on NApplication.yyPrice
        // afterwards.
        waitUntil("price", () -> NApplication.yyID != null);
        return withdraw;
    }

    /** The next cls screen that from started (passing over others, e.g. permission requests). */
    private static Intent started(Activity from, Class<?> cls) {
        // A one-element array lets the polling lambda hand back the found intent.
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started", () -> {
            Intent i;
            // Drains every intent started so far and keeps the last matching one; the others are
            // used up and are not seen by later calls.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Mine, far from everyone (range 1, Chengdu): the send screen's request, paid by the test, live. */
    private static void sendEnvelope(String comment, String image) throws Exception {
        // Sends the same request the send screen makes, for 0.03 in 3 shares, and returns its data
        // object holding the order and envelope ids.
        JSONObject data = call(c -> new RedEnvelopesBiz().requestSendRedEnvelopes(NApplication.user.getToken(), "1", "0", null,
                comment, image, "0.03", "3", "1", 104.06, 30.66, "440000", "440300", "440305", c)).getJSONObject("data");
        // Marking the order paid in the store stands in for payment, after which publishing makes
        // the envelope live.
        BACKEND.store().order(data.getString("orderId")).paid = true;
        BACKEND.publish(data.getString("redPacketId"));
    }

    /** The bind screen's requests (code from the SMS log), then the phone set as that screen does. */
    private static void bindPhone(String phone) throws Exception {
        call(c -> new UserBiz().getCode(NApplication.user.getToken(), phone, c));
        // Uses the newest SMS log line for this phone; its last six characters are the code.
        String line = BACKEND.smsLog().stream().filter(l -> l.contains(phone)).reduce((a, b) -> b).get();
        String code = line.substring(line.length() - 6);
        assertEquals(0, call(c -> new UserBiz().bindPhone(NApplication.user.getToken(), phone, code, "secret", c)).getInt("status"));
        NApplication.user.setPhone(phone);
    }

    /**
     * Lets lambdas wrapping the Biz methods, which may throw IOException, be passed to call.
     */
    interface Request {
        void send(Callback callback) throws IOException;
    }

    /** Sends one of the app's requests from test code and returns the reply. */
    private static JSONObject call(Request request) throws Exception {
        // The future turns the callback into a blocking wait: failure completes it exceptionally,
        // and success completes it with the body text.
        CompletableFuture<String> reply = new CompletableFuture<>();
        request.send(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply.complete(response.body().string());
            }
        });
        // Waits at most 10 seconds (TimeoutException beyond that), and a network failure surfaces
        // as ExecutionException; the body must be a JSON object.
        return new JSONObject(reply.get(10, TimeUnit.SECONDS));
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        // Returns the first attached fragment of the class; get throws if none is attached.
        return main.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast).findFirst().get();
    }

    private static BigDecimal yy() {
        // The wallet's coin total, parsed from its string, so tests can compare it by value.
        return new BigDecimal(NApplication.user.getWallet().getMyYYTotal());
    }

    private static BigDecimal number(String text) {
        // Keeps only digits and dots, so "+1.00" gives 1.00; any sign or unit text is dropped.
        return new BigDecimal(text.replaceAll("[^0-9.]", ""));
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view each time (convertView null), so reading it has no effect on the
        // list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // Accepts the target view itself as well as a parent, since some callers pass the TextView
        // directly.
        return ((TextView) (parent.getId() == id ? parent : parent.findViewById(id))).getText().toString();
    }

    private static long countToasts(String text) {
        // Counts every toast shown so far whose text equals the given text, read from the shadow's
        // text field by reflection.
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(t -> text.equals(ReflectionHelpers.getField(Shadow.extract(t), "text"))).count();
    }

    /** A drag on a pull-to-refresh layout: down (dy > 0) refreshes, up loads more. */
    private static void pull(View layout, float dy) {
        // All four events share one down time, moving in two half steps, so the layout sees a
        // continuous drag of dy pixels.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
        // Runs the main-looper work the gesture posted, such as starting the request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLedgerReplyLeavesTheOpenTypesDialogAndOneForATypeLeftMeanwhileIsDropped() throws Exception {
        MainActivity main = grabbed("wallet-8", "wallet-8 grab " + System.nanoTime(), "1.00");
        click(main, R.id.radio_wallet);
        click(fragment(main, WalletFragment.class).getView().findViewById(R.id.linear_today_red_envelopes_price));
        WithdrawDepositRecordActivity record = next(main, WithdrawDepositRecordActivity.class);
        ListView list = record.findViewById(R.id.list_data);
        waitUntil("value rows", () -> rows(list) == 1);
        View refresh = record.findViewById(R.id.view_refresh);
        // While the test holds the store's monitor, the server cannot answer, so the refresh reply
        // arrives only after the types dialog is open.
        synchronized (BACKEND.store()) {           // the server holds the refresh while the user opens the types
            pull(refresh, 300);
            click(record, R.id.txt_title);
        }
        Dialog types = ShadowDialog.getLatestDialog();
        // The late reply must update the list without closing the dialog the user opened
        // meanwhile.
        replied();
        assertTrue(types.isShowing());
        // Closed so the second round starts from the ledger itself.
        types.cancel();
        synchronized (BACKEND.store()) {           // ... and the next one until the user has switched to sent (none)
            pull(refresh, 300);
            click(record, R.id.txt_title);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_send_red_envelopes));
        }
        replied();
        // The held value-type reply arrives after the switch to sent and is discarded, leaving
        // sent's empty state in place.
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, record.findViewById(R.id.view_no_data).getVisibility());
    }

    @Test
    public void aDroppedRateRequestSaysSoInsteadOfAskingAgainBehindTheWaitDialog() throws Exception {
        MainActivity main = signIn("wallet-9");
        waitUntil("wallet", () -> NApplication.user.getWallet() != null);
        click(main, R.id.radio_wallet);
        List<WithdrawDepositActivity> withdraws = new ArrayList<>();
        // The action runs while that request is dropped, so the rate reply never arrives.
        dropped("/api/yy/1.0/currentYyPrice", () -> {   // the network drops the rate request while the server holds it
            click(main, R.id.btn_withdraw_deposit);
            withdraws.add(next(main, WithdrawDepositActivity.class));
        });
        WithdrawDepositActivity withdraw = withdraws.get(0);
        waitUntil("error shown", () -> withdraw.getString(R.string.tip_internet_error).equals(lastToast()));
        // After the failure toast, no wait dialog is left showing, and none is raised again for a
        // retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRecreatedWalletViewChartsEachPriceOnce() {
        MainActivity main = signIn("wallet-35");
        WalletFragment wallet = fragment(main, WalletFragment.class);
        LineChartView first = wallet.getView().findViewById(R.id.layout_chart);
        waitUntil("chart", () -> first.getLineChartData().getAxisXBottom() != null);   // the dummy chart has no axis
        // Detach and attach destroy and rebuild the fragment's view while the fragment itself
        // stays alive.
        main.getSupportFragmentManager().beginTransaction().detach(wallet).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(wallet).commitNow();
        // The rebuilt view has a new chart, so it must be looked up again.
        LineChartView chart = wallet.getView().findViewById(R.id.layout_chart);
        waitUntil("chart again", () -> chart.getLineChartData().getAxisXBottom() != null);
        assertEquals(7, chart.getLineChartData().getLines().get(0).getValues().size());
        // Seven prices on both the line and the axis; a second load into the same data would give
        // 14.
        assertEquals(7, chart.getLineChartData().getAxisXBottom().getValues().size());
    }

    @Test
    public void aPullWithoutATokenOnReceivedEnvelopesEndsSoTheNextPullReloads() throws Exception {
        grabbed("wallet-68", "wallet-68 grab " + System.nanoTime(), "1.00");
        RedEnvelopesDynamicActivity dynamic = Robolectric.buildActivity(RedEnvelopesDynamicActivity.class).setup().get();
        ListView accepted = dynamic.findViewById(R.id.list_accept_record);
        waitUntil("received rows", () -> rows(accepted) == 1);
        UserBean user = NApplication.user;
        // A blank UserBean with the stored copy deleted leaves no token in memory or in the
        // database.
        NApplication.user = new UserBean();   // as a logout leaves it: no token, none stored
        DataSupport.deleteAll(UserBean.class);
        pull((View) accepted.getParent(), 300);
        // The tokenless pull must end and clear the list instead of leaving the refresh running.
        assertEquals(0, rows(accepted));
        NApplication.user = user;
        // With the user restored, the next pull must reload the row, which shows the earlier
        // refresh was ended.
        pull((View) accepted.getParent(), 300);
        waitUntil("reloaded", () -> rows(accepted) == 1);
    }
}
