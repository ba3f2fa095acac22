/*
 * Drives one Robolectric test through a game's session on JiuQuPlugin: init on the host's game
 * activity, login, role upload, pay, real-name check and exit, printing one line per step. After
 * each asynchronous step, SplashRun.runUntil is handed the condition the next step depends on:
 * JiuQuPlugin.isInit, a nonzero ChannelSdkManager loginCode, then a non-empty HardEndpoints.ROLES.
 * So the steps must keep this order. HostRun supplies the plugin and the game activity that each
 * call is given.
 */
package game;

import com.dorvivia.game.app.SplashRun;
import com.jiuwan.sdk.callback.ExitListener;
import com.jiuwan.sdk.manager.ChannelSdkManager;
import com.jw.sdk.jiuqu.HostRun;
import com.jw.sdk.jiuqu.JiuQuPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.HardEndpoints;

/**
 * The start (README "Start"): a game's calls on the jiuqu plug-in as the jiuwan host hands them on,
 * down to the CC screens, against the stand-in server. HostRun plays Android's and the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        HostRun host = new HostRun();
        JiuQuPlugin plugin = host.plugin;
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        // Init is given the host's game activity, and the splash screens are run only after it,
        // before the wait on isInit.
        plugin.initActivity(host.game);
        System.out.println("init: player allows " + host.allowAsked());
        System.out.println("init: player allows " + host.allowAsked());
        host.runSplashes();
        SplashRun.runUntil(() -> JiuQuPlugin.isInit);
        System.out.println("init: isInit=" + JiuQuPlugin.isInit);

        plugin.login(host.game);
        // loginCode stays 0 until login answers, and any nonzero value ends the wait, success or
        // failure alike, so the printed code is what tells them apart.
        SplashRun.runUntil(() -> ChannelSdkManager.getInstance().loginCode != 0);
        System.out.println("login: " + ChannelSdkManager.getInstance().loginCode + " " + plugin.getLoginData());

        // Every role value is a String, the level, the balance and the creation time in
        // milliseconds included.
        Map<String, Object> role = new HashMap<>();
        role.put("type", "create");
        role.put("server_id", "7");
        role.put("server_name", "S7");
        role.put("role_id", "r1");
        role.put("role_name", "hero");
        role.put("level", "12");
        role.put("balancenum", "300");
        role.put("create_time", String.valueOf(System.currentTimeMillis()));
        // A RuntimeException from uploadRole is caught and printed, so the run still goes on to
        // the wait on ROLES and the later steps.
        try {
            plugin.uploadRole(role);
            System.out.println("role: uploaded");
        } catch (RuntimeException e) {
            System.out.println("role: uploadRole threw " + e);
        }
        SplashRun.runUntil(() -> !HardEndpoints.ROLES.isEmpty());
        // Reads the first entry's "roleName"; the wait above is what makes sure at least one entry
        // exists.
        System.out.println("role: game server has " + HardEndpoints.ROLES.values().iterator().next().get("roleName"));

        // The amount goes in as the string "6", and "extend" carries the game's own order
        // reference; the order screen is then left without paying.
        plugin.pay(new JSONObject().put("server_id", "7").put("server_name", "S7").put("role_id", "r1")
                .put("role_name", "hero").put("amount", "6").put("product_name", "60元宝").put("extend", "order-1"));
        System.out.println("pay: order screen left unpaid, " + host.leaveOrderScreen().trim());

        // A one-element array lets the callback write its answer; if the callback has not run by
        // the print, "no answer" is shown.
        String[] realName = {"no answer"};
        plugin.verifyRealName((code, msg) -> realName[0] = code + " " + msg);
        System.out.println("real-name: " + realName[0]);

        // Only prints which exit choice the player made; the line after reports what
        // SplashRun.confirmExit returns.
        plugin.onExit(new ExitListener() {
            public void onConfirm() {
                System.out.println("exit: confirmed");
            }

            public void onCancel() {
                System.out.println("exit: cancelled");
            }
        });
        System.out.println("exit: confirmation shown, confirming ends the process: " + SplashRun.confirmExit());
    }
}
