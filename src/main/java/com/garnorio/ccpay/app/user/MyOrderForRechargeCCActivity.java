/*
 * Base order screen for paying one order: it reads the order from the starting intent, builds the
 * pay-way list from paired resource arrays, and leaves loading, checking and choosing a way to
 * subclasses. A tapped way must pass checkPayCode; once the CC server has made the order,
 * onOrderMade either lets the subclass pay itself or hands off to pay. pay charges payAmount with
 * the subclass's coupon and discount state and ends the screen with a status. The loading dialog
 * and the click listeners are released in onDestroy.
 */
package com.garnorio.ccpay.app.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnorio.pay.sdk.user.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.Billing;

/**
 * CC pay screen for one order: amount, notice, a pay-way list and the pay step. It reads the order
 * from its starting intent (extras money, partnerTransactionNo, hasCoupon, hasDiscount,
 * discountPrice, discountRate, productId, orderAmount, transactionNo, productName, ext) and
 * finishes with a "status": 200 paid, 201 unpaid, 203 cancelled.
 * Hooks run in this order: initViews, initData, loadData; a picked pay
 * way runs checkPayCode (true refuses it), then onPaySelected.
 */
public abstract class MyOrderForRechargeCCActivity extends Activity {

    /** The order this screen pays. */
    static class OrderInfo {
        /**
         * Kept as the text it arrived as; initData parses it into payAmount.
         */
        String money;
        String partnerTransactionNo;
        boolean hasCoupon;
        boolean hasDiscount;
        double discountPrice;
        /** Tenths: 85 is 8.5 (85 %). */
        int discountRate;
    }

    /**
     * Set to this activity in onCreate, for code that takes a Context.
     */
    protected Context mContext;
    protected OrderInfo orderInfo;
    protected View orderContainer;
    protected TextView titleView;
    protected TextView moneyView;
    protected TextView tipView;
    protected TextView noticeView;
    protected CharSequence notice;
    protected String productId;
    protected String orderAmount;
    protected String transactionNo;
    protected String mProductName;
    protected String ext;
    /** What the payment charges, after any reduction. */
    protected double payAmount;
    /** Coupons the CC server offers for this order, handed to the coupon picker. */
    JSONArray coupons = new JSONArray();

    /**
     * Holds one inflated view per pay way, each tagged with its pay code.
     */
    private ViewGroup payList;
    private View couponRow;
    /**
     * At most one is shown at a time, because showDlgLoading closes any earlier one first.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.lion_activity_user_order_info);

        // Extras are read before the hooks run, so a subclass's initViews, initData and loadData
        // can already use orderInfo and the product fields.
        Intent intent = getIntent();
        orderInfo = new OrderInfo();
        orderInfo.money = intent.getStringExtra("money");
        orderInfo.partnerTransactionNo = intent.getStringExtra("partnerTransactionNo");
        orderInfo.hasCoupon = intent.getBooleanExtra("hasCoupon", false);
        orderInfo.hasDiscount = intent.getBooleanExtra("hasDiscount", false);
        orderInfo.discountPrice = intent.getDoubleExtra("discountPrice", 0d);
        // An absent rate means 100, which is full price on the tenths scale.
        orderInfo.discountRate = intent.getIntExtra("discountRate", 100);
        productId = intent.getStringExtra("productId");
        orderAmount = intent.getStringExtra("orderAmount");
        transactionNo = intent.getStringExtra("transactionNo");
        mProductName = intent.getStringExtra("productName");
        ext = intent.getStringExtra("ext");

        initViews();
        initData();
        loadData(this);
    }

    protected void initViews() {
        orderContainer = findViewById(R.id.lion_activity_user_order_info_order_container);
        titleView = (TextView) findViewById(R.id.lion_activity_user_order_info_title);
        moneyView = (TextView) findViewById(R.id.lion_activity_user_order_info_money);
        tipView = (TextView) findViewById(R.id.lion_activity_user_order_info_tip);
        noticeView = (TextView) findViewById(R.id.lion_activity_user_order_info_notice);
        payList = (ViewGroup) findViewById(R.id.lion_activity_user_order_info_pay_list);

        // the base screen's own coupon entry; a screen with its own coupon views turns it off
        couponRow = findViewById(R.id.lion_activity_user_order_info_coupon);
        // isCouponEnabled is called here, inside initViews, so a subclass's answer can't rely on
        // state set later in initData or loadData.
        couponRow.setVisibility(isCouponEnabled() ? View.VISIBLE : View.GONE);
        // Goes straight to the picker with whatever coupons holds at tap time, which is an empty
        // list until a coupon query fills it.
        couponRow.setOnClickListener(v -> startCouponPicker());
    }

    protected void initData() {
        try {
            // A money of "12.5" gives 12.5; a null or non-numeric money makes parseDouble throw
            // and gives 0.0, which pay then sends as "0.00".
            payAmount = Double.parseDouble(orderInfo.money);
        } catch (Exception e) {
            payAmount = 0d;
        }
        notice = getText(R.string.lion_text_wallet_order_notice);
        noticeView.setText(notice);
        tipView.setText(R.string.lion_text_wallet_order_channel_list);

        // The two arrays are paired by index: names[i] labels the way whose code is codes[i].
        String[] codes = getResources().getStringArray(R.array.lion_pay_way_codes);
        String[] names = getResources().getStringArray(R.array.lion_pay_way_names);
        for (int i = 0; i < codes.length; i++) {
            // Declared inside the loop, so each click lambda captures its own way's code.
            final String payCode = codes[i];
            TextView way = (TextView) getLayoutInflater().inflate(R.layout.lion_activity_user_order_info_pay_item, payList, false);
            way.setText(names[i]);
            way.setTag(payCode);
            way.setOnClickListener(v -> {
                // When checkPayCode returns true the tap stops here; only a way it accepts reaches
                // onPaySelected.
                if (!checkPayCode(payCode)) onPaySelected(payCode);
            });
            payList.addView(way);
        }
    }

    /**
     * Runs last in onCreate, after the views and the pay list exist.
     */
    protected abstract void loadData(Context context);

    /** True refuses the picked pay way (the check shows why). */
    protected abstract boolean checkPayCode(String payCode);

    protected abstract void onPaySelected(String payCode);

    protected abstract boolean isCouponEnabled();

    /** The coupon code the payment carries, "" for none. */
    protected abstract String getCouponCode();

    protected abstract boolean isDiscountMode();

    protected abstract boolean isCcPlayPay(String payCode);

    protected abstract String getCcPlayTip();

    protected abstract void showNotEnoughDialog(String from);

    protected abstract void onBackAction();

    /**
     * A pay way the screen pays itself (e.g. CC coins) returns true; the base screen has none, so
     * every way goes on to the third-party payment.
     */
    protected boolean handleCcPlayPay(JSONObject jsonObject, String payCode, String ccPayCode) {
        return false;
    }

    /** The CC server made the order: the screen's own way, else the third-party payment. */
    void onOrderMade(JSONObject order, String payCode) {
        // Closes any loading dialog before either payment path runs.
        dismissDlgLoading();
        // the pay list holds the CC server's pay codes, so the picked code is the CC code
        if (handleCcPlayPay(order, payCode, payCode)) return;
        // A missing orderNo is passed on as "".
        pay(order.optString("orderNo"), payCode);
    }

    /** Final payment step (billing): finishes with 200 when paid, else 201. */
    void pay(String orderNo, String payCode) {
        // The map is built fresh for each payment, and the boolean from Billing.pay alone picks
        // the status.
        Map<String, String> payment = new HashMap<>();
        payment.put("orderNo", orderNo);
        payment.put("payCode", payCode);
        // Two decimals: 12.5 is sent as "12.50" and 7 as "7.00".
        payment.put("amount", String.format("%.2f", payAmount));
        payment.put("couponCode", getCouponCode());
        // Sent as "true" or "false".
        payment.put("discount", String.valueOf(isDiscountMode()));
        finishWithStatus(Billing.pay(payment) ? 200 : 201);
    }

    /**
     * Uses request code 1; the picked coupon comes back as the extras coupon_code and order_price.
     */
    void startCouponPicker() {
        Intent intent = new Intent(this, CouponPickActivity.class);
        // The coupons go as JSON text because the picker parses them back from a string extra.
        intent.putExtra("coupons", coupons.toString());
        startActivityForResult(intent, 1);
    }

    public void finishWithStatus(int status) {
        // The result is always RESULT_OK; the outcome lives only in the "status" extra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("status", status));
        finish();
    }

    protected void showDlgLoading(String msg) {
        // Closing first keeps a single dialog and a single reference to it.
        dismissDlgLoading();
        // The dialog is indeterminate and can't be canceled by the user, so it stays until
        // dismissDlgLoading runs.
        loadingDialog = ProgressDialog.show(this, null, msg, true, false);
    }

    void dismissDlgLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulled so that a second call, and release, skip a dialog that is already closed.
            loadingDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the default finish never happens and onBackAction alone
        // decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the dialog closes while the window still exists.
        release();
        super.onDestroy();
    }

    protected void release() {
        dismissDlgLoading();
        // The null checks cover a subclass whose initViews doesn't set up the base views; dropping
        // the listeners releases the click lambdas, which hold this activity.
        if (couponRow != null) couponRow.setOnClickListener(null);
        if (payList != null) {
            for (int i = 0; i < payList.getChildCount(); i++) payList.getChildAt(i).setOnClickListener(null);
        }
    }
}
