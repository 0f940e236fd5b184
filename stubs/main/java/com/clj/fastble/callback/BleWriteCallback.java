// Stand-in for FastBle (com.clj.fastble): write events (one per written packet), on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
	public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

	public abstract void onWriteFailure(BleException exception);
}
