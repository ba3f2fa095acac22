/*
 * Shows a dialog that lists the trumpets of the signed-in account and lets the user add one,
 * rename one inside its list row, or enter one. Every server exchange is a TwitterRestClient.post
 * whose handler sends its UI work to the activity's UI thread through Worker. TrumpetListAdapter
 * owns the list and switches stateView against the list and descLayout as the list empties or
 * fills. Each row's TrumpetHolder reports taps to the single actionCallback, which forwards them
 * to the dialog's request methods. Entering a trumpet stores its token, calls the SDK's
 * trumpet-login listener, dismisses the dialog and finishes the activity.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the add, register, switch and stateView controls; onClick tells them
 * apart by resource id.
 */
public class TrumpetLoginDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = TrumpetLoginDialog.class.getSimpleName();
    /**
     * Used as the context, as the target of runOnUiThread for every network result, and finished
     * after a trumpet is entered successfully.
     */
    private final Activity mActivity;
    /**
     * Called by the switch control just before the dialog dismisses itself.
     */
    private final AutoLoginView.OnSwitchAccountListener switchAccount;

    private TextView username;
    private TextView logout;

    /**
     * Passed to the adapter as one of its showViews, so it is hidden while the list is empty;
     * toggleRegLayout also swaps it with regLayout.
     */
    private LinearLayout descLayout;
    private TextView add;

    private LinearLayout regLayout;
    private EditText input;
    private TextView register;

    private ListView accounts;
    /**
     * Serves as the loading text, as the empty or success message set by the adapter, and as a
     * retry button after a failed list request.
     */
    private TextView stateView;

    /**
     * Its getCount is the trumpet count that isTrumpetsMax checks against the limit of 10.
     */
    private TrumpetListAdapter trumpetAdapter;

    /**
     * Keeps its data in its own trumpetList and overrides getCount, getItem and getView to read
     * from it, so the data storage of ArrayAdapter itself is not used.
     */
    private static class TrumpetListAdapter extends ArrayAdapter<Trumpet> {

        private TextView loading;
        /**
         * Set through setStateView, which must run before the first data call because
         * checkTrumpetListState dereferences loading and showViews; initView does this before it
         * sends the list request.
         */
        private View[] showViews;
        private OnTrumpetActionCallback actionCallback;
        private final List<Trumpet> trumpetList = new ArrayList<Trumpet>();

        TrumpetListAdapter(Context context) {
            super(context, UtilResources.getLayoutId("br_item_user_trumpet"));
        }

        /**
         * An empty list shows loading with its empty message and hides every showView; a non-empty
         * list does the reverse. For example, a response with zero entries leaves stateView
         * visible and hides both the list and descLayout.
         */
        private void checkTrumpetListState() {
            boolean available = !trumpetList.isEmpty();
            loading.setVisibility(available ? View.GONE : View.VISIBLE);
            for (View view : showViews) {
                view.setVisibility(available ? View.VISIBLE : View.GONE);
            }

            loading.setText(available ? "小号获取成功" : "没有相关小号");
        }

        /**
         * Newest first: the added trumpet goes to index 0. The list is refreshed and the
         * empty/non-empty visibility check re-run, so a first trumpet shows at once.
         */
        void addTrumpetData(Trumpet trumpet) {
            trumpetList.add(0, trumpet);
            checkTrumpetListState();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return trumpetList.size();
        }

        @Override
        public Trumpet getItem(int position) {
            return trumpetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position itself as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrumpetHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(UtilResources.getLayoutId("br_item_user_trumpet"),
                                parent, false);

                holder = new TrumpetHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (TrumpetHolder) convertView.getTag();
            }

            holder.setTrumpetAction(actionCallback);

            holder.setTrumpet(trumpetList.get(position));

            return convertView;
        }

        /**
         * The views are kept as a varargs array and all get the same visibility, so their order
         * does not matter.
         */
        void setStateView(TextView loading, View... views) {
            this.loading = loading;
            this.showViews = views;
        }

        void setTrumpetAction(OnTrumpetActionCallback callback) {
            this.actionCallback = callback;
        }

        /**
         * Replaces the whole list with a copy of the given one, so a retried request does not
         * duplicate entries, then re-runs the visibility check.
         */
        void setTrumpetData(List<Trumpet> trumpets) {
            trumpetList.clear();
            trumpetList.addAll(trumpets);

            checkTrumpetListState();

            notifyDataSetChanged();
        }

        /**
         * A row has two modes: showLayout holds the name, pen and login controls, and editLayout
         * holds the input, cancel and submit controls. The holder is the click listener for all
         * five clickable views and sends the results to actionCallback.
         */
        private static class TrumpetHolder implements View.OnClickListener {

            OnTrumpetActionCallback actionCallback;
            /**
             * The Trumpet currently bound to this row; setUpdateResult compares it by identity to
             * detect that the row was recycled while a request was running.
             */
            Trumpet trumpetData;

            View showLayout;
            View editLayout;

            TextView trumpet;
            View pen;

            TextView login;

            EditText input;
            TextView cancel;
            TextView submit;

            TrumpetHolder(View convertView) {
                showLayout = convertView.findViewById(UtilResources.getId("itemTrumpetLoginShow"));
                editLayout = convertView.findViewById(UtilResources.getId("itemUserTrumpetEdit"));

                trumpet = convertView.findViewById(UtilResources.getId("itemUserTrumpetName"));
                pen = convertView.findViewById(UtilResources.getId("itemUserTrumpetPen"));

                login = convertView.findViewById(UtilResources.getId("itemUserTrumpetLogin"));

                input = convertView.findViewById(UtilResources.getId("itemUserTrumpetInput"));
                cancel = convertView.findViewById(UtilResources.getId("itemUserTrumpetCancel"));
                submit = convertView.findViewById(UtilResources.getId("itemUserTrumpetSubmit"));
            }

            /**
             * Requests focus on the input whenever edit mode is shown, so the user can type at
             * once.
             */
            private void showAndHideItem(View show, View hide) {
                show.setVisibility(View.VISIBLE);
                hide.setVisibility(View.GONE);

                if (show == editLayout) {
                    input.requestFocus();
                }
            }

            @Override
            public void onClick(View v) {
                // The name and the pen both open edit mode, and the callback is told so it can
                // close any other row that is still editing.
                if (v.getId() == UtilResources.getId("itemUserTrumpetName")
                        || v.getId() == UtilResources.getId("itemUserTrumpetPen")) {
                    showAndHideItem(editLayout, showLayout);

                    actionCallback.onTrumpetEdit(TrumpetHolder.this);
                } else if (v.getId() == UtilResources.getId("itemUserTrumpetLogin")) {
                    actionCallback.onTrumpetLogin(trumpetData, v);
                } else if (v.getId() == UtilResources.getId("itemUserTrumpetCancel")) {
                    // Cancel drops what was typed by restoring the stored remark before returning
                    // to show mode.
                    input.setText(trumpetData.remark);

                    showAndHideItem(showLayout, editLayout);
                } else if (v.getId() == UtilResources.getId("itemUserTrumpetSubmit")) {
                    // Disables submit and hides cancel before the request goes out, which blocks a
                    // second submit; restoreBtn undoes this once a result arrives.
                    submitBtn();

                    String etText = String.valueOf(input.getText());
                    actionCallback.onTrumpetUpdate(trumpetData, etText, this);
                }
            }

            /**
             * Reverses submitBtn; onTrumpetUpdate calls it after a rejected remark and after every
             * server result.
             */
            void restoreBtn() {
                cancel.setVisibility(View.VISIBLE);
                submit.setText("提交");
                submit.setEnabled(true);
            }

            /**
             * Used when another row enters edit mode: it leaves edit mode and also re-enables the
             * buttons.
             */
            void restoreItem() {
                showAndHideItem(showLayout, editLayout);

                restoreBtn();
            }

            void setTrumpet(Trumpet trumpet) {
                trumpetData = trumpet;

                this.trumpet.setText(trumpet.remark);
                this.trumpet.setOnClickListener(this);
                pen.setOnClickListener(this);

                login.setOnClickListener(this);

                input.setText(trumpet.remark);
                cancel.setOnClickListener(this);
                submit.setOnClickListener(this);

                // 复用前需要初始化其显示状态
                showAndHideItem(showLayout, editLayout);
            }

            void setTrumpetAction(OnTrumpetActionCallback callback) {
                actionCallback = callback;
            }

            /**
             * Puts the row into the sending state until restoreBtn is called.
             */
            void submitBtn() {
                cancel.setVisibility(View.GONE);
                submit.setText("正在提交");
                submit.setEnabled(false);
            }
        }
    }

    /**
     * Builds the views and sends the list request from inside the constructor, so the request is
     * already under way before show is called.
     */
    public TrumpetLoginDialog(Activity activity, AutoLoginView.OnSwitchAccountListener listener) {
        super(activity, UtilResources.getStyleId("ll_dialog_trumpet_login"));

        this.switchAccount = listener;
        this.mActivity = activity;

        initView();
    }

    /**
     * Order matters here: the adapter receives its state views and callback before
     * onTrumpetListRequest, because a reply can reach checkTrumpetListState and getView.
     */
    private void initView() {
        setContentView(View.inflate(mActivity, UtilResources.getLayoutId("br_trumpet_login"), null));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 400 converted by UtilDPI for this activity; only the width is changed.
        lp.width = UtilDPI.getInt(mActivity, 400);
        getWindow().setAttributes(lp);

        // Neither back nor an outside touch closes the dialog; it closes only on switch or after a
        // trumpet is entered.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        username = findViewById(UtilResources.getId("trumpetLoginUsername"));
        logout = findViewById(UtilResources.getId("trumpetLoginSwitch"));

        descLayout = findViewById(UtilResources.getId("trumpetLoginDescLayout"));
        add = findViewById(UtilResources.getId("trumpetLoginAdd"));

        regLayout = findViewById(UtilResources.getId("trumpetLoginRegLayout"));
        input = findViewById(UtilResources.getId("trumpetLoginInput"));
        register = findViewById(UtilResources.getId("trumpetLoginRegister"));

        accounts = findViewById(UtilResources.getId("trumpetLoginAccounts"));
        stateView = findViewById(UtilResources.getId("trumpetLoginLoading"));

        logout.setOnClickListener(this);
        add.setOnClickListener(this);
        register.setOnClickListener(this);

        username.setText(UserCookies.getInstance(mActivity).getAccount());

        accounts.setAdapter(trumpetAdapter = new TrumpetListAdapter(mActivity));
        trumpetAdapter.setStateView(stateView, accounts, descLayout);
        // actionCallback is an instance field initializer, so it is already set when the
        // constructor body calls initView.
        trumpetAdapter.setTrumpetAction(actionCallback);

        onTrumpetListRequest();
    }

    /**
     * Shows a toast and returns true when the adapter already holds 10 or more trumpets. For
     * example, 9 trumpets allow one more and 10 block it; before the list has loaded the count is
     * 0.
     */
    private boolean isTrumpetsMax() {
        if (trumpetAdapter.getCount() >= 10) {
            Utils.getInstance().toast(mActivity, "小号数量已达10个，无法继续创建");
            return true;
        }

        return false;
    }

    /**
     * Requires one or more ASCII letters, digits or characters in the CJK range U+4E00 to U+9FA5,
     * with nothing else. For example, "ab12" passes while "a b", "a_b" and an empty remark fail
     * and show a toast.
     */
    private boolean isValidRemark(String remark) {
        if (!TextUtils.isEmpty(remark) && remark.matches("^[0-9A-Za-z\u4E00-\u9FA5]+$")) {
            return true;
        }

        Utils.getInstance().toast(mActivity, "小号只能由字母、数字、汉字组成");

        return false;
    }
    
    /**
     * Checks the limit, then the remark, then posts the remark to trumpet_add; a failed check
     * sends no request.
     */
    private void onRegisterTrumpet() {
        String remark = String.valueOf(input.getText());
        if (isTrumpetsMax() || !isValidRemark(remark)) {
            return;
        }

        // Locks the input and button until setAddResult unlocks them, whatever the outcome.
        setRegisterTrumpetEnable(false);

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("remark", remark);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/trumpet_add"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(extraParams),
                new SdkAsyncHttpStandardResponseHandler() {
            
                    // A String result is an error message to toast; a Trumpet is put at the top of
                    // the list and the register area closes, because regLayout is visible at this
                    // point and toggleRegLayout hides it and clears the input.
                    private void setAddResult(final Object object) {
                        mActivity.runOnUiThread(new Worker() {
                            @Override
                            public void onCalling() throws Throwable {
                                if (object instanceof String) {
                                    Utils.getInstance().toast(mActivity, (String) object);
                                } else {
                                    trumpetAdapter.addTrumpetData((Trumpet) object);

                                    toggleRegLayout();
                                }

                                setRegisterTrumpetEnable(true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] response, Throwable error) {
                        Log.e(TAG, "onFailure.response: " + new String(response));

                        // Shows the server's msg field when the body is JSON that has one, and
                        // otherwise falls back to a fixed failure text.
                        try {
                            setAddResult(new JSONObject(new String(response)).getString("msg"));
                        } catch (Throwable ignored) {
                            setAddResult("小号创建失败");
                        }

                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
                        try {
                            JSONObject jb = new JSONObject(new String(response));
                            Log.e(TAG, jb.toString());

                            // A status other than 1 is thrown so that the catch sends it to
                            // onFailure, which reads msg from the same body and shows the server's
                            // reason.
                            if (jb.getInt("status") != 1) {
                                throw new IllegalStateException(jb.getString("msg"));
                            }

                            // A data object missing trumpetToken or remark throws a JSONException,
                            // which also ends up in onFailure.
                            setAddResult(new Trumpet(jb.getJSONObject("data")));
                        } catch (Throwable e) {
                            onFailure(statusCode, headers, response, e);
                        }
                    }
                });
    }
    
    /**
     * Sends no extra parameters; runs from initView and again each time the user taps stateView
     * after a failure.
     */
    private void onTrumpetListRequest() {
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/trumpet_list"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(null),
                new SdkAsyncHttpStandardResponseHandler() {

                    // Arms stateView as a retry button along with the text, so a failure always
                    // leaves the user a way to reload.
                    private void setStateView(final String text) {
                        mActivity.runOnUiThread(new Worker() {
                            @Override
                            public void onCalling() throws Throwable {
                                stateView.setOnClickListener(TrumpetLoginDialog.this);
                                stateView.setText(text);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] response, Throwable error) {
                        Log.e(TAG, "onFailure.response: " + new String(response));

                        error.printStackTrace();

                        setStateView("获取失败，点击重试");
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
                        try {
                            JSONObject jb = new JSONObject(new String(response));

                            if (jb.getInt("status") != 1) {
                                throw new IllegalStateException(jb.getString("msg"));
                            }

                            // Each entry is parsed on its own and a bad one is skipped, so one
                            // broken entry does not lose the rest; three entries with one missing
                            // a remark give two rows.
                            JSONArray array = jb.getJSONArray("data");

                            final List<Trumpet> trumpetList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    trumpetList.add(new Trumpet(array.getJSONObject(i)));
                                } catch (JSONException ignored) { }
                            }

                            // Only the parsing runs in the handler; the adapter is changed on the
                            // UI thread.
                            mActivity.runOnUiThread(new Worker() {
                                @Override
                                protected void onCalling() throws Throwable {
                                    trumpetAdapter.setTrumpetData(trumpetList);
                                }
                            });
                        } catch (Throwable e) {
                            onFailure(statusCode, headers, response, e);
                        }
                    }
                });
    }
    
    /**
     * Sends the token of the chosen trumpet to trumpet_enter; the result goes to setEnterResult as
     * either a message or the data object.
     */
    private void onTrumpetLogin(final Trumpet trumpetData) {
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("mTrumpetToken", trumpetData.trumpetToken);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/trumpet_enter"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(extraParams),
                new SdkAsyncHttpStandardResponseHandler() {
            
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] response, Throwable error) {
                        Log.e(TAG, "onFailure.response: " + new String(response));

                        try {
                            // Shows the same msg-or-fallback message as the add request.
                            setEnterResult(new JSONObject(new String(response)).getString("msg"));
                        } catch (Throwable e2) {
                            setEnterResult("小号登录失败");
                        }

                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
                        try {
                            JSONObject jb = new JSONObject(new String(response));

                            if (jb.getInt("status") != 1) {
                                throw new IllegalStateException(jb.getString("msg"));
                            }

                            JSONObject data = jb.getJSONObject("data");

                            // Passes the raw data object on; its fields are read inside
                            // setEnterResult's Worker, so a missing field is caught there.
                            setEnterResult(data);
                        } catch (Throwable e) {
                            onFailure(statusCode, headers, response, e);
                        }
                    }
                });
    }
    
    /**
     * A rejected remark sends no request and only re-enables the buttons, which leaves the row in
     * edit mode with the typed text so it can be corrected.
     */
    private void onTrumpetUpdate(final Trumpet trumpetData, final String remark,
                                 final TrumpetListAdapter.TrumpetHolder holder) {
        if (!isValidRemark(remark)) {
            holder.restoreBtn();

            return;
        }

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("mTrumpetToken", trumpetData.trumpetToken);
        extraParams.put("remark", remark);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/trumpet_update"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(extraParams),
                new SdkAsyncHttpStandardResponseHandler() {


                    // A String result is toasted. A Trumpet rebinds the row only if the holder is
                    // still bound to that same object, so a recycled row is left alone. The
                    // buttons are restored in every case.
                    private void setUpdateResult(final Object object) {
                        mActivity.runOnUiThread(new Worker() {
                            @Override
                            public void onCalling() throws Throwable {
                                if (object instanceof String) {
                                    Utils.getInstance().toast(mActivity, (String) object);
                                } else if (holder.trumpetData == object) {
                                    holder.setTrumpet((Trumpet) object);
                                }

                                holder.restoreBtn();
                            }
                        });
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] response, Throwable error) {
                        Log.e(TAG, "onFailure.response: " + new String(response));

                        try {
                            setUpdateResult(new JSONObject(new String(response)).getString("msg"));
                        } catch (Throwable e2) {
                            setUpdateResult("小号更新失败");
                        }

                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
                        try {
                            JSONObject jb = new JSONObject(new String(response));
                            Log.e(TAG, jb.toString());

                            if (jb.getInt("status") != 1) {
                                throw new IllegalStateException(jb.getString("msg"));
                            }

                            // Updates the Trumpet held in the adapter's list in place, so the new
                            // remark survives rebinding. setTrumpet then returns the row to show
                            // mode, unless the row has been recycled for another trumpet.
                            trumpetData.remark = remark;
                            setUpdateResult(trumpetData);
                        } catch (Throwable e) {
                            onFailure(statusCode, headers, response, e);
                        }
                    }
                });
    }

    /**
     * A String is toasted. A JSONObject has its trumpetToken stored in LoginDataContainer, then a
     * response string with msg, userId taken from openId, and token is built. The dialog is then
     * dismissed, the trumpet-login listener is called with 210 and that string, and the activity
     * is finished.
     */
    private void setEnterResult(final Object data) {
        mActivity.runOnUiThread(new Worker() {
            @Override
            public void onCalling() throws Throwable {
                if (data instanceof String) {
                    Utils.getInstance().toast(mActivity, (String) data);
                } else {
                    JSONObject dataJb = (JSONObject) data;

                    String trumpetToken = dataJb.getString("trumpetToken");
                    LoginDataContainer.getInstance().setTrumpetToken(trumpetToken);

                    String loginRespData = new JSONObject().put("msg", "登录成功")
                            .put("userId", dataJb.getString("openId"))
                            .put("token", dataJb.getString("token"))
                            .toString();

                    dismiss();

                    SdkManager.defaultSDK().getOnTrumpetLoginListener().callBack(210, loginRespData);

                    mActivity.finish();
                }
            }

            // When a field is missing, getString throws and this calls setEnterResult again with a
            // String, which posts a second Worker that takes the toast branch.
            @Override
            protected void onFailure(Throwable e) {
                e.printStackTrace();
                setEnterResult("小号登录失败");
            }
        });
    }

    /**
     * Also switches the register label between its idle and sending texts.
     */
    private void setRegisterTrumpetEnable(boolean enabled) {
        input.setEnabled(enabled);
        register.setEnabled(enabled);

        register.setText(enabled ? "确认添加" : "正在提交");
    }

    /**
     * An open register area is closed, descLayout comes back, and the input is cleared so the next
     * open starts empty; a closed one opens only while the limit is not reached.
     */
    private void toggleRegLayout() {
        if (regLayout.getVisibility() == View.VISIBLE) {
            regLayout.setVisibility(View.GONE);
            descLayout.setVisibility(View.VISIBLE);

            input.setText("");
        } else if (!isTrumpetsMax()) {
            descLayout.setVisibility(View.GONE);
            regLayout.setVisibility(View.VISIBLE);

            input.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == UtilResources.getId("trumpetLoginAdd")) {
            toggleRegLayout();
        } else if (v.getId() == UtilResources.getId("trumpetLoginRegister")) {
            onRegisterTrumpet();
        } else if (v.getId() == UtilResources.getId("trumpetLoginSwitch")) {
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            switchAccount.onSwitchAccountListener();
            dismiss();
        } else if (v.getId() == UtilResources.getId("trumpetLoginLoading")) {
            // Removes the click listener while loading so repeated taps do not send duplicate
            // requests; setStateView in the request's failure path arms it again.
            stateView.setOnClickListener(null);
            stateView.setText("加载中");

            onTrumpetListRequest();
        }
    }
    
    /**
     * Routes row actions to the dialog and allows only one row to be in edit mode at a time.
     */
    private final OnTrumpetActionCallback actionCallback = new OnTrumpetActionCallback() {
        // The row that most recently entered edit mode, or null before any edit.
        private TrumpetListAdapter.TrumpetHolder editHolder;

        @Override
        public void onTrumpetEdit(TrumpetListAdapter.TrumpetHolder holder) {
            // Tapping row B while row A is editing closes A and re-enables its buttons; tapping
            // the same row again changes nothing.
            if (editHolder != null && editHolder != holder) {
                editHolder.restoreItem();
            }

            editHolder = holder;
        }

        @Override
        public void onTrumpetLogin(Trumpet trumpetData, View view) {
            // Catches exceptions thrown while building or sending the request and shows a short
            // toast; server errors are reported by the request handler instead.
            try {
                TrumpetLoginDialog.this.onTrumpetLogin(trumpetData);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.getInstance().toast(mActivity, "登录失败");
            }
        }

        @Override
        public void onTrumpetUpdate(Trumpet trumpetData, String remark, TrumpetListAdapter.TrumpetHolder holder) {
            try {
                TrumpetLoginDialog.this.onTrumpetUpdate(trumpetData, remark, holder);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.getInstance().toast(mActivity, "修改失败");
            }
        }
    };

    public interface OnTrumpetActionCallback {
        void onTrumpetEdit(TrumpetListAdapter.TrumpetHolder holder);
        void onTrumpetLogin(Trumpet trumpetData, View view);
        void onTrumpetUpdate(Trumpet trumpetData, String remark, TrumpetListAdapter.TrumpetHolder holder);
    }

    /**
     * remark changes in place after a successful rename; trumpetToken identifies the trumpet in
     * the enter and update requests.
     */
    static class Trumpet {
        String trumpetToken;
        String remark;

        public Trumpet() {
        }

        /**
         * Both fields are required; a missing one throws JSONException, which callers use to skip
         * or reject the entry.
         */
        public Trumpet(JSONObject jbData) throws JSONException {
            trumpetToken = jbData.getString("trumpetToken");
            remark = jbData.getString("remark");
        }
    }

    /**
     * A Runnable that catches any Throwable from onCalling and passes it to onFailure, which does
     * nothing unless it is overridden, as setEnterResult does.
     */
    public static abstract class Worker implements Runnable {

        protected abstract void onCalling() throws Throwable;

        protected void onFailure(Throwable error) { }

        @Override
        public final void run() {
            try {
                onCalling();
            } catch (Throwable e) {
                onFailure(e);
            }
        }
    }
}
