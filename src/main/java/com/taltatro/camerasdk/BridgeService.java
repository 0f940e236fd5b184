/*
 * Holds one static listener per kind of camera event and forwards each engine callback to it; the
 * service part only runs while screens use cameras and returns no binder from onBind. Each
 * listener field is volatile, and each callback copies it into a local before the null check, so a
 * screen clearing its listener on another thread can't make the callback fail between the check
 * and the call. An event arriving with no listener is dropped. A listener runs synchronously on
 * the thread that made the callback. Several callbacks rename or reorder their arguments on the
 * way, as noted at each interface.
 */
package com.taltatro.camerasdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.taltatro.camerasdk.bean.ResultPbuf;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between the camera engine (vstc2.nativecaller.NativeCaller) and the camera screens.
 * A screen starts this service while it talks to cameras and sets its listener with one of the
 * static setters; the engine reports each event by calling one of the static CallBack_ methods
 * below (from native code, by name), and each goes to the listener set at that moment, if any. A
 * screen sets null when it goes away.
 * <p>
 * What answers what: StartPPPP/StartPPPPExt/StartVUID give CallBack_PPPPMsgNotify (type 0, status
 * 0 connecting, 1 initializing, 2 connected, 3 failed, 4 disconnected, 5 invalid id, 6 offline,
 * 7 timeout, 8 wrong password); StartPPPPLivestream gives CallBack_StreamInfo and
 * CallBack_VideoData, PPPPStartAudio CallBack_AudioData; PPPPGetSystemParams 2 gives
 * CallBack_CameraParams, 4 the Wi-Fi, user, date/time and mail params, 13 the firmware, 20 the
 * Wi-Fi scan, 22 the SD card and record params, 32 the alarm params; the set calls give
 * CallBack_SetSystemParamsResult; StartSearch CallBack_SearchCameraResult;
 * PPPPGetSDCardRecordFileList CallBack_RecordFileSearchResult; StartPlayBack
 * CallBack_PlaybackVideoData; the plan queries sent with TransferMessage CallBack_RecordPlanParams
 * and CallBack_AlarmPlanParams.
 */
public class BridgeService extends Service {

    /**
     * Binding yields no interface: screens start and stop the service, and all exchange goes
     * through the static members.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * With START_NOT_STICKY the system does not recreate the service by itself after killing the
     * process.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // runs as long as a screen talks to cameras; the screen stops it
        return START_NOT_STICKY;
    }

    // ---------------------------------------------------------------- listeners

    public interface PlayInterface {
        /**
         * Fed by CallBack_StreamInfo with the same values in order; the last argument is always 0
         * from there.
         */
        void onStreamInfo(String did, int nResolution, int nWidth, int nHeight, int fps, int cmode, int flip, int any);

        /**
         * From CallBack_VideoData; the camera id is not passed on, so the listener gets only the
         * frame, its type, length and size.
         */
        void onVideoData(byte[] frameData, int frameType, int frameLen, int width, int height);

        /**
         * From CallBack_AudioData, again without the camera id.
         */
        void onAudioData(byte[] b, int length);

        void onRawData(byte[] b, int arg1, int arg2);
    }

    public interface IpcamClientInterface {
        /**
         * Gets CallBack_PPPPMsgNotify's type and param unchanged; for type 0 the param is the
         * connection status listed in the class comment.
         */
        void onStatusNotify(String did, int nType, int nParam);

        void onCameraStatus(String did, int nType);

        void onSnapshot(String did, byte[] bImage, int number);

        /**
         * Also given by CallBack_UserParams, before the UserSettingListener gets the same
         * accounts.
         */
        void onUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);
    }

    public interface AddCameraInterface {
        /**
         * CallBack_SearchCameraResult fills address with the camera's IP, serverString with its
         * MAC and nResult with its port; type is the camera type.
         */
        void onSearchResult(int type, String name, String address, String did, String serverString, int nResult);
    }

    public interface SdCardInterface {
        /**
         * Filled by CallBack_RecordSdParams in the same order: three schedule values per weekday
         * from Sunday, then the SD status, total, free and the audio flag.
         */
        void onGetRecordParams(String did, int recordCoverEnable, int recordTimer, int recordSize, int recordTimeEnable,
                               int sun0, int sun1, int sun2, int mon0, int mon1, int mon2, int tue0, int tue1, int tue2,
                               int wed0, int wed1, int wed2, int thu0, int thu1, int thu2, int fri0, int fri1, int fri2,
                               int sat0, int sat1, int sat2, int recordSdStatus, int sdTotal, int sdFree, int recordAudioEnable);

        /**
         * type is CallBack_SetSystemParamsResult's paramType, 5 for the record settings or 6 for
         * formatting; status is that call's result.
         */
        void onSetResult(String did, int type, int status);
    }

    public interface RecordFileListener {
        /**
         * From CallBack_RecordFileSearchResult: time gets totalCount, type gets pageCount, channel
         * gets pageIndex, position gets pageSize and isEnd gets the end flag.
         */
        void onRecordFile(String cameraId, String fileName, int fileSize, int time, int type, int channel, int position, int isEnd);
    }

    public interface PlayBackListener {
        /**
         * From CallBack_PlaybackVideoData: time is the frame time, extra the channel, currentTime
         * the progress and totalTime the loaded fraction, both in 0..1.
         */
        void onPlayBackData(byte[] data, int dataType, int length, int videoWidth, int videoHeight, int time,
                            int methodType, int extra, float currentTime, float totalTime);
    }

    public interface DateTimeListener {
        /**
         * From CallBack_DateTimeParams: methodType gets the camera's current time, carriedString1
         * the time zone, carriedString2 the NTP flag and value the NTP server.
         */
        void onDateTimeParams(String did, int methodType, int carriedString1, int carriedString2, String value);

        void onDateTimeSetResult(String did, int controlType, int carriedString1);
    }

    public interface WifiCallback {
        /**
         * onWifiCurrent comes from CallBack_WifiParams with the arguments in the same order, the
         * did as cameraId.
         */
        void onWifiCurrent(String cameraId, int enable, String ssid, int channel, int mode, int authType, int encrypt,
                           int keyFormat, int defKey, String key1, String key2, String key3, String key4,
                           int key1Bits, int key2Bits, int key3Bits, int key4Bits, String wpaPsk);

        /**
         * One call per network found; flag carries the engine's end marker (bEnd).
         */
        void onWifiScanResult(String cameraId, String ssid, String mac, int security, int dbm0, int dbm1, int mode, int channel, int flag);

        /**
         * status is always 1 here, the paramType of a Wi-Fi set; result is its outcome.
         */
        void onWifiSettingResult(String cameraId, int status, int result);

        void onWifiStatus(String did, int currentStatus, int processStatus);
    }

    public interface UserSettingListener {
        /**
         * Called by CallBack_UserParams after the IpcamClientInterface listener.
         */
        void onUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);

        /**
         * type is always 2, the paramType of a user set; resultCode is the outcome.
         */
        void onSettingResult(String uid, int type, int resultCode);

        void onSettingTimeout(String uid, int msgId, int timeOut);
    }

    public interface FirmwareListener {
        /**
         * From CallBack_FirmwareParams unchanged; uid is the camera id.
         */
        void onFirmwareInfo(String uid, String version, String ports, String address);
    }

    public interface AlarmParamsInterface {
        /**
         * From CallBack_AlarmParams in the same order: the engine's r1..r21 arrive as
         * reserved1..reserved21, and the schedule runs three values per weekday from Sunday.
         */
        void onAlarmParams(String did, int reserved0, int motion, int motionSensitivity, int input, int ioInputLevel,
                           int ioLinkage, int ioOutputLevel, int presetsit, int mail, int snapshot, int record,
                           int uploadInterval, int scheduleEnable, int scheduleSun0, int scheduleSun1, int scheduleSun2,
                           int scheduleMon0, int scheduleMon1, int scheduleMon2, int scheduleTue0, int scheduleTue1,
                           int scheduleTue2, int scheduleWed0, int scheduleWed1, int scheduleWed2, int scheduleThu0,
                           int scheduleThu1, int scheduleThu2, int scheduleFri0, int scheduleFri1, int scheduleFri2,
                           int scheduleSat0, int scheduleSat1, int scheduleSat2, int reserved1, int reserved2, int reserved3,
                           int reserved4, int reserved5, int reserved6, int reserved7, int reserved8, int reserved9,
                           int reserved10, int reserved11, int reserved12, int reserved13, int reserved14, int reserved15,
                           int reserved16, int reserved17, int reserved18, int reserved19, int reserved20, int reserved21);
    }

    public interface MailInterface {
        /**
         * From CallBack_MailParams in order, so authMode receives the engine's ssl value.
         */
        void onMailParams(String did, String smtpSvr, int smtpPort, String user, String pwd, int authMode, String sender,
                          String receiver1, String receiver2, String receiver3, String receiver4);

        /**
         * covert gets the paramType, 3 for an alarm set or 4 for a mail set, and pageSort gets the
         * result; alarm set results come here, not to AlarmParamsInterface.
         */
        void onSetParamsResult(String did, int covert, int pageSort);
    }

    public interface TimingInterface {
        /**
         * From CallBack_RecordPlanParams: cam is the camera id, then SD presence and size, 21 plan
         * strings, and width receives the enable value.
         */
        void onRecordPlanResult(String cam, String sdin, String sdtotal, String record_plan1, String record_plan2,
                                String record_plan3, String record_plan4, String record_plan5, String record_plan6,
                                String record_plan7, String record_plan8, String record_plan9, String record_plan10,
                                String record_plan11, String record_plan12, String record_plan13, String record_plan14,
                                String record_plan15, String record_plan16, String record_plan17, String record_plan18,
                                String record_plan19, String record_plan20, String record_plan21, String width);
    }

    public interface PushTimingInterface {
        /**
         * From CallBack_AlarmPlanParams in the same order; motionPlanEnable receives the enable
         * value.
         */
        void onPushTimingParams(String did, String type, String channel, String motionPlan1, String motionPlan2,
                                String motionPlan3, String motionPlan4, String motionPlan5, String motionPlan6,
                                String motionPlan7, String motionPlan8, String motionPlan9, String motionPlan10,
                                String motionPlan11, String motionPlan12, String motionPlan13, String motionPlan14,
                                String motionPlan15, String motionPlan16, String motionPlan17, String motionPlan18,
                                String motionPlan19, String motionPlan20, String motionPlan21, String motionPlanEnable);
    }

    /**
     * Volatile because screens set these on their own threads while the engine reads them on its
     * callback threads; null means events of that kind are dropped.
     */
    private static volatile PlayInterface playInterface;
    private static volatile IpcamClientInterface ipcamClientInterface;
    private static volatile ResultPbuf.ResultPbufCallback resultPbufCallback;
    private static volatile AddCameraInterface addCameraInterface;
    private static volatile SdCardInterface sdCardInterface;
    private static volatile RecordFileListener recordFileListener;
    private static volatile PlayBackListener playBackListener;
    private static volatile DateTimeListener dateTimeListener;
    private static volatile WifiCallback wifiCallback;
    private static volatile UserSettingListener userSettingListener;
    private static volatile FirmwareListener firmwareListener;
    private static volatile AlarmParamsInterface alarmParamsInterface;
    private static volatile MailInterface mailInterface;
    private static volatile TimingInterface timingInterface;
    private static volatile PushTimingInterface pushTimingInterface;

    /**
     * Each setter replaces whatever listener was set, so one screen at a time gets each kind of
     * event; passing null stops delivery.
     */
    public static void setPlayInterface(PlayInterface listener) {
        playInterface = listener;
    }

    public static void setIpcamClientInterface(IpcamClientInterface listener) {
        ipcamClientInterface = listener;
    }

    public static void setResultPbufCallback(ResultPbuf.ResultPbufCallback callback) {
        resultPbufCallback = callback;
    }

    public static void setAddCameraInterface(AddCameraInterface listener) {
        addCameraInterface = listener;
    }

    public static void setSDCardInterface(SdCardInterface listener) {
        sdCardInterface = listener;
    }

    /**
     * Sets the listener for SD card file lists (RecordFileListener), not the one for playback
     * frames.
     */
    public static void setPlayBackTFInterface(RecordFileListener listener) {
        recordFileListener = listener;
    }

    /**
     * Receives the frames of SD card recordings.
     */
    public static void setPlayBackInterface(PlayBackListener listener) {
        playBackListener = listener;
    }

    public static void setDateTimeInterface(DateTimeListener listener) {
        dateTimeListener = listener;
    }

    public static void setWifiInterface(WifiCallback listener) {
        wifiCallback = listener;
    }

    public static void setUserInterface(UserSettingListener listener) {
        userSettingListener = listener;
    }

    public static void setFirmware(FirmwareListener listener) {
        firmwareListener = listener;
    }

    public static void setCallBack_AlarmParamsInterface(AlarmParamsInterface listener) {
        alarmParamsInterface = listener;
    }

    /**
     * Same effect as setCallBack_AlarmParamsInterface(null).
     */
    public static void setCallBack_AlarmParamsInterfaceToNull() {
        alarmParamsInterface = null;
    }

    public static void setMailInterface(MailInterface listener) {
        mailInterface = listener;
    }

    public static void setTimingInterface(TimingInterface listener) {
        timingInterface = listener;
    }

    public static void setPushTimingInterface(PushTimingInterface listener) {
        pushTimingInterface = listener;
    }

    // ---------------------------------------------------------------- engine callbacks

    /** CallBack_SetSystemParamsResult's paramType: what was set. */
    private static final int SET_WIFI = 1, SET_USER = 2, SET_ALARM = 3, SET_MAIL = 4, SET_SD_RECORD = 5, FORMAT_SD = 6;

    public static void CallBack_SearchCameraResult(int cameraType, String mac, String name, String did, String ip, int port) {
        // Read once into a local, because the field may be set to null between the check and the
        // call.
        AddCameraInterface l = addCameraInterface;
        // Arguments are reordered: the name comes before the IP, and the MAC is handed on where
        // the listener expects serverString.
        if (l != null) l.onSearchResult(cameraType, name, ip, did, mac, port);
    }

    public static void CallBack_PPPPMsgNotify(String did, int msgType, int param) {
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) l.onStatusNotify(did, msgType, param);
    }

    public static void CallBack_StreamInfo(String did, int resolution, int width, int height, int fps, int cmode, int flip) {
        PlayInterface l = playInterface;
        // The listener's eighth argument has no engine counterpart and is passed as 0.
        if (l != null) l.onStreamInfo(did, resolution, width, height, fps, cmode, flip, 0);
    }

    public static void CallBack_VideoData(String did, byte[] frame, int frameType, int length, int width, int height) {
        PlayInterface l = playInterface;
        if (l != null) l.onVideoData(frame, frameType, length, width, height);
    }

    public static void CallBack_AudioData(String did, byte[] pcm, int length) {
        PlayInterface l = playInterface;
        if (l != null) l.onAudioData(pcm, length);
    }

    public static void CallBack_CameraParams(String did, int resolution, int brightness, int contrast, int hue,
                                             int saturation, int flip, int ircut) {
        ResultPbuf.ResultPbufCallback l = resultPbufCallback;
        // No map is built when nobody listens.
        if (l == null) return;
        // A new map on each call, keyed by parameter name, so a brightness of 128 arrives as
        // "brightness" → 128; the listener may keep the map.
        Map<String, Integer> param = new HashMap<>();
        param.put("resolution", resolution);
        param.put("brightness", brightness);
        param.put("contrast", contrast);
        param.put("hue", hue);
        param.put("saturation", saturation);
        param.put("flip", flip);
        param.put("ircut", ircut);
        l.result(param);
    }

    /**
     * The Wi-Fi settings, including the WPA key (wpaPsk), go to the Wi-Fi screen unchanged.
     */
    public static void CallBack_WifiParams(String did, int enable, String ssid, int channel, int mode, int authType, int encrypt,
                                           int keyFormat, int defKey, String key1, String key2, String key3, String key4,
                                           int key1Bits, int key2Bits, int key3Bits, int key4Bits, String wpaPsk) {
        WifiCallback l = wifiCallback;
        if (l != null) {
            l.onWifiCurrent(did, enable, ssid, channel, mode, authType, encrypt, keyFormat, defKey, key1, key2, key3, key4,
                    key1Bits, key2Bits, key3Bits, key4Bits, wpaPsk);
        }
    }

    public static void CallBack_WifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
                                               int mode, int channel, int bEnd) {
        WifiCallback l = wifiCallback;
        // bEnd goes on as the listener's flag.
        if (l != null) l.onWifiScanResult(did, ssid, mac, security, dbm0, dbm1, mode, channel, bEnd);
    }

    /** The camera's accounts; the connection listener and the password screen both get them. */
    public static void CallBack_UserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        // The connection listener is called first; if it throws, the UserSettingListener is not
        // reached.
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) l.onUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
        UserSettingListener u = userSettingListener;
        if (u != null) u.onUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
    }

    public static void CallBack_DateTimeParams(String did, int now, int timeZone, int ntpEnable, String ntpServer) {
        DateTimeListener l = dateTimeListener;
        // now, timeZone and ntpEnable fill the listener's methodType and carriedString slots.
        if (l != null) l.onDateTimeParams(did, now, timeZone, ntpEnable, ntpServer);
    }

    public static void CallBack_MailParams(String did, String server, int port, String user, String pwd, int ssl, String sender,
                                           String receiver1, String receiver2, String receiver3, String receiver4) {
        MailInterface l = mailInterface;
        // ssl lands in the listener's authMode.
        if (l != null) l.onMailParams(did, server, port, user, pwd, ssl, sender, receiver1, receiver2, receiver3, receiver4);
    }

    public static void CallBack_FirmwareParams(String did, String version, String ports, String address) {
        FirmwareListener l = firmwareListener;
        if (l != null) l.onFirmwareInfo(did, version, ports, address);
    }

    public static void CallBack_RecordSdParams(String did, int cover, int timer, int size, int timeEnable,
                                               int sun0, int sun1, int sun2, int mon0, int mon1, int mon2, int tue0, int tue1, int tue2,
                                               int wed0, int wed1, int wed2, int thu0, int thu1, int thu2, int fri0, int fri1, int fri2,
                                               int sat0, int sat1, int sat2, int sdStatus, int sdTotal, int sdFree, int audio) {
        SdCardInterface l = sdCardInterface;
        if (l != null) {
            l.onGetRecordParams(did, cover, timer, size, timeEnable, sun0, sun1, sun2, mon0, mon1, mon2, tue0, tue1, tue2,
                    wed0, wed1, wed2, thu0, thu1, thu2, fri0, fri1, fri2, sat0, sat1, sat2, sdStatus, sdTotal, sdFree, audio);
        }
    }

    public static void CallBack_AlarmParams(String did, int reserved0, int motion, int sensitivity, int input, int ioInLevel,
                                            int ioLinkage, int ioOutLevel, int presetsit, int mail, int snapshot, int record,
                                            int uploadInterval, int scheduleEnable, int sun0, int sun1, int sun2, int mon0,
                                            int mon1, int mon2, int tue0, int tue1, int tue2, int wed0, int wed1, int wed2,
                                            int thu0, int thu1, int thu2, int fri0, int fri1, int fri2, int sat0, int sat1,
                                            int sat2, int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8, int r9,
                                            int r10, int r11, int r12, int r13, int r14, int r15, int r16, int r17, int r18,
                                            int r19, int r20, int r21) {
        // A screen that called setCallBack_AlarmParamsInterfaceToNull gets nothing here.
        AlarmParamsInterface l = alarmParamsInterface;
        if (l != null) {
            l.onAlarmParams(did, reserved0, motion, sensitivity, input, ioInLevel, ioLinkage, ioOutLevel, presetsit, mail,
                    snapshot, record, uploadInterval, scheduleEnable, sun0, sun1, sun2, mon0, mon1, mon2, tue0, tue1, tue2,
                    wed0, wed1, wed2, thu0, thu1, thu2, fri0, fri1, fri2, sat0, sat1, sat2, r1, r2, r3, r4, r5, r6, r7, r8,
                    r9, r10, r11, r12, r13, r14, r15, r16, r17, r18, r19, r20, r21);
        }
    }

    /** One file of the SD card list; totalCount lets the list know when all pages are in. */
    public static void CallBack_RecordFileSearchResult(String did, String fileName, int fileSize, int totalCount,
                                                       int pageCount, int pageIndex, int pageSize, int bEnd) {
        RecordFileListener l = recordFileListener;
        if (l != null) l.onRecordFile(did, fileName, fileSize, totalCount, pageCount, pageIndex, pageSize, bEnd);
    }

    /** A frame of an SD card recording; progress and loaded are fractions (0..1) of the file. */
    public static void CallBack_PlaybackVideoData(String did, byte[] frame, int type, int length, int width, int height,
                                                  int time, int methodType, int channel, float progress, float loaded) {
        PlayBackListener l = playBackListener;
        if (l != null) l.onPlayBackData(frame, type, length, width, height, time, methodType, channel, progress, loaded);
    }

    public static void CallBack_AlarmPlanParams(String did, String type, String channel, String p1, String p2, String p3,
                                                String p4, String p5, String p6, String p7, String p8, String p9, String p10,
                                                String p11, String p12, String p13, String p14, String p15, String p16,
                                                String p17, String p18, String p19, String p20, String p21, String enable) {
        // Alarm plans go to the push-timing listener, not to the TimingInterface used for record
        // plans.
        PushTimingInterface l = pushTimingInterface;
        if (l != null) {
            l.onPushTimingParams(did, type, channel, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15,
                    p16, p17, p18, p19, p20, p21, enable);
        }
    }

    public static void CallBack_RecordPlanParams(String did, String sdIn, String sdTotal, String p1, String p2, String p3,
                                                 String p4, String p5, String p6, String p7, String p8, String p9, String p10,
                                                 String p11, String p12, String p13, String p14, String p15, String p16,
                                                 String p17, String p18, String p19, String p20, String p21, String enable) {
        // Record plans go to TimingInterface, and enable lands in its width parameter.
        TimingInterface l = timingInterface;
        if (l != null) {
            l.onRecordPlanResult(did, sdIn, sdTotal, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15,
                    p16, p17, p18, p19, p20, p21, enable);
        }
    }

    /** The result (1 done, 0 failed) of a set call, to the listener of the screen that made it. */
    public static void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
        // Routes by paramType to the listener of the matching screen and passes paramType along as
        // its type argument. Example: paramType 3 with result 1 calls the mail listener's
        // onSetParamsResult(did, 3, 1); 6 goes to the SD card listener; any other value, such as
        // 7, is dropped.
        switch (paramType) {
            case SET_WIFI:
                WifiCallback wifi = wifiCallback;
                // WifiCallback gets the type as status and the outcome as result.
                if (wifi != null) wifi.onWifiSettingResult(did, paramType, result);
                break;
            case SET_USER:
                UserSettingListener user = userSettingListener;
                if (user != null) user.onSettingResult(did, paramType, result);
                break;
            // Alarm and mail results share the mail listener, which tells them apart by the type.
            case SET_ALARM:
            case SET_MAIL:
                MailInterface mail = mailInterface;
                if (mail != null) mail.onSetParamsResult(did, paramType, result);
                break;
            case SET_SD_RECORD:
            case FORMAT_SD:
                SdCardInterface sd = sdCardInterface;
                if (sd != null) sd.onSetResult(did, paramType, result);
                break;
            default:
                break;
        }
    }
}
