/*
 * Lets the signed-in user submit a live-circle entry with text, three chosen photos, phone,
 * address and up to three title-and-link pairs. Submitting checks storage permission and the
 * inputs, then uploads every photo to Tencent COS in parallel; each upload callback appends its
 * URL to a shared comma-separated string, and the callback that completes the set sends the join
 * request. Failures at any stage go through errorDispose, which closes the wait dialog and shows a
 * toast on the UI thread. The image string and upload counter are shared by these callbacks and
 * are reset around each attempt.
 */
package com.np.redenvelopes.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.library.gallery.SelectOptions;
import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.ImageAdapter;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.LiveCircleBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.FileService;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.util.PhotoUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.TitleView;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinLiveCircleActivity extends BaseActivity {

    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.img_portrait)
    ImageView img_portrait;
    @BindView(R.id.txt_nick)
    TextView txt_nick;
    @BindView(R.id.edit_content)
    EditText edit_content;
    @BindView(R.id.grid_images)
    GridView grid_images;
    @BindView(R.id.edit_phone)
    EditText edit_phone;
    @BindView(R.id.edit_address)
    EditText edit_address;
    @BindView(R.id.linear_links)
    LinearLayout linear_links;

    /**
     * Parallel arrays of the title and link inputs, one slot per row added by addLink; init sizes
     * both to 3 to match its row cap.
     */
    private EditText[] edit_title;
    private EditText[] edit_link;

    private ImageAdapter adapter;
    private List<String> list;
    private ImageUtil imgUtil;
    private LiveCircleBiz liveCircle;
    private Dialog dialog;
    /**
     * Number of link rows created so far, which is also the next free index into both arrays; it
     * only grows, from 0 to 3.
     */
    private int linkNumber;
    /**
     * Grid slot tapped last, kept in a field because the photo picker answers later through a
     * callback.
     */
    private int choosePosition;

    /**
     * Comma-separated URLs of finished uploads, built in the order the uploads complete rather
     * than list order.
     */
    private String images;
    /**
     * Number of uploads finished in the current attempt; when it reaches list.size() the join
     * request is sent.
     */
    private int uploadCount;
    private PhotoUtil photoUtil;

    private final int REQUEST_CHOOSE_PHOTO = 1;
    private final int REQUEST_PERMISSION_FILE = 5;


    @OnClick(R.id.btn_add)
    void addLink() {
        // At most three rows can exist, matching the array size; further clicks do nothing.
        if(3 <= linkNumber) {
            return;
        }
        LinearLayout linear_line = new LinearLayout(this); //一行链接的布局
        linear_line.setOrientation(LinearLayout.HORIZONTAL);
        edit_title[linkNumber] = new EditText(this);
        edit_link[linkNumber] = new EditText(this);
        LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With zero base widths, weights 1 and 2 split the row so the title takes one third of the
        // width and the link two thirds.
        params_title.weight = 1f;
        LinearLayout.LayoutParams params_value = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_value.weight = 2f;
        params_value.leftMargin = (int)this.getResources().getDimension(R.dimen.margin_defual);
        edit_title[linkNumber].setBackgroundColor(getResources().getColor(R.color.backgroud_mine));
        edit_title[linkNumber].setHint(R.string.hint_title);
        edit_title[linkNumber].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edit_title[linkNumber].setGravity(Gravity.CENTER);
        linear_line.addView(edit_title[linkNumber], params_title);
        edit_link[linkNumber].setBackgroundColor(getResources().getColor(R.color.backgroud_mine));
        edit_link[linkNumber].setHint(R.string.hint_link);
        edit_link[linkNumber].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edit_link[linkNumber].setGravity(Gravity.CENTER);
        linear_line.addView(edit_link[linkNumber], params_value);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only rows after the first get a top gap, so the first row sits flush with the container.
        if(1 <= linkNumber) {
            params.topMargin = (int)this.getResources().getDimension(R.dimen.margin_defual);
        }
        linear_links.addView(linear_line, params);
        linkNumber++;
    }

    @OnClick(R.id.btn_join)
    void join() {
        // If the request is started we return here. onRequestPermissionsResult calls join() again
        // once the user grants it.
        if(!getFilePermission()) {
            return;
        }
        if(!validation(edit_content.getText().toString())) {
            ToastUtil.showShortToast(this, R.string.tip_please_live_circle_content);
            return;
        }
        // Fewer than three photos blocks submission; the picker never lets the list grow past
        // three, so this demands exactly three.
        if(3 > list.size()) {
            ToastUtil.showShortToast(this, R.string.tip_choose_photo);
            return;
        }
        dialog = DialogAssistUtil.buildWaitDialog(this, false);
        dialog.show();
        // Each attempt starts a fresh image list, whatever an earlier attempt left.
        uploadCount = 0;
        images = "";
        uploadFile();
    }

    private boolean getFilePermission() {
        // Runtime permission checks exist only from API 23; on older versions permissions are
        // granted at install, so the method reports true.
        if(Build.VERSION.SDK_INT>=23) {
            String[] permissions=new String[2];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            boolean recordPermission = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permissions[0]);
            boolean writePermission = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permissions[1]);
            // Missing write access starts the system request under REQUEST_PERMISSION_FILE, the
            // code onRequestPermissionsResult matches.
            if (!writePermission) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_FILE);
                return false;
            }
            return true;
        }
        return true;
    }

    private boolean validation(String content) {
        // Content passes unless StringUtil.isEmpty reports it empty; phone and address are not
        // checked here.
        if(StringUtil.isEmpty(content)) {
            return false;
        }
        return true;
    }

    /**
     * Called from the upload callback that completes the set, so it runs on that callback's
     * thread; it sends the token, text fields, image URLs and link JSON.
     */
    private void requestJoin() {
        try {
            liveCircle.joinLiveCircle(NApplication.user.getToken(), edit_content.getText().toString(), images, edit_phone.getText().toString(), edit_address.getText().toString(), getlink(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure clears the attempt's upload state so the next join starts
                    // from scratch.
                    uploadCount = 0;
                    images = "";
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = liveCircle.parsingJoin(response.body().string());
                        if(bean.isSuccess()) {
                            // OkHttp delivers this on a background thread, so the dialog is
                            // dismissed through the UI thread.
                            JoinLiveCircleActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(null != dialog && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // The caller receives RESULT_OK and this screen closes.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // A server refusal shows the server's info text, or the generic
                            // network message when that text is empty.
                            errorDispose(bean.getInfo());
                        }
                    } catch (JSONException | IOException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    }
                    // Reset after both success and a parse or read error so images and uploadCount
                    // do not carry into the next attempt.
                    uploadCount = 0;
                    images = "";
                }
            });
        } catch (IOException | JSONException e) {
            errorDispose(null);
            e.printStackTrace();
        }
    }

    private void uploadFile() {
        for(int i=0; i<list.size(); i++) {
            // The upload name is the last path segment, e.g. /sdcard/DCIM/a.jpg gives a.jpg; a
            // path with no slash is used whole.
            String[] pathSegments = list.get(i).split("/");
            // All uploads start at once and nothing waits here; completions are counted in the
            // callbacks.
            upload(pathSegments[pathSegments.length - 1], list.get(i));
        }
    }

    private void upload(final String fileName, final String path) {
        FileService.uploadFile(this, fileName, path, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                // Uploads may finish together on different threads, so the list and count change
                // one at a time.
                synchronized (JoinLiveCircleActivity.this) {
                    if(0 == uploadCount) {
                        images += "http://" + cosXmlResult.accessUrl;
                    } else {
                        images += ",http://" + cosXmlResult.accessUrl;
                    }
                    uploadCount++;
                    // With three photos, the third success makes the count equal the list size and
                    // starts the join request while still holding the lock.
                    if(list.size() == uploadCount) {
                        requestJoin();
                    }
                }
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException e, CosXmlServiceException e1) {
                // A failed upload ends the attempt with the network error; the user can join again.
                errorDispose(null);
            }
        });
    }

    /**
     * Callers run on network and upload threads, so the dialog and toast work is posted to the UI
     * thread.
     */
    private void errorDispose(final String info) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Null or empty info means there is no usable server text, so the generic network
                // error is shown.
                if(null == info || "".equals(info)) {
                    ToastUtil.showShortToast(JoinLiveCircleActivity.this, R.string.tip_internet_error);
                } else {
                    ToastUtil.showShortToast(JoinLiveCircleActivity.this, info);
                }
            }
        });
    }

    private String getlink() throws JSONException {
        JSONObject links = new JSONObject();
        // Duplicate titles overwrite each other in the JSON object, so only the later row's link
        // is kept.
        for(int i=0; i<linkNumber; i++) {
            // Rows missing either a title or a link are skipped, so half-filled rows are not sent.
            if(null == edit_title[i] || "".equals(edit_title[i].getText().toString())
                    || null == edit_link[i] || "".equals(edit_link[i].getText().toString())) {
                continue;
            }
            // Title "a" with link "b" gives {"a":"b"}; quotes and backslashes are escaped.
            links.put(edit_title[i].getText().toString(), edit_link[i].getText().toString());
        }
        // With no complete pair the object is empty and "" is returned, not "{}".
        return 0 == links.length() ? "" : links.toString();
    }

    @OnItemClick(R.id.grid_images)
    public void changePhotoClick(AdapterView<?> parent, View view, int position, long id) {
        choosePosition = position;
        photoUtil.go2PhotoAlbum(new SelectOptions.Callback() {
            @Override
            public void doSelected(String[] newPhotos) {
                // Only the first selected photo is used.
                String path = newPhotos[0];
                if(3 <= list.size()) { // 已经图片已经有三张
                    // When the list is full, the tapped slot is replaced in place; e.g. tapping
                    // position 1 swaps the second photo and keeps the order.
                    list.remove(choosePosition);
                    list.add(choosePosition, path);
                } else { // 还未添加三张图片
                    // Until three photos exist, a new one is appended whichever slot was tapped.
                    list.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void init() {
        list = new ArrayList<>();
        imgUtil = new ImageUtil();
        liveCircle = new LiveCircleBiz();
        edit_title = new EditText[3];
        edit_link = new EditText[3];
        photoUtil = new PhotoUtil(this);
        linkNumber = 0;
        images = "";
        adapter = new ImageAdapter(this, list, 3);
        view_title.setTitle(R.string.join_live_circle);
        imgUtil.setTransformation(new GlideRoundTransform(this, 5)).loadImage(this, NApplication.user.getPortrait(), img_portrait);
        txt_nick.setText(NApplication.user.getNick());
        grid_images.setAdapter(adapter);
        // One empty link row is shown from the start, so linkNumber is 1 after init.
        addLink();
    }

    @Override
    public void getData() {

    }

    @Override
    public void setEvent() {
        view_title.setBackImageButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-runs join() only when the permission was granted; a refusal stops here.
        if(REQUEST_PERMISSION_FILE == requestCode && 0 < grantResults.length
                && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            join();
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_join_live_circle;
    }
}
