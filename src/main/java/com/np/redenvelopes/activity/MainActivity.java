/*
 * Hosts the three main tabs, red envelopes, live circle and wallet, as fragments in one container,
 * with a RadioGroup choosing which one is shown. init starts LocationService, fetches the wallet,
 * asks for location permission and offers an update dialog. SocketService starts on the first
 * location-update broadcast, and both services are stopped in onDestroy. Broadcasts drive most
 * refreshes, and shared state such as the wallet, yyPrice and remote version info lives in
 * NApplication. The update path runs from the version dialog through a storage permission check to
 * clickUpdate and update, which downloads the APK if needed and installs it, detouring through the
 * unknown-sources settings screen on Android O and later.
 */
package com.np.redenvelopes.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.RedEnvelopesBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.WalletBean;
import com.np.redenvelopes.biz.SystemBiz;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.service.LocationService;
import com.np.redenvelopes.service.SocketService;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.NetUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.LiveCircleFragment;
import com.np.redenvelopes.view.RedEnvelopesFragment;
import com.np.redenvelopes.view.WalletFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

public class MainActivity extends BaseFragmetActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {
    @BindView(R.id.group_tab)
    RadioGroup group_tab;

    private UserBiz user;
    private SystemBiz system;

    /**
     * Always the fragment currently visible; onCheckedChanged hides it before showing the next, so
     * it must be set before the first tab change.
     */
    private Fragment currentFragment;
    private RedEnvelopesFragment fragment_redEnvelopes;
    private LiveCircleFragment fragment_liveCircle;
    private WalletFragment fragment_wallet;
    /**
     * Null until the first locationUpdate broadcast, which lets that case start SocketService only
     * once for this activity.
     */
    private Intent webSocketIntent;

    private Intent locationIntent;
    /**
     * Shared by the version dialog and the download dialog; creating either overwrites the
     * reference, so later dismissals reach only the latest one.
     */
    private Dialog dialog;

    /**
     * Time of the last back press used for the double-press exit; 0 means no earlier press.
     */
    private long backTime;

    /**
     * Public so other screens can use it; a RESULT_OK with this code sends the user back to
     * LoginActivity and finishes this activity.
     */
    public static final int REQUEST_MINE = 6;
    
    /**
     * Request code for the unknown-sources settings screen opened from update; a RESULT_OK re-runs
     * update.
     */
    private final int REQUEST_PERMISSION_INSTALL = 3;
    //位置权限请求标识
    private final int REQUEST_PERMISSION_LOCATION = 4;
    /**
     * Storage permission request code; a grant resumes the update through clickUpdate in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_FILE = 5;

    /**
     * Skipped entirely when there is no token. On success the stored wallet rows are replaced by
     * the new one, so the local table holds only the latest wallet. NApplication's wallet and
     * yyPrice are then updated before the walletUpdate broadcast tells the fragments to refresh.
     */
    private void requestUserWalletInfo() {
        try {
            if (!StringUtil.isEmpty(NApplication.user.getToken())){
                user.requestUserWallet(NApplication.user.getToken(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        errorDispose(null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            ResponseBean bean = user.parsingRequestUserWallet(response.body().string());
                            if (bean.isSuccess()){
                                // Deleting before saving keeps exactly one WalletBean row instead
                                // of adding a row per refresh.
                                DataSupport.deleteAll(WalletBean.class);
                                WalletBean walletBean = (WalletBean) bean.getData();
                                walletBean.save();
                                NApplication.user.setWallet(walletBean);
                                NApplication.yyPrice = NApplication.user.getWallet().getYyPrice();
                                sendWalletUpdateBroadcast();
                            }else{
                                errorDispose(bean.getInfo());
                            }
                        } catch (JSONException e) {
                            errorDispose(null);
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (IOException e) {
            errorDispose(null);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the login screen's version, this one does not touch the dialog; callers that show one
     * dismiss it themselves. Null or empty info falls back to the generic network-error text.
     */
    private void errorDispose(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info != null && !"".equals(info)){
                    ToastUtil.showShortToast(MainActivity.this, info);
                }else{
                    ToastUtil.showShortToast(MainActivity.this, R.string.tip_internet_error);
                }
            }
        });
    }

    /**
     * Its action matches the walletUpdate case in receiverBroadcast, which refreshes the wallet
     * and red-envelope fragments.
     */
    public void sendWalletUpdateBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.np.redenvelopes.walletUpdate");
        sendBroadcast(intent);
    }

    private void install(File file){
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.np.redenvelopes.fileProvider", file);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        }else{
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(installIntent);
    }

    /**
     * The APK name is built from the remote version name, so versionName "2.1" gives yhb2.1.apk in
     * Config.FILE_DIRECTORY. A file already at that path is installed without downloading again.
     * On O and later install permission is checked first; without it the user is sent to settings,
     * and onActivityResult calls update again on RESULT_OK.
     */
    public void update(){
        final File file = new File(Config.FILE_DIRECTORY, "yhb"+ NApplication.version.getVersionName()+".apk");
        if (file.exists()){
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if(haveInstallPermission){
                    install(file);
                }else{
                    ToastUtil.showShortToast(R.string.tip_permission);
                    Uri packageUri = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    startActivityForResult(intent, REQUEST_PERMISSION_INSTALL);
                }
            }else{
                install(file);
            }
        }else{
            // Downloads only when no file for this version exists; a failure dismisses the dialog,
            // shows the error and offers the version dialog again.
            NetUtil.sendGet(NApplication.version.getUrl(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            errorDispose(null);
                            showVersionDialog();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Copies the body to the file in 2048-byte chunks until read returns -1.
                    byte[] buffer = new byte[2048];
                    int length ;
                    FileOutputStream fos = null;
                    try {
                        if (!response.isSuccessful()){
                            // A non-2xx status is turned into an IOException so it takes the same
                            // cleanup path as a broken stream.
                            throw new IOException("HTTP " + response.code());
                        }
                        InputStream is = response.body().byteStream();
                        response.body().contentLength();
                        fos = new FileOutputStream(file);
                        while((length = is.read(buffer))!=-1) {
                            fos.write(buffer, 0, length);
                        }
                        fos.flush();
                    } catch (IOException e) {
                        //不完整的安装包不能留下
                        file.delete();
                        // Reuses the failure handler, so a partial download ends like a failed
                        // request: dialog dismissed, error toast, version dialog shown again.
                        onFailure(call, e);
                        // Returning here skips the install below, while the finally block still
                        // closes the response and the file stream.
                        return;
                    } finally {
                        response.close();
                        if (fos != null){
                            fos.close();
                        }
                    }
                    // Runs only after the finally block has closed the stream, so the installer
                    // sees a complete file.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            install(file);
                        }
                    });
                }
            });
        }
    }

    /**
     * Replaces the dialog reference with the download dialog, so later dismissals in update close
     * this one.
     */
    public void showUpdate(){
        dialog = DialogAssistUtil.create(this, R.style.theme_dialog,LayoutInflater.from(this).inflate(R.layout.dialog_download,null) ,false);
        dialog.show();
    }

    /**
     * Returns true below Android M or when storage permission is already granted. Otherwise it
     * requests the permission and returns false, and the update resumes in
     * onRequestPermissionsResult only if the user grants it.
     */
    private boolean getFilePermission(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ContextCompat.checkSelfPermission(MainActivity.this, permissions[0])!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(MainActivity.this, permissions, REQUEST_PERMISSION_FILE);
                return false;
            }
        }
        return true;
    }

    //获取位置权限
    private void getLocationPermission(){
        //判断版本是否大于或等于6.0,6.0以下默认手动打开权限
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // Both location permissions are requested together when either one is missing; the
            // result is handled in onRequestPermissionsResult.
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
            boolean isLocationGrant = ContextCompat.checkSelfPermission(MainActivity.this, permissions[0])== PackageManager.PERMISSION_GRANTED;
            boolean isCoarseGrant = ContextCompat.checkSelfPermission(MainActivity.this, permissions[1])== PackageManager.PERMISSION_GRANTED;
            if (!(isCoarseGrant&&isLocationGrant)){
                ActivityCompat.requestPermissions(MainActivity.this,permissions,REQUEST_PERMISSION_LOCATION);
            }
        }
    }

    private void showVersionDialog(){
        // Shows the dialog only when remote info exists and its version code is higher than the
        // installed one: remote 12 against local 11 shows it, while equal codes do not.
        if (NApplication.version != null && NApplication.version.getVersionCode()>system.getLocalVersionCode(this)){
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_version,null);
            ((TextView)view.findViewById(R.id.txt_title)).setText(NApplication.version.getTitle());
            ((TextView)view.findViewById(R.id.txt_content)).setText(NApplication.version.getContent());
            view.findViewById(R.id.btn_update).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            // Forced versions pass false to create while optional ones pass true; both buttons
            // route to onClick.
            if (NApplication.version.isForce()){
                dialog = DialogAssistUtil.create(this, R.style.theme_dialog, view,false);
            }else{
                dialog = DialogAssistUtil.create(this, R.style.theme_dialog, view,true);
            }
            dialog.show();
        }
    }

    /**
     * A forced update closes the version dialog and shows the download dialog while the user
     * waits. An optional one only shows a background-download toast. Both then call update.
     */
    private void clickUpdate(){
        if (NApplication.version.isForce()){
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            showUpdate();
        }else{
            ToastUtil.showShortToast(this,R.string.downloading_background);
        }
        update();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void init() {
        // The Biz objects are created before any request below uses them.
        user = new UserBiz();
        system = new SystemBiz();
        locationIntent = new Intent(this, LocationService.class);
        startService(locationIntent);

        fragment_redEnvelopes = new RedEnvelopesFragment();
        fragment_liveCircle = new LiveCircleFragment();
        fragment_wallet = new WalletFragment();

        // All three fragments share one container and are added in one transaction; the
        // live-circle and wallet fragments are hidden so that only the red-envelope tab shows.
        FragmentTransaction ft =
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment_redEnvelopes)
                .add(R.id.layout_fragment, fragment_liveCircle)
                .add(R.id.layout_fragment, fragment_wallet);
        ft.commit();
        ft.hide(fragment_liveCircle);
        ft.hide(fragment_wallet);
        // Matches the tab checked next, so the first onCheckedChanged hides the right fragment.
        currentFragment = fragment_redEnvelopes;
        group_tab.check(R.id.radio_red_envelopes);

        requestUserWalletInfo();

        getLocationPermission();
        //检测版本号
        showVersionDialog();
    }

    @Override
    public void setEvent() {
        group_tab.setOnCheckedChangeListener(this);
    }

    /**
     * Most cases refresh fragments and null-check them first. online and changeLocation both
     * reload every red envelope, and online also refreshes the wallet.
     */
    @Override
    public void receiverBroadcast(String action, Intent intent) {
        super.receiverBroadcast(action, intent);
        switch (action){
            case "com.np.redenvelopes.walletUpdate":
                if (fragment_wallet!=null){
                    fragment_wallet.updateInfo();
                }
                if (fragment_redEnvelopes != null) {
                    fragment_redEnvelopes.updateYYPrice();
                }
                break;
            case "com.np.redenvelopes.locationUpdate":
                // The null check makes SocketService start only on the first location update;
                // later updates only refresh the envelope list's location.
                if (webSocketIntent == null){
                    webSocketIntent = new Intent(this, SocketService.class);
                    startService(webSocketIntent);
                }
                if (fragment_redEnvelopes != null) {
                    fragment_redEnvelopes.changeLocation();
                }
                break;
            case "com.np.redenvelopes.clickYYPrice":
                // Checking the wallet radio button goes through onCheckedChanged, which swaps the
                // visible fragment.
                group_tab.check(R.id.radio_wallet);
                break;
            case "com.np.redenvelopes.YYPriceUpdate":
                if (fragment_wallet != null) {
                    fragment_wallet.updateInfo();
                }
                if (fragment_redEnvelopes != null) {
                    fragment_redEnvelopes.updateYYPrice();
                }
                break;
            case "com.np.redenvelopes.redEnvelopesEncryptUpdate":
                if (fragment_redEnvelopes != null) {
                    fragment_redEnvelopes.updateEncrypt(intent.getStringExtra("redPacketId"));
                }
                break;
            case "com.np.redenvelopes.redEnvelopesUpdate":
                if (fragment_redEnvelopes != null) {
                    // Missing extras fall back to not encrypted (0), system (1), type 1 and time 0
                    // before the bean is added to the list.
                    RedEnvelopesBean bean = new RedEnvelopesBean();
                    bean.setRedEnvelopesID(intent.getStringExtra("redPacketId"));
                    bean.setIsEnctypted(intent.getIntExtra("redPacketIsEncrypted",0));
                    bean.setIsSystem(intent.getIntExtra("redPacketIsSystem",1));
                    bean.setType(intent.getIntExtra("redPacketType",1));
                    bean.setTime(intent.getLongExtra("redPacketCreateTimeUx",0));
                    fragment_redEnvelopes.addRedEnvelopes(bean);
                }
                break;
            case "com.np.redenvelopes.redEnvelopesAcceptUpdate":
                if (fragment_redEnvelopes != null) {
                    fragment_redEnvelopes.removeRedEnvelopes(intent.getStringExtra("redPacketId"));
                }
                break;
            case "com.np.redenvelopes.requestWalletUpdate":
                requestUserWalletInfo();
                break;
            case "com.np.redenvelopes.online":
                requestUserWalletInfo();
                fragment_redEnvelopes.getAllRedEnvelopes();
                break;
            case "com.np.redenvelopes.changeLocation":
                fragment_redEnvelopes.getAllRedEnvelopes();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch acts only on RESULT_OK; other results are ignored.
        if (WalletFragment.REQUEST_WITHDRAW_DEPOSIT == requestCode && RESULT_OK == resultCode) {
            requestUserWalletInfo();
        }else if (LiveCircleFragment.REQUEST_JOIN_LIVE_CIRCLE == requestCode && RESULT_OK == resultCode) {
            if (fragment_liveCircle != null) {
                fragment_liveCircle.refresh();
            }
        }else if(REQUEST_PERMISSION_INSTALL == requestCode&&RESULT_OK ==resultCode){
            update();
        }else if(REQUEST_PERMISSION_LOCATION == requestCode&&RESULT_OK ==resultCode){
            
        }else if (REQUEST_MINE == requestCode && RESULT_OK == resultCode) {
            IntentUtil.go2ActivityAndFinish(MainActivity.this, LoginActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Intents are built if missing so both services get a stop request even when SocketService
        // was never started; stopping a service that is not running does nothing.
        if (locationIntent == null) {
            locationIntent = new Intent(this, LocationService.class);
        }
        stopService(locationIntent);

        if (webSocketIntent == null) {
            webSocketIntent = new Intent(this, SocketService.class);
        }
        stopService(webSocketIntent);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int res) {
        FragmentTransaction ft =
        getSupportFragmentManager().beginTransaction();
        // The old fragment is hidden in the same transaction that shows the new one, so one commit
        // swaps them.
        ft.hide(currentFragment);
        switch (res){
            case R.id.radio_live_circle:
                currentFragment = fragment_liveCircle;
                break;
            case R.id.radio_wallet:
                currentFragment = fragment_wallet;
                break;
            case R.id.radio_red_envelopes:
            // Any unknown id falls back to the red-envelope tab, so currentFragment never becomes
            // null here.
            default:
                currentFragment = fragment_redEnvelopes;
                break;
        }
        ft.show(currentFragment);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_update:
                //检测权限
                if (!getFilePermission()){
                    return;
                }
                clickUpdate();
                break;
            case R.id.btn_cancel:
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // A forced update cannot be skipped, so cancelling it closes this activity.
                if (NApplication.version.isForce()){
                    finish();
                }
                break;
        }
    }

    /**
     *连续两次返回退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 3000 ms of the stored time exits. With a first press at 10000,
            // a press at 12500 finishes because 10000 >= 9500, while one at 14000 fails the check,
            // so it stores 14000 and shows the tip again.
            if(backTime != 0 && backTime>= DateUtil.getCurrentTime()-3000){
                finish();
            }else{
                backTime=DateUtil.getCurrentTime();
                ToastUtil.showShortToast(R.string.tip_exit);
            }
            // Consuming the key stops the default back handling from closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_PERMISSION_FILE:
                // The update resumes only if the first result is a grant; a denial leaves the
                // version dialog as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    clickUpdate();
                }
                break;
            case REQUEST_PERMISSION_LOCATION:
                // The requestLocation broadcast goes out whether or not location permission was
                // granted.
                sendBroadcast(new Intent("com.np.redenvelopes.requestLocation"));
                break;
        }
    }
}
