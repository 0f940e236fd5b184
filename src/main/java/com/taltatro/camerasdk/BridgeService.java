package com.taltatro.camerasdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.taltatro.camerasdk.bean.ResultPbuf;

import java.util.Map;

/**
 * The bridge between the camera engine (vstc2.nativecaller.NativeCaller) and the camera screens.
 * A screen starts this service while it talks to cameras and sets its listener with one of the
 * static setters; the engine reports each event by calling the static method of the same name as
 * the listener method, on its own thread, with the camera id first. Each call goes to the listener
 * set at that moment, if any; a screen sets null when it goes away.
 * <p>
 * What the engine calls, by request:
 * <ul>
 * <li>StartPPPP/StartPPPPExt/StartVUID: onStatusNotify(did, 0, status), status 0 connecting,
 * 1 initializing, 2 connected, 3 failed, 4 disconnected, 5 invalid id, 6 offline, 7 timeout,
 * 8 wrong password; onCameraStatus, onSnapshot, onUserParams (IpcamClientInterface)</li>
 * <li>StartPPPPLivestream: onStreamInfo, then onVideoData (type 1 YUV420 frames, else JPEG),
 * onAudioData while PPPPStartAudio is on (PlayInterface)</li>
 * <li>PPPPGetSystemParams 2 (camera params) and get_camera_params.cgi: onCameraParams(did, cgi
 * reply text), parsed here for ResultPbufCallback</li>
 * <li>TransferMessage: onTransferMessage(did, cgi reply text); replies holding record_plan1..21
 * go to TimingInterface, those holding motion_push_plan1..21 to PushTimingInterface</li>
 * <li>PPPPGetSystemParams 4 (all params): onUserParams, onWifiCurrent, onDateTimeParams,
 * onMailParams, onAlarmParams; 13: onFirmwareInfo; 20 (0x14): onWifiScanResult per network;
 * 22: onGetRecordParams; 32: onAlarmParams</li>
 * <li>setting calls: onSetResult (FormatSD, PPPPSDRecordSetting), onWifiSettingResult,
 * onSettingResult (PPPPUserSetting), onSetParamsResult (PPPPMailSetting, PPPPAlarmSetting),
 * onDateTimeSetResult</li>
 * <li>StartSearch: onSearchResult per camera found on the LAN</li>
 * <li>PPPPGetSDCardRecordFileList: onRecordFile per file, isEnd 1 on the last of the page;
 * StartPlayBack: onPlayBackData</li>
 * </ul>
 */
public class BridgeService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // runs as long as a screen talks to cameras; the screen stops it
        return START_NOT_STICKY;
    }

    // ---------------------------------------------------------------- listeners

    public interface PlayInterface {
        void onStreamInfo(String did, int nResolution, int nWidth, int nHeight, int fps, int cmode, int flip, int any);

        void onVideoData(byte[] frameData, int frameType, int frameLen, int width, int height);

        void onAudioData(byte[] b, int length);

        void onRawData(byte[] b, int arg1, int arg2);
    }

    public interface IpcamClientInterface {
        void onStatusNotify(String did, int nType, int nParam);

        void onCameraStatus(String did, int nType);

        void onSnapshot(String did, byte[] bImage, int number);

        void onUserParams(String did, String gwjson, String a, String b, String c, String d, String e);
    }

    public interface AddCameraInterface {
        void onSearchResult(int type, String name, String address, String did, String serverString, int nResult);
    }

    public interface SdCardInterface {
        void onGetRecordParams(String did, int recordCoverEnable, int recordTimer, int recordSize, int recordTimeEnable,
                               int sun0, int sun1, int sun2, int mon0, int mon1, int mon2, int tue0, int tue1, int tue2,
                               int wed0, int wed1, int wed2, int thu0, int thu1, int thu2, int fri0, int fri1, int fri2,
                               int sat0, int sat1, int sat2, int recordSdStatus, int sdTotal, int sdFree, int recordAudioEnable);

        void onSetResult(String did, int type, int status);
    }

    public interface RecordFileListener {
        void onRecordFile(String cameraId, String fileName, int fileSize, int time, int type, int channel, int position, int isEnd);
    }

    public interface PlayBackListener {
        void onPlayBackData(byte[] data, int dataType, int length, int videoWidth, int videoHeight, int time,
                            int methodType, int extra, float currentTime, float totalTime);
    }

    public interface DateTimeListener {
        void onDateTimeParams(String did, int methodType, int carriedString1, int carriedString2, String value);

        void onDateTimeSetResult(String did, int controlType, int carriedString1);
    }

    public interface WifiCallback {
        void onWifiCurrent(String cameraId, int enable, String ssid, int channel, int mode, int authType, int encrypt,
                           int keyFormat, int defKey, String key1, String key2, String key3, String key4,
                           int key1Bits, int key2Bits, int key3Bits, int key4Bits, String wpaPsk);

        void onWifiScanResult(String cameraId, String ssid, String mac, int security, int dbm0, int dbm1, int mode, int channel, int flag);

        void onWifiSettingResult(String cameraId, int status, int result);

        void onWifiStatus(String did, int currentStatus, int processStatus);
    }

    public interface UserSettingListener {
        void onUserParams(String uid, String param1, String param2, String sp1, String sp2, String au, String sp4);

        void onSettingResult(String uid, int type, int resultCode);

        void onSettingTimeout(String uid, int msgId, int timeOut);
    }

    public interface FirmwareListener {
        void onFirmwareInfo(String uid, String version, String ports, String address);
    }

    public interface AlarmParamsInterface {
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
        void onMailParams(String did, String smtpSvr, int smtpPort, String user, String pwd, int authMode, String sender,
                          String receiver1, String receiver2, String receiver3, String receiver4);

        void onSetParamsResult(String did, int covert, int pageSort);
    }

    public interface TimingInterface {
        void onRecordPlanResult(String cam, String sdin, String sdtotal, String record_plan1, String record_plan2,
                                String record_plan3, String record_plan4, String record_plan5, String record_plan6,
                                String record_plan7, String record_plan8, String record_plan9, String record_plan10,
                                String record_plan11, String record_plan12, String record_plan13, String record_plan14,
                                String record_plan15, String record_plan16, String record_plan17, String record_plan18,
                                String record_plan19, String record_plan20, String record_plan21, String width);
    }

    public interface PushTimingInterface {
        void onPushTimingParams(String did, String type, String channel, String motionPlan1, String motionPlan2,
                                String motionPlan3, String motionPlan4, String motionPlan5, String motionPlan6,
                                String motionPlan7, String motionPlan8, String motionPlan9, String motionPlan10,
                                String motionPlan11, String motionPlan12, String motionPlan13, String motionPlan14,
                                String motionPlan15, String motionPlan16, String motionPlan17, String motionPlan18,
                                String motionPlan19, String motionPlan20, String motionPlan21, String motionPlanEnable);
    }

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

    public static void setPlayBackTFInterface(RecordFileListener listener) {
        recordFileListener = listener;
    }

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

    public static void onStatusNotify(String did, int nType, int nParam) {
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) l.onStatusNotify(did, nType, nParam);
    }

    public static void onCameraStatus(String did, int nType) {
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) l.onCameraStatus(did, nType);
    }

    public static void onSnapshot(String did, byte[] bImage, int number) {
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) l.onSnapshot(did, bImage, number);
    }

    /**
     * The user/account part of the camera's params: both the connection listener and the
     * password screen get it.
     */
    public static void onUserParams(String did, String param1, String param2, String sp1, String sp2, String au, String sp4) {
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) l.onUserParams(did, param1, param2, sp1, sp2, au, sp4);
        UserSettingListener u = userSettingListener;
        if (u != null) u.onUserParams(did, param1, param2, sp1, sp2, au, sp4);
    }

    public static void onStreamInfo(String did, int nResolution, int nWidth, int nHeight, int fps, int cmode, int flip, int any) {
        PlayInterface l = playInterface;
        if (l != null) l.onStreamInfo(did, nResolution, nWidth, nHeight, fps, cmode, flip, any);
    }

    public static void onVideoData(String did, byte[] frameData, int frameType, int frameLen, int width, int height) {
        PlayInterface l = playInterface;
        if (l != null) l.onVideoData(frameData, frameType, frameLen, width, height);
    }

    public static void onAudioData(String did, byte[] data, int length) {
        PlayInterface l = playInterface;
        if (l != null) l.onAudioData(data, length);
    }

    public static void onRawData(String did, byte[] data, int arg1, int arg2) {
        PlayInterface l = playInterface;
        if (l != null) l.onRawData(data, arg1, arg2);
    }

    /**
     * The camera params reply (get_camera_params.cgi: ircut, flip, resolution...), its numbers
     * handed to the ResultPbufCallback.
     */
    public static void onCameraParams(String did, String cgiResult) {
        ResultPbuf.ResultPbufCallback l = resultPbufCallback;
        if (l != null) l.result(ResultPbuf.parseInts(cgiResult));
    }

    /**
     * The reply to a TransferMessage CGI call. The record plan and the alarm push plan replies go
     * to their listeners with each plan slot as the camera wrote it.
     */
    public static void onTransferMessage(String did, String cgiResult) {
        Map<String, String> f = ResultPbuf.parse(cgiResult);
        if (f.containsKey("record_plan1")) {
            TimingInterface l = timingInterface;
            if (l != null) {
                l.onRecordPlanResult(did, f.get("sdin"), f.get("sdtotal"),
                        f.get("record_plan1"), f.get("record_plan2"), f.get("record_plan3"), f.get("record_plan4"),
                        f.get("record_plan5"), f.get("record_plan6"), f.get("record_plan7"), f.get("record_plan8"),
                        f.get("record_plan9"), f.get("record_plan10"), f.get("record_plan11"), f.get("record_plan12"),
                        f.get("record_plan13"), f.get("record_plan14"), f.get("record_plan15"), f.get("record_plan16"),
                        f.get("record_plan17"), f.get("record_plan18"), f.get("record_plan19"), f.get("record_plan20"),
                        f.get("record_plan21"), f.get("record_plan_enable"));
            }
        } else if (f.containsKey("motion_push_plan1")) {
            PushTimingInterface l = pushTimingInterface;
            if (l != null) {
                l.onPushTimingParams(did, f.get("type"), f.get("channel"),
                        f.get("motion_push_plan1"), f.get("motion_push_plan2"), f.get("motion_push_plan3"),
                        f.get("motion_push_plan4"), f.get("motion_push_plan5"), f.get("motion_push_plan6"),
                        f.get("motion_push_plan7"), f.get("motion_push_plan8"), f.get("motion_push_plan9"),
                        f.get("motion_push_plan10"), f.get("motion_push_plan11"), f.get("motion_push_plan12"),
                        f.get("motion_push_plan13"), f.get("motion_push_plan14"), f.get("motion_push_plan15"),
                        f.get("motion_push_plan16"), f.get("motion_push_plan17"), f.get("motion_push_plan18"),
                        f.get("motion_push_plan19"), f.get("motion_push_plan20"), f.get("motion_push_plan21"),
                        f.get("motion_push_plan_enable"));
            }
        }
    }

    public static void onSearchResult(int type, String name, String address, String did, String serverString, int nResult) {
        AddCameraInterface l = addCameraInterface;
        if (l != null) l.onSearchResult(type, name, address, did, serverString, nResult);
    }

    public static void onGetRecordParams(String did, int recordCoverEnable, int recordTimer, int recordSize, int recordTimeEnable,
                                         int sun0, int sun1, int sun2, int mon0, int mon1, int mon2, int tue0, int tue1, int tue2,
                                         int wed0, int wed1, int wed2, int thu0, int thu1, int thu2, int fri0, int fri1, int fri2,
                                         int sat0, int sat1, int sat2, int recordSdStatus, int sdTotal, int sdFree, int recordAudioEnable) {
        SdCardInterface l = sdCardInterface;
        if (l != null) {
            l.onGetRecordParams(did, recordCoverEnable, recordTimer, recordSize, recordTimeEnable,
                    sun0, sun1, sun2, mon0, mon1, mon2, tue0, tue1, tue2, wed0, wed1, wed2, thu0, thu1, thu2,
                    fri0, fri1, fri2, sat0, sat1, sat2, recordSdStatus, sdTotal, sdFree, recordAudioEnable);
        }
    }

    public static void onSetResult(String did, int type, int status) {
        SdCardInterface l = sdCardInterface;
        if (l != null) l.onSetResult(did, type, status);
    }

    public static void onRecordFile(String did, String fileName, int fileSize, int time, int type, int channel, int position, int isEnd) {
        RecordFileListener l = recordFileListener;
        if (l != null) l.onRecordFile(did, fileName, fileSize, time, type, channel, position, isEnd);
    }

    public static void onPlayBackData(String did, byte[] data, int dataType, int length, int videoWidth, int videoHeight, int time,
                                      int methodType, int extra, float currentTime, float totalTime) {
        PlayBackListener l = playBackListener;
        if (l != null) l.onPlayBackData(data, dataType, length, videoWidth, videoHeight, time, methodType, extra, currentTime, totalTime);
    }

    public static void onDateTimeParams(String did, int methodType, int timeZone, int ntpEnable, String ntpServer) {
        DateTimeListener l = dateTimeListener;
        if (l != null) l.onDateTimeParams(did, methodType, timeZone, ntpEnable, ntpServer);
    }

    public static void onDateTimeSetResult(String did, int controlType, int result) {
        DateTimeListener l = dateTimeListener;
        if (l != null) l.onDateTimeSetResult(did, controlType, result);
    }

    public static void onWifiCurrent(String did, int enable, String ssid, int channel, int mode, int authType, int encrypt,
                                     int keyFormat, int defKey, String key1, String key2, String key3, String key4,
                                     int key1Bits, int key2Bits, int key3Bits, int key4Bits, String wpaPsk) {
        WifiCallback l = wifiCallback;
        if (l != null) {
            l.onWifiCurrent(did, enable, ssid, channel, mode, authType, encrypt, keyFormat, defKey, key1, key2, key3, key4,
                    key1Bits, key2Bits, key3Bits, key4Bits, wpaPsk);
        }
    }

    public static void onWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1, int mode, int channel, int flag) {
        WifiCallback l = wifiCallback;
        if (l != null) l.onWifiScanResult(did, ssid, mac, security, dbm0, dbm1, mode, channel, flag);
    }

    public static void onWifiSettingResult(String did, int status, int result) {
        WifiCallback l = wifiCallback;
        if (l != null) l.onWifiSettingResult(did, status, result);
    }

    public static void onWifiStatus(String did, int currentStatus, int processStatus) {
        WifiCallback l = wifiCallback;
        if (l != null) l.onWifiStatus(did, currentStatus, processStatus);
    }

    public static void onSettingResult(String did, int type, int resultCode) {
        UserSettingListener l = userSettingListener;
        if (l != null) l.onSettingResult(did, type, resultCode);
    }

    public static void onSettingTimeout(String did, int msgId, int timeOut) {
        UserSettingListener l = userSettingListener;
        if (l != null) l.onSettingTimeout(did, msgId, timeOut);
    }

    public static void onFirmwareInfo(String did, String version, String ports, String address) {
        FirmwareListener l = firmwareListener;
        if (l != null) l.onFirmwareInfo(did, version, ports, address);
    }

    /**
     * The alarm params: 55 numbers after the camera id, in the order of
     * {@link AlarmParamsInterface#onAlarmParams}.
     */
    public static void onAlarmParams(String did, int[] p) {
        AlarmParamsInterface l = alarmParamsInterface;
        if (l == null || p == null || p.length < 55) return;
        l.onAlarmParams(did, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12], p[13],
                p[14], p[15], p[16], p[17], p[18], p[19], p[20], p[21], p[22], p[23], p[24], p[25], p[26], p[27],
                p[28], p[29], p[30], p[31], p[32], p[33], p[34], p[35], p[36], p[37], p[38], p[39], p[40], p[41],
                p[42], p[43], p[44], p[45], p[46], p[47], p[48], p[49], p[50], p[51], p[52], p[53], p[54]);
    }

    public static void onMailParams(String did, String smtpSvr, int smtpPort, String user, String pwd, int authMode, String sender,
                                    String receiver1, String receiver2, String receiver3, String receiver4) {
        MailInterface l = mailInterface;
        if (l != null) l.onMailParams(did, smtpSvr, smtpPort, user, pwd, authMode, sender, receiver1, receiver2, receiver3, receiver4);
    }

    public static void onSetParamsResult(String did, int covert, int pageSort) {
        MailInterface l = mailInterface;
        if (l != null) l.onSetParamsResult(did, covert, pageSort);
    }
}
