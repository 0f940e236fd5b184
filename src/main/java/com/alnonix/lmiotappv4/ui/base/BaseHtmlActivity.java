/*
 * Base for screens that show a locally stored HTML bundle in a WebView and keep it up to date.
 * checkHtmlUpdate fetches a JSON version from downloadUrl and compares it with the version saved
 * under versionPrefKey. On a difference the user is asked, and on OK the zip is downloaded into
 * the web folder and extracted on a background thread into web plus htmlSubDir. waitForUnzip polls
 * the result on the WebView's handler and then calls the subclass's loadUrl. The zip name, sub
 * dir, URL, pref key and webView must be set before this flow starts, and JsBridge lets page
 * scripts read app settings and trigger back navigation.
 */
package com.alnonix.lmiotappv4.ui.base;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.h5.H5Config;
import com.alnonix.lmiotappv4.bean.h5.H5Version;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.LanguageUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.StorageUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

@SuppressLint("Registered")
public abstract class BaseHtmlActivity extends BaseActivity {
    protected String zipFileName;
    protected String htmlSubDir;
    protected String downloadUrl;
    protected String versionPrefKey;
    protected String remoteVersion;
    protected WebView webView;
    /**
     * Set when new content is loaded; the next onPageFinished clears history and resets it, so
     * back cannot return to pages of the previous bundle.
     */
    protected boolean needClearHistory = false;
    /**
     * Written by the extraction thread and polled by waitForUnzip; null means the extraction call
     * has not returned yet.
     */
    private ProgressMonitor unzipMonitor;

    private void waitForUnzip() {
        // Re-checks every second through the WebView's handler until the extraction thread has
        // stored a monitor; onDestroy removes these posted callbacks.
        if (unzipMonitor == null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForUnzip();
                }
            }, 1000);
            return;
        }

        int state = unzipMonitor.getResult();
        if (state == ProgressMonitor.RESULT_SUCCESS) {
            // htmlSubDir is appended right after "/web", so it needs its own leading separator;
            // e.g. "/panel" gives <storage>/web/panel.
            String url = StorageUtils.getStoragePath(BaseHtmlActivity.this)
                    + "/web" + htmlSubDir;
            needClearHistory = true;
            loadUrl(url, false);
            dismissLoading();
            // The new version is saved only after a successful extraction, so a failed download or
            // unzip is offered again by the next update check.
            if (!TextUtils.isEmpty(remoteVersion)) {
                PreferenceUtils.putString(versionPrefKey, remoteVersion);
            }
        } else {
            if (state == ProgressMonitor.RESULT_ERROR) {
                Toast.makeText(BaseHtmlActivity.this,
                        R.string.load_failure, Toast.LENGTH_SHORT).show();
                Logger.e(unzipMonitor.getException(), "unzipFile");
                dismissLoading();
            } else {
                // Neither success nor error yet, so poll again in one second.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForUnzip();
                    }
                }, 1000);
            }
        }
    }

    protected void downloadHtmlZip(String url) {
        showLoading(getString(R.string.device_add_loading_file));
        // The zip is saved in the web folder itself under zipFileName; extraction then unpacks it
        // into web plus htmlSubDir.
        String webDir = StorageUtils.getStoragePath(this) + "/web/";
        OkGo.<File>get(url)
                .tag("downloadHtmlZip")
                .execute(new FileCallback(webDir, zipFileName) {
                    @Override
                    public void onError(Response<File> response) {
                        Logger.e(response.getException(), "downloadZipFile");
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body();
                        if (file == null) {
                            dismissLoading();
                            return;
                        }
                        String zipFile = file.getPath();
                        unzipAndLoad(zipFile);
                    }
                });
    }

    public void evaluateJavascript(String script) {
        if (webView == null) {
            return;
        }
        // JavascriptInterface calls arrive on a WebView background thread, so the script is posted
        // to the UI thread. webView is checked again inside because onDestroy may clear it before
        // the post runs.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                webView.evaluateJavascript(script, null);
            }
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    protected abstract void loadUrl(String url, boolean cache);

    public void setVersionPrefKey(String versionPrefKey) {
        this.versionPrefKey = versionPrefKey;
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    public void setHtmlSubDir(String htmlSubDir) {
        this.htmlSubDir = htmlSubDir;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    protected void showUpdateDialog(final String url) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(R.string.device_add_has_new_file);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Appending "?v=" and the current milliseconds makes each download URL distinct,
                // so an older cached zip is not served.
                downloadHtmlZip(url + "?v=" + System.currentTimeMillis());
            }
        });
        // Cancelling downloads nothing and leaves the stored version unchanged, so the next check
        // asks again.
        builder.negativeText(R.string.cancel);
        builder.show();
    }

    protected void unzipAndLoad(final String zipPath) {
        final String webDir = StorageUtils.getStoragePath(BaseHtmlActivity.this)
                + "/web" + htmlSubDir;
        // Extraction runs off the UI thread while waitForUnzip polls on it; the two share only
        // unzipMonitor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                unzipMonitor = unzipFile(zipPath, webDir);
            }
        }).start();
        waitForUnzip();
    }

    protected void checkHtmlUpdate() {
        // With no download URL no check is made, and any loading dialog is left as it is.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        OkGo.<String>get(downloadUrl)
                .tag("downloadHtmlZip")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        Logger.e(response.getException(), "getHtmlMsg");
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (TextUtils.isEmpty(response.body())) {
                            dismissLoading();
                            return;
                        }

                        try {
                            H5Version h5Version = GsonUtil.newGson().fromJson(response.body(),
                                    H5Version.class);
                            String version = PreferenceUtils.getString(
                                    versionPrefKey, "");
                            // remoteVersion is kept in a field and is only saved by waitForUnzip
                            // after a successful install.
                            remoteVersion = h5Version.getVersion();
                            // Any difference between the stored and remote strings offers the
                            // update, not only a higher version.
                            if (!TextUtils.equals(version, remoteVersion)) {
                                showUpdateDialog(h5Version.getDownload());
                            } else {
                                dismissLoading();
                            }
                        } catch (Exception e) {
                            dismissLoading();
                            showToast(R.string.un_know_error);
                            Logger.e(e, "getHtmlMsg");
                        }
                    }

                });
    }

    protected boolean isHtml5TestEnabled() {
        return PreferenceUtils.getBoolean("HTML_5_TEST_ENABLE", false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView() {
        // Requires webView to be assigned first.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // local file access
        settings.setAllowFileAccess(true);
        // These let scripts in the extracted file pages read other local files and reach content
        // from any origin.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);
        // Bypasses the HTTP cache, so each load reads fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);

        settings.setSaveFormData(false);

        // Remote debugging of page content follows the HTML_5_TEST_ENABLE preference; this static
        // setting applies to every WebView in the process.
        if (isHtml5TestEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        } else {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, whatever its host, loads inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (needClearHistory) {
                    webView.clearHistory();
                    needClearHistory = false;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and only closes the screen when there is
        // nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unzipMonitor = null;
        if (webView != null) {
            // Pending posts such as the unzip poll are removed, the page is blanked and the view
            // is detached before destroy; the parent cast assumes webView is still in a layout.
            if (webView.getHandler() != null) {
                webView.getHandler().removeCallbacksAndMessages(null);
            }
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;
        }

        // Cancels any running version check or zip download, since both share this tag.
        OkGo.getInstance().cancelTag("downloadHtmlZip");
        super.onDestroy();
    }

    protected boolean isCurtainSwitchBound(DeviceDetail deviceDetail) {
        // The type key is the device type with the zone id appended, and it must be both a curtain
        // type and one that supports binding.
        String type = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
        boolean isCurtain = DeviceTypeUtils.getInstant().isCurtain(type)
                && DeviceTypeUtils.getInstant().supportBind(type);
        if (isCurtain) {
            String content = deviceDetail.getContent();
            DeviceStateRecv deviceState = GsonUtil.getGson().fromJson(
                    content, DeviceStateRecv.class);
            if (deviceState != null) {
                // Bound means the stored state JSON has a non-empty switchBind0; content that
                // parses to null yields false.
                return !TextUtils.isEmpty(deviceState.getSwitchBind0());
            }
        }
        return false;
    }

    public void addJsBridge(JsBridge bridge) {
        // Pages reach the bridge as the global androidNotify object; webView must exist before
        // this is called.
        webView.addJavascriptInterface(bridge, "androidNotify");
    }

    @Nullable
    private ProgressMonitor unzipFile(String zipPath, String webDir) {
        // Returns null when either path is empty.
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(webDir)) {
            return null;
        }

        try {
            ZipFile zipFile = new ZipFile(zipPath);
            File baseDir = new File(webDir);
            // Every entry name is checked before anything is written, so a single entry that
            // resolves outside webDir fails the whole archive and nothing is extracted.
            for (Object item : zipFile.getFileHeaders()) {
                FileHeader header = (FileHeader) item;
                if (!isInsideDir(baseDir, header.getFileName())) {
                    throw new ZipException("invalid zip entry: " + header.getFileName());
                }
            }
            zipFile.extractAll(webDir);
            // waitForUnzip reads this monitor through unzipMonitor.
            return zipFile.getProgressMonitor();
        } catch (ZipException e) {
            Logger.e(e, "unzip");
            // Failures become a monitor already marked RESULT_ERROR with the cause attached, so
            // waitForUnzip reports them like any other extraction error.
            ProgressMonitor errorMonitor = new ProgressMonitor();
            errorMonitor.setResult(ProgressMonitor.RESULT_ERROR);
            errorMonitor.setException(e);
            return errorMonitor;
        }
    }

    private static boolean isInsideDir(File baseDir, String entryName) {
        if (entryName == null) {
            return false;
        }
        try {
            String base = baseDir.getCanonicalPath();
            // Canonical paths resolve ".." before comparing; e.g. base /w/a with entry "../b"
            // gives /w/b, which fails. The separator in the prefix check stops /w/ab from passing
            // as inside /w/a.
            String target = new File(baseDir, entryName).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Exposed to page scripts. It holds the activity weakly, so the WebView that keeps the bridge
     * does not keep the activity alive, and each call returns early once the activity is gone.
     */
    public static class JsBridge {
        protected Gson gson;
        protected WeakReference<BaseHtmlActivity> activityRef;

        public JsBridge(BaseHtmlActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.gson = GsonUtil.newGson();
        }

        @JavascriptInterface
        public void jsGetConfig(String message) {
            final BaseHtmlActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            H5Config config = new H5Config();
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            // colorPrimary is resolved through the current theme to a color resource; masking with
            // 0xFFFFFF drops the alpha, so e.g. 0xFF3F51B5 becomes "#3F51B5".
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
            String color = String.format("#%06X", 0xFFFFFF &
                            ContextCompat.getColor(activity, typedValue.resourceId));
            config.setColor(color);
            String language;
            // 1: simplified Chinese, 3: traditional Chinese
            switch (LanguageUtils.getLanguage(activity)) {
                case 1:
                    language = "zh-Hans";
                    break;
                case 3:
                    language = "zh-Hant";
                    break;
                default:
                    // Any other language setting falls back to English.
                    language = "en";
                    break;
            }
            config.setLanguage(language);
            config.setUserId(activity.getUserIdHash());
            config.setHostId(activity.getHostId());
            config.setMenuHeight("56");
            // Home style 1, which is also the default, maps to view type "0", and any other stored
            // style maps to "1".
            String viewType = PreferenceUtils.getInt("HOME_SHOW_STYLE", 1) == 1
                    ? "0" : "1";
            config.setViewType(viewType);
            // The answer goes back as a call to the page's jsRespondsToGetConfig with the config
            // JSON inside a quoted string, run through evaluateJavascript on the UI thread.
            String code = String.format("jsRespondsToGetConfig('%s')", gson.toJson(config));
            activity.evaluateJavascript(code);
        }

        @JavascriptInterface
        public void jsReturn() {
            final BaseHtmlActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Back navigation touches views, so it is posted to the WebView's thread instead of
            // running on the bridge thread.
            activity.webView.post(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }
    }
}
