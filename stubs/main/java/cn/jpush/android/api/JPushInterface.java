// Stand-in for the closed JPush SDK (cn.jpush.android): no push server is reached. init/alias calls are kept
// in memory; alias results are broadcast (action RECEIVE_MESSAGE, this package) to a JPushMessageReceiver
// the app declares. A test or run hands a push to the app with deliverMessage(context, extraJson).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
	public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean initialized;
	private static String alias;
	private static BasicPushNotificationBuilder defaultBuilder;

	public static synchronized void init(Context context) {
		initialized = true;
	}

	public static synchronized void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		defaultBuilder = builder;
	}

	public static void setAlias(Context context, int sequence, String newAlias) {
		synchronized (JPushInterface.class) {
			alias = newAlias;
		}
		sendAliasResult(context, sequence, newAlias);
	}

	public static void deleteAlias(Context context, int sequence) {
		synchronized (JPushInterface.class) {
			alias = null;
		}
		sendAliasResult(context, sequence, null);
	}

	/** The alias now set (null when none); for tests. */
	public static synchronized String getAlias() {
		return alias;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
		return defaultBuilder;
	}

	/** Delivers a custom push message, as the push service would, to the app's receivers of MESSAGE_RECEIVED. */
	public static void deliverMessage(Context context, String extraJson) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extraJson);
		context.sendBroadcast(intent);
	}

	private static void sendAliasResult(Context context, int sequence, String value) {
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("op", "alias");
		intent.putExtra("sequence", sequence);
		intent.putExtra("alias", value);
		intent.putExtra("code", 0);
		context.sendBroadcast(intent);
	}
}
