/*
 * Shows the invite-friends screen and shares an invitation link through WeChat. init registers the
 * app with the WeChat API and fills the title with the user's distance and the invitation text
 * with the nickname. It also loads the portrait as a circle and draws a QR code of the same share
 * link. Tapping the invitation button opens a bottom dialog with two channels. Each channel sends
 * a web-page message to WeChat for its scene, dismisses the dialog and finishes the activity. The
 * api field is set in init, so init must run before any share.
 */
package com.np.redenvelopes.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.WriterException;
import com.np.redenvelopes.R;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.EncodingHandler;
import com.np.redenvelopes.util.GlideCircleTransform;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 邀请好友
 */

public class ShareActivity extends BaseActivity {

    @BindView(R.id.txt_title)
    TextView view_title;
    @BindView(R.id.txt_user_invitation)
    TextView txt_userInvitation;
    @BindView(R.id.img_portrait)
    ImageView img_portrait;
    @BindView(R.id.img_qr_code)
    ImageView img_QRCode;

    /**
     * Channel dialog currently shown, kept so closeDialog can dismiss it; replaced each time the
     * dialog is opened.
     */
    private Dialog dialog;
    private ImageUtil imgUtil;

    /**
     * WeChat API handle created in init; shareToWX calls it directly, so init must have run first.
     */
    private IWXAPI api;


    //显示对话框
    private void showChannelDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_channel, null);
        view.findViewById(R.id.linear_wx_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWX(SendMessageToWX.Req.WXSceneSession);
                closeDialog();
                // The activity closes as soon as the request is handed to WeChat; the outcome of
                // the share is not awaited here.
                finish();
            }
        });
        view.findViewById(R.id.linear_wx_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WXSceneTimeline posts to the user's timeline rather than to a single chat as
                // WXSceneSession does.
                shareToWX(SendMessageToWX.Req.WXSceneTimeline);
                closeDialog();
                finish();
            }
        });
        // The dialog is sized to full width and wrapped height and pinned to the bottom edge, so
        // it appears as a sheet under the content.
        dialog = DialogAssistUtil.create(this, R.style.theme_dialog_location, view, true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);//底部显示
        dialog.show();
    }

    //关闭对话框
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //微信分享信息
    private void shareToWX(int channel) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The link is Config.URL_SHARE followed by a percent-encoded JSON object holding the
        // current user id. init builds the same string for the QR code, so the two must change
        // together.
        webpage.webpageUrl = Config.URL_SHARE + "%7B%22" + "userId%22:%22" +
                NApplication.user.getUserId() + "%22%7D";
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = getString(R.string.share_title);
        message.description = getString(R.string.share_des);
        // The app logo becomes the thumbnail, encoded as JPEG at quality 100 into the byte array
        // used as thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, os);
        message.thumbData = os.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag labels this request; the millisecond suffix keeps tags distinct
        // between shares, e.g. "webpage" followed by the current time in milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = message;
        req.scene = channel;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // With a null type the tag is the bare millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @OnClick(R.id.imgbtn_back)
    void back() {
        finish();
    }

    @OnClick(R.id.btn_invitation)
    void share() {
        showChannelDialog();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_share;
    }

    @Override
    public void init() {
        //创建微信api并appId注册到微信
        api = WXAPIFactory.createWXAPI(this, Config.WEIXIN_APP_ID, true);
        // Registers the app id with WeChat right after creating the API handle, before any share
        // request is sent.
        api.registerApp(Config.WEIXIN_APP_ID);
        imgUtil = new ImageUtil();
        view_title.setText(String.format(getString(R.string.current_scope), String.valueOf(NApplication.user.getDistance())));
        txt_userInvitation.setText(String.format(getString(R.string.user_invitation), NApplication.user.getNick()));
        imgUtil.setTransformation(new GlideCircleTransform(ShareActivity.this)).loadImage(this, NApplication.user.getPortrait(), img_portrait);
        //生成二维码
        try {
            // A WriterException from encoding only leaves the QR image empty; the rest of the
            // screen still shows.
            Bitmap bitmap = EncodingHandler.createQRCode(Config.URL_SHARE + "%7B%22" + "userId%22:%22" +
                    NApplication.user.getUserId() + "%22%7D", 200);
            img_QRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }
}
