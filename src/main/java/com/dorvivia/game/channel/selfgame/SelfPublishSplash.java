/*
 * Runs the channel startup sequence behind a splash screen and reports RESULT_OK or
 * RESULT_CANCELED to the activity that launched it. setup chains init, update, an optional notice,
 * runtime permissions, plugin loading, activation and success through a Concat. Each step calls
 * concat.next() to hand control on, or else retries after a delay, waits on a dialog, or ends the
 * splash through failed. Later steps read the CJInit response from JacksonManager. The static
 * mInitSuccess flag lets a later launch in the same process finish at once with RESULT_OK.
 */
package com.dorvivia.game.channel.selfgame;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import com.dorvivia.game.channel.http.ChannelHttpClient;
import com.dorvivia.game.channel.json.CJActive;
import com.dorvivia.game.channel.json.CJHost;
import com.dorvivia.game.channel.json.CJInit;
import com.dorvivia.game.compat.ApkCompat;
import com.dorvivia.game.compat.AssetsCompat;
import com.dorvivia.game.compat.DownloadCompat;
import com.dorvivia.game.compat.ListCompat;
import com.dorvivia.game.compat.LogCompat;
import com.dorvivia.game.compat.MetaCompat;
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
import com.dorvivia.game.rxlite.scheduler.AndroidSchedulers;
import com.dorvivia.game.rxlite.scheduler.Schedulers;
import com.dorvivia.game.serial.Concat;
import com.dorvivia.game.widget.SplashView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelfPublishSplash extends Dctivity.Dynamic {

    /**
     * Set when setup starts; testDuration logs each step's elapsed milliseconds against it.
     */
    private long mStartDuration;

    /**
     * Ensures the backup host lookup in config is attempted at most once per instance.
     */
    private boolean mConfigUsed = false;
    /**
     * Static, so it outlives this activity instance: success sets it, failed clears it, and
     * onCreate checks it.
     */
    private static boolean mInitSuccess = false;
    /**
     * Time of onCreate, used by success to keep the splash up for at least
     * Constants.Channel.getDuration().
     */
    private long mDuration;

    /**
     * Reports activation for the package tag. Both a failed response and a transport error retry
     * after 3 seconds with no limit, so the chain only moves past this step once activation
     * succeeds.
     */
    private void active(final Concat concat) {
        LogCompat.printMethod();
        ChannelHttpClient.httpClient()
                .active(MetaCompat.pkgTag(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CJActive>() {
                    @Override
                    public void accept(CJActive cjActive) {
                        if (cjActive.success()) {
                            testDuration("active");
                            concat.next();
                        } else {
                            LogCompat.e(cjActive.message());
                            UiThreadCompat.runDelay(new Runnable() {
                                @Override
                                public void run() {
                                    active(concat);
                                }
                            }, 3000L);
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
                        }, 3000L);
                    }
                });
    }

    /**
     * Reached only from init's error path. When a backup host is configured and has not been tried
     * yet, it asks that host for a new base URL. Every outcome, error included, then runs init
     * again.
     */
    private void config(final Concat concat) {
        LogCompat.printMethod();
        // With no backup host, mConfigUsed stays false, so every later init error with the network
        // up keeps coming back here and goes straight to init.
        if (!mConfigUsed && !TextUtils.isEmpty(Constants.Channel.getBakHost())) {
            mConfigUsed = true;
            ChannelHttpClient.httpClient().host(Constants.Channel.getBakHost()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CJHost>() {
                        @Override
                        public void accept(CJHost hostJson) {
                            if (hostJson.success()) {
                                if (!TextUtils.isEmpty(hostJson.getUrl())) {
                                    // Clearing the backup host also makes the check above false
                                    // from now on. The new URL must go to the HTTP client as well,
                                    // because init calls it next.
                                    Constants.Channel.setBakHost("");
                                    Constants.Channel.setHost(hostJson.getUrl());
                                    ChannelHttpClient.httpClient().setHost(hostJson.getUrl());
                                }
                            }
                            SelfPublishSplash.this.init(concat);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            SelfPublishSplash.this.init(concat);
                        }
                    });
        } else {
            init(concat);
        }
    }

    /**
     * Called only when the channel has splash images. It plays them full screen over the channel
     * color for getDuration().
     */
    private void content() {
        FrameLayout group = new FrameLayout(this.getActivity());
        group.setBackgroundColor(Constants.Channel.getColor());
        this.setContentView(group);
        SplashView splashView = new SplashView(this.getActivity());
        group.addView(splashView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        splashView.setImages(Constants.Channel.getImage()).setDuration(Constants.Channel.getDuration()).start();
    }

    /**
     * Downloads the target APK into the external cache dir. The file name carries the target
     * version code, so each version gets its own file. Progress is shown in a dialog that back and
     * outside touches cannot close, and a finished download goes to install.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void download() {
        final AlertProgress dialogProgress = new AlertProgress().setTitle("游戏更新")
                .setContent("游戏更新中").setCanceledOnTouchOutside(false)
                .setBackPressable(false).show(getActivity(), "download_dialog");

        final CJInit cjInit = JacksonManager.manager().get(CJInit.class);

        // For example, a target version code of 42 gives update.channel.42.apk.
        final File file = new File(that.getExternalCacheDir(), "update." + "channel." + cjInit.getTargetVersionCode() + ".apk");

        DownloadCompat.downloadManager().download(file, cjInit.getTargetVersionDownload(), new DownloadCompat.DownloadListener() {
            @Override
            public void onCompleted(long contentLength) {
                dialogProgress.setProgress(100, contentLength, contentLength);
                dialogProgress.dismiss();
                install(file);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastCompat.shortShow("下载失败，请重试");
                // A failed download ends the splash as cancelled rather than retrying.
                SelfPublishSplash.this.failed();
            }

            @Override
            public void onProgressChanged(long contentLength, long readLength) {
                // Percentage as a float: 2,500 of 10,000 bytes read gives 2500 / 10000 * 100 = 25.
                dialogProgress.setProgress((float) readLength / contentLength * 100, readLength, contentLength);
            }

            @Override
            public void onStart(long contentLength) {
                dialogProgress.setProgress(0, 0, contentLength);
            }
        });
    }

    /**
     * Ends the splash with RESULT_CANCELED and no transition animation. Clearing mInitSuccess
     * makes the next launch run the full sequence again.
     */
    private void failed() {
        LogCompat.printMethod();
        mInitSuccess = false;
        SelfPublishSplash.this.setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Fetches the init config. A failed response shows its message and retries after 3 seconds. A
     * transport error while online goes once to config through the backup host. Otherwise it shows
     * a toast, adding a connect hint when offline, and retries after 3 seconds.
     */
    private void init(final Concat concat) {
        LogCompat.printMethod();
        Date date = new Date();
        long now = date.getTime();

        ChannelHttpClient.httpClient()
                .init(MetaCompat.pkgTag(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CJInit>() {
                    @Override
                    public void accept(CJInit cjInit) {
                        if (cjInit.success()) {
                            testDuration("init");
                            concat.next();
                        } else {
                            ToastCompat.shortShow(cjInit.message());
                            UiThreadCompat.runDelay(new Runnable() {
                                @Override
                                public void run() {
                                    init(concat);
                                }
                            }, 3000L);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        boolean isNetworkAvailable = NetworkCompat.isNetworkAvailable(that);
                        LogCompat.e("", throwable);
                        if (isNetworkAvailable && !mConfigUsed) {
                            UiThreadCompat.runDelay(new Runnable() {
                                @Override
                                public void run() {
                                    config(concat);
                                }
                            }, 3000L);
                        } else {
                            ToastCompat.shortShow("初始化失败" + (isNetworkAvailable ? "" : "(请连接网络)"));
                            UiThreadCompat.runDelay(new Runnable() {
                                @Override
                                public void run() {
                                    init(concat);
                                }
                            }, 3000L);
                        }
                    }
                });

        // This measures only the time spent in the synchronous subscribe call above, in whole
        // seconds.
        Date date2 = new Date();
        long timeout = date2.getTime();

        // Integer division truncates: 15,999 ms gives 15 and carries on, while 16,000 ms gives 16,
        // which finishes the activity and kills the process.
        if ((timeout - now) / 1000 > 15L) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * Both the granted and the denied outcome open the install prompt. Its install button calls
     * this method again, so the user is asked until they install or choose to exit.
     */
    private void install(File local) {
        AndPermission.with(that).install()
                .file(local).onGranted(new Consumer<File>() {
            @Override
            public void accept(File file) {
                SelfPublishSplash.this.startInstallDialog(file);
            }
        })
                .onDenied(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        SelfPublishSplash.this.startInstallDialog(file);
                    }
                }).start();
    }

    /**
     * Shown only when the channel enables the dialog. It has a transparent background, and back or
     * outside touches cannot dismiss it.
     */
    private void loading() {
        if (Constants.Channel.getDialog()) {
            new GameLoading().setAlpha(Constants.Channel.getAlpha())
                    .setTitle("游戏初始化中", Constants.Channel.getLoadColor())
                    .setLoadingColor(Constants.Channel.getLoadColor())
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setCanceledOnTouchOutside(false)
                    .setBackPressable(false)
                    .show(getActivity(), "alert-loading");
        }
    }

    /**
     * Shows the server notice when one is present. The chain advances only when that dialog is
     * dismissed, whichever way it closes; with no notice it advances at once.
     */
    private void message(final Concat concat) {
        LogCompat.printMethod();
        final CJInit cjInit = JacksonManager.manager().get(CJInit.class);

        if (!TextUtils.isEmpty(cjInit.getNotify())) {

            new AlertApple().setTitle("游戏公告").setContent(cjInit.getNotify(), 0xFF333333, true)
                    .setPositiveButton("关闭", new Alert.OnAlertClickListener() {
                        @Override
                        public void onClick(View view, Alert alert) {
                        }
                    }).setNegativeButton("", new Alert.OnAlertClickListener() {
                @Override
                public void onClick(View view, Alert alert) {
                }
            }).setCanceledOnTouchOutside(false).setBackPressable(true)
                    .setOnAlertDismissListener(new Alert.OnAlertDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog, Alert alert) {
                            concat.next();
                        }
                    }).show(that, "channel_splash_notify_dialog");
        } else {
            testDuration("message");
            concat.next();
        }
    }

    /**
     * Left empty so back cannot leave the splash partway through the sequence.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * A process that has already finished the sequence returns RESULT_OK at once. Otherwise it
     * shows the loading dialog, starts the step chain and plays the splash images if there are
     * any.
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
            loading();
            setup();
            if (Constants.Channel.getImage() != null && Constants.Channel.getImage().size() > 0)
                content();
        }

    }

    /**
     * Requests the channel's permission list. On denial, only denied entries that appear in that
     * list count as required. For example, if A and B are denied and only B is listed, only B goes
     * to requestNecessaryPermissions. If none remain, the chain continues anyway.
     */
    private void permission(final Concat concat) {
        LogCompat.printMethod();
        AndPermission.with(getActivity()).runtime()
                .permission(Constants.Channel.permission())
                .onGranted(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> permissions) {
                        concat.next();
                    }
                }).onDenied(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> permissions) {
                List<String> needPermissions = new ArrayList<>();
                for (String permission : permissions) {
                    if (Constants.Channel.permission().contains(permission))
                        needPermissions.add(permission);
                }
                if (needPermissions.size() > 0)
                    requestNecessaryPermissions(concat, needPermissions);
                else {
                    testDuration("permission");
                    concat.next();
                }
            }
        }).start();
    }

    /**
     * Runs on an AsyncTask background thread. For each plugin listed in CJInit it releases the
     * bundled copy from assets, downloads the server copy if needed, and loads it. A failure for
     * one plugin is printed and the loop goes on. onPostExecute advances the chain on the main
     * thread whatever happened.
     */
    @SuppressLint("StaticFieldLeak")
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void plugin(final Concat concat) {
        LogCompat.printMethod();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                CJInit cjInit = JacksonManager.manager().get(CJInit.class);
                for (CJInit.Plugin plugin :
                        cjInit.getPlugins()) {
                    try {
                        AssetsCompat.release(that, "com.dorvivia.game/libs/", plugin.getName());
                        File pluginFile = new File(AssetsCompat.getDir(that), plugin.getName());

                        // A download is needed when the released file is missing, is not a regular
                        // file, or is too old. For example, a bundled version code of 3 against a
                        // required version of 4 downloads over it.
                        if (null == pluginFile || !pluginFile.exists() || !pluginFile.isFile() || ApkCompat.getVersionCode(that, pluginFile) < plugin.getVersion()) {
                            DownloadCompat.downloadManager().download(pluginFile, plugin.getUrl());
                        }

                        AppPlugin.loadPlugin(pluginFile);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                testDuration("plugin");
                concat.next();
            }
        }.execute();
    }

    /**
     * Lists the missing permissions in an HTML dialog. When needSetting is true, the positive
     * button opens system settings and rechecks on return; otherwise it asks again at runtime.
     * Either way, a further refusal comes back here, and the negative button ends the splash
     * through failed.
     */
    private void requestNecessaryPermissions(final Concat concat, final List<String> permissions) {
        LogCompat.printMethod();
        AndPermission.hasAlwaysDeniedPermission(getActivity(), new String[]{"android.permission.READ_PHONE_STATE"});
        boolean allDenied = true;
        for (String permission :
                permissions) {
            if (!AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                allDenied = false;
                break;
            }
        }
        // An empty list never enters the loop, which leaves needSetting true.
        final boolean needSetting = allDenied;

        String texts = "";

        for (String text :
                Permission.transformText(getActivity(), permissions)) {
            // Each readable permission name becomes its own red, bold line inside the message.
            texts += String.format("<br><font color=\"#ff0000\"><b>%s</b></font></br>", text);
        }

        String content = String.format("<p>进入游戏需要以下%s<br>权限，否则您将无法登陆游戏</br></p>", texts);

        new AlertApple().setTitle("温馨提示").setContent(content, 0xFF333333, true)
                .setPositiveButton(needSetting ? "开通权限" : "继续授权", new Alert.OnAlertClickListener() {
                    @Override
                    public void onClick(View view, Alert alert) {
                        if (needSetting) {
                            AndPermission.with(getActivity()).runtime().setting().onGranted(new Consumer<Void>() {
                                @Override
                                public void accept(Void data) {
                                    // Returning from settings carries no grant result, so the
                                    // permissions are checked again. All of them must be held
                                    // before the chain continues.
                                    if (AndPermission.hasPermissions(getActivity(), ListCompat.toStringArray(permissions))) {
                                        concat.next();
                                    } else {
                                        requestNecessaryPermissions(concat, permissions);
                                    }
                                }
                            }).start(4097);
                        } else {
                            AndPermission.with(getActivity()).runtime()
                                    .permission(ListCompat.toStringArray(permissions))
                                    .onGranted(new Consumer<List<String>>() {
                                        @Override
                                        public void accept(List<String> permissions) {
                                            concat.next();
                                        }
                                    }).onDenied(new Consumer<List<String>>() {
                                @Override
                                public void accept(List<String> permissions) {
                                    requestNecessaryPermissions(concat, permissions);
                                }
                            }).start();
                        }
                    }
                }).setNegativeButton("狠心拒绝", new Alert.OnAlertClickListener() {
            @Override
            public void onClick(View view, Alert alert) {
                failed();
            }
        }).setCanceledOnTouchOutside(false).setBackPressable(false).show(getActivity(), "necessary_permission_dialog");
    }

    /**
     * Steps run strictly in this order, each starting only when the one before calls next. update,
     * message and plugin read CJInit, so they come after init has succeeded. The notice step is
     * skipped for hard-game channels. success is last and never calls next.
     */
    private void setup() {
        LogCompat.printMethod();
        mStartDuration = System.currentTimeMillis();
        Concat.create().concat(new Concat.Function() {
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
                if (!Constants.Channel.isHardGame())
                    message(concat);
                else
                    concat.next();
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
        }).next();
    }

    /**
     * Builds the launch intent through Dctivity.dynamicIntent, since this class is a
     * Dctivity.Dynamic and not a declared activity.
     */
    public static Intent splashIntent(Context context) {
        return Dctivity.dynamicIntent(context, SelfPublishSplash.class);
    }

    /**
     * The install button goes back through install and its permission step, which brings this
     * dialog back. Exit ends the splash as cancelled.
     */
    private void startInstallDialog(final File local) {
        new AlertApple().setTitle("提示").setContent("游戏已下载完成，是否安装最新版？\n\n").setPositiveButton("立即安装", new Alert.OnAlertClickListener() {
            @Override
            public void onClick(View view, Alert alert) {
                SelfPublishSplash.this.install(local);
            }
        }).setNegativeButton("退出游戏", new Alert.OnAlertClickListener() {
            @Override
            public void onClick(View view, Alert alert) {
                setResult(Activity.RESULT_CANCELED);
                failed();
            }
        }).setCanceledOnTouchOutside(false).setBackPressable(false).show(that, "channel_splash_install_dialog");
    }

    /**
     * Delays finishing so the splash stays up for at least getDuration() after onCreate, with a
     * floor of 10. For example, with a getDuration() of 3000 and 1200 elapsed, the delay is 1800.
     * With 3500 elapsed it is 10.
     */
    private void success() {
        LogCompat.printMethod();
        Action action = new Action() {
            @Override
            public void run() {
                mInitSuccess = true;
                SelfPublishSplash.this.setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        };
        long duration = System.currentTimeMillis() - mDuration;
        if (duration > Constants.Channel.getDuration())
            duration = 10;
        else
            duration = Constants.Channel.getDuration() - duration;
        LogCompat.e(duration + "");
        if (duration <= 10) {
            duration = 10;
        }
        UiThreadCompat.runDelay(action, duration);
    }

    /**
     * Logs the step name and the milliseconds since setup started, for example "init-850".
     */
    private void testDuration(String value) {
        LogCompat.e(value + "-" + (System.currentTimeMillis() - mStartDuration));
    }

    /**
     * Compares the installed version code with the server target. A target equal to the stored
     * ignored version continues straight away. A higher target shows an update dialog. An equal or
     * lower target continues.
     */
    private void update(final Concat concat) {
        LogCompat.printMethod();
        final CJInit cjInit = JacksonManager.manager().get(CJInit.class);
        if (null != cjInit) {
            try {
                int versionCode = ApkCompat.getVersionCode(getActivity());
                int targetVersionCode = cjInit.getTargetVersionCode();
                LogCompat.e("检测游戏更新:" + "本地游戏版本" + versionCode + "---" + "最新游戏版本" + targetVersionCode);
                // The ignore check runs before the version compare, so a target the user chose to
                // skip is never offered again.
                if (Preferences.system().getInteger(0, "publish-ignore-version") == targetVersionCode) {
                    testDuration("update");
                    concat.next();
                } else if (targetVersionCode > versionCode) {
                    AlertAndroid alertAndroid = new AlertAndroid().setTitle("更新提示").setContent("发现有新的安装包，请立即更新", 0xFF444444, true);
                    // Opens the download URL in a browser and ends the splash as cancelled.
                    alertAndroid.setIgnoreButton("去浏览器下载", new Alert.OnAlertClickListener() {
                        @Override
                        public void onClick(View view, Alert alert) {
                            Uri uri = Uri.parse(cjInit.getTargetVersionDownload());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            setResult(Activity.RESULT_CANCELED);
                            SelfPublishSplash.this.failed();
                        }
                    });

                    // With a forced update this button exits. Otherwise it stores the target
                    // version as ignored and continues, so the same version is not offered again.
                    alertAndroid.setNegativeButton(cjInit.isForceUpdate() ? "退出游戏" : "忽略该版", new Alert.OnAlertClickListener() {
                        @Override
                        public void onClick(View view, Alert alert) {
                            if (cjInit.isForceUpdate()) {
                                setResult(Activity.RESULT_CANCELED);
                                SelfPublishSplash.this.failed();
                            } else {
                                Preferences.system().setInteger(cjInit.getTargetVersionCode(), "publish-ignore-version");
                                concat.next();
                            }
                        }
                    })
                            .setPositiveButton("立即更新", new Alert.OnAlertClickListener() {
                                @Override
                                public void onClick(View view, Alert alert) {
                                    SelfPublishSplash.this.download();
                                }
                            })
                            .setCanceledOnTouchOutside(!cjInit.isForceUpdate())
                            .setOnAlertCancelListener(new Alert.OnAlertCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog, Alert alert) {
                                    if (!cjInit.isForceUpdate())
                                        concat.next();
                                }
                            })
                            .setBackPressable(!cjInit.isForceUpdate())
                            .show(getActivity(), "game_update_dialog");

                } else {
                    concat.next();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            testDuration("update");
            concat.next();
        }


    }
}
