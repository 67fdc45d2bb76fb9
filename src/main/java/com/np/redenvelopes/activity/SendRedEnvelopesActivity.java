/*
 * Screen for composing and paying for a red envelope in one of two modes picked by group_tab:
 * broadcast, which carries up to nine pictures, or wish, which carries one picture and offers a
 * preview. Pressing send starts a chain in which each step launches the next from its callback:
 * compress and upload pictures on worker threads, look up province, city and area IDs, create the
 * envelope on the server, fetch pay parameters, then hand a PayReq to WeChat. The pay outcome
 * comes back later as a broadcast. Any failure along the chain goes through errorDispose, which
 * resets the upload counters, closes the current dialog and shows a toast. A single dialog field
 * holds whichever dialog is current (the wait dialog, the password dialog or the preview), so
 * opening one replaces the reference to the last.
 */
package com.np.redenvelopes.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.library.gallery.SelectOptions;
import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.WXPayBean;
import com.np.redenvelopes.biz.RedEnvelopesBiz;
import com.np.redenvelopes.biz.RegionBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.interf.OnItemClickListener;
import com.np.redenvelopes.interf.OnPasswordListener;
import com.np.redenvelopes.util.FileService;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.PhotoUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.PasswordView;
import com.np.redenvelopes.view.PhotosView;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Acts as its own listener for the password dialog buttons, the password checkbox, the mode tabs,
 * the photo grid and the password entry view. setEvent wires all but the dialog buttons, which
 * showSetPasswordDialog wires again on each inflate.
 */
public class SendRedEnvelopesActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnPasswordListener, RadioGroup.OnCheckedChangeListener, OnItemClickListener {
    /**
     * Request code for ChooseAddressActivity, matched in onActivityResult.
     */
    public static final int REQUEST_CHOOSE_ADDRESS = 1;
    @BindView(R.id.edit_broadcast)
    EditText edit_broadcast;
    @BindView(R.id.btn_preview)
    Button btn_preview;
    @BindView(R.id.img_add)
    ImageView img_add;
    @BindView(R.id.edit_money)
    EditText edit_money;
    @BindView(R.id.edit_number)
    EditText edit_number;
    @BindView(R.id.imgbtn_back)
    ImageButton imgbtn_back;
    @BindView(R.id.txt_location)
    TextView txt_location;
    @BindView(R.id.btn_record)
    Button btn_record;
    @BindView(R.id.check_red_envelopes)
    CheckBox check_redEnvelopes;
    @BindView(R.id.txt_password)
    TextView txt_password;
    @BindView(R.id.txt_update)
    TextView txt_update;
    @BindView(R.id.group_tab)
    RadioGroup group_tab;
    @BindView(R.id.view_add)
    PhotosView view_add;
    @BindView(R.id.txt_scope)
    TextView txt_scope;
    private PhotoUtil photoUtil;
    private final int REQUEST_CHOOSE_PHOTO = 2;
    /**
     * Local paths of broadcast-mode pictures; passed to view_add in init and changed in place,
     * after which view_add.notifyDataSetChanged is called.
     */
    private List<String> images;
    /**
     * Number of broadcast pictures uploaded so far in the current send; reaching images.size()
     * moves on to the region lookup.
     */
    private int count;
    /**
     * Comma-joined upload URLs of the broadcast pictures, built up by imagesUploadFile.
     */
    private String urls;
    /**
     * Grid slot tapped last, read by the album callback when the grid is full.
     */
    private int choosePosition;
    private ImageUtil imgUtil;
    private String address;
    private String longitudeX;
    private String latitudeY;
    private RegionBiz region;
    private RedEnvelopesBiz redEnvelopes;
    /**
     * Local path of the single wish-mode picture; url below holds its upload URL.
     */
    private String image;
    private String url;
    /**
     * Value from the PasswordView, sent with the envelope; stored on every finished input but
     * confirmed only by btn_enter.
     */
    private String password;
    private String province;
    private String city;
    private String area;
    /**
     * Region IDs filled by getAddressID and sent with the create request.
     */
    private String provinceID;
    private String cityID;
    private String areaID;
    /**
     * Returned by the create request; orderID is then passed to advancePayment.
     */
    private String redEnvelopesID;
    private String orderID;
    private Dialog dialog;
    private boolean isSet;//是否设置了密码
    /**
     * scope is only shown in txt_scope, while scopeID is what gets sent.
     */
    private String scope;
    private String scopeID;
    private IWXAPI api;
    /**
     * Intent extra key read in receiverBroadcast for the pay outcome; the three codes below are
     * the values it tells apart.
     */
    public static final String KEY_PAY_STATUS = "payStatusCode";
    private final int REQUEST_CHOOSE_PHOTOS = 3;
    private final int PAY_STATUS_SUCCESS = 0;
    private final int PAY_STATUS_FAIL = -1;
    private final int PAY_STATUS_CANCEL = -2;

    /**
     * Stores a chosen location and shows it. Coordinates arrive as doubles and are kept as
     * strings; the region names set here are what getAddressID later resolves to IDs.
     */
    public void setAddress(String content, double longitudeX, double latitudeY, String scope, String scopeID, String province, String city, String area) {
        this.address = content;
        this.longitudeX = String.valueOf(longitudeX);
        this.latitudeY = String.valueOf(latitudeY);
        this.scope = scope;
        this.scopeID = scopeID;
        this.province = province;
        this.city = city;
        this.area = area;
        updateAddress();
    }

    /**
     * Takes the text before the first province-level marker, tried in order: 省, then 自治区, then 市,
     * then 特别行政区. For 广东省深圳市南山区 this gives 广东; for 北京市朝阳区 it gives 北京. With no marker, province is
     * left unchanged.
     */
    private void getProvince(String address) {
        if (address.contains("省")) {
            this.province = address.split("省")[0];
        } else if (address.contains("自治区")) {
            this.province = address.split("自治区")[0];
        } else if (address.contains("市")) {
            this.province = address.split("市")[0];
        } else if (address.contains("特别行政区")) {
            this.province = address.split("特别行政区")[0];
        }
    }

    /**
     * With 省 present, takes the text between 省 and the next 市; otherwise takes the text before the
     * first 市. For 广东省深圳市南山区 this gives 深圳; for 北京市朝阳区 it gives 北京.
     */
    private void getCity(String address) {
        if (address.contains("省")) {
            String[] strings = address.split("省");
            if (strings[1].contains("市")) {
                this.city = strings[1].split("市")[0];
            }
        } else if (address.contains("市")) {
            this.city = address.split("市")[0];
        }
    }

    /**
     * Works on the text after the first 市 and cuts it at 区, then 县, then a second 市. If none of
     * these match, area falls back to the text before the first 市. For 广东省深圳市南山区 this gives 南山.
     */
    private void getArea(String address) {
        if (address.contains("市")) {
            String[] strings = address.split("市");
            if (strings[1].contains("区")) {
                this.area = strings[1].split("区")[0];
            } else if (strings[1].contains("县")) {
                this.area = strings[1].split("县")[0];
            } else if (strings[1].contains("市")) {
                this.area = strings[1].split("市")[0];
            } else {
                this.area = strings[0];
            }
        }
    }

    /**
     * Makes the location text visible once an address exists.
     */
    private void updateAddress() {
        txt_scope.setText(scope);
        txt_location.setText(address);
        txt_location.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a fresh dialog on each call and stores it in dialog, replacing any earlier
     * reference. Its enter and cancel buttons land in onClick, and finished input lands in
     * OnPasswordInputOver.
     */
    private void showSetPasswordDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_password, null);
        view.findViewById(R.id.btn_enter).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        PasswordView view_password = (PasswordView) view.findViewById(R.id.view_password);
        view_password.setBackgroudColor(R.color.backgroud_password);
        view_password.setOnPasswordListener(this);
        dialog = DialogAssistUtil.create(this, R.style.theme_dialog_set_password, view, false);
        dialog.show();
    }

    /**
     * Common end point for every outcome of the send chain, including the success message from
     * receiverBroadcast. It clears count and urls so the next send starts from zero. Its callers
     * include OkHttp and upload callbacks, so it switches to the UI thread, then dismisses the
     * current dialog and toasts info, or the network error text when info is null or empty.
     */
    private void errorDispose(final String info) {
        count = 0;
        urls = "";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (info != null && !"".equals(info)) {
                    ToastUtil.showShortToast(SendRedEnvelopesActivity.this, info);
                    return;
                }
                ToastUtil.showShortToast(SendRedEnvelopesActivity.this, R.string.tip_internet_error);
            }
        });
    }

    /**
     * Wish mode: compresses the single picture off the main thread and uploads it under its file
     * name, the last path segment; for example /sdcard/DCIM/a.jpg is stored as a.jpg. The access
     * URL is saved in url before the region lookup.
     */
    private void uploadFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tempFilePath = imgUtil.compressImage(image);
                String[] strings = image.split("/");
                FileService.uploadFile(SendRedEnvelopesActivity.this, strings[strings.length - 1], tempFilePath, new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                        url = "http://" + cosXmlResult.accessUrl;
                        getAddressID();
                    }

                    @Override
                    public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException e, CosXmlServiceException e1) {
                        // A failed upload ends the send with the network error; the send continues
                        // only from onSuccess.
                        errorDispose(null);
                    }
                });
            }
        }).start();
    }

    /**
     * Broadcast mode: starts one upload thread per picture. These run in parallel and finish in
     * any order, so the last success, not this loop, triggers the next step.
     */
    private void uploadFiles() {
        for (int i = 0; i < images.size(); i++) {
            imagesUploadFile(images.get(i));
        }
    }

    /**
     * Same compress-and-upload as uploadFile, for one broadcast picture. URLs are joined in the
     * order uploads complete, not in list order.
     */
    private void imagesUploadFile(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tempFilePath = imgUtil.compressImage(path);
                String[] strings = path.split("/");
                FileService.uploadFile(SendRedEnvelopesActivity.this, strings[strings.length - 1], tempFilePath, new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                        // Uploads finish on different threads, so urls and count change one at a
                        // time.
                        synchronized (SendRedEnvelopesActivity.this) {
                            urls += "http://" + cosXmlResult.accessUrl + ",";
                            count++;
                            // With three pictures, the third success makes count 3, and "a,b,c,"
                            // loses its trailing comma to become "a,b,c" before the region lookup.
                            if (images.size() == count) {
                                if (urls.endsWith(",")) {
                                    urls = urls.substring(0, urls.length() - 1);
                                }
                                getAddressID();
                            }
                        }
                    }

                    @Override
                    public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException e, CosXmlServiceException e1) {
                        // A failed image ends the send with the network error. count only rises on
                        // success, so the batch finishes only when every image has a URL.
                        errorDispose(null);
                    }
                });
            }
        }).start();
    }

    /**
     * Resolves the province, city and area names to server IDs, then calls requestSend. A failed
     * call, an unparseable body or a bean reporting failure each stop the chain through
     * errorDispose; the last case passes on the server's info text.
     */
    private void getAddressID() {
        try {
            region.getID(province, city, area, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = region.parsingID(response.body().string());
                        if (bean.isSuccess()) {
                            Map map = (Map) bean.getData();
                            // Keys are read exactly as the server names them.
                            provinceID = (String) map.get("proviceId");
                            cityID = (String) map.get("cityId");
                            areaID = (String) map.get("areaId");
                            requestSend();
                        } else {
                            errorDispose(bean.getInfo());
                        }
                    } catch (JSONException | IOException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            errorDispose(null);
            e.printStackTrace();
        }
    }

    private void requestSend() {
        // Mode code: 1 for broadcast, 2 for wish. status is 1 when the password checkbox is
        // checked.
        String type = R.id.radio_send_broadcast == group_tab.getCheckedRadioButtonId() ? "1" : "2";
        String status = check_redEnvelopes.isChecked() ? "1" : "0";
        String content = edit_broadcast.getText().toString().trim();
        String money = edit_money.getText().toString().trim();
        String number = edit_number.getText().toString().trim();
        // Broadcast sends the comma-joined list in urls; wish sends the single url.
        String picture = R.id.radio_send_broadcast == group_tab.getCheckedRadioButtonId() ? urls : url;
        try {
            // Coordinates come from the user's stored address, while the region IDs come from the
            // lookup.
            redEnvelopes.requestSendRedEnvelopes(NApplication.user.getToken(), type, status, password, content, picture, money, number, scopeID, NApplication.user.getAddress().getLongitudeX(), NApplication.user.getAddress().getLatitudeY(), provinceID, cityID, areaID, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = redEnvelopes.parsingSendRedEnvelopes(response.body().string());
                        if (bean.isSuccess()) {
                            Map map = (Map) bean.getData();
                            // Both IDs are kept; orderID feeds advancePayment.
                            redEnvelopesID = (String) map.get("redPacketId");
                            orderID = (String) map.get("orderId");
                            advancePayment();
                        } else {
                            errorDispose(bean.getInfo());
                        }
                    } catch (JSONException | IOException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            errorDispose(null);
            e.printStackTrace();
        }
    }

    /**
     * Checks content, then money, then number, and reports only the first missing one through
     * errorDispose, which also closes the wait dialog that packet has just shown. The zero test
     * compares text, so only the exact string 0 is rejected: an empty field or 0 for money fails,
     * while 0.50 passes.
     */
    private boolean validation(String content, String money, String number) {
        if (content != null && !"".equals(content)) {
            if (money != null && !"".equals(money) && !"0".equals(money)) {
                if (number != null && !"".equals(number) && !"0".equals(number)) {
                    return true;
                } else {
                    errorDispose(getString(R.string.tip_please_input_number));
                    return false;
                }
            } else {
                errorDispose(getString(R.string.tip_please_input_money));
                return false;
            }
        } else {
            errorDispose(getString(R.string.tip_please_input_content));
            return false;
        }
    }

    /**
     * Fetches pay parameters for orderID. Unlike the earlier steps, a bean reporting failure shows
     * the network error rather than the bean's info text.
     */
    private void advancePayment() {
        try {
            redEnvelopes.advancePayment(NApplication.user.getToken(), orderID, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = redEnvelopes.parsingAdvancePayment(response.body().string());
                        if (bean.isSuccess()) {
                            go2WXPay((WXPayBean) bean.getData());
                        } else {
                            errorDispose(null);
                        }
                    } catch (JSONException | IOException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            errorDispose(null);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the OkHttp callback thread. Copies the server's fields unchanged into a PayReq,
     * closes the wait dialog on the UI thread and sends the request; the pay outcome arrives later
     * in receiverBroadcast.
     */
    private void go2WXPay(WXPayBean wxPayBean) {
        //step2: 创建api接口
        api = WXAPIFactory.createWXAPI(SendRedEnvelopesActivity.this, wxPayBean.getAppID(), true);
        //step3: 绑定微信APPID
        api.registerApp(wxPayBean.getAppID());
        //step4: 构建支付请求
        PayReq request = new PayReq();
        request.appId = wxPayBean.getAppID();
        request.partnerId = wxPayBean.getPartnerID();
        request.prepayId = wxPayBean.getPrepayID();
        request.packageValue = wxPayBean.getPackageValue();
        request.nonceStr = wxPayBean.getNonceStr();
        request.timeStamp = wxPayBean.getTimeStamp();
        request.sign = wxPayBean.getSign();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // The activity stays open here; it finishes only on a success broadcast.
        api.sendReq(request);
    }

    @OnClick(R.id.btn_preview)
    void preview() {
        // Wish mode only: renders the opened-envelope layout with the overlap portrait hidden, the
        // chosen picture, the typed message, the user's portrait and nick, and the amount, which
        // shows 0 when money is empty. Without a picture it only toasts.
        if (image != null && !"".equals(image)) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_open_wish_red_envelopes, null);
            view.findViewById(R.id.view_overlap_portrait).setVisibility(View.INVISIBLE);
            Bitmap bitmap = BitmapFactory.decodeFile(image);
            ((ImageView) view.findViewById(R.id.img_picture)).setImageBitmap(bitmap);
            ((TextView) view.findViewById(R.id.txt_message)).setText(edit_broadcast.getText().toString());
            imgUtil.loadImage(this, NApplication.user.getPortrait(), (ImageView) view.findViewById(R.id.img_portrait));
            ((TextView) view.findViewById(R.id.txt_nick)).setText(String.format(getString(R.string.tip_accept_wish_red_envelopes), NApplication.user.getNick()));
            ((TextView) view.findViewById(R.id.txt_money)).setText(String.format(getString(R.string.tip_money_format_unit), "".equals(edit_money.getText().toString()) ? "0" : edit_money.getText().toString()));

            // The layout's wish button is relabelled close and only dismisses the preview.
            Button button = (Button) view.findViewById(R.id.btn_wish);
            button.setText(R.string.close);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog = DialogAssistUtil.create(this, R.style.theme_dialog_red_envelopes, view, true);
            dialog.show();
        } else {
            ToastUtil.showShortToast(this, R.string.tip_please_choose_picture);
        }
    }

    @OnClick(R.id.img_add)
    void chooseImage() {
        // Keeps the first selected path as the wish picture and shows a copy scaled to
        // add_image_side in img_add. The full-size file at that path is what gets uploaded.
        photoUtil.go2PhotoAlbum(new SelectOptions.Callback() {
            @Override
            public void doSelected(String[] strings) {
                image = strings[0];
                Bitmap bitmap = BitmapFactory.decodeFile(image);
                bitmap = imgUtil.sizeCompress(bitmap, getResources().getDimensionPixelOffset(R.dimen.add_image_side), getResources().getDimensionPixelOffset(R.dimen.add_image_side));
                img_add.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Picks a photo for the grid. Below nine pictures, the new path is appended whatever slot
        // was tapped. At nine, it replaces the picture at the tapped position, so this path never
        // grows the list past nine; for example, with 9 pictures and position 2, images[2] is
        // swapped.
        choosePosition = position;
        photoUtil.go2PhotoAlbum(new SelectOptions.Callback() {
            @Override
            public void doSelected(String[] strings) {
                String path = strings[0];
                if (images.size() >= 9) {
                    images.remove(choosePosition);
                    images.add(choosePosition, path);
                } else {
                    images.add(path);
                }
                view_add.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.imgbtn_back)
    void finishThis() {
        finish();
    }

    @OnClick(R.id.btn_record)
    void go2RedEnvelopesDynamic() {
        IntentUtil.go2Activity(this, RedEnvelopesDynamicActivity.class);
    }

    @OnClick(R.id.txt_location)
    void chooseAddress() {
        // The result returns through onActivityResult with REQUEST_CHOOSE_ADDRESS.
        IntentUtil.go2Activity4Result(this, ChooseAddressActivity.class, REQUEST_CHOOSE_ADDRESS);
    }

    /**
     * Entry point of the send: upload pictures, look up region IDs, create the packet, fetch pay
     * parameters, then open WeChat pay. Without storage permission it stops here and resumes from
     * onRequestPermissionsResult once it is granted.
     */
    @OnClick(R.id.btn_send)
    void packet() {
        if (getFilePermission()) {
            // Without a chosen province and city, falls back to the user's stored address and sets
            // scopeID to 3.
            if (StringUtil.isEmpty(province) || StringUtil.isEmpty(city)) {
                province = NApplication.user.getAddress().getProvince();
                city = NApplication.user.getAddress().getCity();
                area = NApplication.user.getAddress().getDistrict();
                scopeID = "3";
            }
            // If these are still empty after the fallback, no location is known and the send is
            // refused with a toast.
            if (!StringUtil.isEmpty(province) && !StringUtil.isEmpty(city)) {
                // The wait dialog opens before validation; a failed check closes it again through
                // errorDispose.
                dialog = DialogAssistUtil.buildWaitDialog(this, true);
                dialog.show();
                String content = edit_broadcast.getText().toString().trim();
                String money = edit_money.getText().toString().trim();
                String number = edit_number.getText().toString().trim();
                if (!validation(content, money, number)) {
                    return;
                }
                // Each branch ends either in errorDispose or in an upload that starts the chain.
                switch (group_tab.getCheckedRadioButtonId()) {
                    case R.id.radio_send_broadcast:
                        if (images == null || images.size() <= 0) {
                            errorDispose(getString(R.string.tip_please_choose_picture));
                        } else {
                            uploadFiles();
                        }
                        break;
                    case R.id.radio_send_wish:
                        if (image == null || "".equals(image)) {
                            errorDispose(getString(R.string.tip_please_choose_picture));
                        } else {
                            uploadFile();
                        }
                        break;
                }
            } else {
                ToastUtil.showShortToast(R.string.tip_no_location_please_choose_address);
            }
        }
    }

    /**
     * Hides the keyboard through the focused view of the current dialog. It is called from the
     * password dialog's buttons, while that dialog is the one held in dialog.
     */
    private void closeSoftInput() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_FILE = 5;

    /**
     * Returns true at once below Android 6.0, where permissions are granted at install. Otherwise
     * it returns true only when write-storage access is already granted.
     */
    private boolean getFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ContextCompat.checkSelfPermission(this, permissions[0]);
            if (ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // Returns false while the request is pending; packet runs again once the user grants it.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_FILE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void init() {
        isSet = false;
        region = new RegionBiz();
        imgUtil = new ImageUtil();
        redEnvelopes = new RedEnvelopesBiz();
        photoUtil = new PhotoUtil(this);
        // Broadcast is the starting mode.
        group_tab.check(R.id.radio_send_broadcast);
        images = new ArrayList<>();
        count = 0;
        urls = "";

        view_add.setPersistentDrawingCache(android.view.ViewGroup.PERSISTENT_ALL_CACHES);
        // The 9 here matches the cap applied in onItemClick.
        view_add.setPhoto(images, 4, 9);
    }

    @Override
    public void setEvent() {
        group_tab.setOnCheckedChangeListener(this);
        view_add.setOnItemClickListener(this);
        check_redEnvelopes.setOnCheckedChangeListener(this);
        txt_update.setOnClickListener(this);
    }

    @Override
    public void receiverBroadcast(String action, Intent intent) {
        super.receiverBroadcast(action, intent);
        switch (action) {
            case "com.np.redenvelopes.WXPayComplet":
                switch (intent.getIntExtra(KEY_PAY_STATUS, PAY_STATUS_FAIL)) {
                    case PAY_STATUS_SUCCESS:
                        errorDispose(getString(R.string.tip_request_success));
                        finishThis();
                        break;
                    case PAY_STATUS_FAIL:
                        errorDispose(getString(R.string.tip_pay_fail));
                        break;
                    case PAY_STATUS_CANCEL:
                        errorDispose(getString(R.string.tip_pay_cancel));
                        break;
                }
                break;
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_send_red_envelopes;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reruns the send after the permission prompt only on a grant, so a grant continues without
        // another tap and a refusal stops.
        if (REQUEST_PERMISSION_FILE == requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            packet();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CHOOSE_ADDRESS == requestCode && Activity.RESULT_OK == resultCode) {
            // Missing coordinates default to 0.0, and the district extra is stored as area.
            setAddress(data.getStringExtra("address"), data.getDoubleExtra("longitude", 0.0), data.getDoubleExtra("latitude", 0.0), data.getStringExtra("scope"), data.getStringExtra("scopeID"), data.getStringExtra("province"), data.getStringExtra("city"), data.getStringExtra("district"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                // Pressing enter without a password keeps the dialog open and asks again.
                if (password == null || "".equals(password)) {
                    ToastUtil.showShortToast(this, R.string.tip_please_set_password);
                } else {
                    isSet = true;
                    txt_password.setText(password);
                    txt_password.setVisibility(View.VISIBLE);
                    txt_update.setVisibility(View.VISIBLE);
                    closeSoftInput();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            case R.id.btn_cancel:
                closeSoftInput();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Cancelling before any password was confirmed unchecks the checkbox, which runs
                // onCheckedChanged and hides the password views.
                if (!isSet) {
                    check_redEnvelopes.setChecked(false);
                }
                break;
            case R.id.txt_update:
                showSetPasswordDialog();
                // showSetPasswordDialog has just replaced dialog, so this lookup finds the new
                // PasswordView and prefills it with the current password.
                PasswordView view_password = (PasswordView) dialog.findViewById(R.id.view_password);
                view_password.setPassword(password);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {//设置密码
            showSetPasswordDialog();
        } else {
            isSet = false;
            txt_update.setVisibility(View.INVISIBLE);
            txt_password.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_send_broadcast:
                btn_preview.setVisibility(View.GONE);
                img_add.setVisibility(View.GONE);
                view_add.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_send_wish:
                btn_preview.setVisibility(View.VISIBLE);
                img_add.setVisibility(View.VISIBLE);
                view_add.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void OnPasswordInputOver(PasswordView view, String text) {
        this.password = text;
    }
}
