/*
 * Drives a lock over Bluetooth LE through the BleManager singleton. Each public operation builds a
 * framed hex command with createBleMsg and hands it to startScan. The chain then runs scan,
 * connect, enable notifications and write, each step started from the previous step's success
 * callback. Replies arrive as notification fragments and are collected in mNotifyDataString until
 * the frame trailer is seen; each frame is parsed by its command byte, reported to the callback
 * and usually followed by a disconnect. initBle must run before any operation, and releaseBle
 * tears the library down.
 */
package com.taltatro.device.ble.jdlock;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BleJDLockApi {
  private static final String TAG = "BleJDLockApi";
  /**
   * Set only by initBle, which also passes the same flag to the library's logging.
   */
  public static boolean sDebug;
  private static final String UUID_SERVICE = "49535343-FE7D-4AE5-8FA9-9FAFD205E477";
  private static final String UUID_NOTIFY = "49535343-1E4D-4BD9-BA61-23C647249677";
  private static final String UUID_WRITE = "49535343-8841-43F4-A8D4-ECBE34729B77";
  private static final String COMMAND_BLE_BIND = "43";
  private static final String COMMAND_BLE_UNBIND = "30";
  private static final String COMMAND_BLE_ADD_PWD = "12";
  private static final String COMMAND_BLE_REMOVE_PWD = "14";
  private static final String COMMAND_BLE_REMOVE_PWD_MODE = "15";
  private static final String COMMAND_BLE_SYNC_PWD = "31";
  private static final String COMMAND_BLE_FREEZE = "27";
  private static final String COMMAND_BLE_NET = "07";
  /**
   * Yields twelve digits, two per field, which time2Hex turns into six bytes for the bind command.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
  /**
   * Renders the start and end times decoded from a password sync reply.
   */
  public static final SimpleDateFormat DATE_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
  /*蓝牙连接失败*/
  public static final int ERROR_CONNECT = -8089;
  /*蓝牙发送数据失败*/
  public static final int ERROR_WRITE = -8088;
  /*蓝牙接收数据通知失败*/
  public static final int ERROR_NOTIFY = -8087;
  /*休眠*/
  public static final int ERROR_SLEEP = -8086;
  /*扫描超时*/
  public static final int ERROR_SCAN_OVERTIME = -8085;
  /*操作失败*/
  public static final int ERROR_OP = -8090;
  /*密码长度错误*/
  public static final int ERROR_PWD_LENGTH = -8091;
  /*密码为空*/
  public static final int ERROR_PWD_EMPTY = -8092;
  //蓝牙操作回调标识
  public static final int CB_BLE_BIND = 0x1234;
  /**
   * The CB_ values are passed as the first argument of onSuccess/onFailure to identify the
   * operation; failures before any reply (connect, notify, write, scan timeout) pass 0 instead.
   */
  public static final int CB_BLE_UNBIND = 0x1235;
  public static final int CB_BLE_ADD_PWD = 0x1236;
  public static final int CB_BLE_REMOVE_PWD = 0x1237;
  public static final int CB_BLE_REMOVE_PWD_MODE = 0x1238;
  public static final int CB_BLE_FREEZE = 0x1239;
  public static final int CB_BLE_NET = 0x1241;
  public static final int CB_BLE_SYNC_PWD = 0x1240;
  //蓝牙扫描回调是否已经处理过
  private boolean mIsHandle = false;
  /**
   * Rolling frame serial; getSerialNumber hands out 0 to 254 and then wraps back to 0.
   */
  private int mSerialNumber = 0;
  /**
   * Notification fragments collected until a full frame ends with the trailer; cleared after each
   * complete frame is handled.
   */
  private String mNotifyDataString = "";

  /**
   * 生成发送的命令数据
   */
  private String createBleMsg(String idHex, String command, String data) {
    // Serial as two hex digits, e.g. 10 becomes "0a".
    String serialHex = zeroPadding(Integer.toHexString(getSerialNumber()), 2);
    // The checksum covers the command, the fixed "01" byte, serial, id and data, but not the
    // header, length or trailer.
    String crc = command + "01" + serialHex + idHex + data;
    int sum = 0;
    // Adds each byte value; every part must be an even-length hex string, or substring runs past
    // the end and throws.
    for (int i = 0, len = crc.length(); i < len; i = i + 2) {
      sum += Integer.valueOf(crc.substring(i, i + 2), 16);
    }
    // Example for unbind with serial 0 and an all-zero id and data: 0x30 + 0x01 = 0x31, giving
    // "0031". zeroPadding never truncates, so a sum above 0xffff would give five digits.
    String sumHex = zeroPadding(Integer.toHexString(sum), 4);
    String msg = command + "01" + serialHex + idHex + data + sumHex;
    // Counts bytes from the command through the checksum. Unbind: 1+1+1+4+7+2 = 16 bytes, giving
    // "0010".
    int msgSize = msg.length() / 2;
    String msgSizeHex = zeroPadding(Integer.toHexString(msgSize), 4);
    // Frame layout: two-byte header, two-byte length, body, two-byte checksum and the "ae2b"
    // trailer that the notify handler waits for.
    return "5edc" + msgSizeHex + command + "01" + serialHex + idHex + data + sumHex + "ae2b";//最终字符
  }

  /**
   * 绑定锁
   */
  public void bleBind(IBleJdLockCallback callback) {
// 蓝牙名称以 ALNONIX_ 开头，后面跟的是当前时间戳，总长度24(包括下划线_),不足的话补0
    String bleName = "ALNONIX_" + System.currentTimeMillis();
    // The prefix is 8 characters and a millisecond timestamp is currently 13 digits, so the name
    // is 21 characters and gets three trailing zeros.
    if (bleName.length() < 24) {
      StringBuilder stringBuilder = new StringBuilder(bleName);
      int zeroSize = 24 - bleName.length();
      for (int i = 0; i < zeroSize; i++) stringBuilder.append("0");
      bleName = stringBuilder.toString();
    } else if (bleName.length() > 24) {
      bleName = bleName.substring(0, 24);
    }
    // Current time in the twelve-digit yyMMddHHmmss form.
    String date = DATE_FORMAT.format(new Date());
    // The id field is all zeros here. The data holds 4 zero bytes, the 24-character name as 24
    // ASCII bytes, 18 zero bytes, the 6 time bytes and 3 zero bytes.
    startScan("bleBind", createBleMsg("00000000", COMMAND_BLE_BIND, "" +
        "00000000" + string2Ascii2Hex(bleName) +
        "000000000000000000000000000000000000" + time2Hex(date) + "000000"), callback);
  }

  /**
   * 连接蓝牙
   *
   * @param bleDevice 蓝牙搜索到的
   * @param msg       准备发送的数据
   * @param callback  回调
   */
  private synchronized void connect(BleDevice bleDevice, String msg, IBleJdLockCallback callback) {
    // Only the connect failure is reported, with what = 0; success moves on to enabling
    // notifications.
    BleManager.getInstance().connect(bleDevice, new BleGattCallback() {

      @Override
      public void onStartConnect() {

      }

      @Override
      public void onConnectFail(BleDevice bleDevice, BleException exception) {
        if (null != callback) {
          callback.onFailure(0, ERROR_CONNECT);//连接失败
        }
      }

      @Override
      public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // Notifications are enabled before the write, so the lock's reply to the command has a
        // listener when it arrives.
        bleNotify(bleDevice, msg, callback);
      }

      @Override
      public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {

      }
    });
  }

  /**
   * 启用通知
   *
   * @param bleDevice 搜索到的蓝牙
   */
  private synchronized void bleNotify(BleDevice bleDevice, String msg, IBleJdLockCallback callback) {
    BleManager.getInstance().notify(
        bleDevice,
        UUID_SERVICE,
        UUID_NOTIFY,
        new BleNotifyCallback() {
          @Override
          public void onNotifySuccess() {
            bleWrite(bleDevice, msg, callback);
          }

          @Override
          public void onNotifyFailure(BleException exception) {
            if (null != callback) {
              callback.onFailure(0, ERROR_NOTIFY);//启用通知失败
            }
            // A device that connected but could not take notifications is disconnected here.
            BleManager.getInstance().disconnect(bleDevice);
          }

          @Override
          public void onCharacteristicChanged(byte[] data) {
            // A reply may come in several packets, so fragments are appended until the lowercase
            // hex string ends with the trailer.
            mNotifyDataString += HexUtil.formatHexString(data);
            if (!mNotifyDataString.endsWith("ae2b")) return;
            // 回复数据不完整，丢弃并断开
            if (mNotifyDataString.length() < 26) {
              mNotifyDataString = "";
              BleManager.getInstance().disconnect(bleDevice);
              return;
            }
            // 第8-10位为命令，第22位起的"02"表示操作失败
            String replayString = mNotifyDataString;
            // Characters 8 to 10 are byte 4, the command byte that follows the two-byte header and
            // two-byte length.
            switch (replayString.substring(8, 10)) {
              case COMMAND_BLE_BIND:// 收到 绑定回复
                // Character 22 is byte 11, after command, "01", serial and the four-byte id, and
                // holds the status.
                if (replayString.startsWith("02", 22)) {//绑定失败
                  if (null != callback) callback.onFailure(CB_BLE_BIND, ERROR_OP);
                  BleManager.getInstance().disconnect(bleDevice);
                } else {
                  // Bytes 7 to 10, the id slot of the frame, are returned as eight hex digits.
                  String devSn = replayString.substring(14, 22);
                  onSuccessCallback(CB_BLE_BIND, devSn, callback);
                  BleManager.getInstance().disconnect(bleDevice);
                }
                break;
              case COMMAND_BLE_UNBIND:// 收到 "30" 解绑定回复
                if (replayString.startsWith("02", 22)) {
                  if (null != callback) callback.onFailure(CB_BLE_UNBIND, ERROR_OP);
                  BleManager.getInstance().disconnect(bleDevice);
                } else {
                  onSuccessCallback(CB_BLE_UNBIND, "", callback);
                  BleManager.getInstance().disconnect(bleDevice);
                }
                break;
              case COMMAND_BLE_ADD_PWD:// 收到 添加密码 回复
                if (replayString.startsWith("02", 22)) {
                  if (null != callback) callback.onFailure(CB_BLE_ADD_PWD, ERROR_OP);
                  BleManager.getInstance().disconnect(bleDevice);
                } else {
                  // The byte after the status is returned as the new password's id in two hex
                  // digits.
                  String pwdId = replayString.substring(24, 26);
                  onSuccessCallback(CB_BLE_ADD_PWD, pwdId, callback);
                  BleManager.getInstance().disconnect(bleDevice);
                }
                break;
              case COMMAND_BLE_REMOVE_PWD:// 收到 删除密码 回复
                if (replayString.startsWith("02", 22)) {
                  if (null != callback) callback.onFailure(CB_BLE_REMOVE_PWD, ERROR_OP);
                  BleManager.getInstance().disconnect(bleDevice);
                } else {
                  onSuccessCallback(CB_BLE_REMOVE_PWD, "", callback);
                  BleManager.getInstance().disconnect(bleDevice);
                }
                break;
              case COMMAND_BLE_REMOVE_PWD_MODE:// 收到 根据模式删除密码回复
                if (replayString.startsWith("02", 22)) {
                  if (null != callback) callback.onFailure(CB_BLE_REMOVE_PWD_MODE, ERROR_OP);
                  BleManager.getInstance().disconnect(bleDevice);
                } else {
                  onSuccessCallback(CB_BLE_REMOVE_PWD_MODE, "", callback);
                  BleManager.getInstance().disconnect(bleDevice);
                }
                break;
              case COMMAND_BLE_FREEZE:// 收到冰冻密码回复
                if (replayString.startsWith("02", 22)) {
                  if (null != callback) callback.onFailure(CB_BLE_FREEZE, ERROR_OP);
                  BleManager.getInstance().disconnect(bleDevice);
                } else {
                  onSuccessCallback(CB_BLE_FREEZE, "", callback);
                  BleManager.getInstance().disconnect(bleDevice);
                }
                break;
              case COMMAND_BLE_NET:// 收到加入减少组网回复
                if (replayString.startsWith("02", 22)) {
                  if (null != callback) callback.onFailure(CB_BLE_NET, ERROR_OP);
                  BleManager.getInstance().disconnect(bleDevice);
                } else {
                  onSuccessCallback(CB_BLE_NET, "", callback);
                  BleManager.getInstance().disconnect(bleDevice);
                }
                break;
              case COMMAND_BLE_SYNC_PWD:
                // 62 characters, or 31 bytes, reach the end of the password digits read at 50 to
                // 62.
                if (replayString.length() < 62) {
                  if (null != callback) callback.onFailure(CB_BLE_SYNC_PWD, ERROR_OP);
                  mNotifyDataString = "";
                  BleManager.getInstance().disconnect(bleDevice);
                  return;
                }
                try {
                  // The byte is read as hex and round-tripped through a decimal string, so "0a"
                  // gives 10. loop is the record count and current is this record's index.
                  int loop = Integer.parseInt(Integer.valueOf(replayString.substring(22, 24), 16).toString());
                  // A count of zero means the lock holds no passwords, reported as
                  // ERROR_PWD_EMPTY.
                  if (loop == 0) {
                    if (null != callback) callback.onFailure(CB_BLE_SYNC_PWD, ERROR_PWD_EMPTY);
                    mNotifyDataString = "";
                    BleManager.getInstance().disconnect(bleDevice);
                    return;
                  }
                  int current = Integer.parseInt(Integer.valueOf(replayString.substring(24, 26), 16).toString());
                  String sPasswordMode = replayString.substring(26, 28);
                  String sPasswordId = replayString.substring(28, 30);
                  String sPasswordType = replayString.substring(30, 32);
                  String sPasswordStatus = replayString.substring(32, 34);
                  // A four-byte big-endian seconds value, times 1000 for milliseconds; "00000e10"
                  // becomes 3600 and then 3600000.
                  String sStart = Long.parseLong(Long.valueOf(replayString.substring(34, 42), 16).toString()) * 1000 + "";
                  String sEnd = Long.parseLong(Long.valueOf(replayString.substring(42, 50), 16).toString()) * 1000 + "";
                  sStart = DATE_FORMAT_2.format(new Date(Long.parseLong(sStart)));
                  sEnd = DATE_FORMAT_2.format(new Date(Long.parseLong(sEnd)));
                  // Each of the six bytes is written as its decimal value, so "010203040506" gives
                  // "123456", the reverse of the encoding in bleAddPassword.
                  String sPassword = hex2Pwd(replayString.substring(50, 62));
                  JDLockBleRecv.Password password = new JDLockBleRecv.Password(loop, current);
                  password.setMode(sPasswordMode);
                  password.setSerial(sPasswordId);
                  password.setType(sPasswordType);
                  password.setFreeze(TextUtils.equals(sPasswordStatus, "01"));
                  password.setStartTime(sStart);
                  password.setEndTime(sEnd);
                  password.setPwd(sPassword);
                  JDLockBleRecv jdLockBleRecv = new JDLockBleRecv(sPassword);
                  jdLockBleRecv.setPassword(password);
                  // Sync sends one frame per password and each frame gets its own onSuccess; the
                  // link is dropped only after the record where current equals loop.
                  if (null != callback) callback.onSuccess(jdLockBleRecv, CB_BLE_SYNC_PWD, 0);
                  if (current == loop) BleManager.getInstance().disconnect(bleDevice);
                } catch (Exception e) {
                  if (null != callback) callback.onFailure(CB_BLE_SYNC_PWD, ERROR_OP);
                }
                break;
            }
            // Also clears the buffer after a frame whose command byte matches no case; such a
            // frame gets no callback and no disconnect.
            mNotifyDataString = "";
          }
        });
  }

  /**
   * 发送命令
   *
   * @param bleDevice 搜索到的蓝牙
   * @param msg       发送的命令数据
   * @param callback  回调
   */
  private synchronized void bleWrite(BleDevice bleDevice, String msg, IBleJdLockCallback callback) {
    // The true flag lets the library split long frames into the 20-byte chunks set in initBle.
    // Write success is not reported, because the outcome comes from the reply.
    BleManager.getInstance().write(
        bleDevice,
        UUID_SERVICE,
        UUID_WRITE,
        HexUtil.hexStringToBytes(msg),
        true,
        new BleWriteCallback() {
          @Override
          public void onWriteSuccess(int current, int total, byte[] data) {
          }

          @Override
          public void onWriteFailure(BleException exception) {
            if (null != callback) {
              callback.onFailure(0, ERROR_WRITE);//发送数据失败
            }
            BleManager.getInstance().disconnect(bleDevice);
          }
        });
  }

  /**
   * 解绑
   */
  public void bleUnbind(String idHex, IBleJdLockCallback callback) {
    // Unbind carries seven zero data bytes.
    startScan("bleUnbind", createBleMsg(idHex, COMMAND_BLE_UNBIND, "00000000000000"), callback);
  }

  /**
   * 添加密码
   */
  public void bleAddPassword(String idHex, boolean isForever, Date start, Date end, String pwd, IBleJdLockCallback callback) {
    // An empty password also reports ERROR_PWD_LENGTH; ERROR_PWD_EMPTY is used only for an empty
    // sync result.
    if (TextUtils.isEmpty(pwd)) {
      if (null != callback) callback.onFailure(CB_BLE_ADD_PWD, ERROR_PWD_LENGTH);
      return;
    }
    // Only the length is checked. Each character is prefixed with "0", so "123456" becomes
    // "010203040506".
    if (pwd.length() != 6) {
      if (null != callback) callback.onFailure(CB_BLE_ADD_PWD, ERROR_PWD_LENGTH);
      return;
    }
    // The first data byte is 01 for a permanent password and 02 otherwise, followed by a fixed 02
    // byte.
    String sDuration = isForever ? "01" : "02";
    // Long.toHexString adds no leading zeros, so each time field is eight hex digits only for
    // values of at least 0x10000000 seconds.
    String sStart = Long.toHexString(start.getTime() / 1000);
    String sEnd = Long.toHexString(end.getTime() / 1000);
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      stringBuilder.append("0").append(pwd.charAt(i));
    }
    String password = stringBuilder.toString();
    // Data layout: duration, 02, start seconds, end seconds, six digit bytes and seven zero bytes.
    String data = sDuration + "02" + sStart + sEnd + password + "00000000000000";
    startScan("bleAddPassword", createBleMsg(idHex, COMMAND_BLE_ADD_PWD, data), callback);
  }

  /**
   * 删除密码
   */
  public void bleRemovePassword(String idHex, boolean isOneTime, String pwdId, IBleJdLockCallback callback) {
    String sDuration = isOneTime ? "01" : "02";
    // pwdId is inserted as given, in the same two-hex-digit form an add reply returns.
    startScan("bleRemovePassword", createBleMsg(idHex, COMMAND_BLE_REMOVE_PWD, sDuration + pwdId + "0200000000"), callback);
  }

  /**
   * 加入或减少网
   */
  public void bleJoinNet(String idHex, IBleJdLockCallback callback) {
    // Join and leave share command 07 and differ only in the first data byte, 01 or 02; both
    // replies come back as CB_BLE_NET.
    startScan("bleJoinNet", createBleMsg(idHex, COMMAND_BLE_NET, "01000000000000"), callback);
  }

  public void bleLeaveNet(String idHex, IBleJdLockCallback callback) {
    startScan("bleLeaveNet", createBleMsg(idHex, COMMAND_BLE_NET, "02000000000000"), callback);
  }

  /**
   * 根据模式删除所有密码
   */
  public void bleRemovePasswordByMode(String idHex, boolean isOneTime, IBleJdLockCallback callback) {
    String sDuration = isOneTime ? "01" : "02";
    // Only the duration byte varies; the rest is six zero bytes.
    startScan("bleRemovePasswordByMode", createBleMsg(idHex, COMMAND_BLE_REMOVE_PWD_MODE, sDuration + "000000000000"), callback);
  }

  /**
   * 冰冻密码
   */
  public void bleFreezePassword(String idHex, String hexPwdId, boolean isFreeze, IBleJdLockCallback callback) {
    String sDuration = isFreeze ? "01" : "02";
    // The first byte is 01 to freeze and 02 otherwise, followed by the password id as given.
    startScan("bleFreezePassword", createBleMsg(idHex, COMMAND_BLE_FREEZE, sDuration + hexPwdId + "0000000000"), callback);
  }

  /**
   * 同步密码
   */
  public void bleSyncPassword(String idHex, IBleJdLockCallback callback) {
    // Sync sends seven zero data bytes, and the lock answers with one frame per stored password.
    startScan("syncPassword", createBleMsg(idHex, COMMAND_BLE_SYNC_PWD, "00000000000000"), callback);
  }

  /**
   * 开启扫描
   */
  private synchronized void startScan(String operation, String data, IBleJdLockCallback callback) {
    // Reset for each scan, then set once a device is chosen, so onScanFinished reports a timeout
    // only when nothing matched.
    mIsHandle = false;
    BleManager.getInstance().scan(new BleScanCallback() {
      @Override
      public void onScanStarted(boolean success) {
      }

      @Override
      public void onScanning(BleDevice bleDevice) {
        // Names are upper-cased and checked by prefix: "HYP" devices are taken only for bind, and
        // the other prefix for every other operation.
        String bleName = bleDevice.getName();
        if (TextUtils.isEmpty(bleName)) {
          return;
        }
        boolean isHandle = false;
        bleName = bleName.toUpperCase();
        if (bleName.startsWith("HYP")) {
          if (operation.equals("bleBind")) {
            isHandle = true;
          }
        } else if (bleName.startsWith("ALNONIX")) {
          if (operation.equals("bleUnbind")
              || operation.equals("bleAddPassword")
              || operation.equals("bleRemovePassword")
              || operation.equals("bleRemovePasswordByMode")
              || operation.equals("bleFreezePassword")
              || operation.equals("syncPassword")
              || operation.equals("bleJoinNet")
              || operation.equals("bleLeaveNet")
          ) {
            isHandle = true;
          }
        }
        if (isHandle) {
          // The first matching device wins; scanning stops before connecting to it.
          BleManager.getInstance().cancelScan();
          connect(bleDevice, data, callback);
          mIsHandle = true;
        }
      }

      @Override
      public void onScanFinished(List<BleDevice> scanResultList) {
        // The scan ends after the 10-second timeout from initBle; with no match,
        // ERROR_SCAN_OVERTIME is reported with what = 0.
        if (!mIsHandle) {
          if (null != callback) {
            callback.onFailure(0, ERROR_SCAN_OVERTIME);
          }
        }
      }
    });
  }

  private synchronized void onSuccessCallback(int what, String hexSn, IBleJdLockCallback callback) {
    // Wraps the returned hex, which may be empty, so every simple operation reports success in the
    // same shape.
    JDLockBleRecv jdLockBleRecv = new JDLockBleRecv(hexSn);
    if (null != callback) callback.onSuccess(jdLockBleRecv, what, 0);
  }

  /**
   * Each character's code in hex without padding; for printable ASCII that is two digits, so "A"
   * becomes "41" and a 24-character name becomes 48 digits.
   */
  private String string2Ascii2Hex(String asciis) {
    StringBuilder sb = new StringBuilder();
    for (char ch : asciis.toCharArray()) {
      sb.append(Integer.toHexString(ch));
    }
    return sb.toString();
  }

  /**
   * Pads on the left only and never shortens a longer string.
   */
  private String zeroPadding(String string, int length) {
    StringBuilder stringBuilder = new StringBuilder(string);
    if (string.length() < length) {
      int zeroSize = length - string.length();
      for (int i = 0; i < zeroSize; i++) stringBuilder.insert(0, "0");
    }
    return stringBuilder.toString();
  }

  /**
   * Each pair of decimal digits becomes one byte, so "12" gives "0c".
   */
  private String time2Hex(String time) {
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0, len = time.length(); i < len; i = i + 2) {
      stringBuilder.append(zeroPadding(Integer.toHexString(Integer.parseInt(time.substring(i, i + 2))), 2));
    }
    return stringBuilder.toString();
  }

  /**
   * Assumes an even length; each byte's decimal value is appended, so a byte above 9 adds more
   * than one digit.
   */
  private String hex2Pwd(String hex) {
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0, len = hex.length(); i < len; i = i + 2) {
      stringBuilder.append(Integer.valueOf(hex.substring(i, i + 2), 16).toString());
    }
    return stringBuilder.toString();
  }

  /**
   * Returns the current value and then advances; reaching 255 resets to 0 first, so 255 is never
   * returned.
   */
  private int getSerialNumber() {
    if (mSerialNumber >= 0xff) mSerialNumber = 0x00;
    return mSerialNumber++;
  }

  /**
   * Must run before any operation. It turns off reconnects, splits writes at 20 bytes, and sets a
   * 10 s connect timeout, 5 s operation timeout and 10 s scan timeout.
   */
  public void initBle(Application application, boolean debug) {
    sDebug = debug;
    BleManager.getInstance().init(application);
    BleManager.getInstance().enableLog(debug)
        .setReConnectCount(0, 5000)
        .setSplitWriteNum(20)
        .setConnectOverTime(10000).setOperateTimeout(5000);
    BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
        .setScanTimeOut(10000)
        .build();
    BleManager.getInstance().initScanRule(scanRuleConfig);
  }

  public void releaseBle() {
    // Setting the flag first keeps a scan stopped here from reporting a timeout.
    mIsHandle = true;
    BleManager.getInstance().cancelScan();
    BleManager.getInstance().disconnectAllDevice();
    BleManager.getInstance().destroy();
  }

}
