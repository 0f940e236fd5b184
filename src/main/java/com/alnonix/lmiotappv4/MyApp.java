/*
 * Application entry point that, in the main process only, sets up the theme, device-type data,
 * HTTP defaults, optional push and crash reporting, and feedback sounds. attachBaseContext runs
 * first and hands the default SharedPreferences to PreferenceUtils, which the context-free reads
 * in initJPush and initCrashReport depend on. onCreate publishes the singleton, then compares the
 * process name read from /proc with the package name and returns early in any other process. Push
 * and crash reporting start only when the AGREE_EVERY_THINGS preference is true.
 */
package com.alnonix.lmiotappv4;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.service.LoadAutoDeviceTypeConfigService;
import com.alnonix.lmiotappv4.service.LoadOldVersionDataService;
import com.alnonix.lmiotappv4.util.FeedbackPlayer;
import com.alnonix.lmiotappv4.util.PushAliasUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ThemeUtils;
import network.http.request.HttpRequestFactory;
import com.lzy.okgo.cache.CacheMode;
import com.oasisfeng.condom.CondomContext;
import com.oasisfeng.condom.CondomProcess;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApp extends Application {
	
	/**
	 * Set in onCreate, so getInstance returns null to anything that runs earlier, such as code
	 * inside attachBaseContext.
	 */
	private static MyApp instance;
	
	public static MyApp getInstance() {
		return instance;
	}


	/* 初始化设备信息 */
	private void initDeviceType() {
		DeviceTypeUtils.getInstant().setContext(getApplicationContext());
		// The context is set before this check so DeviceTypeUtils has it even when the service is
		// skipped; the service starts while the flag is true or not yet stored, and nothing in
		// this class sets it false.
		if (!PreferenceUtils.getBoolean(MyApp.this, "AUTO_DEVICE_TYPE_CONFIG_FIRST", true)) return;
		
		Intent configIntent = new Intent(MyApp.this, LoadAutoDeviceTypeConfigService.class);
		startService(configIntent);
	}
	
	/* 载入旧版本数据 */
	private void loadOldVersionData() {
		// Same gating as initDeviceType, keyed on LOAD_OLD_VERSION_DATA_1.
		if (!PreferenceUtils.getBoolean(MyApp.this, "LOAD_OLD_VERSION_DATA_1", true)) return;
		
		Intent configIntent = new Intent(MyApp.this, LoadOldVersionDataService.class);
		startService(configIntent);
	}
	
	/* 首次启动时按公司类型设置主题 */
	private void applyFirstTimeTheme() {
		boolean isFirstTime = PreferenceUtils.getBoolean(MyApp.this, "IS_FIRST_TIME_SET_THEME", true);
		if (isFirstTime) {
			final String company = getString(R.string.company_type);
			// Only these three company_type values pick a theme; any other value keeps the current
			// theme but still clears the first-time flag below, so this branch does not run again.
			if (TextUtils.equals(company, "taltatro") || TextUtils.equals(company, "zzyzn")) {
				ThemeUtils.setTheme(MyApp.this, R.style.AppThemeOrigin);
			} else if (TextUtils.equals(company, "hprcj")) {
				ThemeUtils.setTheme(MyApp.this, R.style.AppThemeGray);
			}
			PreferenceUtils.putBoolean(MyApp.this, "IS_FIRST_TIME_SET_THEME", false);
		}
	}
	
	/* 初始化网络请求 okHttp+okGo */
	private void initHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Read, write and connect timeouts are each 10 * 1000 ms, that is 10 seconds.
		builder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
		builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);

		HttpRequestFactory factory = HttpRequestFactory.getInstance();
		factory.init(this);
		factory.setRetryCount(2);
		factory.setCacheMode(CacheMode.NO_CACHE);
		factory.setOkHttpClient(builder.build());
	}
	
	/* 初始化 Bugly 崩溃记录仪 */
	public void initCrashReport() {
		// A missing preference counts as false; being public, this can also be called outside
		// onCreate, and each call re-reads the flag.
		if (PreferenceUtils.getBoolean("AGREE_EVERY_THINGS", false)) {
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(CondomContext.wrap(getApplicationContext(), "BuglySDK"));
			// 20 * 1000 ms gives a 20 second report delay.
			strategy.setAppReportDelay(20 * 1000);
			CrashReport.initCrashReport(CondomContext.wrap(getApplicationContext(), "BuglySDK"), "YOUR_BUGLY_APP_ID", false, strategy);
		}
	}

	/* 配置偏好设置文件 */
	@Override
	protected void attachBaseContext(Context base) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(base);
		// Installed before super.attachBaseContext and before onCreate, so every PreferenceUtils
		// read in this class sees these preferences.
		PreferenceUtils.setPreferences(sharedPreferences);
		
		super.attachBaseContext(base);
	}
	
	/* 初始化 JPush 消息推送 */
	public void initJPush() {
		if (PreferenceUtils.getBoolean("AGREE_EVERY_THINGS", false)) {
			/* 初始化极光推送 */
			JPushInterface.init(CondomContext.wrap(getApplicationContext(), "JPushSDK"));
			/* 配置通知栏图标 */
			BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
			builder.statusBarDrawable = R.drawable.ic_app_icon_common_notify;
			JPushInterface.setDefaultPushNotificationBuilder(builder);
			PushAliasUtils.deletePushAlias(CondomContext.wrap(getApplicationContext(), "JPushSDK"));
		}
	}


	/* 入口 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		// Called before the process check, so it also runs in processes that return early below.
		CondomProcess.installExceptDefaultProcess(this);
		// A null or empty name from getProcessName never equals the package name, so a failed read
		// also skips initialization.
		if (!TextUtils.equals(getPackageName(), getProcessName(android.os.Process.myPid()))) {
			/* 屏蔽非主程序运行期间的初始化项 */
			return;
		}
		/* 关闭 MQTT 调试日志 */
		MqttManager.getInstance().setDebug(false);
		
		/* 首次启动时设置主题 */
		applyFirstTimeTheme();
		/* 初始化设备信息 */
		initDeviceType();
		/* 载入旧的版本数据 */
		loadOldVersionData();
		/* 初始化网络请求 okHttp+okGo */
		initHttpClient();

		/* 初始化消息推送 */
		initJPush();
		/* 初始化 Bugly 崩溃记录仪 */
		initCrashReport();
		
		FeedbackPlayer.getInstance().loadResources(getApplicationContext());
	}

	/* 从 /proc/<pid>/cmdline 读取进程名, 读取失败时返回空字符串 */
	private static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			// cmdline holds the process name followed by NUL bytes; trim removes characters up to
			// U+0020, NUL included, so "com.example" plus a trailing NUL becomes "com.example". An
			// empty file makes readLine return null, which is returned as is.
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
		// Reached only after an exception; the finally block has already closed the reader.
		return "";
	}
}
