/*
 * Shows a commode device's H5 page in a WebView and links that page to the device over MQTT. The
 * page calls the JsBridge methods under the name androidNotify to fetch config, start a health
 * measurement or poll progress. The activity answers by running named JavaScript callbacks through
 * evaluateJavascript. Device state pushes for this device id go to the page as progress and result
 * reports. The latest progress is cached in measureProgress so a later poll can be answered
 * without asking the device.
 */
package com.alnonix.lmiotappv4.ui.activity.device.commode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.h5.H5Config;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class CommodeHtmlActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String deviceId;
    private String deviceType;

    private DeviceBaseApi deviceApi;

    /**
     * Last progress pushed by the device. It is null until the first report carries one, and
     * String.format then writes it into the poll reply as the text null.
     */
    private String measureProgress;

    /**
     * The class is static and holds only a weak reference, so the object exposed to page script
     * does not keep a destroyed activity alive. Each method returns quietly once the activity has
     * been collected.
     */
    static class JsBridge {

        private WeakReference<CommodeHtmlActivity> activityRef;
        private Gson gson;

        JsBridge(CommodeHtmlActivity activity) {
            activityRef = new WeakReference<>(activity);
            gson = GsonUtil.newGson();
        }

        /**
         * JavascriptInterface methods run on a WebView background thread, not the UI thread. For
         * that reason going back is posted to the WebView's thread, where onBackPressed first
         * steps back through web history.
         */
        @JavascriptInterface
        public void jsReturn() {
            final CommodeHtmlActivity activity = activityRef.get();
            if (activity == null) return;
            activity.webView.post(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public void jsStartClosestoolMeasureHealth(String param) {
            CommodeHtmlActivity activity = activityRef.get();
            if (activity == null) return;
            activity.startMeasureHealth();
        }

        /**
         * Builds the H5Config the page needs and sends it back as JSON inside
         * jsRespondsToGetConfig('...'). The JSON sits in single quotes, so an unescaped quote in
         * any field would break the script.
         */
        @JavascriptInterface
        public void jsGetConfig(String param) {
            CommodeHtmlActivity activity = activityRef.get();
            if (activity == null) return;
            H5Config config = new H5Config();

            // 动态获取 ColorPrimary
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            // Masking with 0xFFFFFF keeps only the RGB bits and drops alpha, so a resolved color
            // 0xFF3F51B5 becomes "#3F51B5".
            config.setColor(String.format("#%06X",
                    (0xFFFFFF & ContextCompat.getColor(activity, typedValue.resourceId))));
            config.setLanguage("zh");
            config.setUserId(activity.getUserIdHash());
            config.setHostId(activity.getHostId());
            config.setMenuHeight("56");
            int viewType = PreferenceUtils.getInt(activity, "HOME_SHOW_STYLE", 1);
            // A stored value of 1, which is also the default when nothing is stored, maps to "0".
            // Any other value maps to "1".
            config.setViewType(viewType == 1 ? "0" : "1");

            String json = String.format("jsRespondsToGetConfig('%s')", gson.toJson(config));
            activity.evaluateJavascript(json);
        }

        /**
         * Answers a poll from the cached progress rather than querying the device.
         */
        @JavascriptInterface
        public void jsGetClosestoolMeasurePorgress(String param) {
            CommodeHtmlActivity activity = activityRef.get();
            if (activity == null) return;
            activity.evaluateJavascript(
                    String.format("jsRespondsMeasureHealth('{\"errorCode\":\"0\", \"measureProgress\":\"%s\"}')",
                            activity.measureProgress)
            );
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_commode_html;
    }

    @SuppressLint({"SetJavaScriptEnabled", "CheckResult"})
    @Override
    protected void initData(Bundle savedInstanceState) {

        progressBar = (ProgressBar) findView(R.id.activity_device_commode_html_pb);
        webView = (WebView) findView(R.id.activity_device_commode_html_wv);

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceType = intent.getStringExtra("deviceType");
        String url = intent.getStringExtra("url");
        WebSettings webSettings = webView.getSettings();

        // 开启 JavaScript 支持
        webSettings.setJavaScriptEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        // 自适应布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // 支持访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
        // 屏蔽资源缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page script reaches JsBridge under the name androidNotify.
        webView.addJavascriptInterface(new JsBridge(CommodeHtmlActivity.this), "androidNotify");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Hides the progress bar when a page finishes. Link handling is delegated to
        // loadLinkOnHost with the page's host, and its boolean decides whether the WebView loads
        // the url itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return loadLinkOnHost(view, url, "commode-h5.example");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(newProgress, true);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        });

        // The cloud session id is appended directly after the url extra with no separator, so the
        // extra must already end in the form the page expects.
        String webUrl = "https://commode-h5.example/" + url
                + MqttManager.getInstance().getCloudSessionId(getMqttServer());
        webView.loadUrl(webUrl);

        // startMeasureHealth depends on this api, which is created here after the page has started
        // loading.
        deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());

        HostReportMsgApi msgApi = new HostReportMsgApi();
        // The subscription lasts until DESTROY, and reports for other device ids are ignored. Each
        // of the three fields is forwarded on its own when non-empty, so one report can run up to
        // three scripts. The 000C value goes out as resistance and 000D as heartRate, both through
        // jsReportClosestoolMeasureResult.
        msgApi.onDeviceStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceStateRecv>() {
                    @Override
                    public void accept(DeviceStateRecv stateRecv) {
                        if (!TextUtils.equals(stateRecv.getId(), deviceId)) return;

                        if (!TextUtils.isEmpty(stateRecv.get_000E())) {
                            measureProgress = stateRecv.get_000E();
                            evaluateJavascript(String.format("jsReportClosestoolMeasurePorgress('{\"measureProgress\":\"%s\"}')",
                                    measureProgress));
                        }

                        if (!TextUtils.isEmpty(stateRecv.get_000C())) {
                            evaluateJavascript(String.format("jsReportClosestoolMeasureResult('{\"resistance\":\"%s\"}')",
                                    stateRecv.get_000C()));
                        }

                        if (!TextUtils.isEmpty(stateRecv.get_000D())) {
                            evaluateJavascript(String.format("jsReportClosestoolMeasureResult('{\"heartRate\":\"%s\"}')",
                                    stateRecv.get_000D()));
                        }

                    }
                });


    }

    /**
     * Sends the control codes shown for this device. It reports to the page through
     * jsRespondsMeasureHealth with errorCode 0 on success or -1 on failure, and the reply script
     * is posted through evaluateJavascript.
     */
    private void startMeasureHealth() {
        deviceApi.control(deviceId, deviceType, "0018", "01", new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                evaluateJavascript("jsRespondsMeasureHealth('{\"errorCode\":\"0\"}')");
            }

            @Override
            public void onFailure(int code, String msg) {
                evaluateJavascript("jsRespondsMeasureHealth('{\"errorCode\":\"-1\"}')");
            }

        });
    }


    @Override
    public void onBackPressed() {
        // Back moves through web history first and closes the activity only when no history is
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads a blank page and clears history, then detaches the view from its parent before
            // destroying it. Setting webView to null makes evaluateJavascript and its
            // already-posted runnables skip any late script.
            webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            webView.clearHistory();

            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Asks deviceApi to remove all its callbacks before the activity finishes.
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    /**
     * Callable from any thread because the script is posted to the WebView. webView is checked
     * again inside the runnable, since onDestroy may clear it between posting and running.
     */
    private void evaluateJavascript(final String script) {
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) return;
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * The extra keys match those read in initData. The url extra is the path appended to the fixed
     * host, followed by the session id.
     */
    public static void start(@NonNull Context context, @NonNull String id, @NonNull String subtype,
                             @NonNull String url) {
        Intent intent = new Intent(context, CommodeHtmlActivity.class);
        intent.putExtra("deviceId", id);
        intent.putExtra("deviceType", subtype);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
