/*
 * Lets the user change the portrait image and the nickname on the profile screen, starting from
 * the values held in NApplication.user. A portrait change runs through a permission check, an
 * album pick, an upload to COS through FileService, and then a server update through UserBiz. One
 * wait dialog covers those steps and is closed either on success or in errorDispose. A nickname
 * change is handed to UpdateNickActivity, and the label is refreshed when that screen returns
 * RESULT_OK. Either success sets RESULT_OK on this activity so its caller can reload.
 */
package com.np.redenvelopes.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.library.gallery.SelectOptions;
import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.FileService;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.PhotoUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.TitleView;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 更新个人信息
 */
public class UpdateUserInfoActivity extends BaseActivity {

    /**
     * Request codes told apart in onActivityResult and onRequestPermissionsResult; only
     * REQUEST_UPDATE_NICK and REQUEST_PERMISSION_FILE are checked there.
     */
    private final int REQUEST_CHOOSE_PHOTO = 1;
    private final int REQUEST_UPDATE_NICK = 2;

    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.img_portrait)
    ImageView img_portrait;
    @BindView(R.id.txt_nick)
    TextView txt_nick;

    /**
     * The wait dialog is rebuilt on each upload and may be dismissed by whichever step ends the
     * flow, so every dismiss checks null and isShowing first.
     */
    private Dialog dialog;
    private UserBiz user;

    // 图片相关
    private ImageUtil imgUtil;
    private PhotoUtil photoUtil;

    // 缓存用户信息
    private String tempPortrait;
    private String tempNick;

    private final int REQUEST_PERMISSION_FILE = 5;

    @Override
    public int setLayout() {
        return R.layout.activity_update_user_info;
    }

    // 处理错误
    private void errorDispose(final String info) {
        // Network and upload callbacks may arrive off the main thread, so dismissing the dialog
        // and showing the toast are posted to the UI thread; a null or empty message falls back to
        // the generic network-error string.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (info != null && !"".equals(info)) {
                    ToastUtil.showShortToast(UpdateUserInfoActivity.this, info);
                } else {
                    ToastUtil.showShortToast(UpdateUserInfoActivity.this,
                            R.string.tip_internet_error);
                }
            }
        });
    }

    // 上传文件
    private void uploadFile(String path) {
        // Shown before the upload and not dismissed here; update reuses it while it is still
        // showing, so one dialog spans both the upload and the server update.
        dialog = DialogAssistUtil.buildWaitDialog(this, false);
        dialog.show();
        // The last path segment becomes the upload name, e.g. "/storage/DCIM/a.jpg" gives "a.jpg";
        // a path with no slash is used whole.
        String[] arr = path.split("/");
        FileService.uploadFile(this, arr[arr.length - 1], path, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The URL is kept in tempPortrait because the response handler in update reads
                // this field, not its portrait parameter, when it saves and displays the new
                // image.
                tempPortrait = "http://" + result.accessUrl;
                update(tempPortrait);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception,
                               CosXmlServiceException serviceException) {
                errorDispose(null);
            }
        });
    }

    // 更新个人信息
    private void update(final String portrait) {
        // Builds a new dialog only when none is still on screen, so a call without a preceding
        // upload still shows progress.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogAssistUtil.buildWaitDialog(this, false);
            dialog.show();
        }
        try {
            // Sends the token and the new portrait with null as the third argument; the result
            // arrives in the OkHttp callback on a background thread.
            user.updateUserInfo(NApplication.user.getToken(), portrait, null,
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            errorDispose(null);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                ResponseBean respBean = user.parsingUpdateUserInfo(
                                        response.body().string());
                                // On success the cached user gets the new portrait, and the image
                                // is reloaded and the dialog closed on the UI thread; otherwise
                                // the server's info text is shown through errorDispose.
                                if (respBean.isSuccess()) {
                                    NApplication.user.setPortrait(tempPortrait);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgUtil.loadImage(
                                                    UpdateUserInfoActivity.this, tempPortrait,
                                                    img_portrait);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    setResult(RESULT_OK);
                                } else {
                                    errorDispose(respBean.getInfo());
                                }
                            } catch (JSONException e) {
                                errorDispose(null);
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (IOException e) {
            // An IOException thrown while building the request is handled the same way as a failed
            // call.
            errorDispose(null);
            e.printStackTrace();
        }
    }

    // 获取文件存储权限
    private boolean getFilePermission() {
        // Runtime checks are needed only from Android M upward; on older versions true is returned
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] ps = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean isWS = ContextCompat.checkSelfPermission(this, ps[0]) ==
                    PackageManager.PERMISSION_GRANTED;
            boolean isRS = ContextCompat.checkSelfPermission(this, ps[1]) ==
                    PackageManager.PERMISSION_GRANTED;
            // If either entry is not granted, the request is made and false is returned so the
            // caller stops; the answer comes back in onRequestPermissionsResult, which retries
            // updatePortrait.
            if (!isRS || !isWS) {
                ActivityCompat.requestPermissions(this, ps, REQUEST_PERMISSION_FILE);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @OnClick(R.id.relative_portrait)
    void updatePortrait() {
        if (!getFilePermission()) {
            return;
        }
        photoUtil.go2PhotoAlbum(new SelectOptions.Callback() {
            @Override
            public void doSelected(String[] newPaths) {
                // Only the first selected path is uploaded.
                String path = newPaths[0];
                uploadFile(path);
            }
        });
    }

    @OnClick(R.id.relative_nick)
    void updateNick() {
        // The nickname is edited on another screen; onActivityResult reads it back from
        // NApplication.user.
        IntentUtil.go2Activity4Result(this, UpdateNickActivity.class, REQUEST_UPDATE_NICK);
    }

    @Override
    public void init() {
        imgUtil = new ImageUtil();
        user = new UserBiz();
        photoUtil = new PhotoUtil(this);
        // Initial values come from the cached user; the portrait is loaded through a
        // rounded-corner transformation set on imgUtil.
        tempNick = NApplication.user.getNick();
        tempPortrait = NApplication.user.getPortrait();
        view_title.setBackImageButton();
        view_title.setTitle(R.string.mine);
        imgUtil.setTransformation(new GlideRoundTransform(this, 5))
                .loadImage(this, tempPortrait, img_portrait);
        txt_nick.setText(tempNick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed nickname edit leaves the label unchanged; a success is passed on
        // by setting RESULT_OK here as well.
        if (REQUEST_UPDATE_NICK == requestCode && RESULT_OK == resultCode) {
            txt_nick.setText(NApplication.user.getNick());
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result restarts the portrait flow; a denial does nothing, so the
        // user has to tap again.
        if (REQUEST_PERMISSION_FILE == requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updatePortrait();
        }
    }

}
