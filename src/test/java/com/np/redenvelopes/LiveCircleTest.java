/*
 * Drives the live circle tab, its rows and the join screen against the app's server. The tests run
 * in name order, so a_ runs first while the circle may still be empty. post adds entries through
 * the app's LiveCircleBiz with three image URLs. refreshed opens the tab and pulls down until the
 * newest entry is on top, and row and text read freshly built rows. photos and pick feed files to
 * the join screen through the image picker.
 */
package com.np.redenvelopes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.library.gallery.ImagePickerActivity;
import com.np.redenvelopes.activity.JoinLiveCircleActivity;
import com.np.redenvelopes.activity.MainActivity;
import com.np.redenvelopes.activity.MineActivity;
import com.np.redenvelopes.activity.WebActivity;
import com.np.redenvelopes.adapter.LiveCircleAdapter;
import com.np.redenvelopes.bean.LiveCircleBean;
import com.np.redenvelopes.bean.UserBean;
import com.np.redenvelopes.biz.LiveCircleBiz;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.view.LiveCircleFragment;
import com.np.redenvelopes.view.PhotoView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.np.redenvelopes.TestSupport.click;
import static com.np.redenvelopes.TestSupport.gallery;
import static com.np.redenvelopes.TestSupport.lastToast;
import static com.np.redenvelopes.TestSupport.next;
import static com.np.redenvelopes.TestSupport.refuse;
import static com.np.redenvelopes.TestSupport.replied;
import static com.np.redenvelopes.TestSupport.signIn;
import static com.np.redenvelopes.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live circle tab: browse and page, call or copy, links and homepage, join. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveCircleTest {

    /**
     * U is the image base, taken from the cos.endpoint system property or localhost:18080/cos.
     * IMGS joins three of its URLs with commas.
     */
    private static final String U = "http://" + System.getProperty("cos.endpoint", "localhost:18080/cos") + "/b/", IMGS = U + "1.png," + U + "2.png," + U + "3.png";

    /** Runs first: the circle has no seed, so it is empty unless another test class posted before. */
    @Test
    public void a_emptyCircleShowsTheNoDataView() {
        View tab = circleTab(signIn("circle-0"));
        View noData = tab.findViewById(R.id.view_no_data);
        // The wait ends either on the empty view or on rows.
        waitUntil("first page", () -> noData.getVisibility() == View.VISIBLE || list(tab).getAdapter().getCount() > 0);
        // When rows came from elsewhere, the test is skipped instead of failing.
        assumeTrue("another test class posted to the circle first", list(tab).getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    /**
     * Eleven entries give a first page of 10, newest on top with a week count of 11 and exactly
     * three photo slots shown. Dragging up from the last row loads the second page, whose first
     * row is the oldest, c26-0.
     */
    @Test
    public void browsePagesByPullingDownAndUp() throws IOException {
        MainActivity main = signIn("circle-26");
        for (int i = 0; i <= 10; i++) post("c26-" + i, "", "", "");
        View tab = refreshed(main, "c26-10");
        assertEquals(10, list(tab).getAdapter().getCount());
        View row = row(tab, 0);
        assertEquals(NApplication.user.getNick(), text(row, R.id.txt_nick));
        assertEquals(String.format(main.getString(R.string.week_sum), 11), text(row, R.id.txt_week_sum));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_three).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.img_four).getVisibility());

        ListView list = list(tab);
        list.setSelection(9);
        // Lets the selection settle so the list counts as scrolled to its end before the drag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drag(tab, 300, 0);
        waitUntil("second page", () -> list.getAdapter().getCount() > 10);
        assertEquals("c26-0", text(row(tab, 10), R.id.txt_content));
    }

    /**
     * The call dialog shows a toast and starts nothing while CALL_PHONE is denied. Once granted,
     * it starts ACTION_CALL for the entry's number. The address dialog's copy button puts the
     * address on the clipboard.
     */
    @Test
    public void callNeedsThePermissionAndCopyFillsTheClipboard() throws IOException {
        MainActivity main = signIn("circle-27");
        post("c27", "13800138000", "深圳市南山区科技园", "");
        View row = row(refreshed(main, "c27"), 0);
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier started activities so getNextStartedActivity below sees only what the
        // call button starts.
        drain(main);
        click(row.findViewById(R.id.linear_phone));
        Dialog call = ShadowDialog.getLatestDialog();
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(call.findViewById(R.id.btn_call));
        assertEquals(main.getString(R.string.not_permission_for_call), lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(call.findViewById(R.id.btn_call));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());

        click(row.findViewById(R.id.linear_address));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("深圳市南山区科技园", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * An entry with links named one, two and three shows them in the links dialog. A link button
     * opens its URL, and a row tap opens the poster's homepage with the encoded token and user id.
     */
    @Test
    public void linksAndRowOpenWebPages() throws IOException {
        MainActivity main = signIn("circle-28");
        post("c28", "", "", "{\"one\":\"" + U + "1\",\"two\":\"" + U + "2\",\"three\":\"" + U + "3\"}");
        View row = row(refreshed(main, "c28"), 0);

        click(row.findViewById(R.id.linear_link));
        Dialog links = ShadowDialog.getLatestDialog();
        // The button shows the link's name, the JSON key, not its URL.
        assertEquals("three", ((TextView) links.findViewById(R.id.btn_link_three)).getText().toString());
        click(links.findViewById(R.id.btn_link_two));
        assertEquals(U + "2", next(main, WebActivity.class).getIntent().getStringExtra("url"));

        click(row.findViewById(R.id.layout_item));
        assertEquals(Config.URL_PERSON_HOME + "%7B%22token%22:%22" + NApplication.user.getToken() + "%22,%22userId%22:%22"
                + NApplication.user.getUserId() + "%22%7D", next(main, WebActivity.class).getIntent().getStringExtra("url"));
    }

    /**
     * Three cells filled with photos 0, 1 and 2, then cell 1 replaced by photo 3, must upload
     * exactly photos 0, 3 and 2. The join returns RESULT_OK, and the circle reloads with the entry
     * once main receives that result.
     */
    @Test
    public void joinUploadsThreePhotosAndTheListShowsIt() throws IOException {
        MainActivity main = signIn("circle-29");
        JoinLiveCircleActivity join = openJoin(main);
        ((EditText) join.findViewById(R.id.edit_content)).setText("c29");
        ((EditText) join.findViewById(R.id.edit_phone)).setText("13900139000");
        photos(4);
        for (int i = 0; i < 3; i++) pick(join, i, i);
        pick(join, 1, 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(join, R.id.btn_join);
        waitUntil("joined", join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());

        // Hands the join result to main by hand, which is what triggers the reload.
        shadowOf(main).receiveResult(join.getIntent(), Activity.RESULT_OK, null);
        View tab = circleTab(main);
        waitUntil("circle reloaded", () -> list(tab).getAdapter().getCount() > 0 && "c29".equals(text(row(tab, 0), R.id.txt_content)));
        drain(main);
        click(row(tab, 0).findViewById(R.id.img_one));
        Set<Integer> uploaded = new HashSet<>();
        for (String url : shadowOf(main).getNextStartedActivity().getStringExtra("images").split(",")) {
            byte[] bytes = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
            // Each file ends with its own index byte, so the last byte tells which photo the
            // server holds.
            uploaded.add((int) bytes[bytes.length - 1]);
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 3, 2)), uploaded);

        // Nothing in the app reloads the user after a join: the homepage row shows after the next sign-in.
        drain(main);
        // Signing in again reloads the user, after which MineActivity shows the homepage row.
        main = signIn("circle-29");
        drain(main);
        click(main, R.id.imgbtn_left);
        assertEquals(View.VISIBLE, next(main, MineActivity.class).findViewById(R.id.relative_person_homepage).getVisibility());
    }

    /**
     * With no content, the join is refused with the content toast. With content but only two
     * photos, it is refused with the photo toast.
     */
    @Test
    public void joinRefusesMissingContentOrPhotos() throws IOException {
        JoinLiveCircleActivity join = openJoin(signIn("circle-29b"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(join, R.id.btn_join);
        assertEquals(join.getString(R.string.tip_please_live_circle_content), lastToast());
        ((EditText) join.findViewById(R.id.edit_content)).setText("c29b");
        photos(2);
        pick(join, 0, 0);
        pick(join, 1, 1);
        click(join, R.id.btn_join);
        assertEquals(join.getString(R.string.tip_choose_photo), lastToast());
    }

    /**
     * A row first built for five images and then reused for one must hide slots two to five, so no
     * image is left over from the earlier entry.
     */
    @Test
    public void recycledRowHidesTheSlotsOfTheRowBefore() {
        MainActivity main = signIn("circle-pv");
        List<LiveCircleBean> beans = new ArrayList<>();
        for (String images : new String[]{IMGS + "," + U + "4.png," + U + "5.png", U + "1.png"}) {
            LiveCircleBean bean = new LiveCircleBean();
            bean.setImages(images);
            beans.add(bean);
        }
        LiveCircleAdapter adapter = new LiveCircleAdapter(main, beans);
        ViewGroup parent = list(circleTab(main));
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_five).getVisibility());
        // Passing the first row as convertView makes the adapter reuse it.
        adapter.getView(1, row, parent);
        for (int id : new int[]{R.id.img_two, R.id.img_three, R.id.img_four, R.id.img_five}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
    }

    // ------------------------------------------------------------------ helpers

    private static View circleTab(MainActivity main) {
        // Selecting the tab adds the fragment, which is then found among the attached fragments.
        click(main, R.id.radio_live_circle);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveCircleFragment) return f.getView();
        }
        throw new AssertionError("no circle tab");
    }

    /** The circle tab after its first page came and a pull down reloaded it with {@code newest} on top. */
    private static View refreshed(MainActivity main, String newest) {
        View tab = circleTab(main);
        // Either outcome of the first load is accepted, so the pull below starts only once that
        // load has ended.
        waitUntil("first page", () -> tab.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE || list(tab).getAdapter().getCount() > 0);
        // from 0 to 300 drags downward, which refreshes.
        drag(tab, 0, 300);
        waitUntil("refreshed", () -> list(tab).getAdapter().getCount() > 0 && newest.equals(text(row(tab, 0), R.id.txt_content)));
        return tab;
    }

    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static ListView list(View tab) {
        return tab.findViewById(R.id.list_live_circle);
    }

    private static View row(View tab, int position) {
        // A fresh view from the adapter reflects its data, whatever the list has laid out.
        return list(tab).getAdapter().getView(position, null, list(tab));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drag over the pull-to-refresh layout, from y {@code from} to y {@code to}. */
    private static void drag(View tab, float from, float to) {
        View layout = tab.findViewById(R.id.layout_refresh);
        long t = SystemClock.uptimeMillis();
        // The finger goes from y = 100 + from to y = 100 + to, so (300, 0) drags up to load more.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100 + from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 + to, 0));
    }

    /** Posts an entry for the signed-in user through the app's own call. */
    private static void post(String content, String phone, String address, String links) throws IOException {
        // A one-element array lets the network callback set a flag that the waiting lambda reads.
        boolean[] done = {false};
        new LiveCircleBiz().joinLiveCircle(NApplication.user.getToken(), content, IMGS, phone, address, links, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Counts as posted only when the reply body contains a status of 0.
                done[0] = response.body().string().contains("\"status\":0");
            }
        });
        waitUntil("posted " + content, () -> done[0]);
    }

    private static JoinLiveCircleActivity openJoin(MainActivity main) {
        click(circleTab(main).findViewById(R.id.btn_join_live_circle));
        return next(main, JoinLiveCircleActivity.class);
    }

    /** Small PNG files (each ends in its own byte) that the device's MediaStore lists. */
    private static void photos(int count) throws IOException {
        // One PNG image from a fixed Base64 string; flag 0 is Base64.DEFAULT.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png);
                // Appends the single byte i, so the files differ and the last byte names each one.
                out.write(i);
            }
            paths.add(file.getPath());
        }
        // gallery takes the written paths, which the picker then lists.
        gallery(paths);
    }

    /** Taps grid cell {@code cell} of the join screen and picks the {@code photo}-th image in the picker. */
    private static void pick(JoinLiveCircleActivity join, int cell, int photo) {
        GridView grid = join.findViewById(R.id.grid_images);
        // Tapping a cell of the join grid opens the image picker.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, 0);
        ImagePickerActivity picker = next(join, ImagePickerActivity.class);
        // The picker's layout root is the first child of the content view, and its image grid is
        // that root's second child.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView images = (GridView) root.getChildAt(1);
        // Tapping picks the photo at that position, passing the same number as both position and
        // id.
        images.performItemClick(images.getAdapter().getView(photo, null, images), photo, photo);
    }

    /**
     * Without storage permission, a join tap asks once. After that request is refused, the last
     * request is still the same object, so no second request was made.
     */
    @Test
    public void joinWithoutStoragePermissionAsksOnceAndStopsWhenRefused() {
        JoinLiveCircleActivity join = openJoin(signIn("circle-29c"));
        click(join, R.id.btn_join);
        ShadowActivity.PermissionsRequest asked = refuse(join);
        assertSame(asked, shadowOf(join).getLastRequestedPermission());
    }

    /**
     * With one photo file deleted, the upload fails with the network error toast and the progress
     * dialog closes. Once the files are recreated, the same screen joins. The link name is sent
     * exactly as typed, quotes included.
     */
    @Test
    public void joinAfterAFailedUploadSaysSoAndTheNextTrySendsTheLinkAsTyped() throws IOException {
        MainActivity main = signIn("circle-29d");
        JoinLiveCircleActivity join = openJoin(main);
        ((EditText) join.findViewById(R.id.edit_content)).setText("c29d");
        ViewGroup line = (ViewGroup) ((ViewGroup) join.findViewById(R.id.linear_links)).getChildAt(0);
        ((EditText) line.getChildAt(0)).setText("say \"hi\"");
        ((EditText) line.getChildAt(1)).setText(U + "1");
        photos(3);
        for (int i = 0; i < 3; i++) pick(join, i, i);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo2.png").delete();  // gone from the device: its upload fails
        click(join, R.id.btn_join);
        // The dialog must also be closed, so the second tap reaches a screen that is idle.
        waitUntil("upload error", () -> join.getString(R.string.tip_internet_error).equals(lastToast()) && !ShadowDialog.getLatestDialog().isShowing());
        photos(3);
        click(join, R.id.btn_join);
        waitUntil("joined", join::isFinishing);
        click(row(refreshed(main, "c29d"), 0).findViewById(R.id.linear_link));
        assertEquals("say \"hi\"", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_link_one)).getText().toString());
    }

    /**
     * A drag made before the new fragment's first page has come must not add the entry twice.
     * After the replies are in, c39 appears in exactly one row.
     */
    @Test
    public void pullsWaitUntilTheFirstPageHasCome() throws Exception {
        MainActivity main = signIn("circle-39");
        post("c39", "", "", "");
        LiveCircleFragment circle = new LiveCircleFragment();   // its first page is on the way
        main.getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, circle).commitNow();
        drag(circle.getView(), 0, 300);
        // Waits until the server's replies have reached the app before the rows are counted.
        replied();
        int rows = 0;
        for (int i = 0; i < list(circle.getView()).getAdapter().getCount(); i++) {
            if ("c39".equals(text(row(circle.getView(), i), R.id.txt_content))) rows++;
        }
        assertEquals(1, rows);
    }

    /**
     * A logged-out pull, with no token in memory or stored, leaves the list empty. Once the user
     * is restored, the next pull loads again.
     */
    @Test
    public void pullWithoutATokenEndsSoTheNextPullReloads() throws IOException {
        MainActivity main = signIn("circle-74");
        post("c74", "", "", "");
        View tab = refreshed(main, "c74");
        replied();
        UserBean user = NApplication.user;
        NApplication.user = new UserBean();   // as a logout leaves it: no token, none stored
        // Also clears the stored user, so the pull cannot pick up the token from the database.
        DataSupport.deleteAll(UserBean.class);
        drag(tab, 0, 300);
        assertEquals(0, list(tab).getAdapter().getCount());
        NApplication.user = user;
        drag(tab, 0, 300);
        waitUntil("reloaded", () -> list(tab).getAdapter().getCount() > 0);
    }

    /**
     * Ten image URLs fill the ninth slot, which must be visible.
     */
    @Test
    public void tenPhotoLinksShowTheFirstNine() {
        PhotoView photos = new PhotoView(Robolectric.buildActivity(Activity.class).setup().get());
        photos.setImages(IMGS + "," + IMGS + "," + IMGS + "," + U + "4.png");
        assertEquals(View.VISIBLE, photos.findViewById(R.id.img_nine).getVisibility());
    }
}
