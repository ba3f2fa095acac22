package com.jw.sdk.jiuqu;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.daldara.game.sdk.DaldaraRun;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.platform.RecordingPlatform;
import com.dorvivia.game.app.SplashRun;
import com.garnorio.ccpay.sdk.CCPaySdk;
import com.jiuwan.sdk.manager.ChannelSdkManager;
import com.jiuwan.sdk.wrapper.ChannelListenerContainer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.HardEndpoints;

/** JiuQuPlugin and JiuQuPluginActivity as the jiuwan host calls them, down to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class JiuQuPluginTest {

    /** For the cases that stop below SdkManager: keeps the upload type of each role report. */
    public static class RolePlatform extends RecordingPlatform {
        /**
         * Static, so the test reads the same list whichever RolePlatform instance receives the
         * calls. It outlives a test, so a test clears it before use.
         */
        static final List<Integer> TYPES = new ArrayList<>();

        @Override
        public void commitGameRole(Activity activity, GameRoleInfo info) {
            TYPES.add(info.getUploadType());
        }
    }

    private HostRun host;

    @Before
    public void setUp() throws Exception {
        host = new HostRun();
    }

    @After
    public void tearDown() throws Exception {
        // Also runs after each test, so receivers attached during a test are gone before the next
        // test begins.
        HostRun.dropReceivers();
    }

    /**
     * Checks the latest request on the game's shadow: its request code and the exact order of its
     * permissions.
     */
    private void asked(int code, String... permissions) {
        PermissionsRequest request = shadowOf(host.game).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    /**
     * With everything granted beforehand, a single initActivity call goes straight to
     * initialisation without asking. The wait ends once the chain sets isInit.
     */
    private void init() throws Exception {
        HostRun.grantAll();
        host.plugin.initActivity(host.game);
        host.runSplashes();
        SplashRun.runUntil(() -> JiuQuPlugin.isInit);
    }

    private void login() throws Exception {
        host.plugin.login(host.game);
        // HostRun set loginCode to 0, so any non-zero value is this test's login result.
        SplashRun.runUntil(() -> ChannelSdkManager.getInstance().loginCode != 0);
    }

    /**
     * For example, role("start") holds type, create_time and balancenum plus the four fixed
     * fields, while role(null) holds only server_id 7, role_id r1, role_name hero and level 12.
     */
    private static Map<String, Object> role(String type) {
        Map<String, Object> role = new HashMap<>();
        // with no type, no create time or balance either: uploadRole's defaults stand in
        if (type != null) {
            role.put("type", type);
            role.put("create_time", "1700000000000");
            role.put("balancenum", "300");
        }
        role.put("server_id", "7");
        role.put("role_id", "r1");
        role.put("role_name", "hero");
        role.put("level", "12");
        return role;
    }

    @Test
    public void initActivityAsksStorageThenPhoneStateThenInitsThroughTheChain() throws Exception {
        host.plugin.initActivity(host.game);
        asked(1, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        HostRun.grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        host.plugin.initActivity(host.game);
        asked(2, READ_PHONE_STATE);
        HostRun.grant(READ_PHONE_STATE);
        host.plugin.initActivity(host.game);
        host.runSplashes();
        SplashRun.runUntil(() -> JiuQuPlugin.isInit);
    }

    @Test
    public void pluginActivityResumeAsksStorageThenPhoneStateThenInitsOnce() throws Exception {
        DaldaraRun.setMeta("daldara.platform", RolePlatform.class.getName());
        host.pluginActivity.onResume();
        asked(1, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        HostRun.grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        host.pluginActivity.onResume();
        asked(2, READ_PHONE_STATE);
        HostRun.grant(READ_PHONE_STATE);
        host.pluginActivity.onResume();
        // The init listener the platform captured. Firing it with code 1 is what marks the plug-in
        // as initialised.
        PlatformCallBackListener first = RecordingPlatform.init;
        first.callBack(1, "ok", false);
        assertTrue(JiuQuPlugin.isInit);
        host.pluginActivity.onResume();
        // A resume after init must not start init again, so the captured listener is still the
        // same object.
        assertSame(first, RecordingPlatform.init);
    }

    @Test
    public void uploadRoleMapsStartCreateUpgradeAndOthers() throws Exception {
        DaldaraRun.setMeta("daldara.platform", RolePlatform.class.getName());
        HostRun.grantAll();
        host.plugin.initActivity(host.game);
        // Cleared after init so that only the five uploads below are in the list.
        RolePlatform.TYPES.clear();
        for (String type : new String[]{"start", "create", "upgrade", "exit", null}) {
            host.plugin.uploadRole(role(type));
        }
        // Each type maps to one upload type: start 2, create 3, upgrade 4, and any other type,
        // null included, 7.
        assertEquals(List.of(2, 3, 4, 7, 7), RolePlatform.TYPES);
    }

    @Test
    public void loginReportsOneWithTheTokenAndACcLogoutReachesTheHost() throws Exception {
        init();
        login();
        // 1 is the host's login success code, and the token handed back starts with sk.
        assertEquals(1, ChannelSdkManager.getInstance().loginCode);
        assertTrue(host.plugin.getLoginData().getString("token").startsWith("sk"));

        // the player logs out in the CC account view: the host hears "logout"
        CCPaySdk.getInstance().logout(host.game);
        assertEquals(7, ChannelListenerContainer.getInstance().resultCode);
    }

    @Test
    public void afterAPlatformLogoutTheHostsNextLoginStartsALogin() throws Exception {
        DaldaraRun.setMeta("daldara.platform", RecordingPlatform.class.getName());
        HostRun.grantAll();
        host.plugin.initActivity(host.game);
        host.plugin.login(host.game);
        // Cleared so the assert at the end proves the second login call reached the platform
        // again.
        RecordingPlatform.login = null;
        // The platform's logout listener fires with code 215, and the host then holds account
        // result 7.
        RecordingPlatform.logout.callBack(215, "注销成功");
        assertEquals(7, ChannelListenerContainer.getInstance().resultCode);
        host.plugin.login(host.game);
        assertNotNull(RecordingPlatform.login);
    }

    @Test
    public void aLaunchWithPermissionsGrantedInitsOnResumeTooAndLogsInOnce() throws Exception {
        HostRun.grantAll();
        host.plugin.initActivity(host.game);
        host.pluginActivity.onResume();
        host.runSplashes();
        SplashRun.runUntil(() -> JiuQuPlugin.isInit);
        login();
        assertEquals(1, ChannelSdkManager.getInstance().loginCode);
        assertTrue(host.plugin.getLoginData().getString("token").startsWith("sk"));
    }

    @Test
    public void payBeforeAnUploadedRoleFailsThenReachesTheOrderScreen() throws Exception {
        init();
        login();
        // An order of amount 6 for role r1 on server 7.
        JSONObject pay = new JSONObject().put("server_id", "7").put("server_name", "S7").put("role_id", "r1")
                .put("role_name", "hero").put("amount", "6").put("product_name", "60元宝").put("extend", "x1");
        // the CC channel has no role to pay for yet: the host hears "pay error"
        host.plugin.pay(pay);
        SplashRun.runUntil(() -> ChannelSdkManager.getInstance().payCode != 0);
        // 4 is the pay error code the host hears while the CC channel has no role.
        assertEquals(4, ChannelSdkManager.getInstance().payCode);
        // Cleared so the wait below can only end on the role that this upload sends.
        HardEndpoints.CC_ROLES.clear();
        host.plugin.uploadRole(role("start"));
        SplashRun.runUntil(() -> !HardEndpoints.CC_ROLES.isEmpty());
        Map<String, String> ccRole = HardEndpoints.CC_ROLES.values().iterator().next();
        // The CC role carries moneyNum 0, serverID 7 and roleLevel 12, joined into one string so
        // that one assert checks all three.
        assertEquals("0 7 12", ccRole.get("moneyNum") + " " + ccRole.get("serverID") + " " + ccRole.get("roleLevel"));
        host.plugin.pay(pay);
        // The same order now reaches the order screen, and leaving it with back gives the
        // payment-cancelled toast.
        assertEquals("支付取消\n", host.leaveOrderScreen());
    }

    @Test
    public void onExitReachesTheExitConfirmation() throws Exception {
        init();
        // onExit is called with a null listener. The test only checks that the exit confirmation
        // is reached.
        host.plugin.onExit(null);
        assertTrue(SplashRun.confirmExit());
    }
}
