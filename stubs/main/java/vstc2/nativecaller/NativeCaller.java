// Stand-in for the closed IP-camera SDK (vstc2.nativecaller.NativeCaller, JNI natives in the real SDK).
// Plain Java: no network. Each camera id is answered by a small in-memory camera (password "888888",
// one Wi-Fi network joined, three in reach, an SD card holding three recordings, no plans) that the set
// calls change. Answers come later, as a camera's would: posted to the main looper (under Robolectric,
// shadowOf(getMainLooper()).idle() delivers them), by calling static methods of the app's BridgeService
// (com.taltatro.camerasdk.BridgeService and com.alnonix.lmiotcamerasdk.BridgeService, each one present)
// found by reflection (name and parameter count), so this compiles without the app. Callbacks:
//   CallBack_SearchCameraResult(int cameraType, String mac, String name, String did, String ip, int port)
//   CallBack_PPPPMsgNotify(String did, int msgType, int param)  msgType 0 (PPPP status); param 0 connecting,
//       1 initializing, 2 connected, 4 disconnected, 5 invalid id, 8 wrong password
//   CallBack_StreamInfo(String did, int resolution, int width, int height, int fps, int cmode, int flip)
//   CallBack_VideoData(String did, byte[] frame, int frameType (1 = YUV420), int length, int width, int height)
//   CallBack_AudioData(String did, byte[] pcm, int length)
//   CallBack_CameraParams(String did, int resolution, int brightness, int contrast, int hue, int saturation,
//       int flip, int ircut)                                               <- PPPPGetSystemParams(did, 2)
//   CallBack_WifiParams(String did, int enable, String ssid, int channel, int mode, int authType, int encrypt,
//       int keyFormat, int defKey, String key1..key4, int key1Bits..key4Bits, String wpaPsk)        <- 4
//   CallBack_UserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3,
//       String pwd3)                                                                               <- 4
//   CallBack_DateTimeParams(String did, int now, int timeZone, int ntpEnable, String ntpServer)    <- 4
//   CallBack_MailParams(String did, String server, int port, String user, String pwd, int ssl, String sender,
//       String receiver1..receiver4)                                                               <- 4
//   CallBack_FirmwareParams(String did, String version, String ports, String address)             <- 13
//   CallBack_WifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1, int mode,
//       int channel, int bEnd)  one per network, then an end entry with bEnd 1                     <- 20
//   CallBack_RecordSdParams(String did, int cover, int timer, int size, int timeEnable, 21 x int schedule,
//       int sdStatus (0 none, 1 ready, 2 recording, 4 formatting), int sdTotalMB, int sdFreeMB, int audio) <- 22
//   CallBack_AlarmParams(String did, 55 x int: reserved0, motion, sensitivity, input, ioInLevel, ioLinkage,
//       ioOutLevel, presetsit, mail, snapshot, record, uploadInterval, scheduleEnable, 21 schedule, 21 reserved) <- 32
//   CallBack_RecordFileSearchResult(String did, String fileName, int fileSize, int totalCount, int pageCount,
//       int pageIndex, int pageSize, int bEnd (1 on the page's last entry))
//   CallBack_PlaybackVideoData(String did, byte[] frame, int type (1 = YUV), int length, int width, int height,
//       int time (s), int methodType, int channel, float progress (0..1), float loaded (0..1))
//   CallBack_AlarmPlanParams(String did, String type, String channel, 21 x String plan, String enable)
//   CallBack_RecordPlanParams(String did, String sdIn, String sdTotal, 21 x String plan, String enable)
//       both <- TransferMessage "trans_cmd_string.cgi?cmd=2017&command=11&type=2|3"; command=2|3 stores them
//   CallBack_SetSystemParamsResult(String did, int paramType (SET_*), int result (1 ok, 0 failed))
package vstc2.nativecaller;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class NativeCaller {
	public static final int SET_WIFI = 1, SET_USER = 2, SET_ALARM = 3, SET_MAIL = 4, SET_SD_RECORD = 5, FORMAT_SD = 6;
	/** The camera the LAN search finds. */
	public static final String LAN_CAMERA_ID = "VSTC000001ABCDE";

	private static final String[] BRIDGES = {"com.taltatro.camerasdk.BridgeService", "com.alnonix.lmiotcamerasdk.BridgeService"};
	private static final int WIDTH = 320, HEIGHT = 240;
	private static final Map<String, Camera> cameras = new LinkedHashMap<>();
	private static Handler handler;

	/** One camera's state. */
	private static final class Camera {
		final String did;
		String password = "888888";
		boolean connected, live;
		int[] control = new int[32]; // PPPPCameraControl values: 0 resolution, 1 brightness, 2 contrast, 5 flip, 6 hue, 8 saturation, 14 ircut
		String wifiSsid = "HomeWiFi", wifiKey = "", wifiPsk = "secret123";
		int wifiAuth = 4, wifiChannel = 6;
		String[] mail = {"", "", "", "", "", "", "", ""}; // server, user, pwd, sender, r1..r4
		int mailPort = 25, mailSsl = 0;
		int[] alarm = new int[55];
		int[] record = new int[26]; // cover, timer, size, timeEnable, 21 schedule, audio
		int sdStatus = 1, sdTotal = 7580, sdFree = 7210;
		String[] alarmPlans = new String[21], recordPlans = new String[21];
		String[] files = {"20240105083000_010.h264", "20240105090000_010.h264", "20240105093000_010.h264"};
		int fileSize = 1048576;
		String playing;
		long playPos;

		Camera(String did) {
			this.did = did;
			control[0] = 5;
			control[1] = 128;
			control[2] = 128;
			control[6] = 128;
			control[8] = 128;
			alarm[2] = 5;
			record[0] = 1;
			record[1] = 15;
			Arrays.fill(alarmPlans, "-1");
			Arrays.fill(recordPlans, "-1");
		}
	}

	/** Sets (or adds) a camera with its password; tests use it for their own ids. */
	public static synchronized void putCamera(String did, String password) {
		camera(did).password = password;
	}

	private static synchronized Camera camera(String did) {
		String key = did == null ? "" : did.toUpperCase(Locale.ROOT);
		Camera camera = cameras.get(key);
		if (camera == null) {
			camera = new Camera(did);
			cameras.put(key, camera);
		}
		return camera;
	}

	private static void answer(final String name, final Object... args) {
		synchronized (NativeCaller.class) {
			if (handler == null) handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (String bridge : BRIDGES) {
					try {
						Class<?> type = Class.forName(bridge);
						for (Method method : type.getMethods()) {
							if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
								method.invoke(null, args);
							}
						}
					} catch (ClassNotFoundException absent) {
						// this app version has no such bridge
					} catch (Exception e) {
						throw new IllegalStateException(bridge + "." + name, e);
					}
				}
			}
		});
	}

	private static void answer(String name, String did, int[] values) {
		Object[] args = new Object[values.length + 1];
		args[0] = did;
		for (int i = 0; i < values.length; i++) args[i + 1] = values[i];
		answer(name, args);
	}

	private static void answerPlans(String name, String did, String first, String second, String[] plans) {
		Object[] args = new Object[25];
		args[0] = did;
		args[1] = first;
		args[2] = second;
		System.arraycopy(plans, 0, args, 3, 21);
		args[24] = "1";
		answer(name, args);
	}

	public static int Init() { return 0; }

	public static int Free() { return 0; }

	public static int PPPPInitialOther(String initString) { return 0; }

	public static int SetAPPDataPath(String path) { return 0; }

	public static synchronized int StartSearch() {
		camera(LAN_CAMERA_ID);
		for (Camera camera : cameras.values()) {
			answer("CallBack_SearchCameraResult", 0, "00:11:22:33:44:55", "IPCAM", camera.did, "127.0.0.1", 80);
		}
		return 0;
	}

	public static int StopSearch() { return 0; }

	public static int StartPPPP(String did, String user, String pwd, int lanSearch, String account, int p2pType) {
		return connect(did, pwd);
	}

	public static int StartPPPPExt(String did, String user, String pwd, int lanSearch, String account, String initString, int versionSupported) {
		return connect(did, pwd);
	}

	public static int StartVUID(String server, String pwd, int lanSearch, String account, String other, int type, String did, long time) {
		return connect(did, pwd);
	}

	private static int connect(String did, String pwd) {
		if (did == null || did.isEmpty()) {
			answer("CallBack_PPPPMsgNotify", did, 0, 5);
			return 0;
		}
		Camera camera = camera(did);
		answer("CallBack_PPPPMsgNotify", did, 0, 0);
		answer("CallBack_PPPPMsgNotify", did, 0, 1);
		synchronized (NativeCaller.class) {
			camera.connected = camera.password.equals(pwd);
		}
		answer("CallBack_PPPPMsgNotify", did, 0, camera.connected ? 2 : 8);
		return 0;
	}

	public static synchronized int StopPPPP(String did) {
		camera(did).connected = false;
		camera(did).live = false;
		return 0;
	}

	public static synchronized int StartPPPPLivestream(String did, int stream, int substream) {
		Camera camera = camera(did);
		if (!camera.connected) return -1;
		camera.live = true;
		answer("CallBack_StreamInfo", did, camera.control[0], WIDTH, HEIGHT, 15, 0, camera.control[5]);
		byte[] frame = blankFrame();
		answer("CallBack_VideoData", did, frame, 1, frame.length, WIDTH, HEIGHT);
		return 0;
	}

	public static synchronized int StopPPPPLivestream(String did) {
		camera(did).live = false;
		return 0;
	}

	public static int PPPPStartAudio(String did) {
		answer("CallBack_AudioData", did, new byte[320], 320);
		return 0;
	}

	public static int PPPPStopAudio(String did) { return 0; }

	public static int PPPPStartTalk(String did) { return 0; }

	public static int PPPPStopTalk(String did) { return 0; }

	public static int PPPPTalkAudioData(String did, byte[] data, int length) { return 0; }

	/** start 1 begins a local recording into path (written as an empty file here), 0 ends it. */
	public static int RecordLocal(String did, String path, int start) {
		if (start == 1 && path != null && !path.isEmpty()) {
			try {
				File file = new File(path);
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (Exception e) {
				return -1;
			}
		}
		return 0;
	}

	public static synchronized int PPPPCameraControl(String did, int param, int value) {
		if (param >= 0 && param < 32) camera(did).control[param] = value;
		return 0;
	}

	public static int PPPPPTZControl(String did, int command) { return 0; }

	public static synchronized int PPPPRebootDevice(String did) {
		Camera camera = camera(did);
		if (camera.connected) {
			camera.connected = false;
			camera.live = false;
			answer("CallBack_PPPPMsgNotify", did, 0, 4);
		}
		return 0;
	}

	public static int UpgradeFirmware(String did, String server, String file, int type) {
		return PPPPRebootDevice(did);
	}

	public static synchronized int PPPPGetSystemParams(String did, int type) {
		Camera c = camera(did);
		switch (type) {
			case 2:
				answer("CallBack_CameraParams", did, c.control[0], c.control[1], c.control[2], c.control[6], c.control[8], c.control[5], c.control[14]);
				break;
			case 4:
				answer("CallBack_WifiParams", did, 1, c.wifiSsid, c.wifiChannel, 0, c.wifiAuth, 0, 0, 0, c.wifiKey, "", "", "", 0, 0, 0, 0, c.wifiPsk);
				answer("CallBack_UserParams", did, "", "", "", "", "admin", c.password);
				answer("CallBack_DateTimeParams", did, (int) (System.currentTimeMillis() / 1000), -28800, 1, "127.0.0.1");
				answer("CallBack_MailParams", did, c.mail[0], c.mailPort, c.mail[1], c.mail[2], c.mailSsl, c.mail[3], c.mail[4], c.mail[5], c.mail[6], c.mail[7]);
				break;
			case 13:
				answer("CallBack_FirmwareParams", did, "48.1.2.33", "80", "127.0.0.1");
				break;
			case 0x14:
				String[][] nets = {{c.wifiSsid, "a0:b1:c2:d3:e4:01", String.valueOf(c.wifiAuth)}, {"Office", "a0:b1:c2:d3:e4:02", "2"}, {"Guest", "a0:b1:c2:d3:e4:03", "0"}};
				for (int i = 0; i < nets.length; i++) {
					answer("CallBack_WifiScanResult", did, nets[i][0], nets[i][1], Integer.parseInt(nets[i][2]), 80 - 10 * i, 0, 0, 6, 0);
				}
				answer("CallBack_WifiScanResult", did, "", "", 0, 0, 0, 0, 0, 1);
				break;
			case 22:
				int[] values = new int[29];
				System.arraycopy(c.record, 0, values, 0, 25);
				values[25] = c.sdStatus == 1 && c.record[3] == 1 ? 2 : c.sdStatus;
				values[26] = c.sdTotal;
				values[27] = c.sdFree;
				values[28] = c.record[25];
				answer("CallBack_RecordSdParams", did, values);
				break;
			case 32:
				answer("CallBack_AlarmParams", did, c.alarm.clone());
				break;
			default:
				break;
		}
		return 0;
	}

	public static synchronized int PPPPWifiSetting(String did, int enable, String ssid, int channel, int mode, int authType, int encrypt,
			int keyFormat, int defKey, String key1, String key2, String key3, String key4, int key1Bits, int key2Bits, int key3Bits,
			int key4Bits, String wpaPsk) {
		Camera c = camera(did);
		boolean inReach = Arrays.asList(c.wifiSsid, "Office", "Guest").contains(ssid);
		boolean keyOk = authType == 0 || (authType == 1 ? !isEmpty(key1) : !isEmpty(wpaPsk));
		if (inReach && keyOk) {
			c.wifiSsid = ssid;
			c.wifiAuth = authType;
			c.wifiChannel = channel;
			c.wifiKey = key1 == null ? "" : key1;
			c.wifiPsk = wpaPsk == null ? "" : wpaPsk;
		}
		answer("CallBack_SetSystemParamsResult", did, SET_WIFI, inReach && keyOk ? 1 : 0);
		return 0;
	}

	public static synchronized int PPPPUserSetting(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
		boolean ok = !isEmpty(pwd3);
		if (ok) camera(did).password = pwd3;
		answer("CallBack_SetSystemParamsResult", did, SET_USER, ok ? 1 : 0);
		return 0;
	}

	/** values: reserved0, motion, sensitivity, ..., scheduleEnable, 21 schedule, 21 reserved, (one more, ignored). */
	public static synchronized int PPPPAlarmSetting(String did, int... values) {
		int[] alarm = camera(did).alarm;
		System.arraycopy(values, 0, alarm, 0, Math.min(values.length, alarm.length));
		answer("CallBack_SetSystemParamsResult", did, SET_ALARM, 1);
		return 0;
	}

	public static synchronized int PPPPMailSetting(String did, String server, int port, String user, String pwd, int ssl, String sender,
			String receiver1, String receiver2, String receiver3, String receiver4) {
		Camera c = camera(did);
		c.mail = new String[]{server, user, pwd, sender, receiver1, receiver2, receiver3, receiver4};
		c.mailPort = port;
		c.mailSsl = ssl;
		answer("CallBack_SetSystemParamsResult", did, SET_MAIL, 1);
		return 0;
	}

	/** values: cover, timer, size, channel, timeEnable, 21 schedule, audio. */
	public static synchronized int PPPPSDRecordSetting(String did, int... values) {
		Camera c = camera(did);
		boolean ok = values.length >= 27 && c.sdStatus != 0;
		if (ok) {
			System.arraycopy(values, 0, c.record, 0, 3);
			c.record[3] = values[4];
			System.arraycopy(values, 5, c.record, 4, 21);
			c.record[25] = values[26];
		}
		answer("CallBack_SetSystemParamsResult", did, SET_SD_RECORD, ok ? 1 : 0);
		return 0;
	}

	public static synchronized int FormatSD(String did) {
		Camera c = camera(did);
		c.sdFree = c.sdTotal;
		c.files = new String[0];
		answer("CallBack_SetSystemParamsResult", did, FORMAT_SD, 1);
		return 0;
	}

	public static synchronized int PPPPGetSDCardRecordFileList(String did, int pageIndex, int pageSize) {
		Camera c = camera(did);
		int total = c.files.length;
		int pageCount = pageSize <= 0 ? 0 : (total + pageSize - 1) / pageSize;
		int from = Math.max(0, pageIndex * pageSize), to = Math.min(total, from + pageSize);
		for (int i = from; i < to; i++) {
			answer("CallBack_RecordFileSearchResult", did, c.files[i], c.fileSize, total, pageCount, pageIndex, pageSize, i == to - 1 ? 1 : 0);
		}
		return 0;
	}

	/** Handles the CGI text commands the app sends: record/alarm plan queries and uploads. */
	public static synchronized int TransferMessage(String did, String message, int flag) {
		Camera c = camera(did);
		Map<String, String> q = query(message);
		if (!"2017".equals(q.get("cmd")) || (q.containsKey("loginpas") && !c.password.equals(q.get("loginpas")))) return 0;
		String command = q.get("command");
		if ("11".equals(command) && "2".equals(q.get("type"))) {
			answerPlans("CallBack_AlarmPlanParams", did, "2", "0", c.alarmPlans.clone());
		} else if ("11".equals(command) && "3".equals(q.get("type"))) {
			answerPlans("CallBack_RecordPlanParams", did, c.sdStatus == 0 ? "0" : "1", String.valueOf(c.sdTotal), c.recordPlans.clone());
		} else if ("2".equals(command) || "3".equals(command)) {
			String prefix = "2".equals(command) ? "motion_push_plan" : "record_plan";
			String[] plans = "2".equals(command) ? c.alarmPlans : c.recordPlans;
			for (int i = 0; i < 21; i++) {
				String value = q.get(prefix + (i + 1));
				if (value != null) plans[i] = value;
			}
		}
		return 0;
	}

	public static synchronized int StartPlayBack(String did, String fileName, int offset, int fileSize, String cachePath, int sdkLevel, int renderMode) {
		Camera c = camera(did);
		if (!Arrays.asList(c.files).contains(fileName)) return -1;
		c.playing = fileName;
		c.playPos = offset;
		sendPlaybackFrame(c, fileSize);
		return 0;
	}

	public static synchronized int StopPlayBack(String did) {
		camera(did).playing = null;
		return 0;
	}

	public static int PausePlayBack(String did, int pause) { return 0; }

	/** The byte position of the given fraction (0..1) of the file being played. */
	public static synchronized long PlayBackMovePos(String did, float fraction) {
		return (long) (fraction * camera(did).fileSize);
	}

	public static synchronized int SetPlayBackPos(String did, long position) {
		Camera c = camera(did);
		if (c.playing == null) return -1;
		c.playPos = position;
		sendPlaybackFrame(c, c.fileSize);
		return 0;
	}

	private static void sendPlaybackFrame(Camera c, int fileSize) {
		float progress = fileSize <= 0 ? 0f : Math.min(1f, (float) c.playPos / fileSize);
		int time = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			time = (int) (format.parse(c.playing.substring(0, 14)).getTime() / 1000) + (int) (progress * 600);
		} catch (ParseException | IndexOutOfBoundsException e) {
			// a file name without a time stamp plays with time 0
		}
		byte[] frame = blankFrame();
		answer("CallBack_PlaybackVideoData", c.did, frame, 1, frame.length, WIDTH, HEIGHT, time, 0, 0, progress, 1f);
	}

	/** A black I420 frame. */
	private static byte[] blankFrame() {
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 16);
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		return frame;
	}

	/** Converts an I420 frame to RGB565 pixels (native byte order, as Bitmap.copyPixelsFromBuffer reads them). */
	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int frameSize = width * height, chroma = frameSize / 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int uv = (y / 2) * (width / 2) + x / 2;
				int c = (yuv[y * width + x] & 0xff) - 16, d = (yuv[frameSize + uv] & 0xff) - 128, e = (yuv[frameSize + chroma + uv] & 0xff) - 128;
				int r = clamp((298 * c + 409 * e + 128) >> 8), g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8), b = clamp((298 * c + 516 * d + 128) >> 8);
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int i = 2 * (y * width + x);
				rgb[i] = (byte) pixel;
				rgb[i + 1] = (byte) (pixel >> 8);
			}
		}
		return 0;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> query(String message) {
		Map<String, String> map = new HashMap<>();
		if (message == null) return map;
		String q = message.substring(message.indexOf('?') + 1);
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return map;
	}
}
