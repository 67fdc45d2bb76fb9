/*
 * Shows live-circle entries in a ListView and wires each row's touch actions. getView binds one
 * LiveCircleBean into a recycled row, then sets click listeners that open a phone dialog, an
 * address dialog, a bottom link dialog, or WebActivity with a personal home page url. The three
 * dialogs share the dialog field, so each one replaces the last and each cancel button dismisses
 * whatever dialog that field holds at click time. Every web link, from the dialog or a row tap,
 * goes to WebActivity as a string in a Bundle under the key "url".
 */
package com.np.redenvelopes.adapter;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.np.redenvelopes.R;
import com.np.redenvelopes.activity.WebActivity;
import com.np.redenvelopes.bean.LinkBean;
import com.np.redenvelopes.bean.LiveCircleBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.PhotoView;

import java.util.List;

/**
 * 直播圈列表页面适配器
 */

public class LiveCircleAdapter extends BaseImageAdapter {

    private Context context;

    private List<LiveCircleBean> list;

    /**
     * Holds the dialog most recently created by any show method; cancel handlers read it when
     * tapped, not when their dialog was built.
     */
    private Dialog dialog;  // 弹出窗口

    public LiveCircleAdapter(Context context, List<LiveCircleBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 弹出拨打电话窗口并进行拨打电话操作
     *
     * @param phone :电话
     */
    private void showPhoneDialog(final String phone) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null);

        final TextView txt_phone = (TextView) view.findViewById(R.id.txt_phone);
        txt_phone.setText(phone);

        // 拨打电话事件
        view.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The permission is checked at tap time; without CALL_PHONE no call starts and a
                // toast is shown instead. The number dialled is the text of txt_phone, which holds
                // the phone argument.
                if (context.checkCallingOrSelfPermission(
                        permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + txt_phone.getText()));
                    context.startActivity(intent);
                } else {
                    ToastUtil.showShortToast(context, context.getString(R.string.not_permission_for_call));
                }
            }
        });

        // 取消事件
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Stored in the field before show so the cancel listener above can dismiss it.
        dialog = DialogAssistUtil.create(context, view, true);
        dialog.show();
    }

    /**
     * 弹出复制地址窗口
     *
     * @param address :地址
     */
    private void showAddressDialog(String address) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_address, null);

        final TextView txt_address = (TextView) view.findViewById(R.id.txt_address);
        txt_address.setText(address);

        // 复制地址事件
        view.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the shown address as plain text with the label Address, then confirms
                // with a toast.
                manager.setPrimaryClip(ClipData.newPlainText("Address", txt_address.getText()));
                ToastUtil.showShortToast(context, context.getString(R.string.copy_success));
            }
        });

        // 取消事件
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog = DialogAssistUtil.create(context, view, true);
        dialog.show();
    }

    /**
     * 弹出链接窗口并从底部弹出
     *
     * @param links :链接集合
     */
    private void showLinkDialog(List<LinkBean> links) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_link, null);

        // At most three links get a button: with five links only the first three appear, and with
        // one link only btn_link_one is set up. Buttons without a link keep the visibility the
        // layout gives them.
        if (links.size() >= 1) {
            initButton((Button) view.findViewById(R.id.btn_link_one), links.get(0));
        }
        if (links.size() >= 2) {
            initButton((Button) view.findViewById(R.id.btn_link_two), links.get(1));
        }
        if (links.size() >= 3) {
            initButton((Button) view.findViewById(R.id.btn_link_three), links.get(2));
        }

        // Created with its own style, unlike the phone and address dialogs, and its window
        // attributes are changed after creation and before show.
        dialog = DialogAssistUtil.create(context, R.style.theme_dialog_location, view, true);

        // 窗口铺满宽度并置于底部
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialog.show();
    }

    /**
     * 初始化链接按钮
     *
     * @param button   :按钮
     * @param linkBean :链接类
     */
    private void initButton(Button button, final LinkBean linkBean) {
        // Forces the button visible, and a tap opens the link's url in WebActivity.
        button.setVisibility(View.VISIBLE);
        button.setText(linkBean.getName());
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", linkBean.getLink());
                IntentUtil.go2Activity(context, WebActivity.class, bundle);
            }
        });
    }

    @Override
    public int getCount() {
        // Row count is the size of the list held from the constructor, which must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listeners created below read this row's bean when tapped.
        final LiveCircleBean live = list.get(position);

        ItemHolder holder;
        // New rows are inflated and bound once; recycled rows reuse the holder kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_circle, null);

            holder = new ItemHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Sets rounded corners on the shared ImageUtil for the portrait; nothing in this adapter
        // clears it, so it stays set for later loads.
        setTransformation(new GlideRoundTransform(context, 10));

        loadImage(context, live.getPortrait(), holder.img_portrait);
        holder.txt_nick.setText(live.getNick());
        holder.txt_sign.setText(live.getSign());

        holder.txt_content.setText(live.getContent());

        holder.view_photo.setImages(live.getImages());

        // week_sum is a format string filled with the count from getWeekSum.
        holder.txt_weekSum.setText(String.format(context.getString(R.string.week_sum), live.getWeekSum()));

        // A listener is set only for a non-empty phone; otherwise it is cleared so a recycled row
        // does not keep the previous record's listener. The address and link checks below follow
        // the same rule, links needing a non-null list with at least one entry.
        if (live.getPhone() != null && !"".equals(live.getPhone())) {
            holder.linear_phone.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPhoneDialog(live.getPhone());
                }
            });
        } else {
            holder.linear_phone.setOnClickListener(null);
        }
        if (live.getAddress() != null && !"".equals(live.getAddress())) {
            holder.linear_address.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAddressDialog(live.getAddress());
                }
            });
        } else {
            holder.linear_address.setOnClickListener(null);
        }
        if (live.getLinks() != null && live.getLinks().size() > 0) {
            holder.linear_link.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLinkDialog(live.getLinks());
                }
            });
        } else {
            holder.linear_link.setOnClickListener(null);
        }

        // 点击条目跳转h5页面
        holder.linear_item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                // Appends a percent-encoded JSON object holding the current user's token and this
                // row's user id to Config.URL_PERSON_HOME; NApplication.user must be non-null when
                // the row is tapped.
                String url = Config.URL_PERSON_HOME + "%7B%22token%22:%22" + NApplication.user.getToken()
                        + "%22,%22userId%22:%22" + live.getUserID() + "%22%7D";
                bundle.putString("url", url);
                IntentUtil.go2Activity(context, WebActivity.class, bundle);
            }
        });

        return convertView;
    }

    class ItemHolder {

        @BindView(R.id.txt_nick) TextView txt_nick;     // 昵称
        @BindView(R.id.txt_sign) TextView txt_sign;     // 个性签名
        @BindView(R.id.txt_content) TextView txt_content;   // 内容
        @BindView(R.id.txt_week_sum) TextView txt_weekSum;       // 一周累计几次直播
        @BindView(R.id.img_portrait) ImageView img_portrait;

        /**
         * Bound to the id layout_item; taps on it open the personal home page.
         */
        @BindView(R.id.layout_item) LinearLayout linear_item;

        @BindView(R.id.linear_phone) LinearLayout linear_phone;
        @BindView(R.id.linear_address) LinearLayout linear_address;
        @BindView(R.id.linear_link) LinearLayout linear_link;

        @BindView(R.id.view_photo) PhotoView view_photo;

        ItemHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
