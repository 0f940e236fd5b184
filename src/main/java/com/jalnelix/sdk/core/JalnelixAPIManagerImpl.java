/*
 * Runs each intercom cloud call as an RxJava Flowable. A public method builds the Flowable (login
 * through loginFlowable, the others through request), and run subscribes it on an IO thread and
 * hands the one result or error to the JalnelixAPICallBack. execute does the HTTP exchange and
 * unwraps the JSON envelope, and newRequest adds the app id and the current token to each request.
 * The sign-in state is shared: login stores mobile and nationCode, loginFlowable reuses them to
 * sign in again and writes token, and every later request reads token. Until a login has
 * succeeded, no request carries a token.
 */
package com.jalnelix.sdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalnelix.sdk.SipInfoStore;
import com.jalnelix.sdk.core.exception.CustomerThrowable;
import com.jalnelix.sdk.core.exception.ExceptionHandler;
import com.jalnelix.sdk.core.network.rx.NetworkAuthErrorRx;
import com.jalnelix.sdk.model.Room;
import com.jalnelix.sdk.model.SipInfoData;
import com.jalnelix.sdk.model.TokenInfoData;
import com.jalnelix.sdk.systemrom.SystemParm;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import logging.core.util.AppLog;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The intercom cloud calls over HTTP (OkHttp). The server's address is JalnelixCore's server
 * URL setting. Every answer is a JSON object {"code":0,"message":"...","data":...}; a code other
 * than 0 is a failure with that code. A call refused for its token (401) signs in again once
 * with the stored mobile number and is tried again (NetworkAuthErrorRx).
 */
class JalnelixAPIManagerImpl implements IJalnelixAPIManager {

    private static final String TAG = "JalnelixAPIManager";

    private static final String PATH_LOGIN = "v1/user/login";
    private static final String PATH_ROOMS = "v1/rooms";
    private static final String PATH_OPEN_DOOR = "v1/doors/open";
    private static final String PATH_ANSWER = "v1/calls/answer";

    /**
     * One Gson for all answers; execute turns each answer's data element into the type the call
     * asks for.
     */
    private final Gson gson = new Gson();

    /**
     * Not used for calls directly: client() derives a copy with the current timeouts for each
     * call, and copies made with newBuilder share this client's connection pool and threads.
     */
    private final OkHttpClient baseClient = new OkHttpClient();

    /**
     * Rooms of the last successful getRoomList, keyed by room_number_id in the server's order, and
     * empty until then. The synchronized wrapper makes getRoom wait while doOnNext replaces the
     * contents under the map's lock.
     */
    private final Map<String, Room> rooms = Collections.synchronizedMap(new LinkedHashMap<String, Room>());

    /**
     * Written by loginFlowable on an IO thread and read by newRequest on others, hence volatile;
     * while it is null, requests go out without a token header.
     */
    private volatile String token;

    /**
     * Kept from login so a refused token can be renewed without asking the caller again;
     * loginFlowable fails with AUTH_ERROR while it is empty.
     */
    private volatile String mobile;

    private volatile String nationCode;

    /**
     * What the sign-in answers: the token and the SIP account with its push server.
     */
    private static class LoginData {
        /**
         * The field names match the JSON keys of the sign-in answer's data, which Gson fills by
         * name.
         */
        TokenInfoData token_info;
        SipInfoData sip_info;
    }

    JalnelixAPIManagerImpl() {
    }

    @Override
    public void login(final String mobile, final String nationCode, JalnelixAPICallBack<SipInfoData> callBack) {
        // Stored before the Flowable runs because loginFlowable reads the fields, not the
        // arguments; a later login replaces the account used by every later re-sign-in.
        this.mobile = mobile;
        this.nationCode = nationCode;
        // The sign-in is not wrapped in NetworkAuthErrorRx, so a refused sign-in is not retried.
        run(loginFlowable(), callBack);
    }

    @Override
    public void getRoomList(JalnelixAPICallBack<List<Room>> callBack) {
        Type type = new TypeToken<List<Room>>() {
        }.getType();
        // The cache is refreshed only after a successful answer, after any token retry; a failure
        // leaves the previous rooms in place.
        Flowable<List<Room>> flowable = this.<List<Room>>request("GET", PATH_ROOMS, null, type)
                .doOnNext(new Consumer<List<Room>>() {
                    @Override
                    public void accept(List<Room> list) {
                        // Clear and refill under the map's own lock so getRoom never sees a
                        // half-filled cache. A duplicate room_number_id keeps the later room.
                        synchronized (rooms) {
                            rooms.clear();
                            for (Room room : list) {
                                rooms.put(room.getRoom_number_id(), room);
                            }
                        }
                    }
                });
        run(flowable, callBack);
    }

    @Override
    public Room getRoom(String roomNumberId) {
        // Answers from the cache only: null before getRoomList has succeeded, or for an id not in
        // the last list.
        return rooms.get(roomNumberId);
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public void appOpen(String roomId, String doorId, String openType, JalnelixAPICallBack<String> callBack) {
        Map<String, String> params = new LinkedHashMap<>();
        // Missing ids go out as empty form fields rather than being left out; execute also sends a
        // null openType as empty.
        params.put("room_id", roomId == null ? "" : roomId);
        params.put("door_id", doorId == null ? "" : doorId);
        params.put("open_type", openType);
        run(this.<String>request("POST", PATH_OPEN_DOOR, params, String.class), callBack);
    }

    @Override
    public void setAnswer(String transactionID, String status, JalnelixAPICallBack<String> callBack) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("transaction_id", transactionID);
        params.put("status", status);
        // As with appOpen, a null transactionID or status is sent as an empty form field, and the
        // data element is read as a String.
        run(this.<String>request("POST", PATH_ANSWER, params, String.class), callBack);
    }

    @Override
    public void downloadImage(final String url, JalnelixAPICallBack<Bitmap> callBack) {
        Flowable<Bitmap> flowable = Flowable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Checked inside the callable, so an empty URL reaches the callback as a
                // PARSE_ERROR failure on the main thread instead of being thrown at the caller.
                if (TextUtils.isEmpty(url)) {
                    throw new CustomerThrowable(ExceptionHandler.PARSE_ERROR, "no image url");
                }
                // newRequest resolves a relative path against the server URL and adds the app id
                // and token headers, as it does for the JSON calls.
                Request request = newRequest(url).get().build();
                // There is no retryWhen here: a 401 is just another non-success code and fails
                // with HTTP_ERROR, without a new sign-in. The response is closed when the block
                // ends.
                try (Response response = client().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new CustomerThrowable(ExceptionHandler.HTTP_ERROR, "HTTP " + response.code());
                    }
                    byte[] bytes = body.bytes();
                    // The whole body is read into memory first; decodeByteArray returns null for
                    // bytes it can't decode, and that becomes PARSE_ERROR.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new CustomerThrowable(ExceptionHandler.PARSE_ERROR, "not an image");
                    }
                    return bitmap;
                }
            }
        });
        run(flowable, callBack);
    }

    @Override
    public void startJalneLixEngine() {
        // Only sends the start broadcast through JalnelixCore; the receiver decides when the phone
        // service runs.
        JalnelixCore.sendStartIntent(JalnelixSDKManager.getAppContext());
    }

    /**
     * Builds a fresh sign-in on each subscription, reading mobile and nationCode at that moment.
     * NetworkAuthErrorRx subscribes it to renew the token, and its emission is what makes
     * retryWhen run the refused request again.
     */
    private Flowable<SipInfoData> loginFlowable() {
        return Flowable.fromCallable(new Callable<SipInfoData>() {
            @Override
            public SipInfoData call() throws Exception {
                // Also reached when a refused token is renewed before any login; this AUTH_ERROR
                // then ends the retried request as its failure.
                if (TextUtils.isEmpty(mobile)) {
                    throw new CustomerThrowable(ExceptionHandler.AUTH_ERROR, "not signed in");
                }
                SystemParm parm = SystemParm.instance();
                Map<String, String> params = new LinkedHashMap<>();
                params.put("app_id", String.valueOf(JalnelixSDKManager.getAppId()));
                params.put("secret_key", String.valueOf(JalnelixSDKManager.getSecretKey()));
                params.put("mobile", mobile);
                // Without a nation code the sign-in assumes 86, the same default OpenDoorPacket
                // uses.
                params.put("nation_code", nationCode == null ? "86" : nationCode);
                params.put("guid", String.valueOf(parm.getGuId()));
                params.put("device_type", parm.getDeviceType());
                // The sign-in goes through the same envelope check, so a non-zero code fails the
                // login with the cloud's own code and message.
                LoginData data = execute("POST", PATH_LOGIN, params, LoginData.class);
                // Both parts are required: an answer lacking either the token or the SIP account
                // fails as PARSE_ERROR and leaves the old token and SIP info as they were.
                if (data == null || data.token_info == null || data.sip_info == null) {
                    throw new CustomerThrowable(ExceptionHandler.PARSE_ERROR, "incomplete sign-in answer");
                }
                // The token is set before returning, so when retryWhen resubscribes the refused
                // request, newRequest builds it anew with this token.
                token = data.token_info.getToken();
                SipInfoStore.getInstance().setSipInfo(data.sip_info);
                AppLog.info(TAG, "signed in, sip_no=" + data.sip_info.sip_no);
                return data.sip_info;
            }
        });
    }

    private <T> Flowable<T> request(final String method, final String path, final Map<String, String> params, final Type type) {
        // fromCallable runs execute again on every subscription, so each retry is a new HTTP
        // request with freshly read headers. NetworkAuthErrorRx turns every error into a
        // CustomerThrowable and retries only an AUTH_ERROR, and only while its shared errorState
        // is 0.
        return Flowable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return execute(method, path, params, type);
            }
        }).retryWhen(new NetworkAuthErrorRx(loginFlowable()));
    }

    private <T> void run(Flowable<T> flowable, final JalnelixAPICallBack<T> callBack) {
        // The request and the parsing run on RxJava's IO threads; observeOn moves the result to
        // the main thread, where the callback runs.
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonFlowableSubscriber<T>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(T t) {
                        // A null callback is allowed: the call still runs for its side effects,
                        // such as the room cache, and the result is dropped.
                        if (callBack != null) {
                            callBack.onResponse(t);
                        }
                    }

                    @Override
                    public void onError(CustomerThrowable e) {
                        if (callBack != null) {
                            callBack.onFailure(e);
                        }
                    }
                });
    }

    /**
     * One HTTP exchange on the calling thread: GET sends params in the query, POST as a form.
     */
    private <T> T execute(String method, String path, Map<String, String> params, Type type) throws IOException, CustomerThrowable {
        Request.Builder builder;
        // Any method other than "GET" is sent as a POST form.
        if ("GET".equals(method)) {
            // HttpUrl.get throws IllegalArgumentException for a server URL it can't parse; inside
            // request that becomes UNKNOWN_ERROR carrying the exception's message.
            HttpUrl url = HttpUrl.get(JalnelixCore.getServerUrl() + path);
            HttpUrl.Builder urlBuilder = url.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // HttpUrl's builder encodes each name and value for the query string.
                    urlBuilder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            builder = newRequest(urlBuilder.build().toString()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            builder = newRequest(JalnelixCore.getServerUrl() + path).post(form.build());
        }
        AppLog.debug(TAG, method + " " + path);
        // A blocking call on the current thread, which run places on an IO thread; closing the
        // response frees the connection.
        try (Response response = client().newCall(builder.build()).execute()) {
            // Checked before isSuccessful so that a refused token raises AUTH_ERROR, the one code
            // NetworkAuthErrorRx retries, and not HTTP_ERROR.
            if (response.code() == 401) {
                throw new CustomerThrowable(ExceptionHandler.AUTH_ERROR, "token refused");
            }
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new CustomerThrowable(ExceptionHandler.HTTP_ERROR, "HTTP " + response.code());
            }
            // Malformed JSON throws a Gson JsonParseException, which ExceptionHandler maps to
            // PARSE_ERROR; valid JSON that is not an object throws IllegalStateException and ends
            // as UNKNOWN_ERROR.
            JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
            // An envelope without a code counts as failing with UNKNOWN_ERROR (1000). Example:
            // {"code":2001,"message":"busy"} throws CustomerThrowable(2001, "busy"); a code of 401
            // in the body equals AUTH_ERROR and is retried just like an HTTP 401.
            int code = json.has("code") ? json.get("code").getAsInt() : ExceptionHandler.UNKNOWN_ERROR;
            String message = json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : "";
            if (code != 0) {
                throw new CustomerThrowable(code, message);
            }
            JsonElement data = json.get("data");
            // Even with code 0, a missing or null data element is a failure, so each endpoint used
            // here must answer with some data.
            if (data == null || data.isJsonNull()) {
                throw new CustomerThrowable(ExceptionHandler.PARSE_ERROR, "no data");
            }
            // Gson builds the requested type from the data element alone; the code and message are
            // not part of the result.
            return gson.fromJson(data, type);
        }
    }

    private Request.Builder newRequest(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = JalnelixCore.getServerUrl() + (url.startsWith("/") ? url.substring(1) : url);
        }
        Request.Builder builder = new Request.Builder().url(url);
        String appId = JalnelixSDKManager.getAppId();
        if (appId != null) {
            builder.header("X-App-Id", appId);
        }
        if (token != null) {
            builder.header("X-Token", token);
        }
        return builder;
    }

    /**
     * Timeouts set with JalnelixSDKManager.setTimeout (seconds); 0 keeps OkHttp's own.
     */
    private OkHttpClient client() {
        // Built again on each call, so timeouts changed through JalnelixSDKManager apply from the
        // next request. Example: a read timeout of 20 sets 20 seconds, and a negative value is
        // treated like 0.
        OkHttpClient.Builder builder = baseClient.newBuilder();
        if (JalnelixSDKManager.getConnectTimeout() > 0) {
            builder.connectTimeout(JalnelixSDKManager.getConnectTimeout(), TimeUnit.SECONDS);
        }
        if (JalnelixSDKManager.getReadTimeout() > 0) {
            builder.readTimeout(JalnelixSDKManager.getReadTimeout(), TimeUnit.SECONDS);
        }
        if (JalnelixSDKManager.getWriteTimeout() > 0) {
            builder.writeTimeout(JalnelixSDKManager.getWriteTimeout(), TimeUnit.SECONDS);
        }
        return builder.build();
    }
}
