package com.daldara.game.sdk.platform.zhiyue;

import static com.daldara.game.sdk.DaldaraRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldara.game.sdk.DaldaraRun;
import com.daldara.game.sdk.DaldaraRun.Results;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.platform.PayData;
import com.dorvivia.game.bus.EventPublisher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DaldaraEndpoints;
import standin.ZhiYueVerifyHost;

/** ZhiYue as the shipped manifest names it, behind SdkManager; the channel's events come through DroidSdk's publisher. */
@RunWith(RobolectricTestRunner.class)
public class ZhiYueSdkImplTest {

    /** One test: each initSDK attaches another ZhiYue receiver to the process-wide publisher. */
    @Test
    public void channelEventsReachTheGamesListeners() throws Exception {
        DaldaraRun.start(ZhiYueSdkImpl.class.getName());
        ZhiYueVerifyHost.install();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DaldaraRun.init(game);
        Results logout = new Results();
        SdkManager.defaultSDK().setOnLogoutListener(logout);
        Results login = new Results();
        SdkManager.defaultSDK().login(game, login);

        // the channel's login stand-in gave out this pair; the channel publishes it as event 4
        DaldaraEndpoints.gaveOut("cc-7", "tok-7");
        EventPublisher.instance().publish(4, "cc-7", "tok-7");
        await(() -> login.last() != null);
        assertEquals("210", login.last().substring(0, 3));
        JSONObject answer = new JSONObject(login.last().substring(4));
        assertTrue(answer.getString("userId").startsWith("op"));
        assertTrue(answer.getString("token").startsWith("sk"));

        EventPublisher.instance().publish(4, "cc-7", "forged");
        await(() -> login.all.size() == 2);
        assertEquals("211 token无效", login.last());

        // pay: the daldara order (payMode 0 for the platform's pay way) goes to ZhiYue's pay
        PayData payData = new PayData();
        payData.setMoney(6);
        payData.setRoleId("r1");
        Results paid = new Results();
        SdkManager.defaultSDK().pay(game, payData, paid);
        await(() -> SdkManager.payData.getBoRanOrderNum() != null);
        EventPublisher.instance().publish(7, "ok");
        assertEquals("[223 支付成功]", paid.all.toString());

        EventPublisher.instance().publish(13);
        assertEquals("[215 注销成功]", logout.all.toString());
    }
}
