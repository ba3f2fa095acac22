/*
 * Payment screen for an SDK recharge order that adds a coupon and discount header above the
 * parent's order view. selectPayMode sets payMode (0 default, 1 discount, 2 coupon), subtracts the
 * matching amount from orderInfo.money and refreshes the shown amount, tip and selectors. Coupon
 * choices come back from another screen through onActivityResult with request code 1 and pass
 * through setCouponAmount into selectPayMode. When a pay method is picked, ccplaypay is blocked in
 * discount mode, and any other choice submits an SdkOrderRequest. A ccplaypay response opens a
 * CouponPayDialog, and finishWithStatus hands the status, order number and amount back to the
 * caller.
 */
package com.garnorio.ccpay.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnorio.ccpay.bean.CcPayBean;
import com.garnorio.ccpay.dialog.CouponPayDialog;
import com.garnorio.ccpay.dialog.NotEnoughDialog;
import com.garnorio.ccpay.http.request.CouponOrderRequest;
import com.garnorio.ccpay.http.request.SdkOrderRequest;
import com.garnorio.ccpay.utils.DensityUtils;
import com.garnorio.ccpay.utils.LogUtils;
import com.garnorio.ccpay.utils.ToastUtils;
import com.garnorio.ccpay.utils.ViewInflater;
import com.garnorio.ccpay.utils.account.AccountManager;
import com.garnorio.ccpay.utils.account.LoginManager;
import com.garnorio.ccpay.utils.span.CenteredSpanStyle;
import com.garnorio.ccsdk.SdkOrderInfo;
import com.garnorio.pay.sdk.user.R;

import org.json.JSONObject;

public class MyOrderCCSdkActivity extends MyOrderForRechargeCCActivity {

    /**
     * 优惠券支付对话框
     */
    private CouponPayDialog couponPayDialog;
    /**
     * 余额不足对话框
     */
    private NotEnoughDialog notEnoughDialog;

    /**
     * 特权布局
     */
    private ViewGroup privilegeLayout;
    /**
     * 优惠券头布局
     */
    private ViewGroup couponHeader;
    /**
     * 优惠券布局
     */
    private ViewGroup couponLayout;
    /**
     * 折扣券布局
     */
    private ViewGroup discountLayout;
    /**
     * 优惠券选择控件
     */
    TextView couponSelector;
    /**
     * 折扣券选择控件
     */
    TextView discountSelector;
    /**
     * 优惠券金额
     */
    private TextView couponNum;
    /**
     * 折扣券金额
     */
    private TextView discountNum;


    /**
     * Holds the code that the latest coupon pick replaced. An empty couponCode means no coupon has
     * been chosen yet.
     */
    String previousCouponCode = "";
    String couponCode = "";
    /**
     * 0：默认模式 1：折扣模式 2：优惠券模式
     */
    int payMode = 0;
    // 上一次的模式
    int lastPayMode = 0;
    // 优惠券金额
    private double couponPrice;

    @Override
    protected boolean isCouponEnabled() {
        // This screen builds its own coupon header in initViews and reports false to the parent
        // here.
        return false;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        super.initViews();

        privilegeLayout = (ViewGroup) findViewById(R.id.lion_activity_user_order_info_privilege_layout);
        couponHeader = (ViewGroup) ViewInflater.inflate(mContext, R.layout.lion_activity_order_info_header_coupon);
        // Inserted at index 0 so the coupon header sits above anything the privilege layout
        // already holds.
        privilegeLayout.addView(couponHeader, 0);
        couponLayout = (ViewGroup) couponHeader.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_coupon_layout);
        couponSelector = (TextView) couponHeader.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_coupon_selector);
        couponNum = (TextView) couponHeader.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_coupon_num);
        discountLayout = (ViewGroup) couponHeader.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_discount_layout);
        discountSelector = (TextView) couponHeader.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_discount_selector);
        discountNum = (TextView) couponHeader.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_discount_num);

        // hasCoupon和hasDiscount都为false时，隐藏优惠券布局
        if (!orderInfo.hasCoupon && !orderInfo.hasDiscount) {
            // With neither offer, the header stays hidden and no click listeners are attached to
            // its parts.
            couponHeader.setVisibility(View.GONE);
        } else {
            showCouponPrivilege();
        }
    }

    /**
     * 区分优惠券列表显示方式
     */
    private void showCouponPrivilege() {
        // 特权提示标题
        TextView noticeTitle = (TextView) findViewById(R.id.lion_activity_order_info_header_title);
        // 优惠券布局顶部分割线
        View couponLayoutLine = couponHeader.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_coupon_layout_line);
        // 折扣券布局顶部分割线
        View discountLayoutLine = couponHeader.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_discount_layout_line);

        orderContainer.setBackgroundResource(R.drawable.lion_common_white_2_gray_selector);
        // 分隔线
        View dividersView = ViewInflater.inflate(mContext, R.layout.lion_activity_order_info_privilege_dividers);
        privilegeLayout.addView(dividersView);

        couponHeader.setVisibility(View.VISIBLE);

        // The radio selector and extra notice only appear when both offers exist, so the user has
        // something to choose between. With only a coupon, the coupon row has no radio icon.
        boolean showCouponSelector = orderInfo.hasCoupon && orderInfo.hasDiscount;

        // 特权提示
        SpannableStringBuilder tip = new SpannableStringBuilder();
        tip.append(getString(R.string.lion_text_wallet_order_privilege_notice_2));
        if (showCouponSelector) {
            // Gray text at 12dp, applied across the whole appended notice string.
            CenteredSpanStyle noticeTip3 = new CenteredSpanStyle(getResources().getColor(R.color.lion_common_text_gray), DensityUtils.dip2px(mContext, 12.0f));
            SpannableString noticeTip3String = new SpannableString(getString(R.string.lion_text_wallet_order_privilege_notice_3));
            noticeTip3String.setSpan(noticeTip3, 0, noticeTip3String.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.append(noticeTip3String);
        }
        noticeTitle.setText(tip);

        // 优惠券选择按钮
        int selector = showCouponSelector ? R.drawable.lion_icon_radio_selector : 0;
        // A resource id of 0 means no left drawable, which removes the radio icon.
        couponSelector.setCompoundDrawablesWithIntrinsicBounds(selector, 0, 0, 0);

        // 显示优惠券信息
        if (orderInfo.hasCoupon) {
            couponLayout.setVisibility(View.VISIBLE);
            couponLayoutLine.setVisibility(View.VISIBLE);

            // 设置点击事件
            couponLayout.setOnClickListener(new CouponLayoutClickListener(this, showCouponSelector));

            // 优惠券显示数量点击事件
            if (showCouponSelector) {
                // 优惠券显示数量选择按钮
                couponNum.setOnClickListener(new CouponNumClickListener(this));
            }
        }
        // 显示折扣券信息
        if (orderInfo.hasDiscount) {
            // The rate is divided by 10 before formatting; for example, a discountRate of 85 is
            // passed as 8.5.
            discountNum.setText(getString(R.string.lion_text_wallet_order_privilege_notice_4_discount, orderInfo.discountPrice, orderInfo.discountRate / 10.0f));
            discountLayout.setVisibility(View.VISIBLE);
            discountLayoutLine.setVisibility(View.VISIBLE);
            discountLayout.setOnClickListener(new DiscountLayoutClickListener(this));
        }
    }

    /**
     * 加载数据
     */
    @Override
    protected void initData() {
        super.initData();
        orderContainer.setVisibility(View.VISIBLE);

        titleView.setText(R.string.lion_text_recharge_must_pay);
        moneyView.setText(orderInfo.money);

        // When a discount exists it is preselected, so the shown amount starts reduced by
        // discountPrice. A coupon only applies after the user picks one.
        if (orderInfo.hasDiscount) selectPayMode(false, true);
    }

    @Override
    protected void loadData(Context context) {
        // 未登录
        if (!isLoggedIn())
            return;

        String accountToken = AccountManager.getInstance().getOriginalTransactionNo();
        LogUtils.log("MyOrderCCSdkActivity", "originalTransactionNo:" + accountToken);
        // The original transaction number is sent with the partner order number, and the result
        // goes to CouponOrderListener.
        new CouponOrderRequest(mContext, orderInfo.partnerTransactionNo, accountToken, new CouponOrderListener(this)).postRequest();
    }

    @Override
    protected boolean checkPayCode(String payCode) {
        // 充值卡不支持与优惠券同时使用
        if ("rechargecard".equals(payCode) && !TextUtils.isEmpty(couponCode) && couponSelector.isSelected()) {
            ToastUtils.show(mContext, getString(R.string.lion_toast_pay_and_coupon_not_support));
            return true;
        }
        // 游戏卡不支持与优惠券同时使用
        if ("gamecard".equals(payCode) && !TextUtils.isEmpty(couponCode) && couponSelector.isSelected()) {
            ToastUtils.show(mContext, getString(R.string.lion_toast_pay_and_coupon_not_support));
            return true;
        }
        return false;
    }


    @Override
    protected void onPaySelected(String payCode) {
        // 选择折扣模式和游戏券支付
        if (isCcPlayPay(payCode)) {
            ToastUtils.show(mContext, getCcPlayTip());
            return;
        }

        // The loading dialog is shown before the request is sent.
        showDlgLoading(getString(R.string.lion_dlg_get_order_info));
        submitOrder(payCode);
    }

    @Override
    protected boolean handleCcPlayPay(JSONObject jsonObject, String payCode, String ccPayCode) {
        // 支付方式为游戏币支付
        if ("ccplaypay".equals(ccPayCode)) {
            // 选择折扣模式和游戏券支付
            if (1 == payMode) {
                ToastUtils.show(mContext, getString(R.string.lion_toast_user_pay_discount_and_cc));
                return true;
            }

            // 显示游戏券信息
            CcPayBean ccPayBean = new CcPayBean(jsonObject);
            showCcPayDialog(ccPayBean);
            return true;
        }

        // Any other ccPayCode is left to the parent.
        return super.handleCcPlayPay(jsonObject, payCode, ccPayCode);
    }

    /**
     * 刷新登录状态并返回是否已登录
     */
    private boolean isLoggedIn() {
        // Refreshing first means isLogin reflects the current state and not a stale one.
        LoginManager.getInstance().refreshLogin();

        return AccountManager.getInstance().isLogin();
    }

    /**
     * 提交sdk订单
     */
    private void submitOrder(String payCode) {
        // This local SdkOrderInfo hides the orderInfo field inside this method. Its values come
        // from the activity's inherited product and transaction fields.
        SdkOrderInfo orderInfo = new SdkOrderInfo();
        orderInfo.productId = this.productId;
        orderInfo.orderAmount = this.orderAmount;
        orderInfo.transactionNo = this.transactionNo;
        orderInfo.productTitle = this.mProductName;
        orderInfo.ext = this.ext;
        new SdkOrderRequest(mContext, orderInfo, new SdkOrderListener(this, payCode)).postRequest();
    }

    /**
     * 显示游戏币支付信息
     */
    private void showCcPayDialog(CcPayBean ccPayBean) {
        // Closes any open dialog first, so at most one CouponPayDialog is referenced at a time.
        dismissCouponPayDialog();
        couponPayDialog = new CouponPayDialog(mContext, ccPayBean, new CcPayDialogListener(this));
        couponPayDialog.show();
    }

    /**
     * 取消显示余额不足对话框
     */
    final void dismissNotEnoughDialog() {
        // The null check and reset make repeated calls harmless, for example from release after
        // the dialog was already closed.
        if (null != notEnoughDialog) {
            notEnoughDialog.dismiss();
            notEnoughDialog = null;
        }
    }

    @Override
    protected void showNotEnoughDialog(final String from) {
        dismissNotEnoughDialog();
        // Cancel offers another pay method and confirm offers a recharge. Both clicks go to
        // NotEnoughDialogListener.
        notEnoughDialog = new NotEnoughDialog(mContext)
                .setDialogTitle(getString(R.string.lion_text_money_not_enough))
                .setContent(from)
                .setCancelText(getString(R.string.lion_text_pay_other_way))
                .setSureText(getString(R.string.lion_text_recharge))
                .setOnDialogClickListener(new NotEnoughDialogListener(this));
        notEnoughDialog.show();
    }

    private void dismissCouponPayDialog() {
        if (null != couponPayDialog) {
            couponPayDialog.dismiss();
            couponPayDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here, and every other code goes to the parent. A non-OK
        // result for code 1 leaves the current selection as it is.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                //允许使用
                String couponNo = data.getStringExtra("coupon_code");
                // Picking the same code again changes nothing, not even the pay mode.
                if (couponNo.equals(couponCode)) {
                    return;
                }
                previousCouponCode = couponCode;
                couponCode = couponNo;
                // A missing price extra counts as 0.00, so selecting that coupon deducts nothing.
                double couponPrice = data.getDoubleExtra("order_price", 0.00d);
                setCouponAmount(couponPrice);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 更新实际支付金额
     */
    private void updatePayAmount(double sub) {
        // 金额解析失败时按减免金额判断
        double amount = sub;
        try {
            double d = Double.parseDouble(orderInfo.money);
            // For example, money "30" with sub 5 gives 25 and shows "25.00元". payAmount is only
            // updated when parsing succeeds.
            amount = d - sub;
            payAmount = amount;

            String text = String.format("%.2f元", amount);
            moneyView.setText(text);
        } catch (Exception e) {
        }

        // The amount is not clamped, so zero or less, for example 10 minus a 10 coupon, counts as
        // fully paid and shows the full-payment tip.
        if (amount > 0) {
            tipView.setText(R.string.lion_text_wallet_order_channel_list);
        } else {
            tipView.setText(R.string.lion_text_recharge_coupon_pay_full);
        }
    }

    /**
     * 切换支付模式
     */
    void selectPayMode(boolean couponSelected, boolean discountSelected) {
        // lastPayMode keeps the mode from before this call.
        lastPayMode = payMode;
        // Coupon wins if both flags are true: (true, true) gives 2, (false, true) gives 1 and
        // (false, false) gives 0.
        payMode = couponSelected ? 2 : discountSelected ? 1 : 0;

        couponSelector.setSelected(couponSelected);
        discountSelector.setSelected(discountSelected);

        // noticeView and notice come from the parent. The discount notice is appended only while
        // discount mode is on.
        if (noticeView != null) {
            SpannableStringBuilder tip = new SpannableStringBuilder();
            tip.append(notice);
            if (discountSelected) {
                CenteredSpanStyle noticeTip6 = new CenteredSpanStyle(getResources().getColor(R.color.lion_common_text_gray), DensityUtils.dip2px(mContext, 12.0f));
                SpannableString noticeTip6String = new SpannableString(getString(R.string.lion_text_wallet_order_privilege_notice_6));
                noticeTip6String.setSpan(noticeTip6, 0, noticeTip6String.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tip.append(noticeTip6String);
            }
            noticeView.setText(tip);
        }

        // 更新金额
        double sub = 0d;
        // Each call subtracts from the original orderInfo.money and not from the last result, so
        // switching modes replaces the deduction instead of stacking it.
        if (couponSelected) {
            sub = couponPrice;
        } else if (discountSelected) {
            sub = orderInfo.discountPrice;
        }
        updatePayAmount(sub);
    }

    /**
     * 设置优惠券信息
     */
    private void setCouponAmount(double couponAmount) {
        // Any exception while updating is swallowed, so the price may be stored while the display
        // is left unchanged.
        try {
            this.couponPrice = couponAmount;

            // 更新优惠券显示
            if (TextUtils.isEmpty(couponCode)) {
                selectPayMode(false, false);
                couponNum.setText(R.string.lion_text_wallet_order_privilege_notice_5_coupon);
            } else {
                // A real code switches to coupon mode, which also deselects the discount.
                selectPayMode(true, false);

                String text = getString(R.string.lion_text_recharge_coupon_pay
                        , couponAmount);
                couponNum.setText(text);
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected String getCouponCode() {
        // The code is only reported in coupon mode, and a remembered code is ignored in the other
        // modes.
        return 2 == payMode ? couponCode : "";
    }

    @Override
    protected boolean isDiscountMode() {
        return 1 == payMode;
    }

    @Override
    protected boolean isCcPlayPay(String payCode) {
        // Both conditions are needed: ccplaypay outside discount mode is allowed.
        return isDiscountMode() && "ccplaypay".equals(payCode);
    }

    @Override
    protected String getCcPlayTip() {
        return getString(R.string.lion_toast_user_pay_discount_and_cc);
    }

    @Override
    protected void onBackAction() {
        // Going back ends the screen with status 203 through finishWithStatus.
        finishWithStatus(203);
    }

    @Override
    public void finishWithStatus(int status) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        // 订单号
        intent.putExtra("partnerTransactionNo", orderInfo.partnerTransactionNo);
        // 充值金额
        intent.putExtra("money", orderInfo.money);

        // The result is always RESULT_OK, even on back, so callers must read the "status" extra
        // for the outcome.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 释放资源
     */
    @Override
    protected void release() {
        // After the parent's release, both dialogs are closed and click listeners are detached, so
        // views stop holding listeners that reference this activity.
        super.release();
        dismissNotEnoughDialog();
        dismissCouponPayDialog();

        if (couponHeader != null) {
            couponHeader.setOnClickListener(null);
            couponHeader = null;
        }

        privilegeLayout = null;

        if (couponLayout != null) {
            couponLayout.setOnClickListener(null);
            couponLayout = null;
        }
        couponSelector = null;
        couponNum = null;

        if (discountLayout != null) {
            discountLayout.setOnClickListener(null);
            discountLayout = null;
        }
        discountSelector = null;
        discountNum = null;
    }

}
