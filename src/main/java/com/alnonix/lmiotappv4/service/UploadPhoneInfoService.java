/*
 * Builds a device description from the board, model, OS release, brand and ROM name and version
 * for the account named in the intent. It uploads this through CloudApi to the server named in the
 * intent. The UPLOAD_PHONE_INFO preference becomes true only when the upload callback reports
 * success.
 */
package com.alnonix.lmiotappv4.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudPhoneInfoPublish;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.RomUtils;

public class UploadPhoneInfoService extends IntentService {

    public UploadPhoneInfoService() {
        super("upload_phone_info_service");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent has no server or account, so nothing is sent.
        if (intent == null) return;
        // Extras are read without checks, so a missing serverIp or userId reaches CloudApi as
        // null.
        String serverIp = intent.getStringExtra("serverIp");
        String userId = intent.getStringExtra("userId");
        CloudPhoneInfoPublish publish = new CloudPhoneInfoPublish();
        publish.setAccountId(userId);
        publish.setTermType(Build.BOARD);
        publish.setTermName(Build.MODEL);
        publish.setOs("Android");
        publish.setOsVersion(Build.VERSION.RELEASE);
        publish.setManufacturer(Build.BRAND);
        publish.setManufacturerOs(RomUtils.getInstance().getRomName());
        publish.setManufacturerVersion(RomUtils.getInstance().getRomVersion());
        publish.setOther("");
        CloudApi cloudApi = new CloudApi(serverIp, userId);
        cloudApi.uploadPhoneInfo(publish, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String result, int code, String message) {
                // Only success records the upload; the failure callback stores nothing.
                PreferenceUtils.putBoolean3(UploadPhoneInfoService.this, "UPLOAD_PHONE_INFO", true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }
}
