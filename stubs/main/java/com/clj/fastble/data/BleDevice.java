// Stand-in for FastBle (com.clj.fastble): a device seen by a scan, known by name and MAC address.
package com.clj.fastble.data;

public class BleDevice {
	private final String name;
	private final String mac;
	private final int rssi;

	public BleDevice(String name, String mac, int rssi) {
		this.name = name;
		this.mac = mac;
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}

	public String getKey() {
		return name + mac;
	}

	public int getRssi() {
		return rssi;
	}

	@Override
	public String toString() {
		return "BleDevice{" + name + ", " + mac + "}";
	}
}
