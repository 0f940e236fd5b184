/*
 * Shows one of two screens chosen by the flag extra: 1 shows a bundled app download QR image that
 * a remote image can replace, and 2 loads an About web page into a WebView. The page reaches the
 * activity through the androidNotify bridge. Its jsGetConfig builds theme, user and host settings
 * and hands a script to runJavascript, which runs it on the UI thread. onDestroy cancels OkGo
 * requests tagged with the activity, tears the WebView down and nulls the field so late script
 * posts are dropped.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lzy.okgo.callback.StringCallback;

import com.google.gson.Gson;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.AppUpdate;
import com.alnonix.lmiotappv4.bean.h5.H5Config;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.AppUpdateChecker;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;

/**
 * 应用描述：关于我们 或 应用二维码
 */
public class AboutActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView qrImageView;
    private int placeholderRes;

    /**
     * Launches the screen; initData reads flag back, 1 for the QR code and 2 for the About page.
     */
    public static void start(@NonNull Context context, int flag) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 初始化工具栏
        Toolbar toolbar = findViewById(R.id.activity_about_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        toolbar.setTag(0);
        // 连续点击工具栏第七次时打开服务器标识配置页
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the tap count and starts at 0. Taps one to six raise it to 6; the
                // seventh tap finds 6, opens the config screen and resets to 0, so another seven
                // taps are needed.
                int tag = (int) v.getTag();
                if (tag == 6) {
                    startActivity(new Intent(AboutActivity.this, ServerMarkConfigActivity.class));
                    v.setTag(0);
                } else {
                    v.setTag(++tag);
                }
            }
        });

        qrImageView = findView(R.id.activity_about_qr_iv);
        progressBar = findView(R.id.activity_about_pb);
        webView = findView(R.id.activity_about_wb);

        // A missing extra falls back to 1, the QR mode; any value other than 1 or 2 runs neither
        // branch, so no title is set and nothing is loaded.
        int flag = getIntent().getIntExtra("flag", 1);
        if (flag == 1) {
            toolbar.setTitle(R.string.main_personal_item_apk_download);
            loadQrCode();
        } else if (flag == 2) {
            toolbar.setTitle(R.string.act_label_about);
            subscribeDeviceStates();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void subscribeDeviceStates() {
        qrImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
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
        webView.addJavascriptInterface(new AboutJsBridge(this), "androidNotify");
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
                // String.valueOf turns a null current URL into the text "null" so Uri.parse never
                // receives null. The host of the page being shown goes to loadLinkOnHost, and its
                // boolean tells the WebView whether the link was already handled.
                return loadLinkOnHost(view, url, Uri.parse(String.valueOf(view.getUrl())).getHost());
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The animated setProgress overload exists only from API 24 (N).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(newProgress, true);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        });

        //从服务器加载
        String url = PreferenceUtils.getString("H5_DOCS_URL_PREFIX", "https://docs.example:9011/") + "AboutUs_" + AppConfigUtils.getHostMarkOrDefault(this) + ".html";
        // The URL is the stored H5_DOCS_URL_PREFIX (or the default), then AboutUs_, the host mark
        // and .html; for example, mark M gives .../AboutUs_M.html.
        webView.loadUrl(url);
    }

    /**
     * Shows the bundled QR drawable at once, then asks the update server for its list and swaps in
     * a remote image if an app_down_url entry exists. An empty reply leaves the bundled image in
     * place.
     */
    private void loadQrCode() {
        qrImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        qrImageView.setImageResource(R.drawable.pic_app_download_qr);
        String mark = PreferenceUtils.getString(this, "APP_UPDATE_MARK", "HomeOSCommon");
        new AppUpdateChecker(this)
                .postServerList(mark, this, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        if (TextUtils.isEmpty(body)) return;
                        try {
                            AppUpdate update = GsonUtil.newGson().fromJson(body, AppUpdate.class);
                            // A null data list or a malformed body throws inside the try, and the
                            // catch shows a generic error toast instead of crashing.
                            for (AppUpdate.Data data : update.getData()) {
                                if (!TextUtils.equals(data.getServerType(), "app_down_url")) continue;
                                String downloadUrl = data.getDownloadUrl();
                                // The current drawable is the placeholder, so the bundled QR stays
                                // visible while loading. Each further app_down_url entry starts a
                                // new load into the same view, replacing the earlier one.
                                com.bumptech.glide.Glide.with(AboutActivity.this)
                                        .load(downloadUrl)
                                        .apply(new com.bumptech.glide.request.RequestOptions()
                                                .placeholder(qrImageView.getDrawable()).centerCrop().skipMemoryCache(false).error(placeholderRes))
                                        .into(qrImageView);
                            }
                        } catch (Exception e) {
                            showToast(R.string.un_know_error);
                            Logger.e(e, "showImageView");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        if (webView != null) {
            //加载null内容
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除历史记录
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // The view is detached from its parent before destroy. The field is nulled afterward
            // so runJavascript and its already posted runnables stop using it.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Bridge methods run on a WebView background thread, so the script is posted to the view's UI
     * thread, where evaluateJavascript must be called. The second null check covers onDestroy
     * running between post and run.
     */
    private void runJavascript(final String script) {
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) webView.evaluateJavascript(script, null);
            }
        });
    }


    static class AboutJsBridge {
        /**
         * A weak reference, so the page's bridge does not keep a destroyed activity alive;
         * jsGetConfig returns silently once it is cleared.
         */
        private WeakReference<AboutActivity> activityRef;
        private Gson gson;

        AboutJsBridge(AboutActivity activity) {
            activityRef = new WeakReference<>(activity);
            gson = GsonUtil.newGson();
        }

        /**
         * Replies by calling the page's jsRespondsToGetConfig function with the config serialized
         * as JSON inside single quotes.
         */
        @JavascriptInterface
        public void jsGetConfig(String args) {
            AboutActivity activity = activityRef.get();
            if (activity == null) return;
            H5Config config = new H5Config();
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            // Masking with 0xFFFFFF drops alpha; for example, 0xFF2196F3 becomes 0x2196F3 and
            // formats as #2196F3.
            int color = ContextCompat.getColor(activity, typedValue.resourceId) & 0xFFFFFF;
            config.setColor(String.format("#%06X", color));
            config.setLanguage("zh");
            config.setUserId(activity.getUserIdHash());
            config.setHostId(activity.getHostId());
            config.setMenuHeight("56");
            int showStyle = PreferenceUtils.getInt(activity, "HOME_SHOW_STYLE", 1);
            // HOME_SHOW_STYLE 1, also the default, maps to view type "0"; every other value maps
            // to "1".
            config.setViewType(showStyle == 1 ? "0" : "1");
            String callback = String.format("jsRespondsToGetConfig('%s')", gson.toJson(config));
            activity.runJavascript(callback);
        }

    }
}
