/*
 * Checks a server for a newer build of the running app, then downloads and installs it from within
 * the Activity the checker holds. There are two entry paths. checkAppUpdate posts to a
 * configurable server-list endpoint and compares the returned version code with the installed one.
 * checkFirUpdate fetches version data through VersionChecker and offers it directly. Both paths
 * end in a confirm dialog whose positive button calls downloadApk, which saves to a fixed file
 * name and then passes the file to installApk. installApk only proceeds when the package name and
 * signing certificates match the running app.
 */
package com.alnonix.lmiotappv4.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.AppUpdate;
import com.alnonix.lmiotappv4.bean.FirAppVersion;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * @description: 检查app更新
 */
public class AppUpdateChecker {

    /**
     * Held weakly so a pending network callback does not keep a finished Activity alive; every
     * method that needs a Context reads it again and returns early when it is null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * isChecking is tested at the start of both check methods and cleared in every result
     * callback; isDownloading is set while progress arrives and cleared when the download ends,
     * fails or is cancelled.
     */
    private boolean isChecking, isDownloading;

    public AppUpdateChecker(Activity the) {
        activityRef = new WeakReference<>(the);
    }

    private void showToast(String message) {
        if (activityRef.get() == null)
            return;

        Toast.makeText(activityRef.get(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检测更新
     *
     * @param tag         Tag
     * @param showMessage 是否提示信息
     */
    public void checkAppUpdate(final String tag, final boolean showMessage) {
        // A check already marked in progress turns this call into a no-op.
        if (isChecking)
            return;

        // The tag argument becomes the application form value, while the checker itself is the
        // OkGo request tag, so cancelling by this checker's tag would stop the request.
        postServerList(tag, this, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                // Every failure found in onSuccess is routed here, so this is the one place that
                // clears the flag, optionally shows a toast and logs.
                isChecking = false;
                if (showMessage)
                    showToast("");

                Logger.e("", response.getException());
                isChecking = false;
            }

            @Override
            public void onSuccess(Response<String> response) {
                isChecking = false;
                // Each check in turn (HTTP status, non-empty body, non-null parsed object,
                // non-empty data list) sends a failure to onError instead of continuing.
                if (!response.isSuccessful()) {
                    onError(response);
                    return;
                }

                String body = response.body();
                if (TextUtils.isEmpty(body)) {
                    onError(response);
                    return;
                }

                try {
                    AppUpdate appUpdate = GsonUtil.newGson().fromJson(body, AppUpdate.class);
                    if (appUpdate == null) {
                        onError(response);
                        return;
                    }

                    List<AppUpdate.Data> data = appUpdate.getData();
                    if (data == null || data.isEmpty()) {
                        onError(response);
                        return;
                    }

                    // Only the first entry whose serverType is AppUpdateUrl is used; if no entry
                    // matches, the loop ends with no dialog and no message, even when showMessage
                    // is true.
                    for (AppUpdate.Data item : data) {
                        if (TextUtils.equals(item.getServerType(), "AppUpdateUrl")) {
                            try {
                                // With installed code 41, a server value of "42" opens the dialog,
                                // while "41" or lower shows the up-to-date toast if showMessage is
                                // set; a non-numeric value such as "4.2" throws and counts as an
                                // error. getVersionCode returns -1 when it cannot read the
                                // package, which makes any non-negative server code count as
                                // newer.
                                int newVersionCode = Integer.valueOf(item.getVersionCode());
                                if (getVersionCode() < newVersionCode) {
                                    showUpdateDialog(item.getUpdateMsg(), item.getDownloadUrl());
                                } else {
                                    if (showMessage)
                                        showToast("当前已经是最新版");
                                }
                                return;
                            } catch (NumberFormatException Unused) {
                                onError(response);
                                return;
                            }
                        }
                    }

                } catch (Exception e) {
                    onError(response);
                }
            }
        });
    }

    /**
     * The check the user asks for (settings): like checkAppUpdate for this app's update mark,
     * telling the result either way. tag and version are this check's request tag and the
     * running version.
     */
    public void checkUpdate(Object tag, String version) {
        // The application value is the stored update mark for this Activity and showMessage is
        // forced on; version is only written to the log, and checkAppUpdate uses its own request
        // tag.
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        Logger.d("checkUpdate %s from %s", AppConfigUtils.getUpdateMark(activity), version);
        checkAppUpdate(AppConfigUtils.getUpdateMark(activity), true);
    }

    /**
     * 发起配置请求
     *
     * @param application 应用类型
     * @param tag         TAG
     * @param callback    请求回调
     */
    public void postServerList(String application, Object tag, StringCallback callback) {

        // The endpoint is read from preferences under SERVER_LIST_URL, with a built-in fallback;
        // the request runs asynchronously and reports only to the given callback.
        PostRequest request = OkGo.<String>post(PreferenceUtils.getString(AppConfigUtils.SERVER_LIST_URL, "http://appadmin.example/app/getserverlist")).tag(tag);

        request.params("application", application);

        request.execute(callback);
    }

    private void showUpdateDialog(String message, final String downloadUrl) {
        // An empty message is replaced with a default text; after trimming, literal backslash-n
        // sequences from the server become real line breaks.
        message = TextUtils.isEmpty(message) ? "改进并优化应用" : message;
        message = "" + message.trim().replace("\\n", "\n");

        Activity activity = activityRef.get();
        if (activity == null)
            return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title("");
        builder.content(message);
        builder.positiveText("");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (TextUtils.isEmpty(downloadUrl)) {
                    showToast("");
                    return;
                }

                downloadApk(downloadUrl);
            }
        });
        builder.negativeText("");
        // autoDismiss closes the dialog on either button.
        builder.autoDismiss(true);
        builder.build().show();
    }

    /**
     * 检测 fir.im 更新
     *
     * @param tag 请求标签
     * @param url 最新版本获取接口
     */
    public void checkFirUpdate(@NonNull Object tag, @NonNull String url) {
        if (isChecking)
            return;

        VersionChecker.checkLatestVersion(tag, url, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                isChecking = false;
                super.onError(response);
                Logger.e(response.getException(), "checkDebugUpdate");
            }

            @Override
            public void onSuccess(Response<String> response) {
                isChecking = false;
                // A failed status, an empty body, a JSON exception and a null result each go to
                // onError, which only clears the flag and logs.
                if (!response.isSuccessful()) {
                    onError(response);
                    return;
                }

                if (TextUtils.isEmpty(response.body())) {
                    onError(response);
                    return;
                }

                String resString = response.body();
                FirAppVersion version;
                try {
                    version = GsonUtil.newGson().fromJson(resString, FirAppVersion.class);
                } catch (Exception e) {
                    onError(response);
                    return;
                }
                if (version == null) {
                    onError(response);
                    return;
                }

                // No version comparison happens on this path: any response that parses into a
                // non-null FirAppVersion opens the dialog.
                showFirUpdateDialog(version);
            }
        });
    }

    private void showFirUpdateDialog(final FirAppVersion version) {
        Activity activity = activityRef.get();
        if (activity == null)
            return;

        // The changelog and the short version string are passed to String.format in that order.
        String message = String.format("",
                version.getChangelog(), version.getVersionShort());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title("");
        builder.content(message);
        builder.positiveText("");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                downloadApk(version.getInstallUrl());
            }
        });
        builder.negativeText("");
        builder.autoDismiss(true);
        builder.build().show();
    }

    /**
     * 下载APK
     *
     * @param downloadUrl 链接
     */
    private void downloadApk(String downloadUrl) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // 获取目录
        File externalFilesDir = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the download then
        // stops with a toast.
        if (externalFilesDir == null) {
            showToast("");
            return;
        }
        final String dirPath = externalFilesDir.getAbsolutePath();

        // 删除文件
        File file = new File(dirPath + "/newApk.apk");
        // The target path is fixed, so a file left from an earlier download is removed before a
        // new one is written there.
        if (file.exists()) {
            if (file.delete()) {
                Logger.d("delete file");
            }
        }

        // 准备进度对话框
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title("");
        builder.content("正在下载更新");  // 正在下载更新
        builder.progress(false, 100);
        builder.negativeText("");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.cancel();
            }
        });
        // With autoDismiss, back-press cancelling and outside touches all off, the Cancel button
        // is the only way to close the dialog, and it uses cancel() so the OnCancelListener below
        // runs.
        builder.autoDismiss(false);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog downloadDialog = builder.build();

        // OnCancelListener,中断下载
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling deletes any partly written file and stops the request by tag; this
                // tag string must stay identical to the one given to the GetRequest.
                File file = new File(dirPath + "/newApk.apk");
                if (file.exists()) {
                    if (file.delete()) {
                        Logger.d("delete file");
                    }
                }
                OkGo.getInstance().cancelTag("downloadApk");
                isDownloading = false;
            }
        });
        downloadDialog.show();

        // 定义下载和回调
        GetRequest request = OkGo.<File>get(downloadUrl).tag("downloadApk");

        // FileCallback writes to dirPath/newApk.apk, the same path that the cleanup code deletes.
        request.execute(new FileCallback(dirPath, "newApk.apk") {
            @Override
            public void onError(Response<File> response) {
                downloadDialog.dismiss();
                isDownloading = false;
            }

            @Override
            public void onSuccess(Response<File> response) {
                // installApk receives the file only when the status is successful and a body is
                // present; the progress dialog is dismissed after installApk returns.
                if (response.isSuccessful() && response.body() != null) {
                    installApk(response.body());
                    downloadDialog.dismiss();
                }
                isDownloading = false;
            }

            @Override
            public void downloadProgress(Progress progress) {
                // fraction runs from 0 to 1 and the cast truncates, so a fraction of 0.537 shows
                // as 53.
                int percent = (int) (progress.fraction * 100);
                downloadDialog.setProgress(percent);
                isDownloading = true;
            }
        });
    }

    /**
     * 安装APK
     *
     * @param file 文件
     */
    private void installApk(File file) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // A file whose package name or signing certificates differ from the running app is deleted
        // and rejected with a toast before any installer is started.
        if (!matchesInstalledPackage(activity, file)) {
            if (file.exists() && file.delete()) {
                Logger.d("delete file");
            }
            showToast("");
            return;
        }

        // AndPermission's install request starts installation of the file; if the install
        // permission is denied, onDenied shows the request_permission_null text.
        com.yanzhenjie.permission.install.InstallRequest installer = com.yanzhenjie.permission.AndPermission.with(activity).install();
        installer.file(file);
        installer.onDenied(new com.yanzhenjie.permission.Action<File>() {
            @Override
            public void onAction(File file) {
                showToast(activity.getString(R.string.request_permission_null));
            }
        });
        installer.start();
    }

    private boolean matchesInstalledPackage(Activity activity, File file) {
        PackageManager pm = activity.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse as a package, which fails
        // the check in the same way a different package name does.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !TextUtils.equals(archive.packageName, activity.getPackageName()))
            return false;
        try {
            // The archive must carry at least one signature, and Arrays.equals compares the arrays
            // element by element, so a different count or order of certificates also fails; if the
            // installed package cannot be found, the result is false.
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int getVersionCode() {
        Activity activity = activityRef.get();
        // Returns -1 when the Activity is gone or NameNotFoundException is caught; otherwise it
        // returns the int versionCode field of PackageInfo.
        if (activity == null)
            return -1;

        PackageManager pm = activity.getPackageManager();

        int versionCode = -1;
        try {
            versionCode = pm.getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

}
