/*
 * Stand-in for daldara's own account sign-in service (its pages and account checks can't be had
 * here): the account kept on the device (UserCookies) is signed in as it is; with none kept, the
 * stand-in server gives a new account, which is then kept.
 */
package standin;

import android.app.Activity;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;

import java.util.Map;

import org.json.JSONObject;

public final class DaldaraSignIn {

    public interface Callback {
        void signedIn();

        void failed(String msg);
    }

    public static void signIn(final Activity activity, final Callback callback) {
        if (UserCookies.getInstance(activity).getAccount() != null) {
            callback.signedIn();
            return;
        }
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/register"), new NewFetchSdkUrlParams(activity).fetchParams(null),
                new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseData) {
                        try {
                            JSONObject data = new JSONObject(new String(responseData)).getJSONObject("data");
                            UserCookies.getInstance(activity).setAccount(data.getString("account"), data.getString("token"));
                            callback.signedIn();
                        } catch (Exception e) {
                            callback.failed("登录失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseData, Throwable error) {
                        callback.failed("登录失败");
                    }
                });
    }
}
