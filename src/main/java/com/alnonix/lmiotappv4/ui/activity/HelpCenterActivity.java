/*
 * Shows the help center web page in a WebView, with a progress bar until the page finishes
 * loading. Pages can call the androidNotify bridge, whose jsGetConfig builds theme, user and host
 * settings and sends them back through runJavascript on the UI thread. Back walks the page history
 * before leaving the screen. onDestroy clears and destroys the WebView and nulls the field so
 * later script posts are skipped.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.lmiotappv4.bean.h5.H5Config;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import java.lang.ref.WeakReference;

/**
 * 应用描述：帮助中心
 */
public class HelpCenterActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_center;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData(Bundle savedInstanceState) {
        //初始化工具栏
        Toolbar toolbar = findView(R.id.activity_help_center_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        progressBar = findView(R.id.activity_help_center_pb);
        webView = findView(R.id.activity_help_center_wb);
        WebSettings settings = webView.getSettings();
        //支持与js交互
        settings.setJavaScriptEnabled(true);
        //支持缩放
        settings.setSupportZoom(true);
        //支持content重新布局
        settings.setUseWideViewPort(true);
        //单列显示
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //将图片调整到适合WebView大小
        settings.setLoadWithOverviewMode(true);
        //设置file权限
        settings.setAllowFileAccess(true);
        //不允许从file URL尝试获取文件数据
        settings.setAllowFileAccessFromFileURLs(false);
        //不允许从file URL尝试获取任意URL的数据
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //接口申明
        webView.addJavascriptInterface(new HelpCenterJsBridge(this), "androidNotify");
        // Removes the searchBoxJavaBridge_ object that older platform WebViews expose to pages.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The host of the current page goes to loadLinkOnHost, with a null URL turned into
                // "null" by String.valueOf. Its result tells the WebView whether the link was
                // already handled.
                return loadLinkOnHost(view, url, Uri.parse(String.valueOf(view.getUrl())).getHost());
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The animated setProgress overload needs API 24 (N).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(newProgress, true);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        });
        //从服务器加载
        String url = PreferenceUtils.getString("H5_DOCS_URL_PREFIX", "https://docs.example:9011/") + "Index_" + AppConfigUtils.getHostMarkOrDefault(this) + ".html?v=" + System.currentTimeMillis();
        // Built from H5_DOCS_URL_PREFIX or its default, then Index_, the host mark and .html; for
        // example, mark M gives .../Index_M.html?v= followed by the current milliseconds. The
        // timestamp makes every open a new URL, so no cached copy is reused.
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages opened inside the WebView first; only when there is no history
        // does Back close the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            //加载null内容
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除历史记录
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // Detached from its parent before destroy; nulling the field makes pending
            // runJavascript runnables return early.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Bridge calls arrive off the UI thread, so the script is posted to the view. The check inside
     * run covers destruction between post and run.
     */
    private void runJavascript(final String script) {
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) return;
                webView.evaluateJavascript(script, null);
            }
        });
    }

    static class HelpCenterJsBridge {

        /**
         * A weak reference, so the bridge held by the page does not keep the activity alive;
         * jsGetConfig does nothing once it is cleared.
         */
        private WeakReference<HelpCenterActivity> activityRef;
        private Gson gson;

        HelpCenterJsBridge(HelpCenterActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.gson = GsonUtil.newGson();
        }

        /**
         * Answers the page through its jsRespondsToGetConfig function, passing the config JSON
         * inside single quotes.
         */
        @JavascriptInterface
        public void jsGetConfig(String args) {
            HelpCenterActivity activity = activityRef.get();
            if (activity == null) return;
            H5Config config = new H5Config();
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            // Alpha is masked off; for example, 0xFF2196F3 becomes #2196F3.
            int color = ContextCompat.getColor(activity, typedValue.resourceId) & 0xFFFFFF;
            config.setColor(String.format("#%06X", color));
            config.setLanguage("zh");
            config.setUserId(activity.getUserIdHash());
            config.setHostId(activity.getHostId());
            config.setMenuHeight("56");
            int showStyle = PreferenceUtils.getInt(activity, "HOME_SHOW_STYLE", 1);
            // Style 1, the default, becomes view type "0"; any other stored value becomes "1".
            config.setViewType(showStyle == 1 ? "0" : "1");
            String callback = String.format("jsRespondsToGetConfig('%s')", gson.toJson(config));
            activity.runJavascript(callback);
        }

    }
}
