/*
 * Robolectric tests of the "Mine" screens, run against an in-process backend from Backend.start()
 * whose Store the tests read and change directly. Each test signs in with TestSupport.signIn,
 * opens Mine through the map fragment's left title button, and follows each click with next() to
 * get the activity it started. It then checks view text, Glide models and server records. Other
 * users, follows, envelopes and comments are set up by posting forms straight to the server's HTTP
 * API through api() and otherUser(). Results of screens started for a result reach their starter
 * only when back() passes them on with Robolectric's receiveResult.
 */
package com.np.redenvelopes;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.library.gallery.ImagePickerActivity;
import com.np.redenvelopes.activity.*;
import com.np.redenvelopes.adapter.MessageAdapter;
import com.np.redenvelopes.adapter.UserBlacklistAdapter;
import com.np.redenvelopes.bean.CommentBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.view.RedEnvelopesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.np.redenvelopes.TestSupport.click;
import static com.np.redenvelopes.TestSupport.gallery;
import static com.np.redenvelopes.TestSupport.lastToast;
import static com.np.redenvelopes.TestSupport.next;
import static com.np.redenvelopes.TestSupport.refuse;
import static com.np.redenvelopes.TestSupport.signIn;
import static com.np.redenvelopes.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me: profile, avatar, nickname, homepage, follows, fans, messages, about, service, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Image bytes written as the picked avatar; the test later downloads the uploaded avatar and
     * compares it with these bytes.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR42mP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg==");

    /**
     * Image URL on the server's object path, used as other users' avatar and as an envelope image;
     * row images are compared with it through glideModel.
     */
    private static final String LOGO = Config.URL_SERVER + "/cos/seed/logo.png";
    /**
     * Server-side data of the backend, used to find users by unionid, change their type and mark
     * orders paid.
     */
    private final Store store = Backend.start().store();

    @Test
    public void mineShowsTheProfileOfACircleMaster() throws Exception {
        // Registering the user at the server first creates the record that user() looks up, so its
        // type can be set before the app loads the profile; signIn("me-30") then signs in as that
        // same unionid.
        otherUser("ume-30", "达人30");
        Store.User u = user("ume-30");
        // Type 3 with joinCircle 1 is the case that shows the master label and the homepage row; a
        // fresh user in aboutServiceAndSuggestOpenFromMine has both hidden.
        u.type = 3;
        u.joinCircle = 1;
        MineActivity mine = mine(signIn("me-30"));
        assertEquals(u.id, NApplication.user.getUserId());
        assertEquals(u.name, text(mine, R.id.txt_nick));
        assertEquals("ID：" + u.no, text(mine, R.id.txt_id));
        assertEquals(mine.getString(R.string.master), text(mine, R.id.txt_user_type));
        assertEquals(mine.getString(R.string.bind_phone), text(mine, R.id.txt_phone));
        assertEquals(u.avatar, glideModel(mine.findViewById(R.id.img_portrait)));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.relative_person_homepage).getVisibility());

        // the homepage row opens the H5 page with the token and my user id
        click(mine, R.id.relative_person_homepage);
        WebActivity web = next(mine, WebActivity.class);
        // The session JSON {"token":…,"userId":…} is appended with only braces and quotes
        // percent-encoded (%7B, %22, %7D), so the token and id appear verbatim in the URL.
        assertEquals(Config.URL_PERSON_HOME + "%7B%22token%22:%22" + NApplication.user.getToken() + "%22,%22userId%22:%22"
                + u.id + "%22%7D", web.getIntent().getStringExtra(WebActivity.KEY_URL));
    }

    @Test
    public void aPickedAvatarIsUploadedSavedAndShownOnMine() throws Exception {
        // The file goes into the cache dir and becomes the only gallery entry; the storage
        // permission is granted beforehand so the picker opens without a prompt.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Files.write(image.toPath(), PNG);
        gallery(Collections.singletonList(image.getPath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MineActivity mine = mine(signIn("me-31"));
        // Kept so the wait below can tell when the new avatar has replaced the old one.
        String before = NApplication.user.getPortrait();
        click(mine, R.id.relative_mine);
        UpdateUserInfoActivity update = next(mine, UpdateUserInfoActivity.class);
        click(update, R.id.relative_portrait);
        ImagePickerActivity picker = next(update, ImagePickerActivity.class);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        // The grid holds exactly the one registered image; clicking position 0 picks it, and
        // picking closes the picker.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(picker.isFinishing());

        Store.User u = user("ume-31");
        // The upload and save run asynchronously, so the test waits until both the server record
        // and the signed-in user carry a new portrait.
        waitUntil("avatar saved", () -> !u.avatar.equals(before) && !before.equals(NApplication.user.getPortrait()));
        assertEquals(u.avatar, NApplication.user.getPortrait());
        assertTrue(u.avatar, u.avatar.startsWith(Config.URL_SERVER + "/cos/" + Config.FILE_SERVICE_BUCKET + "/"));
        // Fetching the saved URL must return the same bytes that were picked, which proves the
        // upload stored the file unchanged.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(u.avatar).build()).execute()) {
            assertArrayEquals(PNG, r.body().bytes());
        }
        click(update.findViewById(R.id.imgbtn_left));
        // The left title button finishes the edit screen; its result is then handed to Mine, which
        // must show the new portrait.
        back(mine, update);
        assertEquals(u.avatar, glideModel(mine.findViewById(R.id.img_portrait)));
    }

    // a denied storage permission is not asked for again
    @Test
    public void aDeniedStoragePermissionIsNotAskedAgain() {
        MineActivity mine = mine(signIn("me-31b"));
        click(mine, R.id.relative_mine);
        UpdateUserInfoActivity update = next(mine, UpdateUserInfoActivity.class);
        click(update, R.id.relative_portrait);
        while (shadowOf(update).getNextStartedActivity() != null) ; // the permission dialogs asked for so far
        refuse(update);
        // After the denial, nothing new is started.
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void aNickIsSavedAndShownOnMineButAnEmptyOneIsRefused() {
        MineActivity mine = mine(signIn("me-32"));
        click(mine, R.id.relative_mine);
        UpdateUserInfoActivity update = next(mine, UpdateUserInfoActivity.class);
        click(update, R.id.relative_nick);
        UpdateNickActivity nick = next(update, UpdateNickActivity.class);

        ((EditText) nick.findViewById(R.id.edit_nick)).setText("  ");
        click(nick, R.id.btn_right);
        assertEquals(nick.getString(R.string.hint_please_input_nick), lastToast());
        assertFalse(nick.isFinishing());

        ((EditText) nick.findViewById(R.id.edit_nick)).setText("新昵称32");
        click(nick, R.id.btn_right);
        // Saving is a server call; the nick screen finishes only after it succeeds.
        waitUntil("nick saved", nick::isFinishing);
        assertEquals("新昵称32", user("ume-32").name);
        // Results go back one level at a time: nick to edit screen, then edit screen to Mine.
        back(update, nick);
        assertEquals("新昵称32", text(update, R.id.txt_nick));
        click(update.findViewById(R.id.imgbtn_left));
        back(mine, update);
        assertEquals("新昵称32", text(mine, R.id.txt_nick));
    }

    @Test
    public void attentionListsWhomIFollowAndALongPressUnfollows() throws Exception {
        MineActivity mine = mine(signIn("me-35"));
        // the app has no follow button: the follow is made at the server's API
        String[] star = otherUser("me-35-star", "明星35");
        // star[1] is the other user's id, and the follow is made with the signed-in user's token.
        api(NApplication.user.getToken(), "/api/focus/1.0/focusOrCancel", "focusedUserId", star[1]);

        click(mine, R.id.relative_attention);
        AttentionActivity attention = next(mine, AttentionActivity.class);
        ListView list = attention.findViewById(R.id.list_attention);
        // The follow list loads asynchronously from the server.
        waitUntil("follow listed", () -> list.getAdapter().getCount() == 1);
        assertEquals("明星35", text(list.getAdapter().getView(0, null, list), R.id.txt_nick));

        // A long press on row 0 is simulated by calling the list's listener directly with a
        // freshly built row view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // The first Button found in the dialog's view tree is taken as the cancel-follow action.
        Button cancel = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        assertEquals(attention.getString(R.string.cancel_attention), cancel.getText().toString());
        click(cancel);
        waitUntil("row removed", () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, attention.findViewById(R.id.view_no_data).getVisibility());
        // The server must also report an empty follow list, so the unfollow was not only removed
        // locally.
        assertEquals(0, api(NApplication.user.getToken(), "/api/focus/1.0/findFocusList").getJSONArray("data").length());
    }

    @Test
    public void fansShowsTheProfitShareAndTheUsersFollowingMe() throws Exception {
        MineActivity mine = mine(signIn("me-36"));
        String[] fan = otherUser("me-36-fan", "粉丝36");
        // The fan follows me with the fan's own token, the reverse of the attention test.
        api(fan[0], "/api/focus/1.0/focusOrCancel", "focusedUserId", NApplication.user.getUserId());

        click(mine, R.id.relative_fans);
        FansActivity fans = next(mine, FansActivity.class);
        ListView list = fans.findViewById(R.id.list_fans);
        // Both the row count and the "1人" counter must update before the test checks them.
        waitUntil("fans listed", () -> list.getAdapter().getCount() == 1 && text(fans, R.id.txt_fans_number).equals("1人"));
        assertEquals("粉丝36", text(list.getAdapter().getView(0, null, list), R.id.txt_nick));
        // Accepts "¥0", "¥0.0", "¥0.00" and so on; the actual text is the failure message.
        assertTrue(text(fans, R.id.txt_earnings), text(fans, R.id.txt_earnings).matches("¥0(\\.0+)?"));
        assertTrue(text(fans, R.id.txt_save_earnings).startsWith("¥0"));
    }

    @Test
    public void messagesListTheCommentsOthersWroteOnMyEnvelopes() throws Exception {
        MainActivity main = signIn("me-37");
        String token = NApplication.user.getToken();
        // One envelope of amount 1 with the logo image, placed at the seed position with fixed
        // region ids; the reply's data carries orderId and redPacketId.
        JSONObject ids = api(token, "/api/redpacket/1.0/add", "redPacketType", "1", "redPacketGetRange", "1", "redPacketNum", "1",
                "redPacketAmount", "1", "redPacketComment", "我的红包37", "redPacketImg", LOGO,
                "redPacketLongitude", String.valueOf(Store.SEED_LON), "redPacketLatitude", String.valueOf(Store.SEED_LAT),
                "redPacketProviceId", "440000", "redPacketCityId", "440300", "redPacketAreaId", "440305").getJSONObject("data");
        // The order is marked paid in the store and the envelope published, with no payment flow
        // in the app.
        store.order(ids.getString("orderId")).paid = true;
        Backend.start().publish(ids.getString("redPacketId"));
        String[] other = otherUser("me-37-other", "路人37");
        // Another user's comment on my envelope is what the messages screen must list.
        api(other[0], "/api/comment/1.0/publish", "commentType", "1", "commentRelationId", ids.getString("redPacketId"),
                "commentContent", "恭喜发财");

        // The map's right title button opens the messages screen.
        click(titleButton(main, R.id.imgbtn_right));
        MessageActivity message = next(main, MessageActivity.class);
        ListView list = message.findViewById(R.id.list_message);
        waitUntil("message listed", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("恭喜发财", text(row, R.id.txt_message));
        assertEquals("路人37", text(row, R.id.txt_nick));
        // A comment created seconds ago is shown as digits followed by the "seconds" and "before"
        // strings.
        assertTrue(text(row, R.id.txt_time), text(row, R.id.txt_time).matches("\\d+" + message.getString(R.string.seconds)
                + message.getString(R.string.before)));
        // The row shows the commented envelope's image, not the commenter's avatar.
        assertEquals(LOGO, glideModel(row.findViewById(R.id.img_red_envelopes)));
    }

    @Test
    public void aMessageRowWithoutImageDoesNotKeepThePreviousRowsImage() throws Exception {
        // A bare Activity is enough as the adapter's context; no sign-in or server is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<CommentBean> comments = new ArrayList<>();
        // Two comments: the first with the logo, the second with an empty image.
        for (String img : Arrays.asList(LOGO, "")) {
            CommentBean bean = new CommentBean();
            bean.setParams(new JSONObject().put("commentContent", "c").put("redPacketImg", img)
                    .put("commentCreateTImeUx", System.currentTimeMillis()));
            comments.add(bean);
        }
        MessageAdapter adapter = new MessageAdapter(activity, comments);
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        ImageView image = row.findViewById(R.id.img_red_envelopes);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(LOGO, glideModel(image));

        // The adapter reuses convertView, so row 1 is bound into row 0's view; the image must then
        // be hidden, not left showing the logo.
        assertEquals(row, adapter.getView(1, row, parent));
        assertTrue("the recycled row still shows the previous image", image.getVisibility() != View.VISIBLE);
        // Binding row 0 back into the same view must show the image again, so hiding is undone on
        // reuse.
        adapter.getView(0, row, parent);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void aboutServiceAndSuggestOpenFromMine() {
        MineActivity mine = mine(signIn("me-38"));
        // a plain user (not in the circle) has neither the type label nor the homepage row
        assertEquals(View.GONE, mine.findViewById(R.id.txt_user_type).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.relative_person_homepage).getVisibility());
        click(mine, R.id.relative_about);
        AboutActivity about = next(mine, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.txt_version));

        // both screens hold only their title
        click(mine, R.id.relative_service_online);
        // Each click starts one screen, which next() returns in turn.
        assertEquals(mine.getString(R.string.service_online), text(next(mine, ServiceOnlineActivity.class), R.id.txt_title));
        click(mine, R.id.relative_suggest);
        assertEquals(mine.getString(R.string.suggest), text(next(mine, SuggestActivity.class), R.id.txt_title));
    }

    @Test
    public void blacklistIsDeclaredAndOpensWithItsEmptyList() throws Exception {
        // getActivityInfo throws NameNotFoundException when the activity is not in the manifest,
        // which fails the test.
        RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), UserBlacklistActivity.class), 0);
        // Built directly, with no sign-in, so the list stays empty.
        UserBlacklistActivity blacklist = Robolectric.buildActivity(UserBlacklistActivity.class).setup().get();
        ListView list = blacklist.findViewById(R.id.list_blacklist);
        assertTrue(list.getAdapter() instanceof UserBlacklistAdapter);
        assertEquals(0, list.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    /** The map's title button (left: Mine, right: messages). */
    private static View titleButton(MainActivity main, int id) {
        // The title buttons live in the map fragment's view, so the fragment is looked up among
        // the activity's fragments.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RedEnvelopesFragment) return f.getView().findViewById(id);
        }
        // Reached only when no map fragment is attached.
        throw new AssertionError("no map fragment");
    }

    private static MineActivity mine(MainActivity main) {
        click(titleButton(main, R.id.imgbtn_left));
        return next(main, MineActivity.class);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    private static void back(Activity to, Activity from) {
        // The result is final only once the screen is finishing.
        assertTrue(from.isFinishing());
        // Passes the finished screen's launch intent, result code and result data to the starter's
        // onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The server's user by WeChat unionid (the WeChat stand-in gives "u" + the sign-in code). */
    private Store.User user(String unionId) {
        // get() throws NoSuchElementException when no user has that unionid; with duplicates, the
        // first in store order wins.
        return store.users().stream().filter(x -> unionId.equals(x.unionId)).findFirst().get();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so views outside the content area are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search in child order, the root included; returns the first view of the class,
     * or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The URL Glide was last asked to load into the view. */
    private static Object glideModel(View view) {
        try {
            // Glide keeps its request in the view's tag; its private "model" field holds what the
            // view was asked to load.
            Object request = view.getTag();
            // getDeclaredField looks only at the request's own class, not its superclasses.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an assertion error that fails the test.
            throw new AssertionError(e);
        }
    }

    /** A call to the server's API, as a client with the given token (null: none). */
    private static JSONObject api(String token, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // The varargs are name/value pairs: {"a","1","b","2"} posts a=1 and b=2; an odd count
        // throws on the last name.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(Config.URL_SERVER + path).post(body.build());
        // Sign-in calls pass null and go without the auth header.
        if (token != null) request.header("x-auth-token", token);
        try (Response r = new OkHttpClient().newCall(request.build()).execute()) {
            JSONObject reply = new JSONObject(r.body().string());
            // Any status other than 0 fails the test, with the whole reply as the message.
            assertEquals(reply.toString(), 0, reply.getInt("status"));
            return reply;
        }
    }

    /** Another user, signed in at the server directly: {token, userId}. */
    private static String[] otherUser(String unionId, String name) throws Exception {
        // A WeChat login by unionid, name and avatar; the reply's data holds the session token.
        String token = api(null, "/api/user/1.0/loginByWeixin", "userBindWeiXinUnionId", unionId, "userName", name,
                "userAvater", LOGO)
                .getJSONObject("data").getString("x-auth-token");
        // A second call with that token reads the new user's id.
        return new String[]{token, api(token, "/api/user/1.0/info").getJSONObject("data").getString("userId")};
    }

    @Test
    public void mineOpensForAUserWhoseTypeIsZero() throws Exception {
        otherUser("ume-15", "用户15");
        // Type 0 is set on the server record before the app signs in as that user.
        user("ume-15").type = 0;
        MineActivity mine = mine(signIn("me-15"));
        // Mine must still open and show the user's number.
        assertEquals("ID：" + user("ume-15").no, text(mine, R.id.txt_id));
        assertEquals(0, NApplication.user.getType());
    }
}
