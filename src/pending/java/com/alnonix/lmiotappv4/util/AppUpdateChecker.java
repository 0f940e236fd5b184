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

    private WeakReference<Activity> activityRef;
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
        if (isChecking)
            return;

        postServerList(tag, this, new b.b.a.c.d() {
            @Override
            public void a(Response<String> response) {
                super.a(response);

                isChecking = false;
                if (showMessage)
                    showToast("");

                Logger.e("", response.b());
                isChecking = false;
            }

            @Override
            public void b(Response<String> response) {
                isChecking = false;
                if (!response.f()) {
                    a(response);
                    return;
                }

                String body = response.a();
                if (TextUtils.isEmpty(body)) {
                    a(response);
                    return;
                }

                try {
                    AppUpdate appUpdate = GsonUtil.newGson().fromJson(body, AppUpdate.class);
                    if (appUpdate == null) {
                        a(response);
                        return;
                    }

                    List<AppUpdate.Data> data = appUpdate.getData();
                    if (data == null || data.isEmpty()) {
                        a(response);
                        return;
                    }

                    for (AppUpdate.Data item : data) {
                        if (TextUtils.equals(item.getServerType(), "AppUpdateUrl")) {
                            try {
                                int newVersionCode = Integer.valueOf(item.getVersionCode());
                                if (getVersionCode() < newVersionCode) {
                                    showUpdateDialog(item.getUpdateMsg(), item.getDownloadUrl());
                                } else {
                                    if (showMessage)
                                        showToast("当前已经是最新版");
                                }
                                return;
                            } catch (NumberFormatException Unused) {
                                a(response);
                                return;
                            }
                        }
                    }

                } catch (Exception e) {
                    a(response);
                }
            }
        });
    }

    /**
     * 发起配置请求
     *
     * @param application 应用类型
     * @param tag         TAG
     * @param callback    请求回调
     */
    public void postServerList(String application, Object tag, b.b.a.c.d callback) {

        PostRequest request = b.b.a.a_2.b("http://appadmin.example/app/getserverlist").tag(tag);

        request.params("application", application);

        request.execute(callback);
    }

    private void showUpdateDialog(String message, final String downloadUrl) {
        message = TextUtils.isEmpty(message) ? "改进并优化应用" : message;
        message = "" + message.trim().replace("", "\n");

        Activity activity = activityRef.get();
        if (activity == null)
            return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.e("");
        builder.a(message);
        builder.d("");
        builder.c(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (TextUtils.isEmpty(downloadUrl))
                    showToast("");

                downloadApk(downloadUrl);
            }
        });
        builder.b("");
        builder.a(true);
        builder.a().show();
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

        VersionChecker.checkLatestVersion(tag, url, new b.b.a.c.d() {
            @Override
            public void a(Response<String> response) {
                isChecking = false;
                super.a(response);
                Logger.e(response.c(), "checkDebugUpdate");
            }

            @Override
            public void b(Response<String> response) {
                isChecking = false;
                if (!response.f()) {
                    a(response);
                    return;
                }

                if (TextUtils.isEmpty(response.a())) {
                    a(response);
                    return;
                }

                String resString = response.a();
                FirAppVersion version = GsonUtil.newGson().fromJson(resString, FirAppVersion.class);
                if (version == null) {
                    a(response);
                    return;
                }

                showFirUpdateDialog(version);
            }
        });
    }

    private void showFirUpdateDialog(final FirAppVersion version) {
        Activity activity = activityRef.get();
        if (activity == null)
            return;

        String message = String.format("",
                version.getChangelog(), version.getVersionShort());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.e("");
        builder.a(message);
        builder.d("");
        builder.c(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                downloadApk(version.getInstallUrl());
            }
        });
        builder.b("");
        builder.a(true);
        builder.a().show();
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
        if (externalFilesDir == null) {
            showToast("");
            return;
        }
        final String dirPath = externalFilesDir.getAbsolutePath();

        // 删除文件
        File file = new File(dirPath + "/newApk.apk");
        if (file.exists()) {
            if (file.delete()) {
                Logger.d("delete file");
            }
        }

        // 准备进度对话框
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.e("");
        builder.a("正在下载更新");  // 正在下载更新
        builder.a(false, 100);
        builder.b("");
        builder.a(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.cancel();
            }
        });
        builder.a(false);
        builder.b(false);
        builder.c(false);
        final MaterialDialog downloadDialog = builder.a();

        // OnCancelListener,中断下载
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                File file = new File(dirPath + "/newApk.apk");
                if (file.exists()) {
                    if (file.delete()) {
                        Logger.d("delete file");
                    }
                }
                b.b.a.a_2.i().a((Object) "downloadApk");
                isDownloading = false;
            }
        });
        downloadDialog.show();

        // 定义下载和回调
        GetRequest request = b.b.a.a_2.a(downloadUrl).tag("downloadApk");

        request.execute(new b.b.a.c.c_2(dirPath, "newApk.apk") {
            @Override
            public void a(Response<File> response) {
                downloadDialog.dismiss();
                isDownloading = false;
            }

            @Override
            public void b(Response<File> response) {
                if (response.f() && response.a() != null) {
                    installApk(response.a());
                    downloadDialog.dismiss();
                }
                isDownloading = false;
            }

            @Override
            public void b(Progress progress) {
                int percent = (int) (progress.fraction * 100);
                downloadDialog.a(percent);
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

        if (!matchesInstalledPackage(activity, file)) {
            if (file.exists() && file.delete()) {
                Logger.d("delete file");
            }
            showToast("");
            return;
        }

        com.yanzhenjie.permission.g.b_2 installer = com.yanzhenjie.permission.b_2.a(activity).b();
        installer.a(file);
        installer.a(new com.yanzhenjie.permission.a_2<File>() {
            @Override
            public void a(File file) {
                showToast(activity.getString(R.string.request_permission_null));
            }
        });
        installer.start();
    }

    private boolean matchesInstalledPackage(Activity activity, File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !TextUtils.equals(archive.packageName, activity.getPackageName()))
            return false;
        try {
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
