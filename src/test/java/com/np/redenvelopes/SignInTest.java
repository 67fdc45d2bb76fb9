/*
 * Robolectric tests that drive the app's screens against the backend TestSupport starts, covering
 * the update check on launch, splash sign-in with a saved token, WeChat and phone sign-in, log-out
 * and phone binding. Each test builds activities, follows the intents they start with
 * TestSupport.next, and idles the main looper through waitUntil while the app's HTTP replies
 * arrive. Server behaviour is steered through backend.* system properties, which the After method
 * clears along with the cached NApplication.version, so one test's release does not leak into the
 * next. Results are checked through toasts, dialogs and the static NApplication.user and sp.
 */
package com.np.redenvelopes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.np.redenvelopes.activity.AdvertisingActivity;
import com.np.redenvelopes.activity.BindPhoneActivity;
import com.np.redenvelopes.activity.GuideActivity;
import com.np.redenvelopes.activity.LoadActivity;
import com.np.redenvelopes.activity.LoginActivity;
import com.np.redenvelopes.activity.MainActivity;
import com.np.redenvelopes.activity.MineActivity;
import com.np.redenvelopes.activity.PhoneLoginActivity;
import com.np.redenvelopes.activity.WebActivity;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.np.redenvelopes.TestSupport.click;
import static com.np.redenvelopes.TestSupport.deliverFromWeChat;
import static com.np.redenvelopes.TestSupport.lastToast;
import static com.np.redenvelopes.TestSupport.next;
import static com.np.redenvelopes.TestSupport.refuse;
import static com.np.redenvelopes.TestSupport.signIn;
import static com.np.redenvelopes.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getting in and out: update check, splash sign-in, WeChat and phone sign-in, log out, bind phone. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The user allowed location before (else MainActivity's permission request stands first among the started screens). */
    @Before
    public void allowLocation() {
        // Granted before each test, so the only permission a test meets is the one it provokes
        // itself, such as storage when an update is downloaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Runs after every test, whether it passed or failed, so a property set mid-test cannot change
     * what the server answers in the next one.
     */
    @After
    public void forgetRelease() {
        System.clearProperty("backend.latestVersionCode");
        System.clearProperty("backend.latestVersionForce");
        System.clearProperty("backend.wechatStatus");
        // Without this, a later launchUntilRelease could be satisfied at once by the release an
        // earlier test fetched.
        NApplication.version = null;
    }

    @Test
    public void newerVersionIsDownloadedFromTheServerAndHandedToTheInstaller() {
        // The server's release now carries version code 2, which launchUntilRelease waits to see
        // cached in NApplication.version.
        System.setProperty("backend.latestVersionCode", "2");
        launchUntilRelease(2);
        // Storage and install rights are granted before sign-in, so tapping update downloads at
        // once and the installer intent can be started without any system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The name the app gives the download of release 1.1, matching the dialog title checked
        // below.
        File apk = new File(Config.FILE_DIRECTORY, "yhb1.1.apk");
        // Config froze FILE_DIRECTORY in the first test's external storage; the FileProvider reads the current one
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        // Removed first, so the length check at the end proves this run wrote the file.
        apk.delete();

        MainActivity main = signIn("sign-1");
        Dialog dialog = updateDialog();
        assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        click(dialog.findViewById(R.id.btn_update));
        assertEquals(main.getString(R.string.downloading_background), lastToast());

        // The download runs off the main thread, so waitUntil keeps idling the looper until the
        // install intent has been started.
        waitUntil("installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the app's FileProvider authority as a content URI, not as a
        // file path.
        assertTrue(install.getData().toString().startsWith("content://com.np.redenvelopes.fileProvider/"));
        assertTrue(apk.length() > 0);
    }

    // a failed download keeps no file, is not retried without end, and offers the update again
    @Test
    public void aFailedDownloadKeepsNoFileAndOffersTheUpdateAgain() {
        System.setProperty("backend.latestVersionCode", "2");
        launchUntilRelease(2);
        // Changed on the cached release after the launch, so the dialog shown after sign-in
        // downloads from this URL.
        NApplication.version.setUrl(Config.URL_SERVER + "/download/gone"); // the server no longer has the file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File apk = new File(Config.FILE_DIRECTORY, "yhb1.1.apk");
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        apk.delete();

        MainActivity main = signIn("sign-1c");
        click(updateDialog().findViewById(R.id.btn_update));
        waitUntil("error toast", () -> main.getString(R.string.tip_internet_error).equals(lastToast()));
        // No partial file remains, the dialog is up again for another try, and no installer was
        // started.
        assertFalse(apk.exists());
        assertTrue(updateDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // a denied storage permission starts no download
    @Test
    public void deniedStorageStartsNoDownload() {
        System.setProperty("backend.latestVersionCode", "2");
        launchUntilRelease(2);
        MainActivity main = signIn("sign-1d");
        click(updateDialog().findViewById(R.id.btn_update));
        // Counted after the tap, so equal counts after the refusal show that no download toast
        // followed.
        int toasts = ShadowToast.shownToastCount();
        // refuse asserts that a permission request exists; storage was never granted in this test,
        // so the update tap must have asked for it.
        refuse(main);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(updateDialog().isShowing());
    }

    @Test
    public void refusedForcedUpdateClosesTheAppAndNoNewerVersionShowsNothing() {
        // With no property set the release has version code 1, and signing in then shows no update
        // dialog.
        launchUntilRelease(1);
        signIn("sign-2");
        assertNull(updateDialog());

        System.setProperty("backend.latestVersionCode", "2");
        // Marks the release as forced, which turns the dialog's cancel button into closing the map
        // screen.
        System.setProperty("backend.latestVersionForce", "1");
        launchUntilRelease(2);
        // Signing in again with the same WeChat code logs in the same server user.
        MainActivity main = signIn("sign-2");
        click(updateDialog().findViewById(R.id.btn_cancel));
        assertTrue(main.isFinishing());
    }

    // after a token failure the old token must not come back from the stored user
    @Test
    public void laterLaunchSignsInWithTheSavedTokenAndAStaleOneLeadsToLogin() {
        // A first launch is run once so that later launches take the splash route used by
        // splash().
        next(Robolectric.buildActivity(LoadActivity.class).setup().get(), GuideActivity.class);
        signIn("sign-3");
        String token = NApplication.user.getToken();

        // The saved token alone gets the splash to the map, and the user's nick is restored from
        // the server.
        next(splash(), MainActivity.class);
        assertEquals("微信用户sign-3", NApplication.user.getNick());

        // Logging the token out on the server directly makes it stale for the next launch; status
        // 0 means the call succeeded.
        assertEquals(0, post("/api/user/1.0/out", token));
        // The splash now sends the refused token and lands on the login screen instead of the map.
        next(splash(), LoginActivity.class);
        waitUntil("token failure", () -> NApplication.context.getString(R.string.tip_login_fial).equals(lastToast()));
        assertNull(NApplication.user.getToken());
    }

    @Test
    public void weChatSignInOpensTheMapAndKeepsTheToken() {
        signIn("sign-4");
        assertEquals("微信用户sign-4", NApplication.user.getNick());
        // The token is persisted in sp under the same header name that post sends it with.
        assertEquals(NApplication.user.getToken(), NApplication.sp.get("x-auth-token", null));
        // Status 0 shows the server accepts this token for a user-info request.
        assertEquals(0, post("/api/user/1.0/info", NApplication.user.getToken()));
    }

    // a failed WeChat token reply must toast on the main thread and close the wait dialog
    @Test
    public void weChatCancelOrDenialShowsRejectAndAFailedTokenReplyTheNetworkError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping WeChat login first puts the screen in its waiting state before any answer
        // arrives.
        click(login, R.id.btn_wx_login);
        // Both a cancel and a denial give the same reject toast; resetting between rounds makes
        // lastToast reflect only the current answer.
        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            ShadowToast.reset();
            weChatAnswers(code, null);
            assertEquals(login.getString(R.string.user_reject), lastToast());
        }

        // The backend's WeChat step now answers 503 even though WeChat itself reports success.
        System.setProperty("backend.wechatStatus", "503");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "sign-41");
        waitUntil("error toast", () -> login.getString(R.string.tip_internet_error).equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // the phone was bound first
    @Test
    public void phoneSignInWithTheBoundPasswordOpensTheMap() {
        // The account gets its phone and password through binding first, since phone sign-in needs
        // them.
        bindPhone("sign-5", "13904000005", "pw-0405");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.imgbtn_phone_login);
        PhoneLoginActivity phone = next(login, PhoneLoginActivity.class);
        click(phone, R.id.txt_protocol);
        // The protocol link opens WebActivity with Config.URL_PROTOCOL as its "url" extra.
        assertEquals(Config.URL_PROTOCOL, next(phone, WebActivity.class).getIntent().getStringExtra("url"));

        CheckBox agree = phone.findViewById(R.id.check_user_protocol);
        // Clicked only when unticked, because a click toggles the box and would otherwise untick
        // it.
        if (!agree.isChecked()) click(agree);
        type(phone, R.id.edit_phone, "13904000005");
        type(phone, R.id.edit_password, "wrong");
        click(phone, R.id.btn_login);
        // A wrong password shows the server's own message, and the screen stays open for another
        // try.
        waitUntil("server message", () -> "手机号或密码错误".equals(lastToast()));

        type(phone, R.id.edit_password, "pw-0405");
        click(phone, R.id.btn_login);
        waitUntil("signed in", phone::isFinishing);
        // The phone screen's result is handed to login by hand, as activities built separately get
        // no results delivered; login then starts the map.
        shadowOf(login).receiveResult(phone.getIntent(), shadowOf(phone).getResultCode(), null);
        next(login, MainActivity.class);
        assertEquals("13904000005", NApplication.user.getPhone());
    }

    @Test
    public void phoneSignInRefusesAnEmptyPhoneOrPassword() {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        CheckBox agree = phone.findViewById(R.id.check_user_protocol);
        if (!agree.isChecked()) click(agree);
        click(phone, R.id.btn_login);
        assertEquals(phone.getString(R.string.hint_phone), lastToast());
        type(phone, R.id.edit_phone, "13904000006");
        // A password of only spaces is refused with the same hint as an empty one, after the phone
        // check passes.
        type(phone, R.id.edit_password, "  ");
        click(phone, R.id.btn_login);
        assertEquals(phone.getString(R.string.hint_password), lastToast());
    }

    // after log-out the old token must not come back from the stored user
    @Test
    public void logOutFromMineReturnsToLoginAndTheOldTokenIsRefused() {
        MainActivity main = signIn("sign-6");
        String token = NApplication.user.getToken();
        MineActivity mine = openMine(main);
        click(mine, R.id.btn_logout);
        // Log-out finishes Mine, and its result sent to the map screen makes that open login.
        assertTrue(mine.isFinishing());
        shadowOf(main).receiveResult(mine.getIntent(), shadowOf(mine).getResultCode(), null);
        next(main, LoginActivity.class);
        assertNull(NApplication.user.getToken());
        // Polled, because the server may not have dropped the token yet when the screen changes; 2
        // is the refused status.
        waitUntil("token refused", () -> post("/api/user/1.0/info", token) == 2);
    }

    @Test
    public void bindPhoneWithTheTextedCodeAndPassword() {
        BindPhoneActivity bind = bindPhone("sign-33", "13904000033", "pw-0433");
        assertEquals(bind.getString(R.string.tip_bind_success), lastToast());
        assertEquals("13904000033", NApplication.user.getPhone());
    }

    // an empty password is refused without asking the server
    @Test
    public void bindRefusesAnEmptyPasswordAndShowsTheServersWrongCodeMessage() throws InterruptedException {
        BindPhoneActivity bind = openBind(signIn("sign-34"));
        type(bind, R.id.edit_phone, "13904000034");
        click(bind, R.id.btn_get_code);
        // The correct texted code, but the password field is still empty.
        type(bind, R.id.edit_code, smsCode("13904000034"));
        int toasts = ShadowToast.shownToastCount();
        click(bind, R.id.btn_bind);
        assertEquals("请填写正确的密码", lastToast());

        // A wrong code with a valid password does reach the server, which answers with its own
        // error text.
        type(bind, R.id.edit_code, "x");
        type(bind, R.id.edit_password, "pw-0434");
        click(bind, R.id.btn_bind);
        waitUntil("server message", () -> "验证码错误或已过期".equals(lastToast()));
        // The pause and idle give a second toast from the same reply time to arrive; toasts + 2
        // then shows exactly one for the local refusal and one for the server answer.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    // a closed bind screen's code countdown does not go on
    @Test
    public void aClosedBindScreenStopsItsCodeCountdown() {
        signIn("sign-35");
        ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class).setup();
        BindPhoneActivity bind = controller.get();
        // "123" is not a valid phone, so the server answers the code request with an error.
        type(bind, R.id.edit_phone, "123");
        click(bind, R.id.btn_get_code);
        // The screen is destroyed before that reply arrives.
        controller.pause().stop().destroy();
        waitUntil("server message", () -> "请输入正确的手机号".equals(lastToast())); // the cooldown is reset
        // After two seconds of looper time the destroyed screen's button is still disabled, so
        // neither the countdown nor the cooldown reset touched its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bind.findViewById(R.id.btn_get_code).isEnabled());
    }

    /** Signs in with WeChat, binds the phone from Mine (the map's title left button) and returns the finished screen. */
    private static BindPhoneActivity bindPhone(String weChatCode, String phone, String password) {
        BindPhoneActivity bind = openBind(signIn(weChatCode));
        type(bind, R.id.edit_phone, phone);
        click(bind, R.id.btn_get_code);
        // The tap disables the button at once for the cooldown.
        assertFalse(bind.findViewById(R.id.btn_get_code).isEnabled());
        // The code is read from the backend's SMS log rather than from a device.
        String code = smsCode(phone);
        // the 120 s cooldown holds when the screen is opened again
        Button again = Robolectric.buildActivity(BindPhoneActivity.class).setup().get().findViewById(R.id.btn_get_code);
        assertFalse(again.isEnabled());

        type(bind, R.id.edit_code, code);
        type(bind, R.id.edit_password, password);
        click(bind, R.id.btn_bind);
        // The bind screen finishing is taken as the sign that the server accepted the binding.
        waitUntil("bound", bind::isFinishing);
        return bind;
    }

    private static MineActivity openMine(MainActivity main) {
        // The first fragment of the map screen holds the title bar whose left image button opens
        // Mine.
        click(main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.imgbtn_left));
        return next(main, MineActivity.class);
    }

    private static BindPhoneActivity openBind(MainActivity main) {
        MineActivity mine = openMine(main);
        click(mine, R.id.relative_bind_phone);
        // The default of true makes a missing extra fail too, so Mine must pass KEY_CAN_SKIP as
        // false.
        assertFalse(shadowOf(mine).peekNextStartedActivity().getBooleanExtra(BindPhoneActivity.KEY_CAN_SKIP, true));
        return next(mine, BindPhoneActivity.class);
    }

    /** The code the server texted to the phone (it logs it). */
    private static String smsCode(String phone) {
        // A one-element array lets the lambda hand the found code back out.
        String[] code = new String[1];
        waitUntil("sms code", () -> {
            for (String line : backend.Backend.start().smsLog()) {
                // Every log line is scanned and the last match wins, so the newest code is taken;
                // a line ending " 13904000005: 4821" yields "4821".
                if (line.contains(" " + phone + ": ")) code[0] = line.substring(line.lastIndexOf(' ') + 1);
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** A later launch: LoadActivity → GuideActivity → AdvertisingActivity, its countdown run out. */
    private static AdvertisingActivity splash() {
        GuideActivity guide = next(Robolectric.buildActivity(LoadActivity.class).setup().get(), GuideActivity.class);
        AdvertisingActivity splash = next(guide, AdvertisingActivity.class);
        // Four seconds of looper time run out the splash countdown so it starts its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    /** Starts the app and waits for its release request to bring this version code. */
    private static void launchUntilRelease(int versionCode) {
        NApplication.version = null;
        // The intent LoadActivity started is taken off and discarded; only its release request
        // matters here.
        shadowOf(Robolectric.buildActivity(LoadActivity.class).setup().get()).getNextStartedActivity();
        // Waits for the exact code, so a release cached by an earlier launch with another code
        // does not end the wait.
        waitUntil("release", () -> NApplication.version != null && NApplication.version.getVersionCode() == versionCode);
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog still showing and holding btn_update counts; null tells the caller no
            // update is offered.
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_update) != null) return dialog;
        }
        return null;
    }

    private static void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        deliverFromWeChat(WXEntryActivity.class, resp);
        // Idling runs what WXEntryActivity posted, so toasts and dialogs are in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the user types: the field gets the focus (Robolectric's activity keeps its own) and the text. */
    private static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** The status the server answers a token-only POST with (0 = success, 2 = token refused). */
    private static int post(String path, String token) {
        // An empty POST body carrying only the token header, the form the app's token requests
        // take.
        Request request = new Request.Builder().url(Config.URL_SERVER + path).header("x-auth-token", token)
                .post(RequestBody.create(null, new byte[0])).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // The JSON "status" field is returned; any network or parse failure becomes an
            // AssertionError that fails the test.
            return new JSONObject(response.body().string()).getInt("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
