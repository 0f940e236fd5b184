/*
 * Turns scanned QR text into a numeric type code plus an extracted payload, and converts between
 * QR images and text with RxJava. parseQrContent tests prefixes, then a suffix, then a JSON shape,
 * in a fixed order, so the first rule that matches decides the type. JSON text is read for an
 * identifier field, and the camera parser takes over when that field is missing. The Observable
 * helpers run on the computation scheduler and deliver results on the Android main thread. The
 * scan launchers ask for runtime permissions before they open the scanner screen, and
 * parseDeviceAddQr splits a '#'-separated device string into a DeviceAddByQrPublish.
 */
package com.alnonix.lmiotappv4.util;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.king.zxing.util.CodeUtils;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAddByQrPublish;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.lmiotappv4.bean.QrIdentifier;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddQrActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.ui.base.BaseFragment;
import com.taltatro.camerasdk.util.CameraQRParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import com.google.gson.JsonParseException;

public class QrUtils {
    /**
     * Immutable result of parseQrContent, holding the type code of the rule that matched and the
     * payload that rule extracted.
     */
    public static class QrResult {
        public final int type;
        public final String content;

        public QrResult(int type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    /**
     * Returns type 7 with the whole, unchanged content when CameraQRParser finds a non-empty
     * camera id. Returns null when the id is empty or parsing throws JSONException.
     */
    private static QrResult parseCameraQr(String content) {
        try {
            if (!TextUtils.isEmpty(CameraQRParser.parse(content).getCameraId()))
                return new QrResult(7, content);
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static QrResult parseQrContent(@NonNull String content) {
        // TextUtils.isEmpty also returns true for null, so null or empty input gives null despite
        // the @NonNull annotation.
        if (TextUtils.isEmpty(content))
            return null;
        if (content.startsWith("#Host#")) {
            // replace removes every occurrence of the tag, not just the prefix, and the result is
            // then trimmed: "#Host#ABC " gives "ABC" with type 1.
            String result = content.replace("#Host#", "").trim();
            return new QrResult(1, result);
        } else if (content.startsWith("#Zha#")) {
            // Unlike the host branch, the result is not trimmed, so surrounding whitespace stays
            // in the payload.
            String result = content.replace("#Zha#", "");
            return new QrResult(2, result);
        } else if (content.startsWith("#Nb#") || content.startsWith("#NB#")) {
            // Both spellings of the tag are removed and only the first '#'-separated field is
            // kept: "#NB#123#x" gives "123" with type 3, and a bare "#NB#" gives "".
            String[] strings = content.replace("#Nb#", "")
                    .replace("#NB#", "").split("#");
            String result = strings[0];
            return new QrResult(3, result);
        } else if (content.endsWith("#web_login")) {
            String result = content.replace("#web_login", "");
            return new QrResult(4, result);
        } else if (content.toLowerCase().startsWith("vsta")
                || content.toLowerCase().startsWith("vstd")
                || content.toLowerCase().startsWith("vste")
                || content.toLowerCase().startsWith("vstf")
                || content.toLowerCase().startsWith("vstg")
                || content.toLowerCase().startsWith("vstb")
                || content.toLowerCase().startsWith("vstc")) {
            return new QrResult(7, content);
        } else if (content.startsWith("{") && content.endsWith("}")) {
            QrIdentifier identifier;
            try {
                identifier = GsonUtil.getGson().fromJson(content, QrIdentifier.class);
            } catch (JsonParseException e) {
                return null;
            }
            String identifierValue = identifier.getIdentifier();
            // With no identifier field, the text is tried as a camera code instead.
            if (identifierValue == null)
                return parseCameraQr(content);
            if ("config_background_music_host".equals(identifierValue))
                return new QrResult(5, content);
            // For "alg", the content field is passed to DesCryptoUtils.decryptWithIv and the
            // result becomes the type 6 payload; any other identifier falls through to null.
            if ("alg".equals(identifierValue)) {
                String result = DesCryptoUtils.decryptWithIv(identifier.getContent(),
                        "YOUR_KEY", "YOUR_KEY", true, true);
                return new QrResult(6, result);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Decodes the image file at imagePath off the main thread. A null or empty decode becomes
     * onError with a NullPointerException, so subscribers never receive an empty string.
     */
    public static io.reactivex.Observable<String> parseQrCodeAsync(final String imagePath) {
        return io.reactivex.Observable.just(imagePath)
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<? extends String>>() {
                    @Override
                    public io.reactivex.ObservableSource<? extends String> apply(@NonNull String s) {
                        String content = CodeUtils.parseQRCode(s);
                        if (TextUtils.isEmpty(content))
                            return io.reactivex.Observable.error(new NullPointerException("Create qr image failed!"));
                        return io.reactivex.Observable.just(content);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static io.reactivex.Observable<Bitmap> createDefaultQrBitmap(String content) {
        // The side length is 220dp converted to pixels for the current screen density.
        return createQrBitmap(content, DensityUtils.dp2px(220.0F));
    }

    public static io.reactivex.Observable<Bitmap> createQrBitmap(final String content, final int size) {
        return io.reactivex.Observable.just(content)
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<Bitmap>>() {
                    @Override
                    public io.reactivex.ObservableSource<Bitmap> apply(@NonNull String s) {
                        // Uses the captured content rather than s; both hold the same value
                        // because the stream was built with just(content).
                        Bitmap image = CodeUtils.createQRCode(content, size);
                        if (image == null)
                            return io.reactivex.Observable.error(new NullPointerException("Create qr image failed!"));
                        return io.reactivex.Observable.just(image);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Asks at runtime for storage-read and camera permissions. On grant it opens
     * DeviceAddQrActivity for a result, which InlineActivityResult passes to starter; on denial it
     * shows a toast.
     */
    public static void startQrScan(BaseActivity activity, com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener starter) {
        com.yanzhenjie.permission.AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .onGranted(permissions -> {
                    Intent intent = new Intent(activity, DeviceAddQrActivity.class);
                    com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(activity, intent, starter);
                })
                .onDenied(permissions -> activity.showToast(R.string.request_permission_null))
                .start();
    }

    public static void startQrScan(BaseFragment fragment, com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener starter) {
        com.yanzhenjie.permission.AndPermission.with(fragment)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .onGranted(permissions -> {
                    // Same flow as the activity form, with the Intent built from the fragment's
                    // context.
                    Intent intent = new Intent(fragment.getContext(), DeviceAddQrActivity.class);
                    com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(fragment, intent, starter);
                })
                .onDenied(permissions -> fragment.showToast(R.string.request_permission_null))
                .start();
    }

    @Nullable
    public static DeviceAddByQrPublish parseDeviceAddQr(String requestId, String deviceId, String qr) {
        try {
            String[] strings = qr.split("#");
            String productId = strings[0];
            int typeCount = Integer.parseInt(strings[1]);
            List<DeviceAddByQrPublish.Type> typeList = new ArrayList<>(typeCount);
            final String content = qr.replace(productId + "#" + typeCount + "#", "");
            String[] contStrings = content.split("#");
            int contLen = contStrings.length;
            // Integer division. For "P1#2#a#b#c#d", contLen is 4 and eachLength is 2, giving
            // (a,b,"") and (c,d,""). A count of 0 throws ArithmeticException, caught as null. A
            // count larger than the field count makes eachLength 0, so the loop is skipped and
            // null is returned.
            int eachLength = contLen / typeCount;
            // With 5 fields and a count of 2, i reaches 4 and reading contStrings[5] throws, so
            // the catch returns null.
            for (int i = 0; eachLength > 0 && i < contLen; i += eachLength) {
                if (eachLength == 2) {
                    typeList.add(new DeviceAddByQrPublish.Type(contStrings[i], contStrings[i + 1], ""));
                } else if (eachLength == 3) {
                    typeList.add(new DeviceAddByQrPublish.Type(contStrings[i], contStrings[i + 1], contStrings[i + 2]));
                }
            }
            if (!typeList.isEmpty()) {
                return new DeviceAddByQrPublish(requestId, deviceId, productId, typeList);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
