/*
 * Drives the built-in login flow end to end: each test calls SdkManager.login on a bare game
 * activity, launches the SDKActivity that login started, and waits until a TrumpetLoginDialog is
 * shown and its account list has finished loading. The helpers find the dialog's views by id and
 * add entries through the Add and Register controls. Entries are added asynchronously, so the
 * helpers wait for the adapter count to grow. The page and dialog fields are replaced each time
 * open() runs, while the Results object collects login callbacks for the whole test.
 */
package com.daldara.game.sdk.view.center;

import static com.daldara.game.sdk.DaldaraRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverel.rxhw.xinle.R;
import com.daldara.game.sdk.DaldaraRun;
import com.daldara.game.sdk.DaldaraRun.Results;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Daldara's own login: SdkManager.login with no platform SDK, SDKActivity's login page, the dialog. */
@RunWith(RobolectricTestRunner.class)
public class TrumpetLoginDialogTest {
    /**
     * Built once per test instance; login starts its page from this activity, so shadowOf(game) is
     * where the started intent is picked up.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects login callbacks: last() stays null until one arrives, and all stays empty when none
     * has.
     */
    private final Results login = new Results();
    private SDKActivity page;
    private Dialog dialog;

    @Before
    public void startLogin() throws Exception {
        // start and then init must both run before open(), because open() calls
        // SdkManager.defaultSDK().login with this game activity.
        DaldaraRun.start("");
        DaldaraRun.init(game);
        open();
    }

    /** SdkManager.login, then the started login page launched as Android would; waits for the list. */
    private void open() throws Exception {
        SdkManager.defaultSDK().login(game, login);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The login must ask for page position 1; the default of 0 makes a missing extra fail the
        // assert.
        assertEquals(1, intent.getIntExtra("KEY_POSITION", 0));
        // Taken before the page is built, so the await below cannot accept a dialog left over from
        // an earlier open() in a test that reopens the page.
        Dialog before = ShadowDialog.getLatestDialog();
        page = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof TrumpetLoginDialog);
        dialog = ShadowDialog.getLatestDialog();
        // Waits until the loading label no longer shows "加载中"; the tests then find either the
        // empty-list text or the retry text there.
        await(() -> !"加载中".equals(state()));
    }

    private String state() {
        return text(dialog.findViewById(R.id.trumpetLoginLoading));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private ListView list() {
        return dialog.findViewById(R.id.trumpetLoginAccounts);
    }

    /**
     * Inflates a new row from the adapter with no convertView, so a row taken earlier and one
     * taken later are separate views.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private void add(String remark) throws Exception {
        int before = list().getAdapter().getCount();
        // After a successful registration the registration layout is hidden again, so Add is
        // clicked only when the layout is not visible.
        if (dialog.findViewById(R.id.trumpetLoginRegLayout).getVisibility() != View.VISIBLE) {
            dialog.findViewById(R.id.trumpetLoginAdd).performClick();
        }
        ((EditText) dialog.findViewById(R.id.trumpetLoginInput)).setText(remark);
        dialog.findViewById(R.id.trumpetLoginRegister).performClick();
        // A refused remark never grows the count, so this wait runs until await gives up.
        await(() -> list().getAdapter().getCount() > before);
    }

    @Test
    public void listAddAndItsRefusals() throws Exception {
        String account = text(dialog.findViewById(R.id.trumpetLoginUsername));
        // The generated account name starts with "dd"; the message shows the real name if the
        // check fails.
        assertTrue(account, account.startsWith("dd"));
        assertEquals("没有相关小号", state());

        dialog.findViewById(R.id.trumpetLoginAdd).performClick();
        // A name with a space and an empty name get the same refusal toast; ShadowToast.reset
        // before each one stops the await from matching the previous toast.
        for (String bad : new String[] {"a b", ""}) {
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.trumpetLoginInput)).setText(bad);
            dialog.findViewById(R.id.trumpetLoginRegister).performClick();
            await(() -> "小号只能由字母、数字、汉字组成".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The refused names added nothing.
        assertEquals(0, list().getAdapter().getCount());
        add("abc小号1");
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.trumpetLoginLoading).getVisibility());
        add("second");
        // The newest entry comes first: after "abc小号1" and then "second", row 0 is "second".
        assertEquals("second", text(row(0).findViewById(R.id.itemUserTrumpetName)));
        // A successful registration hides the input area and clears its text.
        assertEquals(View.GONE, dialog.findViewById(R.id.trumpetLoginRegLayout).getVisibility());
        assertEquals("", text(dialog.findViewById(R.id.trumpetLoginInput)));
        // Adds t3 to t10, eight more entries on top of the two already added, which brings the
        // list to 10.
        for (int i = 3; i <= 10; i++) {
            add("t" + i);
        }
        dialog.findViewById(R.id.trumpetLoginAdd).performClick();
        // At 10 entries, Add shows the limit toast and does not open the registration area.
        await(() -> "小号数量已达10个，无法继续创建".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialog.findViewById(R.id.trumpetLoginRegLayout).getVisibility());

        // Finishing the page and opening it again shows the data persisted: the same account, all
        // 10 entries, and t10 first.
        page.finish();
        open();
        assertEquals(account, text(dialog.findViewById(R.id.trumpetLoginUsername)));
        assertEquals(10, list().getAdapter().getCount());
        assertEquals("t10", text(row(0).findViewById(R.id.itemUserTrumpetName)));
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void renameThenLogInAsTheTrumpet() throws Exception {
        add("first");
        View row = row(0);
        // The pen reveals the edit area inside this row view.
        row.findViewById(R.id.itemUserTrumpetPen).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.itemUserTrumpetEdit).getVisibility());
        ((EditText) row.findViewById(R.id.itemUserTrumpetInput)).setText("renamed");
        row.findViewById(R.id.itemUserTrumpetSubmit).performClick();
        // The submit button counts as re-enabled only after the rename request is done, so the
        // test waits on isEnabled.
        await(() -> row.findViewById(R.id.itemUserTrumpetSubmit).isEnabled());
        assertEquals("renamed", text(row.findViewById(R.id.itemUserTrumpetName)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.itemTrumpetLoginShow).getVisibility());
        page.finish();
        open();
        // The rename survives reopening the page.
        assertEquals("renamed", text(row(0).findViewById(R.id.itemUserTrumpetName)));

        row(0).findViewById(R.id.itemUserTrumpetLogin).performClick();
        await(() -> login.last() != null);
        // The result string holds a three-character code, one separator character, and then the
        // JSON, so parsing starts at index 4.
        assertEquals("210", login.last().substring(0, 3));
        JSONObject answer = new JSONObject(login.last().substring(4));
        assertTrue(answer.getString("userId").startsWith("op"));
        assertTrue(answer.getString("token").startsWith("sk"));
        // A successful login closes the dialog and finishes the page.
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedListOffersARetryThatLoadsAgain() throws Exception {
        page.finish();
        // The first page is finished, and the SDK url meta is pointed at a host where the request
        // fails, so the list load ends in the retry text.
        DaldaraRun.setMeta("daldara.sdk.url", "http://127.0.0.1:1");
        open();
        assertEquals("获取失败，点击重试", state());

        // The working host is put back; clicking the label then loads the list again, which ends
        // in the empty-list text.
        DaldaraRun.setMeta("daldara.sdk.url", "http://127.0.0.1:18480");
        dialog.findViewById(R.id.trumpetLoginLoading).performClick();
        await(() -> "没有相关小号".equals(state()));
    }

    @Test
    public void switchAccountClosesTheDialogAndSignsInAnew() throws Exception {
        String account = text(dialog.findViewById(R.id.trumpetLoginUsername));
        Dialog first = dialog;
        // Switch closes the first dialog and shows a new one with a different generated account,
        // and it delivers no login result.
        dialog.findViewById(R.id.trumpetLoginSwitch).performClick();
        assertFalse(first.isShowing());
        await(() -> ShadowDialog.getLatestDialog() != first);
        dialog = ShadowDialog.getLatestDialog();
        assertNotEquals(account, text(dialog.findViewById(R.id.trumpetLoginUsername)));
        assertTrue(dialog.isShowing());
        assertTrue(login.all.isEmpty());
    }
}
