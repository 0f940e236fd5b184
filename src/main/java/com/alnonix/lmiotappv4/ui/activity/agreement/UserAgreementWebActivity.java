/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the int "flag"
 * extra. Flag 2 selects the privacy policy, and any other value, including the default of 1,
 * selects the user agreement. The choice sets both the toolbar title and which page is loaded. The
 * page address carries an identification query value that is mapped from the company_type string
 * resource. WebView setup and loading are posted to the decor view, so they run after initData
 * returns.
 */
package com.alnonix.lmiotappv4.ui.activity.agreement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.base.BaseHtmlActivity;

public class UserAgreementWebActivity extends BaseHtmlActivity {

    /**
     * The flag is passed as the "flag" extra; callers use 1 for the user agreement and 2 for the
     * privacy policy.
     */
    public static void start(@NonNull Context context, int flag) {
        Intent i = new Intent(context, UserAgreementWebActivity.class);
        i.putExtra("flag", flag);
        context.startActivity(i);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no extra present, the default of 1 shows the user agreement.
        final int flag = getIntent().getIntExtra("flag", 1);
        Toolbar toolbar = (Toolbar) findView(R.id.activity_add_devices_list_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        toolbar.setTitle(flag == 2 ? R.string.user_agreement_privacy : R.string.user_agreement_user);
        webView = (WebView) findView(R.id.activity_add_devices_list_wv);
        // Posting defers configureWebView and the load to a later turn of the main thread instead
        // of running them inside initData.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                webView = (WebView) findView(R.id.activity_add_devices_list_wv);
                configureWebView();
                String type = getString(R.string.company_type);
                String identification;
                // A company type not matched here sends an empty identification value.
                switch (type) {
                    case "alnonix":
                        identification = "HomeOSCommon";
                        break;
                    case "taltatro":
                        identification = "HomeOSTaltatro";
                        break;
                    case "zzyzn":
                        identification = "HomeOSzyyzn";
                        break;
                    default:
                        identification = "";
                        break;
                }
                // Flag 2 picks the privacy-policy page and any other flag picks the user-agreement
                // page, each with the identification value appended as its query parameter.
                String url = flag == 2 ? ("http://test.public.agreement.example/agreement/privacyPolicy.html?identification=" + identification) : ("http://test.public.agreement.example/agreement/userAgreement.html?identification=" + identification);
                loadUrl(url, false);

            }
        });
    }

    @Override
    protected void loadUrl(String url, boolean b) {
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        // Reuses the device-add layout, which is why the toolbar and WebView ids above carry
        // device-list names.
        return R.layout.activity_device_add;
    }
}
