/*
 * Exercises the CC order screen. start opens a 10.00 order with coupon and discount flags, and
 * each test logs in a fresh user so its token and order numbers are unique. Pay rows are clicked
 * by tag, and the coupon picker's reply is faked by answering request code 1 with coupon_code and
 * order_price. The money view shows how the screen combines discount and coupon. Server-side
 * effects are read from CcEndpoints and Billing, and results leave through the result intent's
 * status extra.
 */
package com.garnorio.ccpay.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.ccpay.dialog.CouponPayDialog;
import com.garnorio.ccpay.dialog.NotEnoughDialog;
import com.garnorio.ccpay.utils.account.LoginManager;
import com.garnorio.pay.sdk.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Billing;
import standin.CcEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyOrderCCSdkActivityTest {
    /**
     * Static, so it keeps counting across the tests of one run: user-1 with token-1, then user-2
     * with token-2, and so on.
     */
    private static int accounts;
    private String token;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The token also builds the order numbers P-token and T-token, which the results are
        // checked against.
        token = "token-" + (++accounts);
        LoginManager.getInstance().setLogin("user-" + accounts, token);
        // Billing starts unpaid for each test, so a submitted order finishes with status 201.
        Billing.setPaid(false);
    }

    private MyOrderCCSdkActivity start(boolean coupon, boolean discount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderCCSdkActivity.class)
                .putExtra("money", "10.00").putExtra("orderAmount", "10.00")
                .putExtra("partnerTransactionNo", "P-" + token).putExtra("transactionNo", "T-" + token)
                .putExtra("productId", "gem60").putExtra("productName", "60 gems")
                .putExtra("hasCoupon", coupon).putExtra("hasDiscount", discount)
                .putExtra("discountPrice", 1.5d).putExtra("discountRate", 85);
        return Robolectric.buildActivity(MyOrderCCSdkActivity.class, intent).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Idles once before the first check so work already posted counts. Then it polls every 10
        // ms and fails with "timed out" after 10 seconds instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String money(Activity a) {
        return ((TextView) a.findViewById(R.id.lion_activity_user_order_info_money)).getText().toString();
    }

    private static void payWith(Activity a, String payCode) {
        a.findViewById(R.id.lion_activity_user_order_info_pay_list).findViewWithTag(payCode).performClick();
    }

    /** Through the coupon count when coupon and discount are both offered, else the coupon row. */
    private static void pickCoupon(MyOrderCCSdkActivity a, String code, double price) {
        // The started picker must use request code 1. The reply carries the chosen code and
        // order_price, which the screen takes off the 10.00.
        View num = a.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_coupon_num);
        (num.hasOnClickListeners() ? num : a.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_coupon_layout)).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("coupon_code", code).putExtra("order_price", price));
    }

    @Test
    public void orderWithCouponAndDiscountOpensInDiscountMode() {
        MyOrderCCSdkActivity a = start(true, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lion_activity_user_order_info_order_container).getVisibility());
        // The discount is selected by default, and the separate coupon row stays hidden.
        assertEquals("8.50元", money(a));
        assertTrue(a.discountSelector.isSelected());
        assertFalse(a.couponSelector.isSelected());
        assertTrue(a.isDiscountMode());
        assertEquals(a.getString(R.string.lion_text_wallet_order_privilege_notice_4_discount, 1.5d, 8.5f),
                ((TextView) a.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_discount_num)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.lion_activity_user_order_info_coupon).getVisibility());

        MyOrderCCSdkActivity plain = start(false, false);
        // With neither offer the money keeps the raw "10.00" without 元, and the header that holds
        // the title is hidden.
        assertEquals("10.00", money(plain));
        View header = (View) plain.findViewById(R.id.lion_activity_order_info_header_title).getParent();
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void couponFromTheServerIsPickedAndSwitchesModes() throws Exception {
        // The server coupon C5 is worth 3, which takes 10.00 to 7.00元.
        CcEndpoints.addCoupon(token, "C5", 3d);
        MyOrderCCSdkActivity a = start(true, true);
        // coupons is filled asynchronously from the server, so the picker is opened only after it
        // has an entry.
        await(() -> a.coupons.length() > 0);

        a.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_coupon_num).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        CouponPickActivity picker = Robolectric.buildActivity(CouponPickActivity.class, started.intent).setup().get();
        ListView list = picker.getListView();
        // Clicking row 0 makes the picker finish with C5. Its result is handed back to the order
        // screen by hand.
        list.performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("7.00元", money(a));
        assertEquals("C5", a.getCouponCode());
        assertTrue(a.couponSelector.isSelected());

        // the same coupon again changes nothing
        pickCoupon(a, "C5", 9d);
        // A repeated C5 with price 9 leaves 7.00, so the screen ignores a code it already holds
        // rather than re-pricing it.
        assertEquals("7.00元", money(a));

        a.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_discount_layout).performClick();
        // Switching to the discount clears the coupon code and shows 8.50元. Switching back
        // restores C5's 7.00.
        assertEquals("8.50元", money(a));
        assertEquals("", a.getCouponCode());
        a.findViewById(R.id.lion_activity_order_info_header_coupon_type_2_coupon_layout).performClick();
        assertEquals("7.00元", money(a));
    }

    @Test
    public void discountModeRefusesCcCoins() {
        MyOrderCCSdkActivity a = start(false, true);
        // In discount mode the ccplaypay row only toasts and opens no dialog.
        payWith(a, "ccplaypay");
        assertEquals(a.getString(R.string.lion_toast_user_pay_discount_and_cc), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cardsAreRefusedWithASelectedCoupon() {
        MyOrderCCSdkActivity a = start(true, false);
        pickCoupon(a, "C1", 2d);
        for (String card : new String[]{"rechargecard", "gamecard"}) {
            // Resetting before each row makes the assertion see that row's toast and not the
            // previous one.
            ShadowToast.reset();
            payWith(a, card);
            assertEquals(a.getString(R.string.lion_toast_pay_and_coupon_not_support), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void submittedOrderReachesBillingAndFinishesUnpaid() throws Exception {
        MyOrderCCSdkActivity a = start(true, false);
        pickCoupon(a, "C9", 2d);
        // The coupon's 2 comes off 10.00, so Billing receives amount 8.00 with coupon C9. The
        // payment's orderNo is the CC order, starting with CC, and the result carries status 201
        // and the partner number.
        payWith(a, "alipay");
        await(a::isFinishing);

        Intent result = shadowOf(a).getResultIntent();
        assertEquals(201, result.getIntExtra("status", 0));
        assertEquals("P-" + token, result.getStringExtra("partnerTransactionNo"));
        Map<String, String> payment = Billing.lastPayment();
        assertTrue(payment.get("orderNo").startsWith("CC"));
        assertEquals("C9", payment.get("couponCode"));
        assertEquals("8.00", payment.get("amount"));
    }

    @Test
    public void refusedOrderShowsTheServerMessage() throws Exception {
        // With no login the CC server refuses the order. Its message is toasted, and the screen
        // stays open for another try.
        LoginManager.getInstance().setLogin(null, null);
        MyOrderCCSdkActivity a = start(false, false);
        payWith(a, "alipay");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void ccCoinsShortOfThePriceShowNotEnough() throws Exception {
        MyOrderCCSdkActivity a = start(true, false);
        // Paying a coupon-enabled order with CC coins opens CouponPayDialog. Confirming with too
        // few coins replaces it with NotEnoughDialog, and the screen stays open.
        payWith(a, "ccplaypay");
        await(() -> ShadowDialog.getLatestDialog() instanceof CouponPayDialog);
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(com.garnorio.ccpay.R.id.lion_dialog_cc_sure).performClick();
        Dialog notEnough = ShadowDialog.getLatestDialog();
        assertEquals(NotEnoughDialog.class, notEnough.getClass());
        assertTrue(notEnough.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backFinishesWith203AndTheOrder() {
        MyOrderCCSdkActivity a = start(false, false);
        // Back finishes with RESULT_OK rather than a cancel, and status 203 marks it. The result
        // still carries the partner order number and the money.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(203, result.getIntExtra("status", 0));
        assertEquals("P-" + token, result.getStringExtra("partnerTransactionNo"));
        assertEquals("10.00", result.getStringExtra("money"));
    }
}
