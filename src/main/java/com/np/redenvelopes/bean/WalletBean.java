/*
 * Holds the user's wallet totals as strings taken straight from the server's JSON: the YY coin
 * price, profit-share amounts, red envelope totals and a received count. The constructor sets each
 * total to "0", so a wallet that was never parsed still shows zeros. setParams then overwrites
 * them from nine JSON keys. UserBean owns one instance by default and can fall back to the last
 * stored WalletBean.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包
 */
public class WalletBean extends BaseBean {

    //当前YY币的单价
    private String yyPrice;

    //本圈赚分润
    private String shareBenefit;

    //历史提现的分润
    private String withdrawDepositShareBenefit;

    //本圈赚分润总共接受的邮币
    private String acceptShareBenefitTotal;

    //发送红包挂出去的YY币总额
    private String sendRedEnvelopesTotal;

    //我的YY币的价值
    private String myYYPriceTotal;

    //接收到的YY币总额（红包）
    private String acceptRedEnvelopesTotal;

    //我的YY币总额
    private String myYYTotal;

    //被领取我的红包的次数
    private String acceptMyRedEnvelopesTotal;

    /**
     * Several key names differ from the field they fill: shareBenefit comes from
     * userGetFenRunAmountSum, withdrawDepositShareBenefit from userExtractActualAmountSum,
     * acceptShareBenefitTotal from userGetHistroyFenRunAmountSum, and myYYPriceTotal from
     * userYyAmountMoney.
     */
    private final String KEY_YY_PRICE = "yyPrice";

    private final String KEY_SHARE_BENEFIT = "userGetFenRunAmountSum";

    private final String KEY_WITHDRAW_DEPOSIT_SHARE_BENEFIT = "userExtractActualAmountSum";

    private final String KEY_ACCEPT_SHARE_BENEFIT_TOTAL = "userGetHistroyFenRunAmountSum";

    private final String KEY_SEND_RED_ENVELOPES_TOTAL = "pushRedPacketAmountSum";

    private final String KEY_MY_YY_PRICE_TOTAL = "userYyAmountMoney";

    private final String KEY_ACCEPT_RED_ENVELOPES_TOTAL = "getRedPacketAmountSum";

    private final String KEY_MY_YY_TOTAL = "userYyAmount";

    /**
     * This key holds a count of times received, not an amount, though it is stored as a string
     * like the rest.
     */
    private final String KEY_ACCEPT_MY_RED_ENVELOPES_TOTAL = "getMyRedPacketUserCount";

    /**
     * Runs init so that no field is null on a new bean; the setters can still store null later.
     */
    public WalletBean(){
        init();
    }

    /**
     * "0" is a display default, not a parsed value, and it stays for any field that setParams does
     * not reach.
     */
    private void init(){
        yyPrice = "0";
        shareBenefit = "0";
        withdrawDepositShareBenefit = "0";
        acceptShareBenefitTotal = "0";
        sendRedEnvelopesTotal = "0";
        myYYPriceTotal = "0";
        acceptRedEnvelopesTotal = "0";
        myYYTotal = "0";
        acceptMyRedEnvelopesTotal = "0";
    }

    public String getYyPrice() {
        return yyPrice;
    }

    public void setYyPrice(String yyPrice) {
        this.yyPrice = yyPrice;
    }

    public String getShareBenefit() {
        return shareBenefit;
    }

    public void setShareBenefit(String shareBenefit) {
        this.shareBenefit = shareBenefit;
    }

    public String getWithdrawDepositShareBenefit() {
        return withdrawDepositShareBenefit;
    }

    public void setWithdrawDepositShareBenefit(String withdrawDepositShareBenefit) {
        this.withdrawDepositShareBenefit = withdrawDepositShareBenefit;
    }

    public String getAcceptShareBenefitTotal() {
        return acceptShareBenefitTotal;
    }

    public void setAcceptShareBenefitTotal(String acceptShareBenefitTotal) {
        this.acceptShareBenefitTotal = acceptShareBenefitTotal;
    }

    public String getSendRedEnvelopesTotal() {
        return sendRedEnvelopesTotal;
    }

    public void setSendRedEnvelopesTotal(String sendRedEnvelopesTotal) {
        this.sendRedEnvelopesTotal = sendRedEnvelopesTotal;
    }

    public String getMyYYPriceTotal() {
        return myYYPriceTotal;
    }

    public void setMyYYPriceTotal(String myYYPriceTotal) {
        this.myYYPriceTotal = myYYPriceTotal;
    }

    public String getAcceptRedEnvelopesTotal() {
        return acceptRedEnvelopesTotal;
    }

    public void setAcceptRedEnvelopesTotal(String acceptRedEnvelopesTotal) {
        this.acceptRedEnvelopesTotal = acceptRedEnvelopesTotal;
    }

    public String getMyYYTotal() {
        return myYYTotal;
    }

    public void setMyYYTotal(String myYYTotal) {
        this.myYYTotal = myYYTotal;
    }

    public String getAcceptMyRedEnvelopesTotal() {
        return acceptMyRedEnvelopesTotal;
    }

    public void setAcceptMyRedEnvelopesTotal(String acceptMyRedEnvelopesTotal) {
        this.acceptMyRedEnvelopesTotal = acceptMyRedEnvelopesTotal;
    }

    @Override
    public void setParams(JSONObject jsonObject) {
        // getString turns numbers into their text form, so 12.5 becomes "12.5", and it throws when
        // a key is missing. The catch then leaves that field and all later ones at their previous
        // values, which is "0" on a fresh wallet.
        try {
            setYyPrice(jsonObject.getString(KEY_YY_PRICE));
            setShareBenefit(jsonObject.getString(KEY_SHARE_BENEFIT));
            setWithdrawDepositShareBenefit(jsonObject.getString(KEY_WITHDRAW_DEPOSIT_SHARE_BENEFIT));
            setAcceptShareBenefitTotal(jsonObject.getString(KEY_ACCEPT_SHARE_BENEFIT_TOTAL));
            setSendRedEnvelopesTotal(jsonObject.getString(KEY_SEND_RED_ENVELOPES_TOTAL));
            setMyYYPriceTotal(jsonObject.getString(KEY_MY_YY_PRICE_TOTAL));
            setAcceptRedEnvelopesTotal(jsonObject.getString(KEY_ACCEPT_RED_ENVELOPES_TOTAL));
            setMyYYTotal(jsonObject.getString(KEY_MY_YY_TOTAL));
            setAcceptMyRedEnvelopesTotal(jsonObject.getString(KEY_ACCEPT_MY_RED_ENVELOPES_TOTAL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Values are printed without quotes, unlike in UserBean's toString, which embeds this
        // output.
        return "WalletBean{" +
                "yyPrice=" + yyPrice +
                ", shareBenefit=" + shareBenefit +
                ", withdrawDepositShareBenefit=" + withdrawDepositShareBenefit +
                ", acceptShareBenefitTotal=" + acceptShareBenefitTotal +
                ", sendRedEnvelopesTotal=" + sendRedEnvelopesTotal +
                ", myYYPriceTotal=" + myYYPriceTotal +
                ", acceptRedEnvelopesTotal=" + acceptRedEnvelopesTotal +
                ", myYYTotal=" + myYYTotal +
                ", acceptMyRedEnvelopesTotal=" + acceptMyRedEnvelopesTotal +
                '}';
    }
}
