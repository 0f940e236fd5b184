/*
 * Builds hex-encoded command frames for a Bluetooth LE lock and runs each command as one session:
 * scan for a matching device, connect, enable notifications, write the frame, then parse the reply
 * and report it to a JDLockBleCallback. Each public command method builds a frame with buildFrame
 * and passes it to scanAndConnect, and control then moves through connectDevice, listenForResponse
 * and writeData. Reply chunks build up in receiveBuffer until a frame tail arrives, and the echoed
 * command byte picks the parser branch. The sequence counter, scanMatched flag and receiveBuffer
 * belong to the instance and carry over between sessions. init configures the shared BleManager
 * before any command, and release cancels scans, disconnects and destroys it.
 */
package com.alnonix.blejdlock;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.alnonix.blejdlock.bean.JDLockBleRecv;
import com.alnonix.blejdlock.callback.JDLockBleCallback;
import com.alnonix.blejdlock.logging.BleLogger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JDLockBleApi {
    /**
     * Yields 12 decimal digits, which bind turns into 6 hex bytes with decimalToHexPairs.
     */
    private static final SimpleDateFormat compactTimeFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
    /**
     * Formats the start and end times decoded from password sync replies, using the device's
     * default time zone.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Set by init from its enableDebug argument.
     */
    public static boolean debug = false;
    /**
     * Set true once a device is picked so onScanFinished skips the -8085 report. release sets it
     * too, so a scan that ends during teardown reports nothing.
     */
    private boolean scanMatched = false;
    /**
     * The instance's rolling frame counter, sent as the sequence byte of each frame.
     */
    private int sequence = 0;
    /**
     * Hex text of notification chunks gathered until a frame tail arrives. It is cleared after
     * each handled frame and on the early-return paths.
     */
    private String receiveBuffer = "";

    // Converts every hex byte pair to its decimal value and concatenates the results.
    private String hexPairsToDecimal(String hex) {
        // Needs an even-length hex string; an odd length throws in substring. Values are not
        // padded, so "0105" becomes "15" and "0a0b" becomes "1011".
        int length = hex.length();
        StringBuilder stringBuilder = new StringBuilder();
        int start = 0;
        while (start < length) {
            stringBuilder.append(Integer.valueOf(hex.substring(start, start + 2), 16).toString());
            start += 2;
        }
        return stringBuilder.toString();
    }

    /**
     * Only prepends zeros and never truncates, so padLeft("1f4", 4) gives "01f4" while
     * padLeft("12345", 4) returns "12345" unchanged.
     */
    private String padLeft(String origin, int padLen) {
        StringBuilder result = new StringBuilder(origin);
        if (origin.length() < padLen) {
            for (int i = 0; i < padLen - origin.length(); i++) {
                result.insert(0, "0");
            }
        }
        return result.toString();
    }

    // Frame layout: "5edc" + payload length + payload + byte-sum checksum + "ae2b".
    private String buildFrame(String deviceNumber, String cmd, String body) {
        // nextSequence returns 0 to 254, so the counter always fits two hex digits.
        String seq = padLeft(Integer.toHexString(this.nextSequence()), 2);
        // Every part must be hex text of even length, because the checksum loop reads it two
        // characters at a time.
        String frame = cmd + "01" + seq + deviceNumber + body;
        int length = frame.length();
        int start = 0;
        Integer sum = 0;
        // The checksum is the plain sum of the payload bytes, so bytes 0x43, 0x01, 0x00 sum to
        // 0x44 and become "0044".
        while (start < length) {
            sum += Integer.valueOf(frame.substring(start, start + 2), 16);
            start += 2;
        }

        String checkSum = padLeft(Integer.toHexString(sum), 4);
        // Counts the payload bytes plus the two checksum bytes, without the header or tail. A
        // 20-character payload plus 4 checksum characters is 12 bytes, giving "000c".
        String lenHex = padLeft(Integer.toHexString((cmd + "01" + seq + deviceNumber + body + checkSum).length() / 2), 4);
        return "5edc" + lenHex + cmd + "01" + seq + deviceNumber + body + checkSum + "ae2b";
    }

    /**
     * Wraps the value in a JDLockBleRecv and reports it with status 0 under the given command
     * code. It does nothing when callback is null.
     */
    private synchronized void notifyResult(int cmd, String value, JDLockBleCallback callback) {
        JDLockBleRecv bleRecv = new JDLockBleRecv(value);
        if (callback != null) {
            callback.onDataReceived(bleRecv, cmd, 0);
        }
    }

    /**
     * The command is written only after notifications are enabled on the reply characteristic, so
     * the lock's answer reaches onCharacteristicChanged.
     */
    private synchronized void listenForResponse(final BleDevice device, final String data, final JDLockBleCallback callback) {
        BleManager.getInstance().notify(device, "49535343-FE7D-4AE5-8FA9-9FAFD205E477", "49535343-1E4D-4BD9-BA61-23C647249677", new BleNotifyCallback() {
            public void onNotifySuccess() {
                BleLogger.tag("BleJDLockApi").debug("onNotifySuccess() called");
                JDLockBleApi.this.writeData(device, data, callback);
            }

            public void onNotifyFailure(BleException e) {
                if (callback != null) {
                    // Reports notify failure as -8087 under command 0, then closes the link.
                    callback.onStateChanged(0, -8087);
                }
                BleManager.getInstance().disconnect(device);
            }

            public void onCharacteristicChanged(byte[] data) {
                // Responses may arrive in several chunks; a complete frame ends with "ae2b".
                JDLockBleApi.this.receiveBuffer = JDLockBleApi.this.receiveBuffer + HexUtil.formatHexString(data);
                if (JDLockBleApi.this.receiveBuffer.endsWith("ae2b")) {
                    BleLogger.tag("BleJDLockApi").debug("onCharacteristicChanged: " + JDLockBleApi.this.receiveBuffer);

                    // Fewer than 26 hex characters cannot hold the status byte at 22..24 or the
                    // field at 24..26. Such a buffer is dropped and the link closed, with no
                    // callback.
                    if (JDLockBleApi.this.receiveBuffer.length() < 26) {
                        JDLockBleApi.this.receiveBuffer = "";
                        BleManager.getInstance().disconnect(device);
                        return;
                    }

                    // Offsets follow buildFrame's layout: 0..4 header, 4..8 length, 8..10 the
                    // echoed command, 10..12 the fixed "01", 12..14 sequence, 14..22 device
                    // number, and 22 onward the body.
                    String opCode = JDLockBleApi.this.receiveBuffer.substring(8, 10);
                    // Any other command byte matches no case and only reaches the buffer clear
                    // below, with no callback and no disconnect.
                    switch (opCode) {
                        case "30":
                            // A first body byte of "02" counts as failure (-8090) under the
                            // command's code. Any other value counts as success. Both branches
                            // disconnect.
                            if (JDLockBleApi.this.receiveBuffer.substring(22, 24).equals("02")) {
                                if (callback != null) {
                                    callback.onStateChanged(4661, -8090);
                                    BleManager.getInstance().disconnect(device);
                                } else {
                                    BleManager.getInstance().disconnect(device);
                                }
                            } else {
                                JDLockBleApi.this.notifyResult(4661, "", callback);
                                BleManager.getInstance().disconnect(device);
                            }
                            break;
                        case "43":
                            if (JDLockBleApi.this.receiveBuffer.substring(22, 24).equals("02")) {
                                if (callback != null) {
                                    callback.onStateChanged(4660, -8090);
                                    BleManager.getInstance().disconnect(device);
                                } else {
                                    BleManager.getInstance().disconnect(device);
                                }
                            } else {
                                // The bind reply carries the lock's number in the same 8-character
                                // slot that other commands fill from their deviceNumber argument.
                                String deviceNumber = JDLockBleApi.this.receiveBuffer.substring(14, 22);
                                JDLockBleApi.this.notifyResult(4660, deviceNumber, callback);
                                BleManager.getInstance().disconnect(device);
                            }
                            break;
                        case "27":
                            if (JDLockBleApi.this.receiveBuffer.substring(22, 24).equals("02")) {
                                if (callback != null) {
                                    callback.onStateChanged(4665, -8090);
                                }
                                BleManager.getInstance().disconnect(device);
                            } else {
                                JDLockBleApi.this.notifyResult(4665, "", callback);
                                BleManager.getInstance().disconnect(device);
                            }
                            break;
                        case "15":
                            if (JDLockBleApi.this.receiveBuffer.substring(22, 24).equals("02")) {
                                if (callback != null) {
                                    callback.onStateChanged(4664, -8090);
                                    BleManager.getInstance().disconnect(device);
                                } else {
                                    BleManager.getInstance().disconnect(device);
                                }
                            } else {
                                JDLockBleApi.this.notifyResult(4664, "", callback);
                                BleManager.getInstance().disconnect(device);
                            }
                            break;
                        case "14":
                            if (JDLockBleApi.this.receiveBuffer.substring(22, 24).equals("02")) {
                                if (callback != null) {
                                    callback.onStateChanged(4663, -8090);
                                    BleManager.getInstance().disconnect(device);
                                } else {
                                    BleManager.getInstance().disconnect(device);
                                }
                            } else {
                                JDLockBleApi.this.notifyResult(4663, "", callback);
                                BleManager.getInstance().disconnect(device);
                            }
                            break;
                        case "12":
                            if (JDLockBleApi.this.receiveBuffer.substring(22, 24).equals("02")) {
                                if (callback != null) {
                                    callback.onStateChanged(4662, -8090);
                                }
                                BleManager.getInstance().disconnect(device);
                            } else {
                                // The add-password reply reports the single byte at 24..26 as its
                                // value.
                                String password = JDLockBleApi.this.receiveBuffer.substring(24, 26);
                                JDLockBleApi.this.notifyResult(4662, password, callback);
                                BleManager.getInstance().disconnect(device);
                            }
                            break;
                        case "07":
                            if (JDLockBleApi.this.receiveBuffer.substring(22, 24).equals("02")) {
                                if (callback != null) {
                                    callback.onStateChanged(4673, -8090);
                                }
                                BleManager.getInstance().disconnect(device);
                            } else {
                                JDLockBleApi.this.notifyResult(4673, "", callback);
                                BleManager.getInstance().disconnect(device);
                            }
                            break;
                        case "31":
                            // The last field read, the password at 50..62, needs at least 62
                            // characters. A shorter buffer is cleared here, because the return
                            // skips the clear at the end.
                            if (JDLockBleApi.this.receiveBuffer.length() < 62) {
                                if (callback != null) {
                                    callback.onStateChanged(4672, -8090);
                                }
                                JDLockBleApi.this.receiveBuffer = "";
                                BleManager.getInstance().disconnect(device);
                                return;
                            } else {
                                try {
                                    // The byte at 22..24 is read as hex, so "03" becomes 3. The
                                    // toString and valueOf round trip gives back the same int. A
                                    // count of 0 is reported as -8092.
                                    int totalCount = Integer.valueOf(Integer.valueOf(JDLockBleApi.this.receiveBuffer.substring(22, 24), 16).toString());
                                    if (0 == totalCount) {
                                        if (callback != null) {
                                            callback.onStateChanged(4672, -8092);
                                        }

                                        JDLockBleApi.this.receiveBuffer = "";
                                        BleManager.getInstance().disconnect(device);
                                        return;
                                    }

                                    // Each stored password comes as its own frame and gets its own
                                    // callback. With a total of 3, frames 1 and 2 leave the link
                                    // open and frame 3 closes it.
                                    int packageNo = Integer.valueOf(Integer.valueOf(JDLockBleApi.this.receiveBuffer.substring(24, 26), 16).toString());
                                    String pwdId = JDLockBleApi.this.receiveBuffer.substring(26, 28);
                                    String addressId = JDLockBleApi.this.receiveBuffer.substring(28, 30);
                                    String pwdMode = JDLockBleApi.this.receiveBuffer.substring(30, 32);
                                    String defaultPwd = JDLockBleApi.this.receiveBuffer.substring(32, 34);
                                    // Each time is four big-endian bytes of Unix seconds,
                                    // multiplied by 1000 for Date; "5f5e1000" is 1600000000
                                    // seconds.
                                    long bptu = Long.valueOf(Long.valueOf(JDLockBleApi.this.receiveBuffer.substring(34, 42), 16).toString());
                                    long btptu = Long.valueOf(Long.valueOf(JDLockBleApi.this.receiveBuffer.substring(42, 50), 16).toString());
                                    String bpt = JDLockBleApi.dateTimeFormat.format(new Date(bptu * 1000));
                                    String btpt = JDLockBleApi.dateTimeFormat.format(new Date(btptu * 1000));
                                    // The six bytes hold one digit each, as addPassword encodes
                                    // them, so "010203040506" becomes "123456".
                                    String pwdValue = JDLockBleApi.this.hexPairsToDecimal(JDLockBleApi.this.receiveBuffer.substring(50, 62));
                                    JDLockBleRecv.Password password = new JDLockBleRecv.Password(totalCount, packageNo);
                                    password.setPwdId(pwdId);
                                    password.setAddressId(addressId);
                                    password.setPwdMode(pwdMode);
                                    // Only "01" marks a default password; every other value is
                                    // false.
                                    password.setDefaultPwd(TextUtils.equals(defaultPwd, "01"));
                                    password.setStartTime(bpt);
                                    password.setEndTime(btpt);
                                    password.setPassword(pwdValue);
                                    JDLockBleRecv bleRecv = new JDLockBleRecv(pwdValue);
                                    bleRecv.setPassword(password);
                                    if (callback != null) {
                                        callback.onDataReceived(bleRecv, 4672, 0);
                                    }

                                    if (packageNo == totalCount) {
                                        BleManager.getInstance().disconnect(device);
                                    }
                                } catch (Exception ex) {
                                    // A parse error is logged and reported as -8090, and the
                                    // connection stays open.
                                    BleLogger.error(ex, "COMMAND_BLE_SYNC_PWD");
                                    if (callback != null) {
                                        callback.onStateChanged(4672, -8090);
                                    }
                                }
                            }
                            break;
                    }

                    // Cleared after every complete frame so the next reply starts from empty.
                    JDLockBleApi.this.receiveBuffer = "";
                }

            }
        });
    }

    /**
     * Resets scanMatched and scans for up to the timeout set in init. It connects to the first
     * named device whose prefix fits the command.
     */
    private synchronized void scanAndConnect(final String command, final String data, final JDLockBleCallback callback) {
        this.scanMatched = false;
        BleManager.getInstance().scan(new BleScanCallback() {
            public void onScanStarted(boolean success) {
                BleLogger.tag("BleJDLockApi").debug("onScanStarted() called with: success = [" + success + "]");
            }

            public void onScanning(BleDevice bleDevice) {
                String name = bleDevice.getName();
                // Unnamed advertisements are skipped and never count as a match.
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                // Unbound locks only accept binding; bound locks accept the other commands.
                if (name.toUpperCase().startsWith("HYP")) {
                    if (command.equals("bleBind")) {
                        BleManager.getInstance().cancelScan();
                        JDLockBleApi.this.connectDevice(bleDevice, data, callback);
                        JDLockBleApi.this.scanMatched = true;
                    }
                } else if (name.toUpperCase().startsWith("NORDA") && (command.equals("bleUnbind") || command.equals("bleAddPassword") || command.equals("bleRemovePassword") || command.equals("bleRemovePasswordByMode") || command.equals("bleFreezePassword") || command.equals("syncPassword") || command.equals("bleJoinNet") || command.equals("bleLeaveNet"))) {
                    BleManager.getInstance().cancelScan();
                    JDLockBleApi.this.connectDevice(bleDevice, data, callback);
                    JDLockBleApi.this.scanMatched = true;
                }

            }

            public void onScanFinished(List<BleDevice> scanResultList) {
                // If no device matched before the scan timed out, it reports -8085 under command
                // 0.
                if (!JDLockBleApi.this.scanMatched && callback != null) {
                    callback.onStateChanged(0, -8085);
                }

            }
        });
    }

    /**
     * Returns 0 through 254 and then wraps: returning 254 leaves the counter at 255, so the next
     * call resets it and returns 0.
     */
    private int nextSequence() {
        if (this.sequence >= 255) {
            this.sequence = 0;
        }

        return this.sequence++;
    }

    /**
     * Appends each char's code in unpadded hex. Letters, digits and "_" give two digits each, so
     * bind's 24-character name becomes 48 hex digits, or 24 bytes.
     */
    private String stringToHex(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = text.toCharArray();

        for (char aChar : chars) {
            stringBuilder.append(Integer.toHexString(aChar));
        }

        return stringBuilder.toString();
    }

    /**
     * Converts the hex text to bytes and writes them to the write characteristic. The true
     * argument splits the data into the 20-byte packets set in init.
     */
    private synchronized void writeData(BleDevice device, String data, JDLockBleCallback callback) {
        BleLogger.tag("BleJDLockApi").debug(data);
        BleManager.getInstance().write(device, "49535343-FE7D-4AE5-8FA9-9FAFD205E477", "49535343-8841-43F4-A8D4-ECBE34729B77", HexUtil.hexStringToBytes(data), true, new BleWriteCallback() {
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                BleLogger.tag("BleJDLockApi").debug("onWriteSuccess() called with: current = [" + current + "], total = [" + total + "], justWrite = [" + Arrays.toString(justWrite) + "]");
            }

            public void onWriteFailure(BleException e) {
                if (callback != null) {
                    // Reports a write failure as -8088, then disconnects.
                    callback.onStateChanged(0, -8088);
                }
                BleManager.getInstance().disconnect(device);
            }
        });
    }

    // Converts every two decimal digits to one zero-padded hex byte.
    private String decimalToHexPairs(String decimal) {
        // Needs an even number of decimal digits, and each pair is below 100, so it fits one byte.
        // For example "240315" becomes "18030f".
        int length = decimal.length();
        StringBuilder stringBuilder = new StringBuilder();

        for (int start = 0; start < length; start += 2) {
            stringBuilder.append(this.padLeft(Integer.toHexString(Integer.valueOf(decimal.substring(start, start + 2)).intValue()), 2));
        }

        return stringBuilder.toString();
    }

    /**
     * A successful connection moves on to listenForResponse. A failed one reports -8089 once,
     * since init sets the reconnect count to 0.
     */
    private synchronized void connectDevice(final BleDevice device, final String data, final JDLockBleCallback callback) {
        BleManager.getInstance().connect(device, new BleGattCallback() {
            public void onStartConnect() {
                BleLogger.tag("BleJDLockApi").debug("onStartConnect() called");
            }

            public void onConnectFail(BleDevice bleDevice, BleException e) {
                if (callback != null) {
                    callback.onStateChanged(0, -8089);
                }
            }

            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                JDLockBleApi.this.listenForResponse(bleDevice, data, callback);
            }

            // Disconnects are only logged here; callers get no state change from this callback.
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                BleLogger.tag("BleJDLockApi").debug("onDisConnected() called with: isActiveDisConnected = [" + isActiveDisConnected + "], device = [" + device + "], gatt = [" + gatt + "], status = [" + status + "]");
            }
        });
    }

    /**
     * scanMatched is set before cancelScan so that a scan finishing during teardown reports no
     * -8085.
     */
    public void release() {
        this.scanMatched = true;
        BleManager.getInstance().cancelScan();
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * Must run before any command, because every command uses the BleManager instance configured
     * here.
     */
    public void init(Application application, boolean enableDebug) {
        debug = enableDebug;
        BleManager.getInstance().init(application);
        BleManager bleManager = BleManager.getInstance();
        bleManager.enableLog(enableDebug);
        // With zero reconnect attempts, a failed connection goes straight to onConnectFail.
        bleManager.setReConnectCount(0, 5000L);
        // Frames longer than 20 bytes, such as bind's, are written in 20-byte packets.
        bleManager.setSplitWriteNum(20);
        bleManager.setConnectOverTime(10000L);
        bleManager.setOperateTimeout(5000);
        BleScanRuleConfig.Builder scanOptionsBuilder = new BleScanRuleConfig.Builder();
        // Bounds how long scanAndConnect searches before onScanFinished reports -8085.
        scanOptionsBuilder.setScanTimeOut(10000L);
        BleScanRuleConfig scanOptions = scanOptionsBuilder.build();
        BleManager.getInstance().initScanRule(scanOptions);
    }

    public void bind(JDLockBleCallback callback) {
        // The bind name is padded or cut to exactly 24 characters.
        String bindName = "NORDA_" + System.currentTimeMillis();
        StringBuilder stringBuilder;
        // "NORDA_" is 6 characters and current millisecond times have 13 digits, so 19 characters
        // get five zeros appended.
        if (bindName.length() < 24) {
            stringBuilder = new StringBuilder(bindName);
            for (int i = 0; i < 24 - bindName.length(); i++) {
                stringBuilder.append("0");
            }
            bindName = stringBuilder.toString();
        } else if (bindName.length() > 24) {
            bindName = bindName.substring(0, 24);
        }

        // Encodes the current time as six bytes, one per two-digit field.
        String hexDate = this.decimalToHexPairs(compactTimeFormat.format(new Date()));
        // The device-number slot is all zeros. The body holds zero bytes, the 24-byte name, more
        // zero padding, the 6-byte time and three trailing zero bytes.
        String bindData = this.buildFrame("00000000", "43", "00000000" + this.stringToHex(bindName) + "000000000000000000000000000000000000" + hexDate + "000000");
        this.scanAndConnect("bleBind", bindData, callback);
    }

    public void joinNet(String deviceNumber, JDLockBleCallback callback) {
        // joinNet and leaveNet share command "07" and differ only in the first body byte, 01 or
        // 02. Both replies come back under code 4673.
        String joinData = this.buildFrame(deviceNumber, "07", "01000000000000");
        this.scanAndConnect("bleJoinNet", joinData, callback);
    }

    public void freezePassword(String deviceNumber, String addressId, boolean isNormal, JDLockBleCallback callback) {
        // Mode byte 01 for normal and 02 otherwise. addressId must be even-length hex, such as the
        // two-digit ids that sync replies report.
        String data = this.buildFrame(deviceNumber, "27", (isNormal ? "01" : "02") + addressId + "0000000000");
        this.scanAndConnect("bleFreezePassword", data, callback);
    }

    public void removePasswordByMode(String deviceNumber, boolean isNormal, JDLockBleCallback callback) {
        // Same mode byte as freezePassword, followed by fixed zero padding.
        String data = this.buildFrame(deviceNumber, "15", (isNormal ? "01" : "02") + "000000000000");
        this.scanAndConnect("bleRemovePasswordByMode", data, callback);
    }

    public void removePassword(String deviceNumber, boolean isNormal, String addressId, JDLockBleCallback callback) {
        // A fixed "02" byte follows the address id in this body.
        String data = this.buildFrame(deviceNumber, "14", (isNormal ? "01" : "02") + addressId + "0200000000");
        this.scanAndConnect("bleRemovePassword", data, callback);
    }

    /**
     * A null, empty or non-six-character password is reported as -8091 under code 4662 before any
     * Bluetooth traffic starts.
     */
    public void addPassword(String deviceNumber, boolean isNormal, Date bpt, Date btpt, String password, JDLockBleCallback callback) {
        if (!TextUtils.isEmpty(password)) {
            if (password.length() != 6) {
                if (callback != null) {
                    callback.onStateChanged(4662, -8091);
                }

            } else {
                String pwdMode = isNormal ? "01" : "02";
                String pwdType = "02";
                // Times go out as unpadded hex Unix seconds. Values from 0x10000000 seconds on
                // give the 8 digits that the sync parser reads back, for example 1600000000 giving
                // "5f5e1000".
                String bptu = Long.toHexString(bpt.getTime() / 1000L);
                String btptu = Long.toHexString(btpt.getTime() / 1000L);

                // Each password digit is sent as its own byte.
                StringBuilder stringBuilder = new StringBuilder();
                // Each character becomes "0" plus that character, so "123456" becomes
                // "010203040506", one byte per digit.
                for (int i = 0; i < 6; ++i) {
                    stringBuilder.append("0" + password.substring(i, i + 1));
                }

                String pwdBin = stringBuilder.toString();
                // Body order: mode, type "02", start time, end time, the six digit bytes, then
                // zero padding.
                String data = this.buildFrame(deviceNumber, "12", pwdMode + pwdType + bptu + btptu + pwdBin + "00000000000000");
                this.scanAndConnect("bleAddPassword", data, callback);
            }
        } else if (callback != null) {
            callback.onStateChanged(4662, -8091);
        }
    }

    public void leaveNet(String deviceNumber, JDLockBleCallback callback) {
        String leaveData = this.buildFrame(deviceNumber, "07", "02000000000000");
        this.scanAndConnect("bleLeaveNet", leaveData, callback);
    }

    public void syncPassword(String deviceNumber, JDLockBleCallback callback) {
        // The lock answers with one frame per stored password, each handled by the "31" parser
        // branch.
        String syncData = this.buildFrame(deviceNumber, "31", "00000000000000");
        this.scanAndConnect("syncPassword", syncData, callback);
    }

    public void unbind(String deviceNumber, JDLockBleCallback callback) {
        // The reply is handled by the "30" branch and reported under code 4661.
        String unbindData = this.buildFrame(deviceNumber, "30", "00000000000000");
        this.scanAndConnect("bleUnbind", unbindData, callback);
    }
}
