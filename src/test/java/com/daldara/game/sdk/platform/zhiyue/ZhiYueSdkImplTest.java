/*
 * Robolectric tests that run ZhiYueSdkImpl behind SdkManager down to the servers from the standin
 * package. setUp resets shared process state, runs init, then plays both splash screens by hand,
 * so init has answered 101 before any test body runs. detachReceiver undoes the event receiver
 * that init attached. The tests then drive login, role reports, pay, exit and the floating logout
 * button, acting as the channel by publishing events through EventPublisher.
 */
package com.daldara.game.sdk.platform.zhiyue;

import static com.dorvivia.game.app.SplashRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.daldara.game.sdk.DaldaraRun;
import com.daldara.game.sdk.DaldaraRun.Results;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.dorvivia.game.Constants;
import com.dorvivia.game.app.Dctivity;
import com.dorvivia.game.app.Rctivity;
import com.dorvivia.game.app.SplashRun;
import com.dorvivia.game.bus.EventPublisher;
import com.dorvivia.game.bus.SDKEventReceiver;
import com.dorvivia.game.channel.http.ChannelHttpClient;
import com.dorvivia.game.channel.selfgame.SelfPublishSplash;
import com.dorvivia.game.core.DroidSdk;
import com.dorvivia.game.publish.PublishSplash;
import com.garnorio.ccpay.R;
import com.garnorio.ccpay.app.user.MyOrderCCSdkActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import standin.HardEndpoints;
import standin.SplashEndpoints;
import standin.ZhiYueVerifyHost;

/**
 * ZhiYue as the shipped manifest names it, behind SdkManager as the plug-in calls it, down through
 * DroidSdk, both splashes and the hard CC channel to the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhiYueSdkImplTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final Results login = new Results();
    private Results init;

    @Before
    public void setUp() throws Exception {
        DaldaraRun.start(ZhiYueSdkImpl.class.getName());
        ZhiYueVerifyHost.install();
        SplashEndpoints.reset();
        // the splashes keep their init for the process: each test's game asks the servers afresh
        for (Class<?> splash : new Class<?>[]{PublishSplash.class, SelfPublishSplash.class}) {
            // mInitSuccess is static, hence the null owner passed to set.
            Field done = splash.getDeclaredField("mInitSuccess");
            done.setAccessible(true);
            done.set(null, false);
        }
        // Sets the channel client's host to the Constants channel host before init makes requests.
        ChannelHttpClient.httpClient().setHost(Constants.Channel.getHost());
        // Grants both permissions to the application so checks for them pass during init and the
        // splashes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The init results are only read after splashes has waited for the success answer.
        init = DaldaraRun.init(game);
        splashes();
    }

    /** Each initSDK attaches a new ZhiYue receiver for the process's life: this test's goes here. */
    @After
    public void detachReceiver() throws Exception {
        // Reaches SdkManager's private mPlatformSdk, then that object's private sdkEventReceiver,
        // and unregisters it so events published in later tests reach only their own receiver.
        DroidSdk.Game.unregisterSDKEventReceiver((SDKEventReceiver) field(field(SdkManager.defaultSDK(), "mPlatformSdk"), "sdkEventReceiver"));
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so fields declared in a
     * superclass are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The next activity of the type that from started (for a result or not), waiting for it. */
    private static Intent started(Activity from, Class<?> type) throws Exception {
        // A one-element array lets the lambda hand its result out.
        Intent[] found = new Intent[1];
        runUntil(() -> {
            // Drains started intents one by one; those of other types are consumed and dropped,
            // and a match stops the loop because found[0] is then set.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Plays Android's part for the publish then the channel splash; init answers 101. */
    private void splashes() throws Exception {
        // Each round finds the Rctivity the game started, builds the Dctivity that Rctivity
        // started, runs it until it finishes and hands its result back.
        for (int splash = 0; splash < 2; splash++) {
            Rctivity rctivity = Robolectric.buildActivity(Rctivity.class, started(game, Rctivity.class)).setup().get();
            Intent intent = started(rctivity, Dctivity.class);
            Dctivity screen = Robolectric.buildActivity(Dctivity.class, intent).setup().get();
            runUntil(screen::isFinishing);
            // Activities built separately by Robolectric get no result delivered on their own, so
            // the Dctivity's result code and data are passed to the Rctivity here.
            shadowOf(rctivity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        // Waits for the init success answer that follows the second splash.
        runUntil(() -> init.all.contains("101 SDK初始化成功"));
    }

    /**
     * Returns the latest answer; a second call would return as soon as any answer exists, since
     * last() is already non-null.
     */
    private String login() throws Exception {
        SdkManager.defaultSDK().login(game, login);
        runUntil(() -> login.last() != null);
        return login.last();
    }

    @Test
    public void loginAnswers210AfterTheVerifyOfTheChannelsPairAndARefusalFails() throws Exception {
        // Success is "210", a space, then JSON with a userId starting "op" and a token starting
        // "sk".
        assertEquals("210", login().substring(0, 3));
        JSONObject answer = new JSONObject(login.last().substring(4));
        assertTrue(answer.getString("userId").startsWith("op"));
        assertTrue(answer.getString("token").startsWith("sk"));

        // a pair the hard-game server never gave out
        EventPublisher.instance().publish(4, "10001", "forged");
        // Waits on the count, not last(), because last() is already non-null from the login above.
        runUntil(() -> login.all.size() == 2);
        assertEquals("211 token无效", login.last());
        // an account switched in the channel's own view is verified as a login too
        EventPublisher.instance().publish(23, "10001", "forged");
        runUntil(() -> login.all.size() == 3);
        assertEquals("211 token无效", login.last());
    }

    @Test
    public void roleUploadsReachTheServerWithZhiYuesSubmitTypes() throws Exception {
        login();
        Map<String, Map<String, String>> roles = HardEndpoints.ROLES;
        // Pairs of upload type and the roleSubmitType the server must record: 2 gives 1, 3 gives
        // 100 and 4 gives 2.
        int[][] types = {{2, 1}, {3, 100}, {4, 2}};
        for (int[] type : types) {
            // Cleared before each report, so the wait below sees only this report.
            roles.clear();
            report(type[0]);
            runUntil(() -> !roles.isEmpty());
            assertEquals(String.valueOf(type[1]), roles.values().iterator().next().get("roleSubmitType"));
        }
    }

    @Test
    public void payMode0OpensTheCcOrderScreenAndTheChannelsPayEventAnswers223() throws Exception {
        login();
        report(2);
        PayData payData = new PayData();
        payData.setMoney(6);
        payData.setServerId("7");
        payData.setRoleId("r1");
        payData.setProductName("60元宝");
        Results paid = new Results();
        SdkManager.defaultSDK().pay(game, payData, paid);
        // Pay opens the CC order screen from the game; its transactionNo extra keys the order the
        // server stored.
        Intent order = started(game, MyOrderCCSdkActivity.class);
        Map<String, String> serverOrder = HardEndpoints.ORDERS.get(order.getStringExtra("transactionNo"));
        assertTrue(payData.getBoRanOrderNum().startsWith("DD"));
        // The server's orderId is the "DD" order number that pay set into PayData.
        assertEquals(payData.getBoRanOrderNum(), serverOrder.get("orderId"));
        // The amount 6 goes out as the float's text "6.0".
        assertEquals("6.0", order.getStringExtra("orderAmount"));

        // Event 7 from the channel answers 223 synchronously, with no looper wait before the
        // check.
        EventPublisher.instance().publish(7, "ok");
        assertEquals("[223 支付成功]", paid.all.toString());
    }

    @Test
    public void exitGameAsksCcAndItsConfirmationExits() throws Exception {
        Results exited = new Results();
        // exitGame claims the back key and shows a dialog instead of answering at once.
        assertTrue(SdkManager.defaultSDK().exitGame(game, KeyEvent.KEYCODE_BACK, null, exited));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirmation goes through SplashRun; exited stays empty, so the exit is not reported
        // through this listener.
        assertTrue(SplashRun.confirmExit());
        assertTrue(exited.all.isEmpty());
    }

    @Test
    public void theCcFloatingButtonsLogoutAnswers215() throws Exception {
        Results logout = new Results();
        // The logout listener is set before login.
        SdkManager.defaultSDK().setOnLogoutListener(logout);
        login();
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the floating button by its label from the app's resources and clicks it; the
        // logout answer is checked straight after, with no wait.
        game.getWindow().getDecorView().findViewsWithText(buttons, game.getString(R.string.hard_cc_floating), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals("[215 注销成功]", logout.all.toString());
    }

    /**
     * reportGameRole as the plug-in calls it. ZhiYue sends its placeholder "暂无" as the money count,
     * which the CC channel's role counts as 0.
     */
    private void report(int uploadType) throws Exception {
        // Only uploadType varies between calls; server, role and level are the same each time.
        GameRoleInfo role = new GameRoleInfo();
        role.setUploadType(uploadType);
        role.setServerId("7");
        role.setServerName("S7");
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        // Answers go to a new Results that nothing reads; tests check the server's records
        // instead.
        SdkManager.defaultSDK().reportGameRole(game, role, new Results());
    }
}
