/*
 * Shows red envelopes around the user's position on a map and lets the user open them.
 * getAllRedEnvelopes loads the history, user and system envelopes for the current position, clears
 * and redraws every marker, then starts a ten-minute poll that adds newly issued system envelopes.
 * Tapping a tagged marker loads that envelope's summary into the shared field re and shows either
 * a plain dialog or a password dialog with a twenty-minute countdown; open then calls the server
 * and, depending on the reply status, removes the marker, opens a detail page or shows a wish
 * dialog. Network callbacks parse the reply on the callback thread and pass every UI and marker
 * change to the activity's UI thread, skipping it when the fragment has no activity.
 */
package com.np.redenvelopes.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.np.redenvelopes.R;
import com.np.redenvelopes.activity.MainActivity;
import com.np.redenvelopes.activity.MessageActivity;
import com.np.redenvelopes.activity.MineActivity;
import com.np.redenvelopes.activity.RedEnvelopesInfoActivity;
import com.np.redenvelopes.activity.SendRedEnvelopesActivity;
import com.np.redenvelopes.activity.WebActivity;
import com.np.redenvelopes.bean.RedEnvelopesBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.RedEnvelopesBiz;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.interf.OnPasswordListener;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * The fragment is its own listener for the title, send, dialog and wish buttons, for finished
 * password input and for marker clicks, so each dialog it builds routes its buttons back into
 * onClick.
 */
public class RedEnvelopesFragment extends Fragment implements View.OnClickListener, OnPasswordListener, TencentMap.OnMarkerClickListener {

    /**
     * Bundle key under which the id of the received envelope is passed to
     * RedEnvelopesInfoActivity, both after a successful open and after a wish.
     */
    public final static String KEY_RED_ENVELOPES = "id";

    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.imgbtn_send_red_envelopes)
    ImageButton imgbtn_sendRedEnvelopes;
    @BindView(R.id.imgbtn_location)
    ImageButton imgbtn_location;
    /**
     * These two buttons are looked up by hand in init rather than bound; only the friend-look
     * button gets a click listener, in setEvent.
     */
    private ImageButton imgbtn_redEnvelopesTask;
    private ImageButton imgbtn_friendLook;
    Unbinder unbinder;

    /**
     * The single dialog slot shared by the plain, password and wish dialogs; each show method
     * dismisses whatever it holds before replacing it, so only one envelope dialog is on screen.
     */
    private Dialog dialog_redEnvelopes;
    /**
     * The envelope currently being handled: replaced by the summary reply on a marker click and
     * again by the open reply, and read by open, wish and every dialog builder.
     */
    private RedEnvelopesBean re;
    private ImageUtil imgUtil;
    private RedEnvelopesBiz redEnvelopes;
    private Marker marker_distance;
    private Marker marker_myLocation;
    private Circle circle;
    /**
     * Each envelope list has a marker map. User markers are keyed by envelope id, so
     * removeRedEnvelopes and updateEncrypt can find them by id. System and history markers are
     * keyed by the random tag id made in drawRedEnvelopes, which is why a system envelope is
     * removed through clickTagID.
     */
    private ArrayList<RedEnvelopesBean> user;
    private ArrayList<RedEnvelopesBean> history;
    private HashMap<String, Marker> history_marker;
    private HashMap<String, Marker> user_marker;
    private ArrayList<RedEnvelopesBean> system;
    private HashMap<String, Marker> system_marker;
    private boolean isGetAll;    //获取所有红包的请求是否成功回复了
    private String clickTagID;    //点击的自定义标生tag
    private int tagID = 0;
    /**
     * Count of 202 replies from open since the last successful open, which is the only place it is
     * reset to zero.
     */
    private int tryCount;

    private TencentMap map;
    private MapView view_map;

    /**
     * Start of the password window for the envelope in the password dialog, copied from
     * re.getTime() before that dialog is shown; countDown adds PASSWORD_TIME to it to get the
     * deadline.
     */
    private long time;

    private boolean isFirst;

    private final String KEY_TAG_ID = "tagID";
    private final String KEY_RED_ENVELOPES_ID = "redEnvelopesID";
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, the length of the password window.
     */
    private final long PASSWORD_TIME = 20 * 60 * 1000;

    /**
     * 10 × 60 × 1000 = 600,000 ms between polls for newly added system envelopes.
     */
    private final long REQUEST_INTERVAL = 10 * 60 * 1000;
    /**
     * Runs systemAddRedEnvelopesTask; clearAllRedEnvelopes and onDestroy cancel the pending run.
     */
    private Handler handler = new Handler();

    /**
     * Called from onCreateView after ButterKnife binding, because updateYYPrice writes to the
     * bound title view; the map field must be set here before setEvent registers the marker
     * listener on it.
     */
    private void init(View view) {
        // Keeps the periodic system poll idle until a full load has succeeded.
        isGetAll = false;

        imgUtil = new ImageUtil();
        redEnvelopes = new RedEnvelopesBiz();
        re = new RedEnvelopesBean();

        history_marker = new HashMap<>();
        user_marker = new HashMap<>();
        system_marker = new HashMap<>();

        updateYYPrice();

        view_map = view.findViewById(R.id.view_map);
        initMap();

        imgbtn_redEnvelopesTask = view.findViewById(R.id.imgbtn_red_envelopes_task);
        imgbtn_friendLook = view.findViewById(R.id.imgbtn_friend_look);
    }

    /**
     * Title buttons report their clicks as imgbtn_left and imgbtn_right, which onClick maps to the
     * member centre and messages.
     */
    private void setEvent() {
        view_title.setLeftImageButtonFunction(R.mipmap.imgbtn_member_center, this);
        view_title.setRightImageButtonFunction(R.mipmap.imgbtn_message, this);
        imgbtn_sendRedEnvelopes.setOnClickListener(this);
        imgbtn_friendLook.setOnClickListener(this);
        map.setOnMarkerClickListener(this);
    }

    public void initMap() {
        map = view_map.getMap();
    }

    /**
     * Removing before posting keeps at most one pending poll, so the several callbacks that call
     * this cannot stack up parallel timers.
     */
    public void getSystemAddRedEnvelopes() {
        handler.removeCallbacks(systemAddRedEnvelopesTask);
        handler.postDelayed(systemAddRedEnvelopesTask, REQUEST_INTERVAL);
    }

    /**
     * Moves the camera and reloads envelopes first, then redraws the location circle, the position
     * marker and the distance label at the stored coordinates.
     */
    public void changeLocation() {
        double latitude = NApplication.user.getAddress().getLatitudeY();
        double longitude = NApplication.user.getAddress().getLongitudeX();
        changeCamera();
        drawMyLocation(latitude, longitude);
    }

    @OnClick(R.id.imgbtn_location)
    public void changeCamera() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction("com.np.redenvelopes.requestLocation");
            activity.sendBroadcast(intent);
        }
        if (NApplication.user.getAddress() != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(NApplication.user.getAddress().getLatitudeY(), NApplication.user.getAddress().getLongitudeX())));
            int distance = NApplication.user.getDistance();
            // Example: a distance of 5000 fails the first test and passes the second, giving zoom
            // 14; 4000 gives 15 and 12000 gives 13.
            if (distance <= 4000) {
                map.setZoom(15);
            } else if (distance <= 9000) {
                map.setZoom(14);
            } else {
                map.setZoom(13);
            }
            // Every camera change starts a full reload, which clears and redraws all markers for
            // the stored position.
            getAllRedEnvelopes();
        }
    }

    /**
     * Shows the wallet total in the title, formatted through the money_format string.
     */
    public void updateYYPrice() {
        view_title.setTitle(String.format(getString(R.string.money_format), StringUtil.formatBigDecimal(NApplication.user.getWallet().getMyYYPriceTotal())));
    }

    /**
     * Marks the envelope with this id as unencrypted, then removes every user marker and redraws
     * the whole user list, so the changed one gets the plain icon. Every user marker is placed at
     * a new random offset by the redraw.
     */
    public void updateEncrypt(String redEnvelopesID) {
        for (int i = 0; i < user.size(); i++) {
            String id = user.get(i).getRedEnvelopesID();
            if (redEnvelopesID.equals(id)) {
                user.get(i).setIsEnctypted(RedEnvelopesBean.VALUE_UNENCTYPTED);
            }
            if (user_marker.containsKey(id)) {
                user_marker.get(id).remove();
            }
        }
        user_marker.clear();
        drawAllUserRedEnvelopes();
    }

    /**
     * The bean's own isSystem flag is used as the draw type, so a system bean is stored under its
     * tag id and any other under its envelope id.
     */
    public void addRedEnvelopes(RedEnvelopesBean bean) {
        if (RedEnvelopesBean.IS_SYSTEM == bean.getIsSystem()) {
            system.add(bean);
        } else {
            user.add(bean);
        }
        drawRedEnvelopes(bean, bean.getIsSystem());
    }

    /**
     * Only markers are removed; the user and system bean lists keep the entry. The id is looked up
     * in both maps, so callers pass an envelope id for user envelopes and a tag id for system
     * ones.
     */
    public void removeRedEnvelopes(String redEnvelopesID) {
        if (user_marker.containsKey(redEnvelopesID)) {
            user_marker.get(redEnvelopesID).remove();
            user_marker.remove(redEnvelopesID);
        }
        if (system_marker.containsKey(redEnvelopesID)) {
            system_marker.get(redEnvelopesID).remove();
            system_marker.remove(redEnvelopesID);
        }
    }

    /**
     * Removes every marker from the map before clearing each map and list, because clearing a map
     * alone would leave its markers drawn.
     */
    private synchronized void clearAllRedEnvelopes() {
        //在刷新前先让定时请求停止
        handler.removeCallbacks(systemAddRedEnvelopesTask);

        for (String key : user_marker.keySet()) {
            user_marker.get(key).remove();
        }
        user_marker.clear();
        user.clear();
        for (String key : system_marker.keySet()) {
            system_marker.get(key).remove();
        }
        system_marker.clear();
        system.clear();
        for (String key : history_marker.keySet()) {
            history_marker.get(key).remove();
        }
        history_marker.clear();
        history.clear();
    }

    private void drawMyLocation(double latitude, double longitude) {
        // Hides and removes the previous circle so repeated calls leave one circle on the map.
        if (circle != null) {
            circle.setVisible(false);
            circle.remove();
        }

        LatLng mylocation = new LatLng(latitude, longitude);
        CircleOptions circleOptions = new CircleOptions().center(mylocation);
        // The radius is the search distance halved with integer division: 4001 gives 2000.
        circle = map.addCircle(circleOptions.radius(NApplication.user.getDistance() / 2).fillColor(0x88C8C8C8).strokeColor(0xffaaaaaa).strokeWidth(5f));

        MarkerOptions markerOptions = new MarkerOptions(
        ).position(new LatLng(latitude, longitude)
        ).anchor(0.5f, 0.5f
        ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_my_location)//设置marker所用的图片
        ).draggable(false);//设置marker不可拖动

        // The old position marker is removed before the new one is added, again keeping a single
        // marker.
        if (marker_myLocation != null) {
            marker_myLocation.remove();
        }
        marker_myLocation = map.addMarker(markerOptions);

        drawDistance();
    }

    private void drawAllHistoryRedEnvelopes() {
        for (int i = 0; i < history.size(); i++) {
            drawRedEnvelopes(history.get(i), RedEnvelopesBean.IS_HISTORY);
        }
    }

    private void drawAllUserRedEnvelopes() {
        for (int i = 0; i < user.size(); i++) {
            drawRedEnvelopes(user.get(i), RedEnvelopesBean.IS_USER);
        }
    }

    private void drawAllSystemRedEnvelopes() {
        for (int i = 0; i < system.size(); i++) {
            drawRedEnvelopes(system.get(i), RedEnvelopesBean.IS_SYSTEM);
        }
    }

    /**
     * Draws one envelope marker and records it under the map chosen by type. The search distance
     * must be positive, since Random.nextInt throws on a bound of zero.
     */
    private void drawRedEnvelopes(RedEnvelopesBean bean, int type) {
        int distanceX = 0;
        int distanceY = 0;
        int distance = NApplication.user.getDistance();
        // Each axis offset lies in (−distance, distance]; with distance 1000, nextInt(2000)
        // returning 1500 gives −500, times 3e-06 is −0.0015 degrees.
        distanceX = distance - (new Random().nextInt(2 * distance));
        distanceY = distance - (new Random().nextInt(2 * distance));
        double pointX = 3e-06 * distanceX;
        double pointY = 3e-06 * distanceY;

        MarkerOptions markerOptions = new MarkerOptions(
        ).anchor(0.5f, 0.5f
        ).draggable(false);//设置marker不可拖动

        // History markers sit exactly on the user's position with no offset and get no tag, so
        // clicks on them are ignored by onMarkerClick.
        if (RedEnvelopesBean.IS_HISTORY == type) {
            markerOptions.position(new LatLng(NApplication.user.getAddress().getLatitudeY(), NApplication.user.getAddress().getLongitudeX()));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_red_envelopes_history));
        } else {
            markerOptions.position(new LatLng(NApplication.user.getAddress().getLatitudeY() + pointY, NApplication.user.getAddress().getLongitudeX() + pointX));

            // The icon follows the bean's isSystem and encryption flags, while the map that stores
            // the marker follows the type argument.
            if (RedEnvelopesBean.IS_SYSTEM == bean.getIsSystem()) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_red_envelopes));
            } else {
                if (bean.getIsEnctypted() == RedEnvelopesBean.VALUE_UNENCTYPTED) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_red_envelopes_user));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_red_envelopes_encrypted));
                }
            }
        }

        String redEnvelopesID = bean.getRedEnvelopesID();
        // The tag id is a random number below 1,000,000 joined as text to the current time: 42 and
        // a time of 5000 give "425000". This local shadows the tagID field.
        String tagID = new Random().nextInt(1000000) + String.valueOf(DateUtil.getCurrentTime());

        // The marker is added through the map field; the HashMap named map below shadows that
        // field only inside its block.
        Marker marker = map.addMarker(markerOptions);

        if (RedEnvelopesBean.IS_HISTORY != type) {
            // The tag carries both the tag id and the envelope id, which getRedEnvelopesSynopsis
            // reads back after a marker click.
            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_TAG_ID, tagID);
            map.put(KEY_RED_ENVELOPES_ID, redEnvelopesID);
            marker.setTag(map);
        }

        // Any other type value adds the marker to the map without recording it, so no later clear
        // or removal reaches it.
        switch (type) {
            case RedEnvelopesBean.IS_HISTORY:
                history_marker.put(tagID, marker);
                break;
            case RedEnvelopesBean.IS_USER:
                user_marker.put(redEnvelopesID, marker);
                break;
            case RedEnvelopesBean.IS_SYSTEM:
                system_marker.put(tagID, marker);
                break;
        }
    }

    /**
     * Plain envelope dialog: shows the sender's portrait, nick and comment; its close and open
     * buttons go to onClick, where open calls open(null).
     */
    private void showRedEnvelopes() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_red_envelopes, null);

        imgUtil.setTransformation(new GlideRoundTransform(getContext(), 5)).setError(R.mipmap.logo).setPlaceholder(R.mipmap.logo).loadImage(getContext(), re.getPortrait(), view.findViewById(R.id.img_logo));

        ((TextView) view.findViewById(R.id.txt_app_name)).setText(re.getNick());
        ((TextView) view.findViewById(R.id.txt_tip)).setText(re.getComment());

        view.findViewById(R.id.imgbtn_close).setOnClickListener(this);
        view.findViewById(R.id.imgbtn_open).setOnClickListener(this);

        // The old dialog is dismissed before the field is overwritten, otherwise it would stay on
        // screen with no reference left to close it.
        dialogCheck(dialog_redEnvelopes);
        dialog_redEnvelopes = DialogAssistUtil.create(getContext(), R.style.theme_dialog_red_envelopes, view, true);
        dialog_redEnvelopes.show();
    }

    private void dialogCheck(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Wish dialog shown after a non-broadcast envelope opens; it is built on the UI thread and
     * only its wish button is wired, leading to wish().
     */
    public void showOpenWishRedEnvelopes() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_open_wish_red_envelopes, null);

                    ((OverlapPortraitView) view.findViewById(R.id.view_overlap_portrait)).setPortrait(re.getOverlapPortrait());

                    imgUtil.setPlaceholder(R.mipmap.normal_image).loadImage(getContext(), re.getImage(), view.findViewById(R.id.img_picture));

                    ((TextView) view.findViewById(R.id.txt_message)).setText(re.getComment());

                    imgUtil.loadImage(getContext(), re.getPortrait(), view.findViewById(R.id.img_portrait));

                    ((TextView) view.findViewById(R.id.txt_nick)).setText(String.format(getString(R.string.tip_accept_wish_red_envelopes), re.getNick()));
                    ((TextView) view.findViewById(R.id.txt_money)).setText(String.format(getString(R.string.tip_money_format_unit), re.getRedEnvelopesPrice()));

                    view.findViewById(R.id.btn_wish).setOnClickListener(RedEnvelopesFragment.this);

                    dialogCheck(dialog_redEnvelopes);
                    dialog_redEnvelopes = DialogAssistUtil.create(getContext(), R.style.theme_dialog_red_envelopes, view, true);

                    dialog_redEnvelopes.show();
                }
            });
        }
    }

    /**
     * Password envelope dialog. The fragment receives the finished input through
     * OnPasswordInputOver; the countdown starts only after show, because countDown stops as soon
     * as the dialog is not showing.
     */
    public void showPasswordRedEnvelopes() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_password_red_envelopes, null);

        view.findViewById(R.id.imgbtn_close).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.txt_nick)).setText(re.getNick());
        ((TextView) view.findViewById(R.id.txt_tip)).setText(re.getComment());

        PasswordView passwordView = view.findViewById(R.id.view_password);
        passwordView.setBackgroudColor(R.color.backgroud_password_red);
        passwordView.setOnPasswordListener(this);
        passwordView.clear();

        dialogCheck(dialog_redEnvelopes);
        dialog_redEnvelopes = DialogAssistUtil.create(getContext(), R.style.theme_dialog_red_envelopes, view, true);
        dialog_redEnvelopes.show();

        countDown(view.findViewById(R.id.txt_count_down), time);
    }

    /**
     * Ticks once a second through a fresh Handler while the dialog is showing; each tick
     * reschedules itself with the same start time, so the deadline time + PASSWORD_TIME never
     * moves. Example: a start of 0 gives a deadline of 1,200,000 ms.
     */
    private void countDown(TextView view, long time) {
        if (dialog_redEnvelopes != null && dialog_redEnvelopes.isShowing()) {
            final TextView finalView = view;
            final long finalTime = time + PASSWORD_TIME;

            int interval = 1000;
            // With less than one tick left the dialog is dismissed instead of rescheduling, which
            // also ends the chain.
            if (finalTime - DateUtil.getCurrentTime() >= interval) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //update TextView here!
                        finalView.setText(String.format(getString(R.string.tip_count_down), DateUtil.distanceTargetTime(finalTime)));
                        countDown(finalView, time);
                    }
                }, interval);
            } else {
                if (dialog_redEnvelopes != null && dialog_redEnvelopes.isShowing()) {
                    dialog_redEnvelopes.dismiss();
                }
            }
        }
    }

    /**
     * Retry path for every failure of the full load: waits 5 seconds on a new thread, then calls
     * getAllRedEnvelopes again, with no limit on attempts.
     */
    private void request() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getAllRedEnvelopes();
            }
        }).start();
    }

    /**
     * Loads every envelope for the stored position. It does nothing without a token or a province,
     * and the address must be non-null. On success the lists are rebuilt and polling begins; any
     * failure, parse error or unsuccessful reply goes through request() to retry.
     */
    public synchronized void getAllRedEnvelopes() {
        if (NApplication.user.getToken() == null || NApplication.user.getAddress().getProvince() == null) {
            return;
        }

        // The position this load is for: a reply that comes after the user has moved on is dropped,
        // as the load for the new position follows it.
        final String longitude = String.valueOf(NApplication.user.getAddress().getLongitudeX());
        final String latitude = String.valueOf(NApplication.user.getAddress().getLatitudeY());
        try {
            redEnvelopes.getAllRedEnvelopes(NApplication.user.getToken(), longitude, latitude, NApplication.user.getAddress().getProvince(), NApplication.user.getAddress().getCity(), NApplication.user.getAddress().getDistrict(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //网络连接失败则持续请求
                    request();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Reading and parsing the body happen on the callback thread; only the
                        // list and marker changes below run on the UI thread.
                        final ResponseBean res = redEnvelopes.parsingAllRedEnvelopes(response.body().string());
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!longitude.equals(String.valueOf(NApplication.user.getAddress().getLongitudeX()))
                                            || !latitude.equals(String.valueOf(NApplication.user.getAddress().getLatitudeY()))) {
                                        return;
                                    }
                                    if (res.isSuccess()) {
                                        HashMap<String, List<RedEnvelopesBean>> data = (HashMap<String, List<RedEnvelopesBean>>) res.getData();

                                        // Clearing also cancels the pending poll, so a poll cannot
                                        // add system envelopes between the clear and the redraw.
                                        clearAllRedEnvelopes();

                                        // The three lists come from the reply's data map under
                                        // fixed keys; a missing key gives null, and addAll throws
                                        // on null.
                                        history.addAll(data.get("userRedpacketHistoryList"));
                                        user.addAll(data.get("userRedpacketList"));
                                        system.addAll(data.get("systemRedpacketList"));

                                        drawAllHistoryRedEnvelopes();
                                        drawAllUserRedEnvelopes();
                                        drawAllSystemRedEnvelopes();

                                        // From here on the system poll is allowed to run; nothing
                                        // shown sets this back to false after init.
                                        isGetAll = true;

                                        // Starts the first poll 10 minutes after this successful
                                        // load.
                                        getSystemAddRedEnvelopes();
                                    } else {
                                        request();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        //数据解析异常则持续请求
                        request();
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        //读取返回数据异常则持续请求
                        request();
                        e1.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            //请求异常则持续请求
            request();
            e.printStackTrace();
        }
    }

    /**
     * Shows the server's message as a toast, or the generic network error when it is null or
     * empty; safe to call from any thread because it posts to the UI thread.
     */
    private void errorDispose(final String info) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info != null && !"".equals(info)) {
                        ToastUtil.showShortToast(getContext(), info);
                    } else {
                        ToastUtil.showShortToast(getContext(), R.string.tip_internet_error);
                    }
                }
            });
        }
    }

    /**
     * Places a label showing the search distance below the user's position on the circle's
     * southern edge.
     */
    private void drawDistance() {
        DistanceView distanceView = new DistanceView(getContext());
        distanceView.setDistance(String.valueOf(NApplication.user.getDistance()));

        int distance = NApplication.user.getDistance();

        final MarkerOptions markerOptions = new MarkerOptions(
        ).anchor(0.5f, 0.5f
        ).draggable(false
        ).position(new LatLng(NApplication.user.getAddress().getLatitudeY() - distance / 2 * 0.00001, NApplication.user.getAddress().getLongitudeX())
        ).markerView(distanceView);

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The previous label is removed on the UI thread just before the new one is
                    // added, keeping one label.
                    if (marker_distance != null) {
                        marker_distance.remove();
                    }
                    marker_distance = map.addMarker(markerOptions);
                }
            });
        }
    }

    /**
     * Runs after a marker click: asks the server for the envelope's summary and, on success, shows
     * the plain or password dialog. Failures only show a toast.
     */
    private void getRedEnvelopesSynopsis(Map<String, String> map) {
        if (NApplication.user.getToken() == null) {
            return;
        }

        String redEnvelopesID = map.get(KEY_RED_ENVELOPES_ID);
        // Stored before the request so that open can later remove a system envelope's marker by
        // this tag id.
        clickTagID = map.get(KEY_TAG_ID);

        redEnvelopes.getRedEnvelopesSynopsis(NApplication.user.getToken(), redEnvelopesID, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorDispose(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBean bean = redEnvelopes.parsingRedEnvelopesSynopsis(response.body().string());
                    if (bean.isSuccess()) {
                        // re is replaced on the callback thread, before the UI thread reads it to
                        // pick the dialog.
                        re = (RedEnvelopesBean) bean.getData();

                        // No dialog is shown once the fragment was detached.
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unencrypted envelopes get the plain dialog; all others take the
                                // start time from the summary and get the password dialog with its
                                // countdown.
                                if (re.getIsEnctypted() == RedEnvelopesBean.VALUE_UNENCTYPTED) {
                                    showRedEnvelopes();
                                } else {
                                    time = re.getTime();
                                    showPasswordRedEnvelopes();
                                }
                            }
                        });
                    } else {
                        errorDispose(bean.getInfo());
                    }
                } catch (JSONException e) {
                    errorDispose(null);
                    e.printStackTrace();
                } catch (IOException e) {
                    errorDispose(null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens re with the given password, or with null from the plain dialog. The reply decides the
     * outcome: success removes the marker and opens the detail page or the wish dialog, 202 counts
     * toward a stored time, 200 and 203 remove the marker, and every other status shows the
     * server's message.
     */
    private void open(final String password) {
        if (NApplication.user.getToken() == null) {
            Log.i("paladin", "==========================内存被回收了");
            return;
        }

        try {
            redEnvelopes.openRedEnvelopes(NApplication.user.getToken(), re.getRedEnvelopesID(), password, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        final ResponseBean res = redEnvelopes.parsingOpenRedEnvelopes(response.body().string());
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The password boxes are cleared after every reply to a
                                    // password attempt, so a failed code can be typed again.
                                    if (dialog_redEnvelopes != null && dialog_redEnvelopes.isShowing() && !StringUtil.isEmpty(password)) {
                                        ((PasswordView) dialog_redEnvelopes.findViewById(R.id.view_password)).clear();
                                    }
                                    if (res.isSuccess()) {
                                        tryCount = 0;
                                        // re now holds the open reply, so the removal and
                                        // navigation below use its id, type and isSystem flag.
                                        re = (RedEnvelopesBean) res.getData();

                                        // System markers are keyed by tag id, so the tag from the
                                        // last marker click is used; user markers are keyed by
                                        // envelope id.
                                        if (RedEnvelopesBean.IS_SYSTEM == re.getIsSystem()) {
                                            removeRedEnvelopes(clickTagID);
                                        } else {
                                            removeRedEnvelopes(re.getRedEnvelopesID());
                                        }

                                        dialogCheck(dialog_redEnvelopes);

                                        //对祝福类型红包做一个区分
                                        if (RedEnvelopesBean.TYPE_BROADCAST == re.getType()) {
                                            //非祝福类型
                                            Bundle bundle = new Bundle();
                                            // getGetRedEnvelopesID is the id of the receipt
                                            // record, not of the envelope, and is what the detail
                                            // page is opened with.
                                            bundle.putString(KEY_RED_ENVELOPES, re.getGetRedEnvelopesID());
                                            IntentUtil.go2Activity(getContext(), RedEnvelopesInfoActivity.class, bundle);
                                        } else {
                                            //打开祝福类型
                                            showOpenWishRedEnvelopes();
                                        }

                                        //红包打开成功，广播通知刷新余额
                                        Intent intent = new Intent();
                                        // Tells the rest of the app by broadcast that the balance
                                        // changed after a successful open.
                                        intent.setAction("com.np.redenvelopes.requestWalletUpdate");
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            activity.sendBroadcast(intent);
                                        }
                                    } else if (202 == res.getStatus()) {
                                        // tryCount is reset only by a successful open. On exactly
                                        // the third 202 reply, the current time is stored under
                                        // this envelope's id.
                                        tryCount++;
                                        if (tryCount == 3) {
                                            NApplication.sp.set(re.getRedEnvelopesID(), DateUtil.getCurrentTime());
                                        }
                                        errorDispose(res.getInfo());
                                    } else if (200 == res.getStatus() || 203 == res.getStatus()) {
                                        // Status 200 or 203 removes the marker as success does,
                                        // but leaves the dialog open and only shows the server's
                                        // message.
                                        if (RedEnvelopesBean.IS_SYSTEM == re.getIsSystem()) {
                                            removeRedEnvelopes(clickTagID);
                                        } else {
                                            removeRedEnvelopes(re.getRedEnvelopesID());
                                        }

                                        errorDispose(res.getInfo());
                                    } else {
                                        errorDispose(res.getInfo());
                                    }
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        errorDispose(null);
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        errorDispose(null);
                        e1.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            // This catch shows the toast directly instead of going through errorDispose.
            ToastUtil.showShortToast(getContext(), R.string.tip_internet_error);
            e.printStackTrace();
        }
    }

    /**
     * Posts a fixed comment string for re. On success it closes the wish dialog and opens the
     * detail page with the same receipt id that a broadcast envelope uses.
     */
    private void wish() {
        if (NApplication.user.getToken() == null) {
            return;
        }

        try {
            redEnvelopes.comment(NApplication.user.getToken(), re.getRedEnvelopesID(), getString(R.string.comment_good_man), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        final ResponseBean res = redEnvelopes.parsingComment(response.body().string());
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (res.isSuccess()) {
                                        if (dialog_redEnvelopes != null && dialog_redEnvelopes.isShowing()) {
                                            dialog_redEnvelopes.dismiss();
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString(KEY_RED_ENVELOPES, re.getGetRedEnvelopesID());
                                        IntentUtil.go2Activity(getContext(), RedEnvelopesInfoActivity.class, bundle);
                                    } else {
                                        errorDispose(res.getInfo());
                                    }
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        errorDispose(null);
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        errorDispose(null);
                        e1.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            errorDispose(null);
            e.printStackTrace();
        }
    }

    @OnClick(R.id.imgbtn_red_envelopes_task)
    void go2TaskActivity() {
        Bundle bundle = new Bundle();
        // The user's token and id are spliced between percent-encoded pieces appended to
        // Config.URL_TASK, and the result is handed to WebActivity under the key "url".
        bundle.putString("url", Config.URL_TASK + "%7B%22token%22:%22" + NApplication.user.getToken() + "%22,%22userId%22:%22" + NApplication.user.getUserId() + "%22%7D");
        IntentUtil.go2Activity(getContext(), WebActivity.class, bundle);
    }

    /**
     * Does not act on the price itself; it broadcasts an action for a receiver elsewhere in the
     * app.
     */
    @OnClick(R.id.txt_yyPrice)
    void clickYYPrice() {
        Intent intent = new Intent();
        intent.setAction("com.np.redenvelopes.clickYYPrice");
        getContext().sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three bean lists are created here, before any load or draw can run, and are kept for
        // the life of this fragment instance.
        View view = inflater.inflate(R.layout.fragment_red_envelopes, null);

        user = new ArrayList<>();
        history = new ArrayList<>();
        system = new ArrayList<>();

        isFirst = true;

        // Binding must come before init, since init writes to the bound title view through
        // updateYYPrice.
        unbinder = ButterKnife.bind(this, view);
        init(view);
        setEvent();
        return view;
    }

    @Override
    public void onResume() {
        // The map view is told about resume before the fragment's own resume.
        view_map.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling the pending poll first stops it from running against a destroyed map; then
        // the map is destroyed and the views unbound.
        handler.removeCallbacks(systemAddRedEnvelopesTask);
        view_map.onDestroy();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // One handler for the title, send, friend-look and dialog buttons; friend-look has no case
        // and falls to default.
        switch (view.getId()) {
            case R.id.imgbtn_left:
                IntentUtil.go2Activity4Result(getContext(), MineActivity.class, MainActivity.REQUEST_MINE);
                break;
            case R.id.imgbtn_right:
                IntentUtil.go2Activity(getContext(), MessageActivity.class);
                break;
            case R.id.imgbtn_send_red_envelopes:
                IntentUtil.go2Activity(getContext(), SendRedEnvelopesActivity.class);
                break;
            case R.id.imgbtn_close:
                if (dialog_redEnvelopes != null) {
                    // The password dialog may hold the keyboard, so it is hidden before the dialog
                    // is cancelled.
                    if (dialog_redEnvelopes.getCurrentFocus() != null) {
                        InputMethodManager service = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        service.hideSoftInputFromWindow(dialog_redEnvelopes.getCurrentFocus().getWindowToken(), 0);
                    }
                    dialog_redEnvelopes.cancel();
                }
                break;
            case R.id.imgbtn_open:
                open(null);
                break;
            case R.id.btn_wish:
                wish();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnPasswordInputOver(PasswordView passwordView, String password) {
        open(password);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only envelope markers carry the tag map; the location, distance and history markers have
        // no tag and are ignored.
        if (marker.getTag() != null) {
            getRedEnvelopesSynopsis((Map<String, String>) marker.getTag());
        }
        return false;
    }

    /**
     * Periodic poll for newly issued system envelopes. It stays idle until a full load has
     * succeeded and there is a token. Each reply, failure or exception reschedules it 10 minutes
     * later, but the early returns do not, so polling then waits for the next full load.
     */
    public Runnable systemAddRedEnvelopesTask = new Runnable() {
        @Override
        public void run() {
            if (NApplication.user.getToken() == null) {
                return;
            }
            if (!isGetAll) {
                return;
            }
            try {
                redEnvelopes.getSystemAddRedEnvelopes(NApplication.user.getToken(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // getSystemAddRedEnvelopes() re-posts this task after REQUEST_INTERVAL.
                        getSystemAddRedEnvelopes();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            final ResponseBean res = redEnvelopes.parsingSystemAddRedEnvelopes(response.body().string());
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (res.isSuccess()) {
                                            List<RedEnvelopesBean> data = (List<RedEnvelopesBean>) res.getData();

                                            // New envelopes are appended to the existing system
                                            // list and drawn with their own random offsets; the
                                            // other markers are left as they are.
                                            system.addAll(data);
                                            for (int i = 0; i < data.size(); i++) {
                                                drawRedEnvelopes(data.get(i), RedEnvelopesBean.IS_SYSTEM);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        // Rescheduled from the callback thread after posting the UI update; parse
                        // errors and unsuccessful replies are also followed by this next poll.
                        getSystemAddRedEnvelopes();
                    }
                });
            } catch (IOException e) {
                getSystemAddRedEnvelopes();
                e.printStackTrace();
            }
        }
    };
}
