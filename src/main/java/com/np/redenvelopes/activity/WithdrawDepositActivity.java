/*
 * Runs the screen where the user turns a whole number of red envelopes into a cash withdrawal.
 * init caches the wallet balance in yy, shows the cash value at the rate in NApplication.yyPrice,
 * and asks FinanceBiz for the latest rate behind a wait dialog. Each edit is capped at the balance
 * and recalculated. Submitting checks in order that a phone is bound, the count is positive and a
 * rate id exists, then sends the request. Both network calls share the dialog field and do their
 * UI work through runOnUiThread, with errorDispose for every failure.
 */
package com.np.redenvelopes.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.FinanceBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.TitleView;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class WithdrawDepositActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.edit_withdraw_deposit_red_envelopes)
    EditText edit_withdrawDepositRedEnvelopes;
    @BindView(R.id.txt_rmb)
    TextView txt_rmb;
    @BindView(R.id.txt_my_red_envelopes)
    TextView txt_myRedEnvelopes;
    @BindView(R.id.txt_withdraw_deposit_all)
    TextView txt_withdrawDepositll;
    @BindView(R.id.btn_enter_withdraw_deposit)
    Button btn_enterWithdrawDeposit;

    /**
     * Request code for the phone-binding screen that checkPhone opens for a result.
     */
    private final int REQUEST_BIND_PHONE = 1;
    private FinanceBiz finance;
    /**
     * One wait dialog shared by the rate request, the withdrawal request and errorDispose, so any
     * of them can close the one on screen. Each new request replaces it.
     */
    private Dialog dialog;

    /**
     * Balance cached once in init and used by afterTextChanged as the ceiling for the typed
     * amount. It is not reloaded after init.
     */
    private double yy;

    @Override
    public int setLayout() {
        return R.layout.activity_withdraw_deposit;
    }

    @Override
    public void init() {
        // The wallet total is parsed as a double here, and again in onClick, so it must be numeric
        // text.
        yy = Double.valueOf(NApplication.user.getWallet().getMyYYTotal());
        finance = new FinanceBiz();

        view_title.setTitle(R.string.tip_withdraw_deposit_to_wx);
        txt_myRedEnvelopes.setText(
                String.format(getString(R.string.tip_my_red_envelopes_format),
                        StringUtil.formatBigDecimal(NApplication.user.getWallet().getMyYYTotal())));
        // The field is usually empty at this point, so this normally shows a value of 0.00 until
        // the user types.
        changePrice();
        getNewYYPrice();
    }

    @Override
    public void setEvent() {
        view_title.setBackImageButton();
        view_title.setRightButtonFunction(R.string.withdraw_deposit_record, this);

        edit_withdrawDepositRedEnvelopes.addTextChangedListener(this);
        txt_withdrawDepositll.setOnClickListener(this);
    }

    // 根据输入的数量和汇率计算可提现金额
    private void changePrice() {
        // An empty field counts as 0, so clearing the input shows 0.00 rather than failing to
        // parse.
        String redEnvelopes = edit_withdrawDepositRedEnvelopes.getText().toString();
        redEnvelopes = "".equals(redEnvelopes) ? "0" : redEnvelopes;
        double count = Double.valueOf(redEnvelopes);
        // For example, input "12" at a rate of "0.5" gives "6.0". The pattern "#0.00" then formats
        // it as "6.00", with a leading 0 for amounts under 1.
        String money = String.valueOf(Double.valueOf(NApplication.yyPrice) * count);
        DecimalFormat df = new DecimalFormat("#0.00");
        // The product passes through Float before formatting, so it is rounded to float precision
        // first.
        money = df.format(Float.valueOf(money));
        txt_rmb.setText(String.format(getString(R.string.tip_withdraw_deposit_price),
                StringUtil.formatBigDecimal(money)));
    }

    // 获取最新汇率
    private void getNewYYPrice() {
        // 先关闭上一次的等待框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Not cancelable (false), so the user cannot leave it until a callback closes it.
        dialog = DialogAssistUtil.buildWaitDialog(WithdrawDepositActivity.this, false);
        dialog.show();

        // Network errors, unsuccessful results and bad JSON all end in errorDispose, which closes
        // the wait dialog and shows the error; the rate held before stays.
        finance.updateYYPrice(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorDispose(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBean res = finance.parsingYYPrice(response.body().string());
                    if (res.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success only the dialog is closed here; this screen's rate
                                // display is not redrawn by this callback.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        errorDispose(res.getInfo());
                    }
                } catch (JSONException | IOException e) {
                    errorDispose(null);
                    e.printStackTrace();
                }
            }
        });
    }

    // 判断是否绑定了手机号码
    private boolean checkPhone() {
        // Returns true when it has opened the binding screen; the caller then aborts the submit.
        // canSkip=false is passed so that screen is told binding cannot be skipped.
        if (StringUtil.isEmpty(NApplication.user.getPhone())) {
            // 绑定手机
            Bundle bundle = new Bundle();
            bundle.putBoolean("canSkip", false);
            IntentUtil.go2Activity4Result(WithdrawDepositActivity.this, BindPhoneActivity.class, bundle, REQUEST_BIND_PHONE);
            return true;
        }
        return false;
    }

    // 数据校验
    private boolean validation(int money) {
        // Rejects zero as well as negatives; an empty field reaches here as 0 and gets this toast.
        if (money <= 0) {
            ToastUtil.showShortToast(R.string.error_number);
            return false;
        }
        return true;
    }

    // 提交提现请求
    @OnClick(R.id.btn_enter_withdraw_deposit)
    void withdrawDeposit() {
        if (checkPhone()) return;

        String number = edit_withdrawDepositRedEnvelopes.getText().toString();
        int n = 0;
        // The literal text "null" is treated like an empty field.
        if (number != null && !"".equals(number) && !"null".equals(number)) {
            n = Integer.valueOf(number);
        }

        if (!validation(n)) return;
        // Without a rate id (its request failed) the rate is asked for again instead.
        if (null == NApplication.yyID) {
            getNewYYPrice();
            return;
        }

        // The wait dialog covers the screen until the reply, so a second tap cannot send again.
        dialog = DialogAssistUtil.buildWaitDialog(this, false);
        dialog.show();
        try {
            finance.requestWithdrawDeposit(NApplication.user.getToken(), String.valueOf(n),
                    NApplication.yyID, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            errorDispose(null);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                final ResponseBean res = finance.parsingWithdrawDeposit(response.body().string());
                                // A success and a "success but not processed" reply are handled
                                // alike: the input is cleared and the screen closes with
                                // RESULT_OK. Only the toast differs: a fixed success text, or the
                                // server's info message.
                                if (res.isSuccess() || res.isSuccessButNotDispoes()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing the field fires afterTextChanged, which
                                            // resets the cash display to 0.00 before finish.
                                            edit_withdrawDepositRedEnvelopes.setText("");
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            if (res.isSuccess()) {
                                                ToastUtil.showShortToast(WithdrawDepositActivity.this, R.string.tip_request_success);
                                            } else if (res.isSuccessButNotDispoes()) {
                                                ToastUtil.showShortToast(WithdrawDepositActivity.this, res.getInfo());
                                            }
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                } else {
                                    errorDispose(res.getInfo());
                                }
                            } catch (JSONException | IOException e) {
                                errorDispose(null);
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            errorDispose(null);
        }
    }

    /**
     * Used by both requests for every failure path, from any thread. A non-empty info string is
     * shown as the server's message; null or "" falls back to the generic network-error text.
     */
    private void errorDispose(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (info != null && !"".equals(info)) {
                    ToastUtil.showShortToast(WithdrawDepositActivity.this, info);
                } else {
                    ToastUtil.showShortToast(WithdrawDepositActivity.this, R.string.tip_internet_error);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_withdraw_deposit_all:
                // Writes only the whole part of the balance. For example, 35.7 becomes "35", which
                // then goes through afterTextChanged like typed input.
                double balance = Double.valueOf(NApplication.user.getWallet().getMyYYTotal());
                edit_withdrawDepositRedEnvelopes.setText(String.valueOf((int) balance));
                break;
            // btn_right is the title bar's right button, registered with this listener in
            // setEvent, and opens the withdrawal record list.
            case R.id.btn_right:
                IntentUtil.go2Activity(WithdrawDepositActivity.this, WithdrawDepositRecordActivity.class);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the field itself rather than the Editable argument, which gives the same text
        // here.
        String moneyStr = edit_withdrawDepositRedEnvelopes.getText().toString();
        double money = 0;
        if (moneyStr != null && !"".equals(moneyStr) && !"null".equals(moneyStr)) {
            money = Double.valueOf(moneyStr);
        }
        // For example, with yy = 35.7, typing 40 resets the field to "35". That setText calls this
        // method again, and since 35 is not above 35.7 the second pass only recalculates the
        // price. changePrice therefore runs for both passes.
        if (yy < money) {
            edit_withdrawDepositRedEnvelopes.setText(String.valueOf((int) yy));
        }
        changePrice();
    }
}
