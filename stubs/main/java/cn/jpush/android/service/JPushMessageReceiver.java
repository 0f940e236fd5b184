// Stand-in for the closed JPush SDK (cn.jpush.android): the receiver base class for operation results.
// It turns the stand-in JPushInterface's RECEIVE_MESSAGE broadcasts into the on...OperatorResult calls.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<String> tagList = intent.getStringArrayListExtra("tags");
		Set<String> tags = tagList == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(tagList);
		JPushMessage message = new JPushMessage(intent.getIntExtra("sequence", 0), intent.getStringExtra("alias"),
				tags, intent.getStringExtra("checkTag"), intent.getStringExtra("mobileNumber"), intent.getIntExtra("code", 0));
		// In this stub a result reaches a callback only through a broadcast whose op extra is
		// alias, tag, checkTag or mobileNumber, and any other op calls nothing.
		String op = intent.getStringExtra("op");
		if ("alias".equals(op)) {
			onAliasOperatorResult(context, message);
		} else if ("tag".equals(op)) {
			onTagOperatorResult(context, message);
		} else if ("checkTag".equals(op)) {
			onCheckTagOperatorResult(context, message);
		} else if ("mobileNumber".equals(op)) {
			onMobileNumberOperatorResult(context, message);
		}
	}

	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
	}

	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
	}

	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
	}

	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
	}
}
