/*
 * Robolectric tests of SdkManager's init, login and pay against StandInServer. The platform SDK is
 * either absent (empty meta-data) or RecordingPlatform, whose static listeners let a test play the
 * platform's answers. Each case calls DaldaraRun.start first, so no SdkManager state carries over,
 * then checks the codes reaching the game's Results. Without a platform, pay opens SDKActivity on
 * the web pay page; with one, pay hands PayData to the platform and maps its statuses.
 */
package com.daldara.game.sdk.platform;

import static com.daldara.game.sdk.DaldaraRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.daldara.game.sdk.DaldaraRun;
import com.daldara.game.sdk.DaldaraRun.Results;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.view.pay.PayWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SdkManager's init, login and pay as the plug-in calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPayTest {
    /**
     * JUnit builds a new test instance per case, so each case gets its own host activity and its
     * own paid list.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final Results paid = new Results();

    /**
     * Builds the PayData the plug-in would send; money is parsed as a float, so "0" and "6" become
     * 0f and 6f, and a null roleId is passed on as is.
     */
    private void pay(String money, String roleId) throws Exception {
        PayData payData = new PayData();
        payData.setMoney(Float.parseFloat(money));
        payData.setServerId("s1");
        payData.setRoleId(roleId);
        payData.setRoleName("hero");
        payData.setProductName("60元宝");
        payData.setExtInfo("ext-9");
        SdkManager.defaultSDK().pay(game, payData, paid);
    }

    @Test
    public void withoutPlatformPayOpensTheWebPayPage() throws Exception {
        // An empty class name means no platform SDK.
        DaldaraRun.start("");
        // Without a platform the init answer is already recorded when init returns.
        assertEquals("101 初始化成功", DaldaraRun.init(game).last());
        pay("6", "r1");
        // peek leaves the intent queued for the getNextStartedActivity call below.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), page.getComponent().getClassName());
        // The default 0 makes this fail if no position extra was sent; 2 is the position that
        // shows the pay web view.
        assertEquals(2, page.getIntExtra("KEY_POSITION", 0));
        assertEquals("ext-9", page.getStringExtra("KEY_EXTINFO"));
        String url = page.getStringExtra("KEY_PAY_URL");
        // The URL must be the local server's pay page with an order number of "DD" followed by
        // digits.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18480/v2/pay/page\\?orderNum=DD\\d+"));
        // Launching SDKActivity with the same intent must show a PayWebView as the first content
        // child, and it must already have loaded exactly that URL.
        SDKActivity sdk = Robolectric.buildActivity(SDKActivity.class, page).setup().get();
        View content = ((ViewGroup) sdk.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf((PayWebView) content).getLastLoadedUrl());
        // Opening the page reports nothing to the game.
        assertTrue(paid.all.isEmpty());
    }

    @Test
    public void aRefusalToastsTheServersMsgAndA500Answers222() throws Exception {
        DaldaraRun.start("");
        DaldaraRun.init(game);
        // The server refuses a zero amount; its message comes back as a toast, and neither a pay
        // callback nor an activity start follows.
        pay("0", "r1");
        await(() -> "充值金额错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(paid.all.isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());

        // A null role id makes the server answer HTTP 500, which reaches the game as 222 with the
        // status code inside the message.
        pay("6", null);
        await(() -> paid.last() != null);
        assertTrue(paid.last(), paid.last().startsWith("222 支付失败 pay mode 1（statusCode=500"));
    }

    @Test
    public void platformInitAndLoginCodesAreMapped() throws Exception {
        DaldaraRun.start(RecordingPlatform.class.getName());
        Results init = DaldaraRun.init(game);
        // Calling the kept init listener directly plays the platform's answers: 2 maps to 103 and
        // 1 to 101, each passing the message through.
        RecordingPlatform.init.callBack(2, "no", false);
        RecordingPlatform.init.callBack(1, "yes", false);
        assertEquals("[103 no, 101 yes]", init.all.toString());

        Results login = new Results();
        SdkManager.defaultSDK().login(game, login);
        // Login code 4 maps to 212 and 5 to 211, with the platform's message passed through.
        RecordingPlatform.login.callBack(4, "cancel", false);
        RecordingPlatform.login.callBack(5, "refused", false);
        assertEquals("[212 cancel, 211 refused]", login.all.toString());
    }

    @Test
    public void platformPayMapsItsStatusesWithoutAPayWebView() throws Exception {
        DaldaraRun.start(RecordingPlatform.class.getName());
        DaldaraRun.init(game);
        // RecordingPlatform's fields are static and keep the listener from an earlier case, so the
        // field is cleared before waiting for a new one.
        RecordingPlatform.pay = null;
        pay("6", "r1");
        await(() -> RecordingPlatform.pay != null);
        // The platform receives an order number starting with "DD" and the amount unchanged.
        assertTrue(RecordingPlatform.payData.getBoRanOrderNum().startsWith("DD"));
        assertEquals(6f, RecordingPlatform.payData.getMoney(), 0f);

        // Traced mapping: 7 gives 221 and 9 gives 223, both with fixed texts; 6 gives 223 with the
        // platform's own message; 8 gives 222 with a fixed text.
        for (int status : new int[] {7, 9, 6, 8}) {
            RecordingPlatform.pay.callBack(status, "m" + status, false);
        }
        assertEquals("[221 支付已取消, 223 支付完成，等待结果, 223 m6, 222 支付失败]", paid.all.toString());
    }

    @Test
    public void theWebPageHandsItsOrderToThePlatformAndOnlyCompletionIsReported() throws Exception {
        DaldaraRun.start(RecordingPlatform.class.getName());
        DaldaraRun.init(game);
        // This pay call puts the game's paid listener in place before the page starts its own
        // platform pay.
        pay("6", "r1");
        await(() -> RecordingPlatform.pay != null);
        SDKActivity sdk = Robolectric.buildActivity(SDKActivity.class, new Intent(game, SDKActivity.class)
                .putExtra("KEY_POSITION", 2).putExtra("KEY_PAY_URL", "http://127.0.0.1:18480/v2/pay/page")).setup().get();
        PayWebView page = (PayWebView) ((ViewGroup) sdk.findViewById(android.R.id.content)).getChildAt(0);
        // Cleared so the wait below sees only the listener from the page's call.
        RecordingPlatform.pay = null;

        // The page's order number reaches the platform unchanged.
        page.platformPay("DD77", "12");
        await(() -> RecordingPlatform.pay != null);
        assertEquals("DD77", RecordingPlatform.payData.getBoRanOrderNum());
        // From the page, cancel and failure are neither reported nor close the page.
        RecordingPlatform.pay.callBack(7, "cancel", false);
        RecordingPlatform.pay.callBack(8, "failed", false);
        assertTrue(paid.all.isEmpty());
        assertFalse(sdk.isFinishing());
        // Status 9 alone is reported, with the platform's message, and finishes the page.
        RecordingPlatform.pay.callBack(9, "waiting", false);
        assertEquals("[223 waiting]", paid.all.toString());
        assertTrue(sdk.isFinishing());
    }
}
