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

import com.np.redenvelopes.activity.BindPhoneActivity;
import com.np.redenvelopes.activity.MainActivity;
import com.np.redenvelopes.activity.MineActivity;
import com.np.redenvelopes.activity.RedEnvelopesDynamicActivity;
import com.np.redenvelopes.activity.RedEnvelopesInfoActivity;
import com.np.redenvelopes.activity.WithdrawDepositActivity;
import com.np.redenvelopes.activity.WithdrawDepositRecordActivity;
import com.np.redenvelopes.biz.RedEnvelopesBiz;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.view.RedEnvelopesFragment;
import com.np.redenvelopes.view.WalletFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Store;
import lecho.lib.hellocharts.view.LineChartView;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static com.np.redenvelopes.TestSupport.click;
import static com.np.redenvelopes.TestSupport.lastToast;
import static com.np.redenvelopes.TestSupport.next;
import static com.np.redenvelopes.TestSupport.setPosition;
import static com.np.redenvelopes.TestSupport.signIn;
import static com.np.redenvelopes.TestSupport.startServices;
import static com.np.redenvelopes.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** My envelopes, the ledgers, the wallet tab and withdrawing (J22, J23, J24, J25). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static final Backend BACKEND = Backend.start();

    @Test
    public void dynamicScreenListsWhatIGrabbedAndSentWithTotalsPagesAndDetails() throws Exception {
        String comment = "wallet-1 grab " + System.nanoTime();
        systemEnvelope(comment, "1.00");
        MainActivity main = located("wallet-1");
        grab(main, comment);
        String sentComment = "wallet-1 sent";
        sendEnvelope(sentComment, "");

        click(fragment(main, RedEnvelopesFragment.class).getView().findViewById(R.id.imgbtn_left));
        MineActivity mine = next(main, MineActivity.class);
        click(mine, R.id.relative_red_envelopes_dynamic);
        RedEnvelopesDynamicActivity dynamic = next(mine, RedEnvelopesDynamicActivity.class);

        ListView accepted = dynamic.findViewById(R.id.list_accept_record);
        waitUntil("received rows", () -> rows(accepted) == 1);
        waitUntil("header totals", () -> "1.00".equals(text(dynamic, R.id.txt_accept_number)));
        assertEquals(new BigDecimal(NApplication.user.getWallet().getMyYYPriceTotal()).toString(), text(dynamic, R.id.txt_wallet_number));
        View row = row(accepted, 0);
        assertEquals("红包官方", ((TextView) row.findViewById(R.id.txt_nick)).getText().toString());
        assertEquals(comment, ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.img_image).getVisibility());

        pull(dynamic.findViewById(R.id.layout_refresh), 300);      // refresh: page 0 again, not appended
        waitUntil("refreshed", () -> rows(accepted) == 1);
        pull((View) accepted.getParent(), -300);                  // load more: page 1 is empty, nothing doubled
        Thread.sleep(300);
        waitUntil("loaded more", () -> rows(accepted) == 1);

        shadowOf(accepted).performItemClick(0);
        Intent details = shadowOf(dynamic).getNextStartedActivity();
        assertEquals(RedEnvelopesInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(BACKEND.store().envelopes().stream().filter(e -> comment.equals(e.comment)).findFirst().get().grabs.get(0).id,
                details.getStringExtra("id"));

        click(dynamic, R.id.radio_send_red_envelopes);
        ListView sent = dynamic.findViewById(R.id.list_send_record);
        waitUntil("sent rows", () -> rows(sent) == 1);
        assertEquals(sentComment, ((TextView) row(sent, 0).findViewById(R.id.txt_content)).getText().toString());
        assertEquals("0.03", text(dynamic, R.id.txt_red_envelopes_number));
        assertEquals("0", text(dynamic, R.id.txt_effect_people));
        click(dynamic, R.id.btn_right);
        assertEquals(3, shadowOf(dynamic).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void aRowWithoutImageHidesTheImageOfTheRecycledRow() throws Exception {
        MainActivity main = located("wallet-2");
        sendEnvelope("wallet-2 without image", "");
        sendEnvelope("wallet-2 with image", BACKEND.store().envelope("1008").img);
        RedEnvelopesDynamicActivity dynamic = Robolectric.buildActivity(RedEnvelopesDynamicActivity.class).setup().get();
        click(dynamic, R.id.radio_send_red_envelopes);
        ListView sent = dynamic.findViewById(R.id.list_send_record);
        waitUntil("sent rows", () -> rows(sent) == 2);
        View first = sent.getAdapter().getView(0, null, sent);
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_image).getVisibility());
        View recycled = sent.getAdapter().getView(1, first, sent);
        assertEquals(View.GONE, recycled.findViewById(R.id.img_image).getVisibility());
        main.finish();
    }

    @Test
    public void aWalletErrorOnTheDynamicScreenIsShownNotCrashed() throws Exception {
        signIn("wallet-3");
        waitUntil("wallet", () -> NApplication.user.getWallet() != null);
        CompletableFuture<String> out = new CompletableFuture<>();
        new UserBiz().logout(NApplication.user.getToken(), replyTo(out));
        out.get(10, TimeUnit.SECONDS);                            // the server forgets the token
        Robolectric.buildActivity(RedEnvelopesDynamicActivity.class).setup();
        // the two tabs and the screen's own wallet request each show the server's reason
        waitUntil("three error toasts", () -> countToasts("请重新登录") == 3);
    }

    @Test
    public void ledgersSwitchTypesAndShowRowsInTheirLayouts() throws Exception {
        String comment = "wallet-4 grab " + System.nanoTime();
        systemEnvelope(comment, "1.00");
        MainActivity main = located("wallet-4");
        grab(main, comment);
        waitUntil("wallet", () -> new BigDecimal(NApplication.user.getWallet().getMyYYTotal()).signum() > 0);
        click(main, R.id.radio_wallet);
        WalletFragment wallet = fragment(main, WalletFragment.class);
        click(wallet.getView().findViewById(R.id.linear_today_red_envelopes_price));
        WithdrawDepositRecordActivity record = next(main, WithdrawDepositRecordActivity.class);
        ListView list = record.findViewById(R.id.list_data);
        waitUntil("value rows", () -> rows(list) == 1);
        TextView title = record.findViewById(R.id.txt_title);
        assertEquals(record.getString(R.string.red_envelopes_value) + " ▼", title.getText().toString());
        View row = row(list, 0);
        long time = BACKEND.store().envelopes().stream().filter(e -> comment.equals(e.comment)).findFirst().get().grabs.get(0).time;
        assertEquals(DateUtil.timestamp2PatternTime(time, "yyyy-MM-dd HH:mm"), ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        assertEquals("领取红包官方的红包", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
        String amount = ((TextView) row.findViewById(R.id.txt_number)).getText().toString();
        assertEquals(0, BigDecimal.ONE.compareTo(new BigDecimal(amount.replaceAll("[^0-9.]", ""))));

        click(record, R.id.btn_right);                          // screening: received only
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_accept_red_envelopes));
        waitUntil("received rows", () -> rows(list) == 1);
        click(title);                                           // switch to coins: content + coins
        Dialog types = ShadowDialog.getLatestDialog();
        assertEquals(record.getString(R.string.red_envelopes_value) + " ▲", ((TextView) types.findViewById(R.id.txt_title)).getText().toString());
        click(types.findViewById(R.id.radio_red_envelopes));
        waitUntil("coin rows", () -> rows(list) == 1);
        assertEquals(NApplication.user.getWallet().getMyYYTotal(), text(record, R.id.txt_value));
        String coins = ((TextView) row(list, 0).findViewById(R.id.txt_number)).getText().toString();
        assertEquals(0, new BigDecimal(NApplication.user.getWallet().getMyYYTotal()).compareTo(new BigDecimal(coins.replaceAll("[^0-9.]", ""))));
        click(title);                                           // switch to others' price (type 7): amount only
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_red_envelopes_price));
        waitUntil("price rows", () -> rows(list) >= 7);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_content).getVisibility());
        assertEquals(record.getString(R.string.red_envelopes_price) + " ▼", title.getText().toString());
        click(title);                                           // and sent: none yet
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_send_red_envelopes));
        waitUntil("no sent rows", () -> record.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void walletTabCountsUpToTheValueShowsPriceCoinsChartAndReloadsOnPull() throws Exception {
        String comment = "wallet-5 grab " + System.nanoTime();
        systemEnvelope(comment, "0.50");
        String later = systemEnvelope("wallet-5 later " + System.nanoTime(), "0.30");
        MainActivity main = located("wallet-5");
        grab(main, comment);
        waitUntil("wallet", () -> new BigDecimal(NApplication.user.getWallet().getMyYYTotal()).signum() > 0);
        click(main, R.id.radio_wallet);
        View tab = fragment(main, WalletFragment.class).getView();
        TextView value = tab.findViewById(R.id.txt_my_red_envelopes_price);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        String first = value.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String target = new BigDecimal(NApplication.user.getWallet().getMyYYPriceTotal()).setScale(8).toPlainString();
        assertTrue(first + " counts up to " + target, new BigDecimal(first).compareTo(new BigDecimal(target)) < 0);
        assertEquals(target, value.getText().toString());
        assertEquals(NApplication.yyPrice, ((TextView) tab.findViewById(R.id.txt_today_red_envelopes_price)).getText().toString());
        assertEquals(NApplication.user.getWallet().getMyYYTotal(), ((TextView) tab.findViewById(R.id.txt_my_red_envelopes)).getText().toString());
        LineChartView chart = tab.findViewById(R.id.layout_chart);
        waitUntil("chart", () -> chart.getLineChartData().getLines().size() == 1);
        assertEquals(7, chart.getLineChartData().getLines().get(0).getValues().size());
        assertEquals(7, chart.getLineChartData().getAxisXBottom().getValues().size());

        // another grab the screen does not know of (made by the app's biz, as from another device)
        CompletableFuture<String> opened = new CompletableFuture<>();
        new RedEnvelopesBiz().openRedEnvelopes(NApplication.user.getToken(), later, null, replyTo(opened));
        assertEquals(0, new JSONObject(opened.get(10, TimeUnit.SECONDS)).getInt("status"));
        BigDecimal before = new BigDecimal(NApplication.user.getWallet().getMyYYTotal());
        pull(tab.findViewById(R.id.layout_refresh), 300);
        waitUntil("reloaded", () -> new BigDecimal(NApplication.user.getWallet().getMyYYTotal()).compareTo(before) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(new BigDecimal(NApplication.user.getWallet().getMyYYPriceTotal()).setScale(8).toPlainString(), value.getText().toString());
    }

    @Test
    public void aZeroWalletShowsPlainZero() {
        MainActivity main = signIn("wallet-6");
        waitUntil("wallet", () -> NApplication.user.getWallet() != null);
        click(main, R.id.radio_wallet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0.00000000", ((TextView) main.findViewById(R.id.txt_my_red_envelopes_price)).getText().toString());
    }

    @Test
    public void withdrawNeedsABoundPhoneThenTheWalletFallsByIt() throws Exception {
        String comment = "wallet-7 grab " + System.nanoTime();
        systemEnvelope(comment, "1.00");
        MainActivity main = located("wallet-7");
        grab(main, comment);
        waitUntil("wallet", () -> new BigDecimal(NApplication.user.getWallet().getMyYYTotal()).signum() > 0);
        BigDecimal before = new BigDecimal(NApplication.user.getWallet().getMyYYTotal());
        click(main, R.id.radio_wallet);
        click(main, R.id.btn_withdraw_deposit);
        WithdrawDepositActivity withdraw = next(main, WithdrawDepositActivity.class);
        waitUntil("price", () -> NApplication.yyID != null);
        EditText number = withdraw.findViewById(R.id.edit_withdraw_deposit_red_envelopes);
        number.setText("10");
        click(withdraw, R.id.btn_enter_withdraw_deposit);        // no phone yet
        Intent bindScreen = started(withdraw, BindPhoneActivity.class);
        assertFalse(bindScreen.getBooleanExtra("canSkip", true));
        assertFalse(withdraw.isFinishing());
        bindPhone("13908080807");                                // what the bind screen does on success

        click(withdraw, R.id.btn_enter_withdraw_deposit);
        waitUntil("withdrawn", withdraw::isFinishing);
        assertTrue(lastToast(), lastToast().startsWith("提现申请已受理"));
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, WithdrawDepositActivity.class), Activity.RESULT_OK, null);
        waitUntil("wallet fell", () -> new BigDecimal(NApplication.user.getWallet().getMyYYTotal()).compareTo(before.subtract(BigDecimal.TEN)) == 0);
    }

    @Test
    public void withdrawInputIsCappedEstimatedFilledByAllAndZeroRefused() {
        String comment = "wallet-8 grab " + System.nanoTime();
        systemEnvelope(comment, "1.00");
        MainActivity main = located("wallet-8");
        grab(main, comment);
        waitUntil("wallet", () -> new BigDecimal(NApplication.user.getWallet().getMyYYTotal()).signum() > 0);
        int whole = new BigDecimal(NApplication.user.getWallet().getMyYYTotal()).intValue();
        click(main, R.id.radio_wallet);
        click(main, R.id.btn_withdraw_deposit);
        WithdrawDepositActivity withdraw = next(main, WithdrawDepositActivity.class);
        waitUntil("price", () -> NApplication.yyID != null);
        EditText number = withdraw.findViewById(R.id.edit_withdraw_deposit_red_envelopes);
        number.setText("100000");
        assertEquals(String.valueOf(whole), number.getText().toString());
        number.setText("50");
        String estimate = new java.text.DecimalFormat("#0.00").format(Float.valueOf(String.valueOf(Double.valueOf(NApplication.yyPrice) * 50)));
        assertEquals(String.format(withdraw.getString(R.string.tip_withdraw_deposit_price), estimate), text(withdraw, R.id.txt_rmb));
        number.setText("");
        click(withdraw, R.id.txt_withdraw_deposit_all);
        assertEquals(String.valueOf(whole), number.getText().toString());

        NApplication.user.setPhone("13908080808");             // the zero check comes after the phone check
        number.setText("0");
        click(withdraw, R.id.btn_enter_withdraw_deposit);
        assertEquals(withdraw.getString(R.string.error_number), lastToast());
        assertFalse(withdraw.isFinishing());
        click(withdraw, R.id.btn_right);
        assertEquals(WithdrawDepositRecordActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Signed in as the WeChat user behind code and located at the seed position (the map lists the envelopes). */
    private static MainActivity located(String code) {
        MainActivity main = signIn(code);
        setPosition(Store.SEED_LAT, Store.SEED_LON);
        startServices();
        waitUntil("located", () -> NApplication.user.getAddress().getProvince() != null);
        startServices();
        return main;
    }

    /** A nationwide system envelope of one share, live before the user loads the map. */
    private static String systemEnvelope(String comment, String amount) {
        String id = BACKEND.store().addSystem(comment, amount, 1, 4, Store.SEED_LAT, Store.SEED_LON).id;
        BACKEND.publish(id);
        return id;
    }

    /** Grabs through the map: taps the system markers until the dialog shows the comment, then its open button. */
    private static void grab(MainActivity main, String comment) {
        ViewGroup map = fragment(main, RedEnvelopesFragment.class).getView().findViewById(R.id.view_map);
        waitUntil("markers", () -> systemMarkers(map) > 0);
        for (int i = map.getChildCount() - 1; i >= 0; i--) {
            View marker = map.getChildAt(i);
            if (!isSystemMarker(marker)) continue;
            Dialog before = ShadowDialog.getLatestDialog();
            click(marker);
            waitUntil("envelope dialog", () -> ShadowDialog.getLatestDialog() != before);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (comment.equals(((TextView) dialog.findViewById(R.id.txt_tip)).getText().toString())) {
                click(dialog.findViewById(R.id.imgbtn_open));
                started(main, RedEnvelopesInfoActivity.class);
                return;
            }
            click(dialog.findViewById(R.id.imgbtn_close));
        }
        fail("no marker for " + comment);
    }

    /** The next screen of class cls that from started (other intents before it are passed over). */
    private static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started", () -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
                else System.out.println("[WalletTest] passed over " + i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int systemMarkers(ViewGroup map) {
        int n = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            if (isSystemMarker(map.getChildAt(i))) n++;
        }
        return n;
    }

    private static boolean isSystemMarker(View view) {
        return view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.mipmap.icon_red_envelopes;
    }

    /** An envelope of mine, far from everyone (range 1 in Chengdu), made with the send screen's request, paid by the test, live. */
    private static void sendEnvelope(String comment, String image) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        new RedEnvelopesBiz().requestSendRedEnvelopes(NApplication.user.getToken(), "1", "0", null, comment, image, "0.03", "3", "1",
                104.06, 30.66, "440000", "440300", "440305", replyTo(reply));
        JSONObject data = new JSONObject(reply.get(10, TimeUnit.SECONDS)).getJSONObject("data");
        BACKEND.store().order(data.getString("orderId")).paid = true;
        BACKEND.publish(data.getString("redPacketId"));
    }

    /** Binds a phone with the bind screen's requests (code from the server's SMS log), then sets it as the screen does. */
    private static void bindPhone(String phone) throws Exception {
        CompletableFuture<String> sms = new CompletableFuture<>(), bound = new CompletableFuture<>();
        new UserBiz().getCode(NApplication.user.getToken(), phone, replyTo(sms));
        sms.get(10, TimeUnit.SECONDS);
        String line = BACKEND.smsLog().stream().filter(l -> l.contains(phone)).reduce((a, b) -> b).get();
        new UserBiz().bindPhone(NApplication.user.getToken(), phone, line.substring(line.length() - 6), "secret", replyTo(bound));
        assertEquals(0, new JSONObject(bound.get(10, TimeUnit.SECONDS)).getInt("status"));
        NApplication.user.setPhone(phone);
    }

    private static Callback replyTo(CompletableFuture<String> reply) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply.complete(response.body().string());
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long countToasts(String text) {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(t -> text.equals(ReflectionHelpers.getField(Shadow.extract(t), "text"))).count();
    }

    /** A drag on the pull-to-refresh layout: down positive pulls to refresh, negative loads more. */
    private static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
