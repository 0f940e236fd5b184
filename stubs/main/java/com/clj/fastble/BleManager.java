// Stand-in for FastBle's BleManager (com.clj.fastble, not served by any registry), without Bluetooth:
// the device boundary is the JD lock stand-in JdLockStandIn. A scan finds that lock; connect, notify and
// write reach it; each written frame is answered by notifications (20-byte packets) computed by the lock.
// All callbacks arrive later on the main thread (under Robolectric: shadowOf(getMainLooper()).idle()).
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleManager {
	private static final BleManager INSTANCE = new BleManager();
	private static final int MTU_PACKET = 20;

	private Handler handler;
	private Application context;
	private boolean log;
	private int reConnectCount;
	private long reConnectInterval, connectOverTime;
	private int splitWriteNum = 20, operateTimeout;
	private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
	private boolean scanning;
	private BleDevice connected;
	private BleGattCallback gattCallback;
	private BleNotifyCallback notifyCallback;

	public static BleManager getInstance() {
		return INSTANCE;
	}

	public void init(Application application) {
		context = application;
	}

	public BleManager enableLog(boolean enable) {
		log = enable;
		return this;
	}

	/**
	 * This stub only stores the reconnect count and interval, and likewise the connect and operate
	 * timeouts and the log flag, without using them; FastBle uses them for reconnect attempts and
	 * timeouts.
	 */
	public BleManager setReConnectCount(int count, long interval) {
		reConnectCount = count;
		reConnectInterval = interval;
		return this;
	}

	public BleManager setSplitWriteNum(int num) {
		if (num > 0) splitWriteNum = num;
		return this;
	}

	public BleManager setConnectOverTime(long time) {
		connectOverTime = time;
		return this;
	}

	public BleManager setOperateTimeout(int timeout) {
		operateTimeout = timeout;
		return this;
	}

	/**
	 * The rule is stored but scan ignores it and reports the lock whatever it says, unlike
	 * FastBle, which filters scan results by the configured names, MACs and UUIDs.
	 */
	public void initScanRule(BleScanRuleConfig config) {
		scanRule = config;
	}

	private synchronized void post(Runnable runnable) {
		if (handler == null) handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}

	private static boolean same(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	private boolean isLock(BleDevice device) {
		return device != null && same(device.getMac(), JdLockStandIn.MAC);
	}

	public void scan(final BleScanCallback callback) {
		if (scanning) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onScanStarted(false);
				}
			});
			return;
		}
		scanning = true;
		post(new Runnable() {
			@Override
			public void run() {
				callback.onScanStarted(true);
				BleDevice lock = JdLockStandIn.device();
				callback.onScanning(lock);
				scanning = false;
				callback.onScanFinished(new ArrayList<>(Arrays.asList(lock)));
			}
		});
	}

	public void cancelScan() {
		scanning = false;
	}

	public BluetoothGatt connect(final BleDevice device, final BleGattCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onStartConnect();
				if (isLock(device) && connected == null) {
					connected = device;
					gattCallback = callback;
					callback.onConnectSuccess(device, null, 0);
				} else {
					callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "connect fail"));
				}
			}
		});
		// This stub returns null and passes a null gatt to onConnectSuccess and onDisConnected,
		// unlike FastBle, which hands back the device's BluetoothGatt.
		return null;
	}

	public void notify(final BleDevice device, final String uuidService, final String uuidNotify, final BleNotifyCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (isLock(device) && connected != null && same(uuidService, JdLockStandIn.SERVICE) && same(uuidNotify, JdLockStandIn.NOTIFY)) {
					notifyCallback = callback;
					callback.onNotifySuccess();
				} else {
					callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
				}
			}
		});
	}

	public void write(final BleDevice device, final String uuidService, final String uuidWrite, final byte[] data, final boolean split,
			final BleWriteCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (data == null || !isLock(device) || connected == null || !same(uuidService, JdLockStandIn.SERVICE) || !same(uuidWrite, JdLockStandIn.WRITE)) {
					callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "write fail"));
					return;
				}
				List<byte[]> packets = packets(data, split ? splitWriteNum : data.length);
				for (int i = 0; i < packets.size(); i++) {
					callback.onWriteSuccess(i + 1, packets.size(), packets.get(i));
				}
				for (String reply : JdLockStandIn.answer(HexUtil.formatHexString(data))) {
					for (byte[] packet : packets(HexUtil.hexStringToBytes(reply), MTU_PACKET)) {
						if (connected == null || notifyCallback == null) return;
						notifyCallback.onCharacteristicChanged(packet);
					}
				}
			}
		});
	}

	private static List<byte[]> packets(byte[] data, int size) {
		List<byte[]> packets = new ArrayList<>();
		for (int i = 0; i < data.length; i += size) {
			packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
		}
		return packets;
	}

	public void disconnect(final BleDevice device) {
		if (connected == null || !isLock(device)) return;
		final BleDevice was = connected;
		final BleGattCallback callback = gattCallback;
		connected = null;
		gattCallback = null;
		notifyCallback = null;
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onDisConnected(true, was, null, 0);
				}
			});
		}
	}

	public void disconnectAllDevice() {
		disconnect(connected);
	}

	public void destroy() {
		disconnectAllDevice();
		scanning = false;
	}
}
