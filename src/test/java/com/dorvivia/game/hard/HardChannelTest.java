/*
 * Drives the channel SDK end to end under Robolectric, as a game would. Each test registers an
 * Events receiver and builds a GameActivity whose lifecycle reaches DroidSdk. It then calls
 * DroidSdk.Game methods and waits with SplashRun.runUntil for the receiver's seen list, or for the
 * maps in HardEndpoints and SplashEndpoints, to change. Robolectric never launches the activities
 * the SDK starts, so started, startedForResult, startSplash and finishSplash take the recorded
 * intents off the shadows, build those activities and hand their results back. The steps build on
 * each other: init before login, login before role, role before pay.
 */
package com.dorvivia.game.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.dorvivia.game.Constants;
import com.dorvivia.game.app.Dctivity;
import com.dorvivia.game.app.Rctivity;
import com.dorvivia.game.app.SplashRun;
import com.dorvivia.game.bus.SDKEventReceiver;
import com.dorvivia.game.bus.Subscribe;
import com.dorvivia.game.channel.http.ChannelHttpClient;
import com.dorvivia.game.channel.json.CJInit;
import com.dorvivia.game.core.DroidSdk;
import com.dorvivia.game.core.param.PayParam;
import com.dorvivia.game.core.param.RoleParam;
import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.core.union.UnionGame;
import com.dorvivia.game.jackson.JacksonManager;
import com.dorvivia.game.plugin.channel.selfgame.DelegateGame;
import com.garnorio.ccpay.app.user.MyOrderCCSdkActivity;
import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.pay.sdk.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.HardEndpoints;
import standin.SplashEndpoints;
import standin.StandInServer;

/**
 * The game calls as a game makes them: the Application is started, a game activity forwards its
 * callbacks to DroidSdk, a receiver is registered first, and the started activities are launched
 * as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class HardChannelTest {

    /** A game's activity: forwards its callbacks to the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The SDK receives the activity only after the platform has created it. This call is
            // what sets CCPaySdk's activity to the game during setUp, before any init, which
            // lifecycleCallsBeforeInitReachOnlyOnCreate relies on.
            DroidSdk.Activity.onCreate(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            DroidSdk.Activity.onResume(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The order screen's result, handed back with receiveResult in the pay test, reaches
            // the SDK only through this call.
            DroidSdk.Activity.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Records each subscribed event as its code, followed by the callback arguments joined with
     * colons. Tests can then compare seen with lists such as ["1", "1"], or split a login entry
     * into its parts.
     */
    static class Events extends SDKEventReceiver {
        /**
         * Keeps the order of arrival. Tests clear it between phases and read its tail by index or
         * through last.
         */
        final List<String> seen = new ArrayList<>();

        @Subscribe(1)
        void init() {
            seen.add("1");
        }

        @Subscribe(2)
        void initFailed() {
            seen.add("2");
        }

        @Subscribe(4)
        void login(String userId, String token) {
            // A login with user id 42 and token abc is stored as "4:42:abc".
            seen.add("4:" + userId + ":" + token);
        }

        @Subscribe(5)
        void loginFailed(String message) {
            seen.add("5:" + message);
        }

        @Subscribe(8)
        void payFailed(String message) {
            seen.add("8:" + message);
        }

        @Subscribe(13)
        void logout() {
            seen.add("13");
        }

        @Subscribe(20)
        void executed() {
            seen.add("20");
        }

        @Subscribe(21)
        void executeFailed() {
            seen.add("21");
        }

        @Subscribe(26)
        void role() {
            seen.add("26");
        }

        String last(String prefix) {
            // Scans from the newest entry backwards, so after a logout and a fresh login the newer
            // "4:" entry wins. Only the start is compared, so last("2") would also match the 20,
            // 21 and 26 entries. Returns null when nothing matches, which the waits use as "not
            // yet".
            for (int i = seen.size() - 1; i >= 0; i--) {
                if (seen.get(i).startsWith(prefix)) {
                    return seen.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Both are made fresh in setUp. tearDown unregisters events so receivers from earlier tests do
     * not collect later events.
     */
    private Events events;
    private GameActivity game;

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField looks only at type itself, not its superclasses, and throws
        // NoSuchFieldException for an absent name. It is used to look inside CCPaySdk.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        SplashEndpoints.reset();
        SplashRun.freshGame();
        ChannelHttpClient.httpClient().setHost(Constants.Channel.getHost());
        JacksonManager.manager().put(new CJInit());
        // READ_PHONE_STATE is granted here for every test. The permission test denies it again
        // after init.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        events = new Events();
        DroidSdk.Game.registerSDKEventReceiver(events);
        // The activity is built last, after the receiver is in place, so its forwarded onCreate
        // already finds the SDK receiver and the server set up.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DroidSdk.Game.unregisterSDKEventReceiver(events);
    }

    /** The next activity of the type that from started (startActivity), waiting for it. */
    private static Intent started(Activity from, Class<?> type) throws Exception {
        // A one-element array carries the match out of the lambda, which cannot assign a local.
        // Each poll drains the recorded starts until one's component class equals type. Starts of
        // other types are consumed and lost, so callers must ask for activities in the order they
        // matter.
        Intent[] found = new Intent[1];
        SplashRun.runUntil(() -> {
            // The loop stops once found[0] is set or the queue is empty. A non-matching intent
            // leaves found[0] null, and the next one is taken.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next activity of the type that from started for a result, waiting for it. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) throws Exception {
        // Drains startActivityForResult calls the same way. The IntentForResult it returns keeps
        // the intent needed to hand a result back to the starter.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        SplashRun.runUntil(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                found[0] = type.getName().equals(next.intent.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Launches the splash the game started through Rctivity; returns [rctivity, splash]. */
    private Activity[] startSplash() throws Exception {
        // The game starts Rctivity, which starts Dctivity for a result. Both are built from their
        // recorded intents and taken through setup, so the splash runs in Dctivity's lifecycle.
        Rctivity rctivity = Robolectric.buildActivity(Rctivity.class, started(game, Rctivity.class)).setup().get();
        Intent intent = startedForResult(rctivity, Dctivity.class).intent;
        return new Activity[]{rctivity, Robolectric.buildActivity(Dctivity.class, intent).setup().get()};
    }

    /** Waits for the splash to end and hands its result back; true when it was OK. */
    private static boolean finishSplash(Activity[] run) throws Exception {
        // The result code and intent are final only once the splash is finishing. They go to
        // rctivity as the result of the very intent it started. The main looper is then idled so
        // rctivity's onActivityResult, and anything it posts, has run before the code is checked.
        SplashRun.runUntil(run[1]::isFinishing);
        int code = shadowOf(run[1]).getResultCode();
        shadowOf(run[0]).receiveResult(run[1].getIntent(), code, shadowOf(run[1]).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return code == Activity.RESULT_OK;
    }

    private void init() throws Exception {
        // Init shows two splash chains in turn. The second Rctivity is looked for only after the
        // first result has been handed back. Both must end with RESULT_OK, and then event 1 must
        // arrive.
        DroidSdk.Game.init(game, new SDKParam());
        assertTrue(finishSplash(startSplash()));
        assertTrue(finishSplash(startSplash()));
        SplashRun.runUntil(() -> events.seen.contains("1"));
    }

    /** Logs in; returns the event 4 seen. */
    private String login() throws Exception {
        // before makes the wait need a new entry, so a login entry already present before this
        // call does not end it by itself.
        int before = events.seen.size();
        DroidSdk.Game.login(game, new SDKParam());
        SplashRun.runUntil(() -> events.seen.size() > before && events.last("4") != null);
        return events.last("4");
    }

    private static RoleParam role() {
        // Server 7, role r1 named hero, level 12. createRoleTime goes in through the generic put.
        RoleParam role = new RoleParam().setServerId("7").setServerName("S7").setRoleId("r1").setRoleName("hero")
                .setRoleLevel("12").setRoleSex("男").setRoleMoneyCount("300").setVipLevel("2");
        role.put("createRoleTime", "2024-01-02 03:04:05");
        return role;
    }

    @Test
    public void initRunsBothSplashesThenTheChannelInitAndItsSplashScreen() throws Exception {
        // The Application's start reached the CC SDK through the publish and channel apps.
        assertSame(RuntimeEnvironment.getApplication(), field(CCPaySdk.getInstance(), CCPaySdk.class, "mApplication"));
        init();
        // After init only event 1 has been published, and SplashEndpoints holds two activations,
        // one per splash.
        assertEquals(List.of("1"), events.seen);
        assertEquals(2, SplashEndpoints.ACTIVE.size());
        // Channel init then starts SplashActivity from the game itself. It stays open after setup
        // and finishes on its own, which runUntil waits for.
        SplashActivity screen = Robolectric.buildActivity(SplashActivity.class, started(game, SplashActivity.class)).setup().get();
        assertFalse(screen.isFinishing());
        SplashRun.runUntil(screen::isFinishing);

        // A second init (a recreated game activity) answers once more and sets the CC SDK up no
        // second time.
        Object logoutListener = field(CCPaySdk.getInstance(), CCPaySdk.class, "mLogoutListener");
        // The listener is captured before the second init so assertSame can show that CCPaySdk
        // kept the same object.
        DroidSdk.Game.init(game, new SDKParam());
        assertTrue(finishSplash(startSplash()));
        assertTrue(finishSplash(startSplash()));
        assertEquals(List.of("1", "1"), events.seen);
        assertSame(logoutListener, field(CCPaySdk.getInstance(), CCPaySdk.class, "mLogoutListener"));
    }

    @Test
    public void aCancelledPublishSplashFailsInit() throws Exception {
        // Version 7 with forceUpdate makes the publish splash show game_update_dialog. Its 退出游戏
        // button ends the splash with a non-OK result, so only event 2 arrives and no activation
        // is recorded.
        SplashEndpoints.PUBLISH.put("targetVersionCode", 7);
        SplashEndpoints.PUBLISH.put("forceUpdate", 1);
        DroidSdk.Game.init(game, new SDKParam());
        Activity[] run = startSplash();
        SplashRun.click(SplashRun.dialog("game_update_dialog"), "退出游戏");
        assertFalse(finishSplash(run));
        assertEquals(List.of("2"), events.seen);
        assertTrue(SplashEndpoints.ACTIVE.isEmpty());
    }

    @Test
    public void loginSignsInWithCcThenTheServer() throws Exception {
        init();
        String[] login = login().split(":");
        // The entry must split into exactly three parts, so neither the user id nor the token may
        // contain a colon. The user id must be all digits and the token non-empty.
        assertEquals(3, login.length);
        assertTrue(login[1].matches("\\d+"));
        assertFalse(login[2].isEmpty());
    }

    @Test
    public void loginAsksForAMissingPermissionFailsIfDeniedAndGoesOnOnceGranted() throws Exception {
        init();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE stays denied in the shadow, so each login asks for it. The first
        // request is answered DENIED, which must fail that login with event 5. The second is
        // answered GRANTED, after which the login goes on to event 4. Each answer carries the
        // request code the SDK asked with.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            DroidSdk.Game.login(game, new SDKParam());
            ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
            // Wrapping the array in a list checks that READ_PHONE_STATE was the only permission
            // requested.
            assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(request.requestedPermissions));
            UnionGame.create().onRequestPermissionsResult(game, request.requestCode, request.requestedPermissions,
                    new int[]{answer});
        }
        assertEquals("5:登录失败", events.last("5"));
        SplashRun.runUntil(() -> events.last("4") != null);
    }

    @Test
    public void aFailedCcSignInOrARefusedServerLoginFailsTheLogin() throws Exception {
        init();
        // the CC server refuses a device with no account id
        RuntimeEnvironment.getApplication().getSharedPreferences("ccpay_sdk", 0).edit().putString("device", "").commit();
        DroidSdk.Game.login(game, new SDKParam());
        SplashRun.runUntil(() -> events.last("5") != null);
        assertEquals("5:登录失败", events.last("5"));
        // The preferences are cleared so the second half signs in to CC normally and can fail only
        // at the game server.
        RuntimeEnvironment.getApplication().getSharedPreferences("ccpay_sdk", 0).edit().clear().commit();
        // Clearing seen makes last("5") below find only the new failure.
        events.seen.clear();

        // The finally clears the refusal even if the wait times out, so later logins are answered
        // normally.
        HardEndpoints.refuseLogins("账号已冻结");
        try {
            DroidSdk.Game.login(game, new SDKParam());
            SplashRun.runUntil(() -> events.last("5") != null);
        } finally {
            HardEndpoints.refuseLogins(null);
        }
        // The server's message goes both to event 5 and to a toast, and no login event is
        // published.
        assertEquals("5:账号已冻结", events.last("5"));
        assertEquals("账号已冻结", ShadowToast.getTextOfLatestToast());
        assertEquals(null, events.last("4"));
    }

    @Test
    public void roleIsUploadedAndSubmitted() throws Exception {
        init();
        String userId = login().split(":")[1];
        // Event 26 is published within the call, as the next assertion shows. The uploads to the
        // server and to CC finish later, keyed by the user id taken from the login entry.
        DroidSdk.Game.role(game, role());
        assertTrue(events.seen.contains("26"));
        SplashRun.runUntil(() -> HardEndpoints.ROLES.containsKey(userId) && !HardEndpoints.CC_ROLES.isEmpty());
        assertEquals("hero", HardEndpoints.ROLES.get(userId).get("roleName"));
    }

    @Test
    public void payMakesTheServerOrderAndTheOrderScreenResultReachesTheToast() throws Exception {
        init();
        login();
        DroidSdk.Game.role(game, role());
        // Amount 6.00 and count 2 reach the server's order as the strings "6.00" and "2".
        PayParam pay = new PayParam().setProductId("gem60").setProductName("60 gems").setProductAmount("6.00").setBuyCount(2);
        DroidSdk.Game.pay(game, pay);
        ShadowActivity.IntentForResult started = startedForResult(game, MyOrderCCSdkActivity.class);
        // The order screen's transactionNo extra is the server's order id, which is the key into
        // HardEndpoints.ORDERS.
        String orderId = started.intent.getStringExtra("transactionNo");
        Map<String, String> order = HardEndpoints.ORDERS.get(orderId);
        assertNotNull(orderId, order);
        // The channel extension and the pay param went into the server's order.
        assertEquals("chong", order.get("payWay"));
        assertTrue(order.get("certificate").startsWith("cc"));
        assertEquals("6.00", order.get("price"));
        assertEquals("2", order.get("quantity"));

        MyOrderCCSdkActivity screen = Robolectric.buildActivity(MyOrderCCSdkActivity.class, started.intent).setup().get();
        // Clicking the alipay row submits the order, and here the screen finishes with status 201.
        // The SDK turns that into a toast and into event 8 with the same text, trailing newline
        // included.
        screen.findViewById(R.id.lion_activity_user_order_info_pay_list).findViewWithTag("alipay").performClick();
        SplashRun.runUntil(screen::isFinishing);
        assertEquals(201, shadowOf(screen).getResultIntent().getIntExtra("status", 0));
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败\n", ShadowToast.getTextOfLatestToast());
        assertEquals("8:支付失败\n", events.last("8"));
    }

    @Test
    public void aPaymentBeforeARoleFailsAndOneTheServerRefusesReportsItsMessage() throws Exception {
        init();
        login();
        // Without a role the pay fails at once with 支付失败. Once a role is set, a pay with no amount
        // gets the server's refusal text passed on in event 8.
        DroidSdk.Game.pay(game, new PayParam().setProductName("60 gems").setProductAmount("6.00").setBuyCount(1));
        SplashRun.runUntil(() -> events.last("8") != null);
        assertEquals("8:支付失败", events.last("8"));
        events.seen.clear();
        DroidSdk.Game.role(game, role());
        DroidSdk.Game.pay(game, new PayParam().setProductName("60 gems").setBuyCount(1));
        SplashRun.runUntil(() -> events.last("8") != null);
        assertEquals("8:缺少金额", events.last("8"));
    }

    @Test
    public void anOrderTheServerSwitchesGoesToTheSelfGamesRecharge() throws Exception {
        init();
        String userId = login().split(":")[1];
        DroidSdk.Game.role(game, role());
        // EXECUTED is static and keeps calls from earlier tests, so it is cleared first.
        DelegateGame.EXECUTED.clear();
        // With switchPay the server answers the order with a switch. The SDK then hands the pay to
        // DelegateGame.execute with function startSelfGameRecharge and the logged-in user id. The
        // finally resets the flag for later tests.
        HardEndpoints.switchPay = true;
        try {
            DroidSdk.Game.pay(game, new PayParam().setProductName("60 gems").setProductAmount("6.00").setBuyCount(1));
            SplashRun.runUntil(() -> !DelegateGame.EXECUTED.isEmpty());
        } finally {
            HardEndpoints.switchPay = false;
        }
        assertEquals("startSelfGameRecharge", DelegateGame.EXECUTED.get(0).getFunction());
        assertEquals(userId, DelegateGame.EXECUTED.get(0).toMap().get("userId"));
    }

    @Test
    public void logoutPublishesLogoutAndInitThenLogsInAgainAfterTwoSeconds() throws Exception {
        init();
        String first = login();
        int before = events.seen.size();
        DroidSdk.Game.logout(game, new SDKParam());
        // Logout publishes 13 and then 1 within the call. The new login waits two seconds of
        // main-looper time, so after 1.9 seconds exactly those two entries are new. The later
        // login must produce an entry different from the first.
        assertEquals(List.of("13", "1"), events.seen.subList(before, events.seen.size()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(before + 2, events.seen.size());
        SplashRun.runUntil(() -> events.seen.size() > before + 2);
        String again = events.last("4");
        assertNotNull(again);
        assertFalse(first.equals(again));
    }

    @Test
    public void executeRunsTheChannelFunctionItNames() throws Exception {
        init();
        login();
        UnionGame.create().execute(game, new SDKParam().setFunction("getChannelPayExtensionInfos"));
        // Execute answers within the call: event 20 when the named channel function exists, 21
        // when it does not.
        assertEquals("20", events.seen.get(events.seen.size() - 1));
        UnionGame.create().execute(game, new SDKParam().setFunction("absentFunction"));
        assertEquals("21", events.seen.get(events.seen.size() - 1));
    }

    @Test
    public void exitAsksAndOnlyAConfirmationEndsTheProcess() throws Exception {
        init();
        DroidSdk.Game.exit(game, new SDKParam());
        // Exit only shows a dialog. SplashRun.confirmExit presses its confirmation and must return
        // true.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(SplashRun.confirmExit());
    }

    @Test
    public void lifecycleCallsBeforeInitReachOnlyOnCreate() throws Exception {
        Activity other = Robolectric.buildActivity(Activity.class).get();
        // Before init, onResume from another activity leaves CCPaySdk's activity at the game,
        // while onCreate replaces it with the new one.
        DroidSdk.Activity.onResume(other);
        assertSame(game, field(CCPaySdk.getInstance(), CCPaySdk.class, "mActivity"));
        DroidSdk.Activity.onCreate(other);
        assertSame(other, field(CCPaySdk.getInstance(), CCPaySdk.class, "mActivity"));
    }
}
