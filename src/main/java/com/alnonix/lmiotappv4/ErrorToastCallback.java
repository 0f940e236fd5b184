/*
 * Base failure callback that turns three specific msg codes into short toasts on the application
 * context, each ending with the numeric status in brackets; the "1000b" code also posts a
 * HostSessionExpired event on RxBus. Any other msg is ignored.
 */
package com.alnonix.lmiotappv4;

import android.text.TextUtils;
import android.widget.Toast;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.HostSessionExpired;

import java.util.Locale;

public class ErrorToastCallback<T> implements IBaseCallback<T> {
	@Override
	public void onFailure(int status, String msg) {
		if (TextUtils.equals(msg, "-30001")) {
			Toast.makeText(MyApp.getInstance(), String.format(Locale.CHINA, "等待超时, 请重试[%d]", status), Toast.LENGTH_SHORT).show();
		}

		if (msg.equals("1000b")) {
			Toast.makeText(MyApp.getInstance(), String.format(Locale.CHINA, "登录过期, 正在重新登录[%d]", status), Toast.LENGTH_SHORT).show();
			RxBus.getInstance().post(new HostSessionExpired());
		}

		if (msg.equals("10024")) {
			Toast.makeText(MyApp.getInstance(), String.format(Locale.CHINA, "网关升级中, 请等待[%d]", status), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing here; subclasses override it, as HostBackup does.
	 */
	@Override
	public void onSuccess(T data, int status, String msg) {

	}
}
