/*
 * Runs the startup gate shown before the game. It draws a splash view, then walks a Concat chain
 * of steps: server init, version check with an optional update download, a notice dialog, runtime
 * permissions, plugin loading, activation and success. Each step calls concat.next() only when it
 * is done, which starts the next step. Network steps run on the io scheduler, deliver on the main
 * thread and retry every 3000 ms until the server reports success. success() finishes with
 * RESULT_OK once the splash duration has passed, while every refusal path goes through failed(),
 * which finishes with RESULT_CANCELED; the static mInitSuccess flag lets a later launch in the
 * same process skip the whole chain.
 */
package com.dorvivia.game.publish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvivia.game.Constants;
import com.dorvivia.game.app.Alert;
import com.dorvivia.game.app.AlertAndroid;
import com.dorvivia.game.app.AlertApple;
import com.dorvivia.game.app.AlertProgress;
import com.dorvivia.game.app.Dctivity;
import com.dorvivia.game.app.GameLoading;
import com.dorvivia.game.compat.ApkCompat;
import com.dorvivia.game.compat.AssetsCompat;
import com.dorvivia.game.compat.DownloadCompat;
import com.dorvivia.game.compat.ListCompat;
import com.dorvivia.game.compat.LogCompat;
import com.dorvivia.game.compat.NetworkCompat;
import com.dorvivia.game.compat.ToastCompat;
import com.dorvivia.game.compat.UiThreadCompat;
import com.dorvivia.game.function.Action;
import com.dorvivia.game.function.Consumer;
import com.dorvivia.game.jackson.JacksonManager;
import com.dorvivia.game.permission.AndPermission;
import com.dorvivia.game.permission.runtime.Permission;
import com.dorvivia.game.pm.AppPlugin;
import com.dorvivia.game.preference.Preferences;
import com.dorvivia.game.publish.http.PublishHttpClient;
import com.dorvivia.game.publish.json.PJActive;
import com.dorvivia.game.publish.json.PJInit;
import com.dorvivia.game.rxlite.scheduler.AndroidSchedulers;
import com.dorvivia.game.rxlite.scheduler.Schedulers;
import com.dorvivia.game.serial.Concat;
import com.dorvivia.game.widget.SplashView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishSplash extends Dctivity.Dynamic {

    /**
     * Static, so it outlives this activity instance. Only the delayed action in success() sets it
     * to true, and failed() resets it; onCreate checks it to finish at once with RESULT_OK.
     */
    private static boolean mInitSuccess = false;
    /**
     * Despite the name it holds a start timestamp in milliseconds, taken in onCreate; success()
     * subtracts it from the current time to get how long the splash has been on screen.
     */
    private long mDuration;

    /**
     * Last network step before success. The chain advances only on a successful reply. A failed
     * reply or an exception schedules this same call again after 3000 ms with the same concat, so
     * the chain waits here until the server accepts, with the failure only logged and never shown
     * to the user.
     */
    private void active(final Concat concat) {

        LogCompat.printMethod();
        // subscribeOn io keeps the request off the main thread; observeOn mainThread lets the
        // callbacks advance the chain and touch the UI directly.
        PublishHttpClient.httpClient().active()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PJActive>() {
                    @Override
                    public void accept(PJActive active) {
                        if (active.success()) {
                            concat.next();
                        } else {
                            LogCompat.e(active.message());
                            UiThreadCompat.runDelay(new Runnable() {
                                @Override
                                public void run() {
                                    active(concat);
                                }
                            }, 3000);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogCompat.e("", throwable);
                        UiThreadCompat.runDelay(new Runnable() {
                            @Override
                            public void run() {
                                active(concat);
                            }
                        }, 3000);
                    }
                });
    }

    /**
     * Builds the screen in code: a FrameLayout filled with the channel colour, holding a full-size
     * SplashView that plays the configured images for the configured duration. onCreate calls this
     * after setup(), so the first request is already under way when the splash appears.
     */
    private void content() {
        FrameLayout content = new FrameLayout(getActivity());
        content.setBackgroundColor(Constants.Channel.getColor());
        setContentView(content);
        SplashView splashView = new SplashView(getActivity());
        content.addView(splashView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        splashView.setImages(Constants.Publish.getImage()).setDuration(Constants.Publish.getDuration()).start();
    }

    /**
     * Reached only from the update dialog's positive button. Shows a progress dialog that cannot
     * be closed by touch or back, then downloads the target APK into the external cache as
     * update.<targetVersionCode>.apk, e.g. update.42.apk for target 42, so each target version
     * gets its own file. On error it toasts and ends the activity through failed(), and the chain
     * never resumes from here.
     */
    private void download() {

        final AlertProgress dialogProgress = new AlertProgress()
                .setTitle("游戏更新")
                .setContent("游戏更新中")
                .setCanceledOnTouchOutside(false)
                .setBackPressable(false)
                .show(getActivity(), "download_dialog");
        final PJInit init = JacksonManager.manager().get(PJInit.class);
        final File file = new File(that.getExternalCacheDir(), "update." + init.getTargetVersionCode() + ".apk");
        DownloadCompat.downloadManager().download(file, init.getTargetVersionDownload(), new DownloadCompat.DownloadListener() {
            @Override
            public void onCompleted(long size) {
                // Forces the bar to 100% before dismissing so the last progress shown is complete,
                // then hands the file to the install flow.
                dialogProgress.setProgress(100, size, size);
                dialogProgress.dismiss();
                install(file);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastCompat.shortShow("下载失败，请重试");
                failed();
            }

            @Override
            public void onProgressChanged(long total, long current) {
                // The cast to float keeps the division from truncating to 0: current 512 of total
                // 2048 gives 0.25 * 100 = 25.
                dialogProgress.setProgress((float) current / total * 100, current, total);
            }

            @Override
            public void onStart(long total) {
                dialogProgress.setProgress(0, 0, total);
            }
        });
    }

    /**
     * Shared exit for refusals and errors. It clears the static flag so the next launch reruns the
     * whole chain, reports RESULT_CANCELED and finishes with no transition animation. The chain is
     * not advanced, so later steps never run.
     */
    private void failed() {
        LogCompat.printMethod();
        mInitSuccess = false;
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * First step of the chain. On an unsuccessful reply it toasts the server's message and retries
     * after 3000 ms. On an exception it also retries after 3000 ms, and its toast adds a
     * connect-to-network hint when no network is available. The later steps that read PJInit from
     * JacksonManager only run after this step has seen success.
     */
    private void init(final Concat concat) {
        LogCompat.printMethod();
        PublishHttpClient.httpClient().init()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PJInit>() {
                    @Override
                    public void accept(PJInit init) {
                        if (init.success()) {
                            concat.next();
                        } else {
                            ToastCompat.shortShow(init.message());
                            UiThreadCompat.runDelay(new Runnable() {
                                @Override
                                public void run() {
                                    init(concat);
                                }
                            }, 3000);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Connectivity is checked when the error arrives, so the hint reflects the
                        // network state at the moment of failure.
                        boolean network = NetworkCompat.isNetworkAvailable(that);
                        LogCompat.e("", throwable);
                        ToastCompat.shortShow("初始化网络请求失败" + (network ? "" : "(请连接网络)"));
                        UiThreadCompat.runDelay(new Runnable() {
                            @Override
                            public void run() {
                                init(concat);
                            }
                        }, 3000);
                    }
                });
    }

    /**
     * Asks AndPermission for install capability on the downloaded file. The granted and denied
     * callbacks both open the same confirmation dialog, so the user gets the install choice either
     * way. That dialog's install button calls back into this method.
     */
    private void install(File file) {
        AndPermission.with(that)
                .install()
                .file(file)
                .onGranted(new Consumer<File>() {
                    @Override
                    public void accept(File data) {
                        startInstallDialog(data);
                    }
                })
                .onDenied(new Consumer<File>() {
                    @Override
                    public void accept(File data) {
                        startInstallDialog(data);
                    }
                })
                .start();
    }

    /**
     * Shows a transparent loading dialog that cannot be closed by touch or back, but only when the
     * publish config enables it.
     */
    private void loading() {
        if (Constants.Publish.getDialog()) {
            new GameLoading().setAlpha(Constants.Publish.getAlpha())
                    .setTitle("游戏初始化中", Constants.Publish.getLoadColor())
                    .setLoadingColor(Constants.Publish.getLoadColor())
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setCanceledOnTouchOutside(false)
                    .setBackPressable(false)
                    .show(getActivity(), "alert-loading");
        }
    }

    /**
     * Shows the server's publish notice, if there is one, in a dialog that can be closed with back
     * but not by touching outside. The chain advances only from the dismiss listener, so it
     * continues however the dialog closes; the button listeners are empty because the dismissal
     * drives the flow.
     */
    private void message(final Concat concat) {
        LogCompat.printMethod();
        final PJInit init = JacksonManager.manager().get(PJInit.class);
        // TextUtils.isEmpty treats null and "" alike, so a missing notice skips the dialog and
        // continues at once.
        if (!TextUtils.isEmpty(init.getPublishNotify())) {
            new AlertApple().setTitle("游戏公告")
                    .setContent(init.getPublishNotify(), 0xFF333333, true)
                    .setPositiveButton("关闭", new Alert.OnAlertClickListener() {
                        @Override
                        public void onClick(View v, Alert alert) {

                        }
                    })
                    .setNegativeButton("", new Alert.OnAlertClickListener() {
                        @Override
                        public void onClick(View v, Alert alert) {

                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .setBackPressable(true)
                    .setOnAlertDismissListener(new Alert.OnAlertDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog, Alert alert) {
                            concat.next();
                        }
                    })
                    .show(that, "channel_splash_notify_dialog");
        } else {
            concat.next();
        }
    }

    /**
     * Requests the configured runtime permissions in one batch. When some are denied, it keeps
     * only the denied ones that are in the configured list. If any remain,
     * requestNecessaryPermissions takes over the chain; otherwise the chain continues.
     */
    private void permission(final Concat concat) {
        LogCompat.printMethod();
        AndPermission.with(getActivity())
                .runtime()
                .permission(Constants.Publish.permission())
                .onGranted(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> data) {
                        concat.next();
                    }
                })
                .onDenied(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> data) {
                        // Example: denied [A, B] with a configured list that holds only B gives
                        // necessary [B].
                        List<String> necessary = new ArrayList<>();
                        for (String permission : data) {
                            if (Constants.Publish.permission().contains(permission)) {
                                necessary.add(permission);
                            }
                        }
                        if (necessary.size() > 0) {
                            requestNecessaryPermissions(concat, necessary);
                        } else {
                            concat.next();
                        }
                    }
                })
                .start();
    }

    /**
     * Loads each plugin listed in PJInit on an AsyncTask, so copying and downloading stay off the
     * main thread. For every entry it releases the bundled copy from assets and downloads over it
     * when needed, then loads the file. onPostExecute advances the chain on the main thread after
     * the whole loop.
     */
    @SuppressLint("StaticFieldLeak")
    private void plugin(final Concat concat) {
        LogCompat.printMethod();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for (PJInit.Plugin plugin : JacksonManager.manager().get(PJInit.class).getPlugins()) {
                    try {
                        AssetsCompat.release(that, "com.dorvivia.game/libs/", plugin.getName());
                        File file = new File(AssetsCompat.getDir(that), plugin.getName());
                        // The download runs when the file is missing, is not a regular file, or
                        // has an APK version code below the required one. Example: a bundled
                        // version 3 with required version 4 downloads; version 4 or 5 keeps the
                        // released file.
                        if (file == null || !file.exists() || !file.isFile() || ApkCompat.getVersionCode(that, file) < plugin.getVersion()) {
                            DownloadCompat.downloadManager().download(file, plugin.getUrl());
                        }
                        AppPlugin.loadPlugin(file);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                concat.next();
            }
        }.execute();
    }

    /**
     * Keeps asking for the necessary permissions through a dialog that lists their display names.
     * When a permission is permanently denied, the positive button opens the settings page with
     * request code 4097. On return the chain continues if all permissions are now held; otherwise
     * this dialog shows again. In the other case it re-requests the permissions directly, and on
     * another denial it recurses with only the ones still denied. The negative button ends the
     * activity through failed(), so the loop ends only when the user grants everything or refuses.
     */
    private void requestNecessaryPermissions(final Concat concat, final List<String> permissions) {
        LogCompat.printMethod();
        // An empty list counts as always denied, leading to the settings page
        final boolean always = permissions.isEmpty() || AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions);
        // Each display name is wrapped in markup for red bold text and placed into the dialog
        // content below.
        String texts = "";
        for (String name : Permission.transformText(getActivity(), permissions)) {
            texts += String.format("<br><font color=\"#ff0000\"><b>%s</b></font></br>", name);
        }
        new AlertApple().setTitle("温馨提示")
                .setContent(String.format("<p>进入游戏需要以下%s<br>权限，否则您将无法登陆游戏</br></p>", texts), 0xFF333333, true)
                .setPositiveButton(always ? "开通权限" : "继续授权", new Alert.OnAlertClickListener() {
                    @Override
                    public void onClick(View v, Alert alert) {
                        if (always) {
                            AndPermission.with(getActivity())
                                    .runtime()
                                    .setting()
                                    .onGranted(new Consumer<Void>() {
                                        @Override
                                        public void accept(Void data) {
                                            // Permissions are checked again after returning from
                                            // settings, because the user may have left the
                                            // settings page without granting anything.
                                            if (AndPermission.hasPermissions(getActivity(), ListCompat.toStringArray(permissions))) {
                                                concat.next();
                                            } else {
                                                requestNecessaryPermissions(concat, permissions);
                                            }
                                        }
                                    })
                                    .start(4097);
                        } else {
                            AndPermission.with(getActivity())
                                    .runtime()
                                    .permission(ListCompat.toStringArray(permissions))
                                    .onGranted(new Consumer<List<String>>() {
                                        @Override
                                        public void accept(List<String> data) {
                                            concat.next();
                                        }
                                    })
                                    .onDenied(new Consumer<List<String>>() {
                                        @Override
                                        public void accept(List<String> data) {
                                            requestNecessaryPermissions(concat, data);
                                        }
                                    })
                                    .start();
                        }
                    }
                })
                .setNegativeButton("狠心拒绝", new Alert.OnAlertClickListener() {
                    @Override
                    public void onClick(View v, Alert alert) {
                        failed();
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setBackPressable(false)
                .show(getActivity(), "necessary_permission_dialog");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * After an earlier success in this process, it reports RESULT_OK and finishes without drawing
     * anything. Otherwise it starts the chain and builds the splash. The timestamp is taken on
     * both paths, and the second assignment only refreshes it just before setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCompat.printMethod();
        mDuration = System.currentTimeMillis();
        if (mInitSuccess) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            mDuration = System.currentTimeMillis();
            setup();
            content();
        }
    }

    /**
     * Sets the step order. Each Function gets the shared Concat and must call next() for the
     * following step to run, so a step that never calls it stops the chain there. Init comes first
     * because update, message and plugin read PJInit, and success comes last. The closing next()
     * starts the first step.
     */
    private void setup() {
        LogCompat.printMethod();
        Concat.create()
                .concat(new Concat.Function() {
                    @Override
                    public void run(Concat concat) {
                        init(concat);
                    }
                }, new Concat.Function() {
                    @Override
                    public void run(Concat concat) {
                        update(concat);
                    }
                }, new Concat.Function() {
                    @Override
                    public void run(Concat concat) {
                        message(concat);
                    }
                }, new Concat.Function() {
                    @Override
                    public void run(Concat concat) {
                        permission(concat);
                    }
                }, new Concat.Function() {
                    @Override
                    public void run(Concat concat) {
                        plugin(concat);
                    }
                }, new Concat.Function() {
                    @Override
                    public void run(Concat concat) {
                        active(concat);
                    }
                }, new Concat.Function() {
                    @Override
                    public void run(Concat concat) {
                        success();
                    }
                })
                .next();
    }

    /**
     * The activity always finishes with RESULT_OK or RESULT_CANCELED, so a caller that starts it
     * for a result learns whether the chain completed.
     */
    public static Intent splashIntent(Context context) {
        return Dctivity.dynamicIntent(context, PublishSplash.class);
    }

    /**
     * Asks whether to install the downloaded APK. The install button reruns install(), whose
     * permission callbacks show this dialog again. The quit button ends with RESULT_CANCELED. The
     * chain never advances from this dialog.
     */
    private void startInstallDialog(final File file) {
        new AlertApple().setTitle("提示")
                .setContent("游戏已下载完成，是否安装最新版？\n\n")
                .setPositiveButton("立即安装", new Alert.OnAlertClickListener() {
                    @Override
                    public void onClick(View v, Alert alert) {
                        install(file);
                    }
                })
                .setNegativeButton("退出游戏", new Alert.OnAlertClickListener() {
                    @Override
                    public void onClick(View v, Alert alert) {
                        setResult(Activity.RESULT_CANCELED);
                        failed();
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setBackPressable(false)
                .show(that, "channel_splash_install_dialog");
    }

    /**
     * Finishes only after the splash has been shown for at least the configured duration. The
     * delay is the configured duration minus the time elapsed since onCreate, with 10 ms as the
     * floor. Example: duration 3000 with elapsed 1200 gives an 1800 ms delay; elapsed 3500 gives
     * 10. The final clamp also covers elapsed exactly equal to the duration, where the remainder
     * would be 0.
     */
    private void success() {
        LogCompat.printMethod();
        final Action action = new Action() {
            @Override
            public void run() {
                // The flag is set inside the delayed action, so it becomes true only when the
                // activity actually finishes with RESULT_OK.
                mInitSuccess = true;
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        };
        long duration = System.currentTimeMillis() - mDuration;
        if (duration > Constants.Publish.getDuration()) {
            duration = 10;
        } else {
            duration = Constants.Publish.getDuration() - duration;
        }
        LogCompat.e(duration + "");
        UiThreadCompat.runDelay(action, duration <= 10 ? 10 : duration);
    }

    /**
     * Compares the installed version code with the server's target. A target that the user chose
     * to ignore is skipped even when it is newer. A newer target shows the update dialog, and an
     * equal or older one continues. When the update is forced, the dialog cannot be closed by
     * touch or back, and its cancel listener continues the chain only when the update is not
     * forced.
     */
    private void update(final Concat concat) {
        LogCompat.printMethod();
        final PJInit init = JacksonManager.manager().get(PJInit.class);
        if (init != null) {
            try {
                int version = ApkCompat.getVersionCode(getActivity());
                int target = init.getTargetVersionCode();
                LogCompat.e("检测游戏更新:本地游戏版本" + version + "---最新游戏版本" + target);
                // The stored value defaults to 0. Example: stored 42 with target 42 skips the
                // dialog, while a later target of 43 prompts again.
                if (Preferences.system().getInteger(0, "publish-ignore-version") == target) {
                    concat.next();
                } else if (target > version) {
                    new AlertAndroid().setTitle("更新提示")
                            .setContent("发现有新的安装包，请立即更新", 0xFF444444, true)
                            .setIgnoreButton("去浏览器下载", new Alert.OnAlertClickListener() {
                                @Override
                                public void onClick(View v, Alert alert) {
                                    // Opens the download URL in whatever app handles ACTION_VIEW,
                                    // then ends the activity, so the game does not start with the
                                    // old version.
                                    Uri uri = Uri.parse(init.getTargetVersionDownload());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    setResult(Activity.RESULT_CANCELED);
                                    failed();
                                }
                            })
                            .setNegativeButton(init.isForceUpdate() ? "退出游戏" : "忽略该版", new Alert.OnAlertClickListener() {
                                @Override
                                public void onClick(View v, Alert alert) {
                                    if (init.isForceUpdate()) {
                                        setResult(Activity.RESULT_CANCELED);
                                        failed();
                                    } else {
                                        // Storing the exact target means only that version is
                                        // ignored; a higher target later makes the comparison
                                        // above fail again and shows the dialog.
                                        Preferences.system().setInteger(init.getTargetVersionCode(), "publish-ignore-version");
                                        concat.next();
                                    }
                                }
                            })
                            .setPositiveButton("立即更新", new Alert.OnAlertClickListener() {
                                @Override
                                public void onClick(View v, Alert alert) {
                                    // download() leaves the chain waiting, since its completion
                                    // leads to installation, not to concat.next().
                                    download();
                                }
                            })
                            .setCanceledOnTouchOutside(!init.isForceUpdate())
                            .setOnAlertCancelListener(new Alert.OnAlertCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog, Alert alert) {
                                    if (!init.isForceUpdate()) {
                                        concat.next();
                                    }
                                }
                            })
                            .setBackPressable(!init.isForceUpdate())
                            .show(getActivity(), "game_update_dialog");
                } else {
                    concat.next();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            concat.next();
        }
    }
}
