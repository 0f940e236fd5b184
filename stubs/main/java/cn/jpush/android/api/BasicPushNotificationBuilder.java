// Stand-in for the closed JPush SDK (cn.jpush.android): the notification style holder, only the members the app uses.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	private final Context context;

	public BasicPushNotificationBuilder(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
