/*
 * Routes device-related MQTT messages to handlers that turn the payload into response beans and
 * report them. Routing uses the op-code plus a sub-opcode taken from the message. dispatchMessage
 * covers op-codes 2003, 2004 and 1010; the package-private handlers outside its switch are entered
 * directly with a message and topic. Most handlers first call isSessionValid(topic). On failure
 * they usually send an error for every result code they could produce. On success they decode the
 * payload, stop if hasPending returns true, then either call sendResult with a numeric result code
 * or post the bean on the shared RxBus singleton. The class declares no fields, so any state it
 * relies on comes through ResponseHelper and the MqttMsgHandler given at construction.
 */
package com.alnonix.alnonix_mqtt_sdk.handler;

import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceBindRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceCheckAdd2Host;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceZigbeeUnlockRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdmin;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceUserList;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.air_controller.AirControllerControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.air_controller.AirControllerState;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicSBKCurSongInfo;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicSBKSongList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicWiseSongList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderDeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderFit;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockGetRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockPasswordRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockSyncRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockRequestUnlockRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUnlock;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUserList;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every parse, session check and report goes through inherited ResponseHelper methods. Handlers
 * differ only in their result codes, their bean types, and whether they answer through sendResult
 * or broadcast on RxBus.
 */
class DeviceMessageHandler extends ResponseHelper {

    /**
     * Hands the MqttMsgHandler to ResponseHelper; nothing else is set up here.
     */
    DeviceMessageHandler(MqttMsgHandler mqttMsgHandler) {
        super(mqttMsgHandler);
    }

    /**
     * 按消息类型和子操作码分发
     */
    void dispatchMessage(String qosType, String opCode, String message, String topic) {
        // Op-codes other than 2003, 2004 and 1010 match no case and are dropped without any result
        // or error.
        switch (opCode) {
            // For 2003 both encodePayload and signPayload are read up front; the second value
            // picks between variants of one sub-opcode, as with "bw" under 10012.
            case "2003": {
                String subOpcode = encodePayload(message);
                String operation = signPayload(message);
                // When isValidTopic returns true for the sub-opcode, the message is dropped before
                // the inner switch, so no handler and no error runs.
                if (isValidTopic(subOpcode)) break;
                switch (subOpcode) {
                    // Three handlers run in order and each reports on its own. With a valid
                    // session this gives result 601 and result 619, both carrying the host_id
                    // value, while handleJdLock matches none of its branches for 01005. With an
                    // invalid session it gives error 601 only when the topic is "1000b", then
                    // error 619, then the seven JD-lock errors.
                    case "01005":
                        handleHostReply(message, topic);
                        handleAllOnOff(subOpcode, message, topic);
                        handleJdLock(subOpcode, message, topic);
                        break;
                    case "10012":
                        // Trace: sub-opcode 10012 with operation "bw" reports result 660 and skips
                        // the device list. Any other operation, including null (TextUtils.equals
                        // tolerates null), goes to handleDeviceList and result 600.
                        if (TextUtils.equals(operation, "bw")) {
                            handleAck660(topic);
                            break;
                        }
                        handleDeviceList(message, topic);
                        break;
                    case "0100C":
                        handleDeviceStateList(message, topic);
                        break;
                    case "10026":
                        handleHostAck(message, topic);
                        break;
                    case "01004":
                    // Both sub-opcodes share one handler, which maps 01004 to code 604 and 01003
                    // to code 606.
                    case "01003":
                        handleGatewayOperateResult(subOpcode, topic);
                        break;
                    case "10033":
                        handleDeviceRecord(message, topic);
                        break;
                    case "0100F":
                        handleDeviceNameChange(message, topic);
                        break;
                    case "10000":
                        // From op-code 2003 the 485 handler runs with is485lock false, so air,
                        // electric-box and current-song states come back as results rather than
                        // RxBus events.
                        handle485(message, topic, false);
                        break;
                    case "10041":
                        handleInfraredDevices(message, topic);
                        break;
                    case "10042":
                        handleInfraredLearnedKeys(message, topic);
                        break;
                    case "10048":
                    // These three sub-opcodes share one handler. It switches on the sub-opcode
                    // again, and on signPayload, to choose among results 643 to 647.
                    case "10050":
                    case "10051":
                        handleMutualControl(subOpcode, message, topic);
                        break;
                    case "01011":
                        handleAck658(topic);
                        break;
                }
                break;
            }
            case "2004": {
                // Under 2004 only the sub-opcode is read here; handlers that need the operation
                // letter call signPayload themselves.
                String subOpcode = encodePayload(message);
                if (isValidTopic(subOpcode)) break;
                switch (subOpcode) {
                    case "01008":
                        handleDeviceState(message, topic);
                        break;
                    case "01009":
                        handleDeviceAdd2Host(message, topic);
                        break;
                    case "01001":
                    case "01002":
                        handleDeviceAdd(message, topic);
                        break;
                    // Both handlers run for 0100E. handleAllOnOff always reports error 619 with
                    // topic "-1" for this sub-opcode. handleInfraredLearning then processes the
                    // same message under code 616 or as an RxBus event.
                    case "0100E":
                        handleAllOnOff(subOpcode, message, topic);
                        handleInfraredLearning(message, topic);
                        break;
                    case "10000":
                    case "10002":
                        // Both sub-opcodes reach handle485 with is485lock true, which turns
                        // air-controller, electric-box and current-song states into RxBus posts
                        // instead of results.
                        handle485(message, topic, true);
                        break;
                    case "00055":
                        handleSensorReport(message, topic);
                        break;
                    case "0100D":
                    case "01014":
                    case "01015":
                    case "01016":
                        // The four JD-lock sub-opcodes share handleJdLock, which branches on the
                        // sub-opcode again to pick codes 650 to 657.
                        handleJdLock(subOpcode, message, topic);
                        break;
                    case "10013":
                        handleDeviceBind(message, topic);
                        break;
                }
                break;
            }
            case "1010": {
                // For 1010 the host reply is sent before the sub-opcode is read, so it goes out
                // even when isValidTopic later rejects the sub-opcode.
                handleHostReply(message, topic);
                String subOpcode = encodePayload(message);
                // Inverted form of the guard used in the other two cases. Only the device-add
                // sub-opcodes 01001 and 01002 get further handling under 1010.
                if (!isValidTopic(subOpcode)) {
                    switch (subOpcode) {
                        case "01001":
                        case "01002":
                            handleDeviceAdd(message, topic);
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Acknowledgement handler with no payload: a valid session reports result 117 with an
     * empty-string payload, otherwise error 117. Handlers named with other ack numbers below
     * repeat this shape with their own code.
     */
    void handleAck117(String topic) {
        if (isSessionValid(topic)) {
            sendResult(117, "", topic);
        } else {
            sendError(117, topic);
        }
    }

    void handleAck118(String topic) {
        if (isSessionValid(topic)) {
            sendResult(118, "", topic);
        } else {
            sendError(118, topic);
        }
    }

    /**
     * A valid session decodes the payload and stops silently if hasPending(116, decoded) returns
     * true; in that case neither result nor error is sent. Otherwise it parses WifiDeviceAdd.Recv
     * and reports it as 116. The list, admin and user handlers that follow use this same shape
     * with their own code and bean.
     */
    void handleWifiDeviceAdd(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(116, backMessage)) return;
            WifiDeviceAdd.Recv add = getGson().fromJson(backMessage, WifiDeviceAdd.Recv.class);
            sendResult(116, add, topic);
        } else {
            sendError(116, topic);
        }
    }

    /**
     * 处理检查添加至网关
     */
    void handleCheckAdd2Host(String message, String topic) {
        // Same decode, pending-check and parse shape as the Wi-Fi add handler, keyed to code 1142
        // and DeviceCheckAdd2Host.Recv.
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(1142, backMessage))
                return;
            DeviceCheckAdd2Host.Recv add = getGson().fromJson(backMessage, DeviceCheckAdd2Host.Recv.class);
            sendResult(1142, add, topic);
        } else {
            sendError(1142, topic);
        }
    }


    void handleWifiDeviceAdmin(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(119, backMessage)) return;
            WifiDeviceAdmin.Recv admin = getGson().fromJson(backMessage, WifiDeviceAdmin.Recv.class);
            sendResult(119, admin, topic);
        } else {
            sendError(119, topic);
        }
    }

    void handleWifiDeviceList(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(1152, backMessage)) return;
            WifiDeviceList.Recv addAll = getGson().fromJson(backMessage, WifiDeviceList.Recv.class);
            sendResult(1152, addAll, topic);
        } else {
            sendError(1152, topic);
        }
    }

    void handleWifiUserList(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(120, backMessage)) return;
            WifiDeviceUserList.Recv user = getGson().fromJson(backMessage, WifiDeviceUserList.Recv.class);
            sendResult(120, user, topic);
        } else {
            sendError(120, topic);
        }
    }

    void handleAck121(String topic) {
        if (isSessionValid(topic)) {
            sendResult(121, "", topic);
        } else {
            sendError(121, topic);
        }
    }

    void handleAck127(String topic) {
        if (isSessionValid(topic)) {
            sendResult(127, "", topic);
        } else {
            sendError(127, topic);
        }
    }

    void handleAck128(String topic) {
        if (isSessionValid(topic)) {
            sendResult(128, "", topic);
        } else {
            sendError(128, topic);
        }
    }

    void handleAck129(String topic) {
        if (isSessionValid(topic)) {
            sendResult(129, "", topic);
        } else {
            sendError(129, topic);
        }
    }

    void handleAck648(String topic) {
        if (isSessionValid(topic)) {
            sendResult(648, "", topic);
        } else {
            sendError(648, topic);
        }
    }

    /**
     * Result 603 carries only the value decryptPayload returns for "host_id", not a parsed bean.
     */
    private void handleHostAck(String message, String topic) {
        if (isSessionValid(topic)) {
            sendResult(603, decryptPayload(message, "host_id"), topic);
        } else {
            sendError(603, topic);
        }
    }

    /**
     * 网关回复的操作结果
     */
    private void handleGatewayOperateResult(String subOpcode, String topic) {
        // Trace: "01004" gives code 604, and "01003", the only other value passed in from
        // dispatchMessage, gives 606. The success and error paths apply the same mapping, and the
        // success payload is an empty string.
        if (isSessionValid(topic)) {
            sendResult(checkSignature(subOpcode, "01004") ? 604 : 606, "", topic);
        } else {
            sendError(checkSignature(subOpcode, "01004") ? 604 : 606, topic);
        }
    }

    /**
     * 回复中带 host_id 的结果, 失败只在 topic 为 "1000b" 时回报
     */
    private void handleHostReply(String message, String topic) {
        // With a valid session, result 601 carries the host_id value. An invalid session reports
        // error 601 only for topic "1000b"; for any other topic nothing is sent.
        if (isSessionValid(topic)) {
            sendResult(601, decryptPayload(message, "host_id"), topic);
        } else if (TextUtils.equals(topic, "1000b")) {
            sendError(601, topic);
        }
    }

    /**
     * 多控
     */
    private void handleMutualControl(String subOpcode, String message, String topic) {
        // The sub-opcode is not examined before the session check, so errors go out for all five
        // mutual-control codes at once.
        if (!isSessionValid(topic)) {
            sendError(643, topic);
            sendError(644, topic);
            sendError(645, topic);
            sendError(646, topic);
            sendError(647, topic);
            return;
        }
        switch (subOpcode) {
            case "10051":
                // Only the read variant 10051 decodes the payload, and it stops if isValidTopic
                // returns true for the decoded text. The result carries the config list from
                // GroupsDevicesRecv, not the whole bean.
                String backMessage = decodePayload(message);
                if (isValidTopic(backMessage))
                    return;
                DeviceMutualControl.GroupsDevicesRecv groups = getGson().fromJson(backMessage, DeviceMutualControl.GroupsDevicesRecv.class);
                sendResult(643, groups.getConfig(), topic);
                break;
            case "10050":
                // The operation letters map in opposite order across the two sub-opcodes. Under
                // 10050, "d" gives 644 and "w" gives 645; under 10048 below, "w" gives 646 and "d"
                // gives 647. Any other letter reports nothing.
                switch (signPayload(message)) {
                    case "d":
                        sendResult(644, "", topic);
                        break;
                    case "w":
                        sendResult(645, "", topic);
                        break;
                }
                break;
            case "10048":
                switch (signPayload(message)) {
                    case "w":
                        sendResult(646, "", topic);
                        break;
                    case "d":
                        sendResult(647, "", topic);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reached only through sub-opcode 10012 with operation "bw" in dispatchMessage.
     */
    private void handleAck660(String topic) {
        if (isSessionValid(topic)) {
            sendResult(660, "", topic);
        } else {
            sendError(660, topic);
        }
    }

    private void handleAck658(String topic) {
        if (isSessionValid(topic)) {
            sendResult(658, "", topic);
        } else {
            sendError(658, topic);
        }
    }

    /**
     * 设备绑定
     */
    private void handleDeviceBind(String message, String topic) {
        // An invalid session or an empty decoded payload ends with no report at all. Otherwise the
        // parsed bean is posted on RxBus, with no result code involved.
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (TextUtils.isEmpty(backMessage)) return;
            RxBus.getInstance().post(getGson().fromJson(backMessage, DeviceBindRecv.class));
        }
    }

    /**
     * 设备记录
     */
    private void handleDeviceRecord(String message, String topic) {
        // Unlike most handlers here, an invalid session sends no error for this request.
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(605, backMessage)) return;
            DeviceRecord.Recv recv = getGson().fromJson(backMessage, DeviceRecord.Recv.class);
            // A missing or empty config list ends the handler without any result.
            if (recv.getConfig() != null && !recv.getConfig().isEmpty()) {
                String id = recv.getConfig().get(0).getId();
                // The result code comes from the first record's id, so results for different
                // devices land under different codes. Example: id "ab" has hashCode 97*31+98 =
                // 3105, and 3105 + 605 + 2 = 3712. Java int arithmetic wraps silently on overflow,
                // and records after the first do not affect the code.
                int deviceCode = id.hashCode() + 605 + id.length();//防止多设备混淆
                sendResult(deviceCode, recv, topic);
            }
        }
    }

    private void handleDeviceNameChange(String message, String topic) {
        if (isSessionValid(topic)) {
            // Result 609 carries only the host_id value from decryptPayload.
            sendResult(609, decryptPayload(message, "host_id"), topic);
        } else {
            sendError(609, topic);
        }
    }

    /**
     * 传感类 信息
     */
    private void handleSensorReport(String message, String topic) {
        // An invalid session returns silently. There is no hasPending gate, so every report that
        // reaches here is parsed and broadcast.
        if (!isSessionValid(topic)) return;
        String backMessage = decodePayload(message);
        DeviceSensorReportRecv recv = getGson().fromJson(backMessage, DeviceSensorReportRecv.class);
        RxBus.getInstance().post(recv);
    }


    /**
     * 获取全部设备列表
     */
    private void handleDeviceList(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            // On a pending match the handler returns before parsing, so neither result 600 nor an
            // error is sent.
            if (hasPending(600, backMessage)) return;
            DeviceList.Recv recv = getGson().fromJson(backMessage, DeviceList.Recv.class);
            sendResult(600, recv, topic);
        } else {
            sendError(600, topic);
        }
    }

    /**
     * 添加设备 的反馈信息
     */
    private void handleDeviceAdd(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            // Both pending checks must return false before parsing. A true result for either code
            // drops the message entirely.
            if (hasPending(607, backMessage)) return;
            if (hasPending(608, backMessage))
                return;
            DeviceAdd.Recv add = getGson().fromJson(backMessage, DeviceAdd.Recv.class);
            // The same DeviceAdd.Recv instance is reported under both codes, and an invalid
            // session errors both, so a listener on either code sees this reply.
            sendResult(607, add, topic);
            sendResult(608, add, topic);
        } else {
            sendError(607, topic);
            sendError(608, topic);
        }
    }

    /**
     * 设备状态列表
     */
    private void handleDeviceStateList(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(602, backMessage)) return;
            DeviceState.Recv recv = getGson().fromJson(backMessage, DeviceState.Recv.class);
            List<DeviceState.State> stateList = recv.getStateList();
            // A missing state list ends processing without a result or an error, even though the
            // session was valid.
            if (stateList == null) {
                return;
            }
            // Result 602 is sent first with the whole bean. Each state is then broadcast
            // separately, so a list of three states gives one result and three RxBus posts.
            sendResult(602, recv, topic);
            for (DeviceState.State state : stateList) {
                // Each state is tagged with the list sub-opcode before conversion. The 485
                // air-controller on/off path tags its synthetic state with 01008 instead.
                state.setOpCmd("0100C");
                DeviceStateRecv deviceStateRecv = DeviceStateRecv.convert(state);
                RxBus.getInstance().post(deviceStateRecv);
            }
        } else {
            sendError(602, topic);
        }
    }

    /**
     * 红外学习
     */
    private void handleInfraredLearning(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(616, backMessage)) return;
            InfraredForwarderLearing.Recv recv = getGson().fromJson(backMessage, InfraredForwarderLearing.Recv.class);
            // Processing stops when isValidTopic returns true for the onOrOff value.
            if (isValidTopic(recv.getOnOrOff())) return;
            // "open_study" and "close_study" answer the request with result 616, while "ir_study"
            // is only broadcast on RxBus. Any other value is dropped without result or error.
            if (checkSignature(recv.getOnOrOff(), "open_study") || checkSignature(recv.getOnOrOff(), "close_study")) {
                sendResult(616, recv, topic);
            } else if (checkSignature(recv.getOnOrOff(), "ir_study")) {
                RxBus.getInstance().post(recv);
            }
        } else {
            sendError(616, topic);
        }
    }

    private void handleDeviceAdd2Host(String message, String topic) {
        // Silent on an invalid session and without a pending gate, so every decoded payload is
        // posted as a DeviceAdd2HostRecv.
        if (!isSessionValid(topic)) return;
        String backMessage = decodePayload(message);
        DeviceAdd2HostRecv deviceAdd2HostRecv = getGson().fromJson(backMessage,
                DeviceAdd2HostRecv.class);
        RxBus.getInstance().post(deviceAdd2HostRecv);
    }

    /**
     * 接收 设备状态, 等待开锁时发出 zigbee 开锁通知
     */
    private void handleDeviceState(String message, String topic) {
        if (!isSessionValid(topic)) return;
        String backMessage = decodePayload(message);
        DeviceStateRecv recv = getGson().fromJson(backMessage, DeviceStateRecv.class);
        // For "wait_unlock" the same decoded JSON is parsed a second time as
        // DeviceZigbeeUnlockRecv. Only that bean is posted, and the return skips the plain state
        // post.
        if (TextUtils.equals(recv.getStatus(), "wait_unlock")) {
            DeviceZigbeeUnlockRecv deviceZigbeeUnlockRecv = getGson().fromJson(backMessage,
                    DeviceZigbeeUnlockRecv.class);
            RxBus.getInstance().post(deviceZigbeeUnlockRecv);
            return;
        }
        RxBus.getInstance().post(recv);
    }

    /**
     * 开锁请求
     */
    void handleNbLockRequestUnlock(String message) {
        // Takes no topic and makes no session check. It stops only when isValidTopic returns true
        // for the decoded text, and it answers solely by RxBus broadcast.
        String backMessage = decodePayload(message);
        if (isValidTopic(backMessage)) return;
        NBLockRequestUnlockRecv request = getGson().fromJson(backMessage, NBLockRequestUnlockRecv.class);
        RxBus.getInstance().post(request);
    }

    /**
     * nb 锁 设备 状态
     */
    void handleNbLockState(String message, String topic) {
        // Same shape as the other result handlers, keyed to 124 and NBLockState.Recv; a pending
        // match drops the message.
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(124, backMessage)) return;
            sendResult(124, getGson().fromJson(backMessage, NBLockState.Recv.class), topic);
        } else {
            sendError(124, topic);
        }
    }


    /**
     * NB锁 开门
     */
    void handleNbLockUnlock(String message, String topic) {
        // There is no session check, so this handler never reports an error. Result 122 is sent
        // even when parsing yields null, while the RxBus unlock notice goes out only for a
        // non-null bean.
        String backMessage = decodePayload(message);
        if (hasPending(122, backMessage)) return;
        NBLockUnlock.Recv recv = getGson().fromJson(backMessage, NBLockUnlock.Recv.class);
        sendResult(122, recv, topic);
        if (recv != null) {
            RxBus.getInstance().post(recv);//发送开锁通知
        }
    }

    /**
     * 返回 开门记录
     */
    void handleNbLockRecord(String message, String topic) {
        // Code 125 with NBLockRecord.Recv, following the same session, pending and parse steps as
        // the NB-lock state handler.
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(125, backMessage)) return;
            sendResult(125, getGson().fromJson(backMessage, NBLockRecord.Recv.class), topic);
        } else {
            sendError(125, topic);
        }
    }


    /**
     * 返回 用户列表
     */
    void handleNbLockUserList(String message, String topic) {
        // Code 126 with NBLockUserList.Recv, same steps as the record handler above.
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            if (hasPending(126, backMessage)) return;
            sendResult(126, getGson().fromJson(backMessage, NBLockUserList.Recv.class), topic);
        } else {
            sendError(126, topic);
        }
    }

    /**
     * 红外转发 设备列表的读写
     */
    private void handleInfraredDevices(String message, String topic) {
        // Before the operation letter is read, an invalid session reports errors for all four
        // codes it could produce.
        if (!isSessionValid(topic)) {
            sendError(612, topic);
            sendError(613, topic);
            sendError(614, topic);
            sendError(615, topic);
            return;
        }
        // The operation letter picks the action. Only "r" decodes and parses a device list,
        // reported as 612. "w", "d" and "u" report empty-string results 613, 614 and 615, and any
        // other letter reports nothing.
        String subOpcode = signPayload(message);
        if (isValidTopic(subOpcode)) return;
        switch (subOpcode) {
            case "r":
                String backMessage = decodePayload(message);
                if (hasPending(612, backMessage))
                    return;
                InfraredForwarderDeviceList.Recv recv = getGson().fromJson(backMessage, InfraredForwarderDeviceList.Recv.class);
                sendResult(612, recv, topic);
                break;
            case "w":
                sendResult(613, "", topic);
                break;
            case "d":
                sendResult(614, "", topic);
                break;
            case "u":
                sendResult(615, "", topic);
                break;
        }
    }

    /**
     * 返回 已学习的键值
     */
    private void handleInfraredLearnedKeys(String message, String topic) {
        // On an invalid session, errors are sent for the read, update and delete codes 617, 6181
        // and 6182.
        if (!isSessionValid(topic)) {
            sendError(617, topic);
            sendError(6181, topic);
            sendError(6182, topic);
            return;
        }
        String subOpcode = signPayload(message);
        if (isValidTopic(subOpcode)) return;
        // "r" parses the learned keys as 617, "d" reports 6182 and "u" reports 6181. No write
        // letter is handled, so "w" reports nothing.
        switch (subOpcode) {
            case "r":
                String backMessage = decodePayload(message);
                if (hasPending(617, backMessage))
                    return;
                InfraredForwarderLearnedKeys.Recv recv = getGson().fromJson(backMessage, InfraredForwarderLearnedKeys.Recv.class);
                sendResult(617, recv, topic);
                break;
            case "d":
                sendResult(6182, "", topic);
                break;
            case "u":
                sendResult(6181, "", topic);
                break;
        }
    }

    /**
     * 返回 485 的数据, is485lock 为 true 时状态经 RxBus 发出
     */
    private void handle485(String message, String topic, boolean is485lock) {
        // An invalid session sends errors for all 24 codes any 485 branch below can report, since
        // the device type is unknown at this point.
        if (!isSessionValid(topic)) {
            sendError(611, topic);
            sendError(610, topic);
            sendError(620, topic);
            sendError(621, topic);
            sendError(633, topic);
            sendError(632, topic);
            sendError(624, topic);
            sendError(625, topic);
            sendError(631, topic);
            sendError(630, topic);
            sendError(626, topic);
            sendError(627, topic);
            sendError(628, topic);
            sendError(629, topic);
            sendError(622, topic);
            sendError(623, topic);
            sendError(634, topic);
            sendError(635, topic);
            sendError(636, topic);
            sendError(637, topic);
            sendError(640, topic);
            sendError(641, topic);
            sendError(642, topic);
            sendError(649, topic);
            return;
        }
        String backMessage = decodePayload(message);
        // The pending gate uses code 611 for every 485 message, whichever code the matching branch
        // later reports.
        if (hasPending(611, backMessage)) return;
        _485Recv recv = getGson().fromJson(backMessage, _485Recv.class);
        // A null bean ends the handler, as does isValidTopic returning true for the bean's
        // sequence value.
        if (recv == null) return;
        if (isValidTopic(recv.getSeq())) return;
        String opCode = recv.getOpCode();
        String subOpcode = recv.getSubCmd();
        String deviceType = recv.getDeviceType();
        // The bean's own op-code selects read ("r"), write ("w") or execute ("x") handling. Any
        // other value reports nothing.
        if (TextUtils.equals(opCode, "r")) {
            switch (deviceType) {
                case "A001_485":
                case "A006":
                    // For air controllers only the "stat" sub-command is read; any other
                    // sub-command ends the handler.
                    if (!subOpcode.equals("stat")) return;
                    AirControllerState.Recv airstate = getGson().fromJson(backMessage, AirControllerState.Recv.class);
                    // is485lock true (the 2004 path) broadcasts the state; false (the 2003 path)
                    // answers with result 611.
                    if (is485lock) {
                        RxBus.getInstance().post(airstate);
                    } else sendResult(611, airstate, topic);
                    break;
                case "0162":
                case "416":
                case "417":
                    if (!subOpcode.equals("stat")) return;
                    // Electric boxes follow the same rule as air controllers: a "stat" read goes
                    // to RxBus when is485lock is true, otherwise to result 620.
                    ElectricBoxState.Recv electricstate = getGson().fromJson(backMessage, ElectricBoxState.Recv.class);
                    if (is485lock) {
                        RxBus.getInstance().post(electricstate);
                    } else sendResult(620, electricstate,
                            topic);
                    break;
                case "B002":
                    // This inner switch has no break after it, so the B001 switch also runs for
                    // B002. Traces: "volume" reports 633 twice, and "loop_mode" reports 631 twice.
                    // "song_list" reports 637 with the SBK parse, then 629 with a Wise-list parse
                    // of the same text. "scene_music" and "song_info" match nothing in B001.
                    switch (subOpcode) {
                        case "scene_music"://场景音乐图
                            sendResult(641, getGson().fromJson(backMessage, BackgroundMusicSBKSongList.Recv.class).getValue(), topic);
                            break;
                        case "volume":
                            sendResult(633, recv.getValue(), topic);
                            break;
                        case "loop_mode":
                            sendResult(631, recv.getValue(), topic);
                            break;
                        case "song_info":
                            BackgroundMusicSBKCurSongInfo.Recv songInfo = getGson().fromJson(backMessage, BackgroundMusicSBKCurSongInfo.Recv.class);
                            // With is485lock true only the song-info value is posted, not its
                            // wrapper bean; otherwise that value is reported as 636.
                            if (is485lock) {
                                RxBus.getInstance().post(songInfo.getValue());
                            } else
                                sendResult(636, songInfo.getValue(), topic);
                            break;
                        case "song_list":
                            sendResult(637, getGson().fromJson(backMessage, BackgroundMusicSBKSongList.Recv.class).getValue(), topic);
                            break;
                    }
                    // 继续按 B001 处理
                case "B001":
                    // Reached directly for B001 or by falling through from B002. Play state, song
                    // and artist report the raw bean value, while the song list is parsed as the
                    // Wise list type.
                    switch (subOpcode) {
                        case "play_stat":
                            sendResult(626, recv.getValue(), topic);
                            break;
                        case "song_list":
                            sendResult(629, getGson().fromJson(backMessage, BackgroundMusicWiseSongList.Recv.class).getValue(), topic);
                            break;
                        case "volume":
                            sendResult(633, recv.getValue(), topic);
                            break;
                        case "loop_mode":
                            sendResult(631, recv.getValue(), topic);
                            break;
                        case "song":
                            sendResult(627, recv.getValue(), topic);
                            break;
                        case "artist":
                            sendResult(628, recv.getValue(), topic);
                            break;
                    }
                    break;
            }
        } else if (TextUtils.equals(opCode, "w")) {
            switch (deviceType) {
                case "A001_485":
                case "A006":
                    switch (subOpcode) {
                        case "onoff":
                            // The on/off write also builds a synthetic DeviceStateRecv tagged
                            // 01008, with the id and on/off value taken from the control bean. It
                            // is posted before result 610 whatever is485lock is.
                            AirControllerControl.Recv control = getGson().fromJson(backMessage, AirControllerControl.Recv.class);
                            DeviceStateRecv deviceStateRecv = new DeviceStateRecv();
                            deviceStateRecv.setOpCmd("01008");
                            deviceStateRecv.setId(control.getDeviceId());
                            deviceStateRecv.setOnOrOff(control.getValue());
                            RxBus.getInstance().post(deviceStateRecv);
                            sendResult(610, control, topic);
                            break;
                        case "temp":
                        case "mode":
                        case "fanspeed":
                            // Temperature, mode and fan-speed writes report 610 only, with no
                            // state event.
                            sendResult(610, getGson().fromJson(backMessage, AirControllerControl.Recv.class), topic);
                            break;
                    }
                    break;
                case "A002_485":
                    switch (subOpcode) {
                        case "addr":
                            // For this device type only the "addr" sub-command is handled,
                            // reported as 649 with the raw value.
                            sendResult(649, recv.getValue(), topic);
                            break;
                    }
                    break;
                case "B002":
                    // There is no break after this switch, so B002 writes fall through to B001.
                    // "loop_mode" therefore reports 630 twice and "volume" reports 632 twice,
                    // while "song_info" and "scene_music" report once.
                    switch (subOpcode) {
                        case "song_info":
                            BackgroundMusicSBKCurSongInfo.Recv songInfo = getGson().fromJson(backMessage, BackgroundMusicSBKCurSongInfo.Recv.class);
                            if (is485lock) {
                                RxBus.getInstance().post(songInfo.getValue());
                            } else
                                sendResult(636, songInfo.getValue(), topic);
                            break;
                        case "scene_music":
                            sendResult(640, recv.getValue(), topic);
                            break;
                        case "loop_mode":
                            sendResult(630, recv.getValue(), topic);
                            break;
                        case "volume":
                            sendResult(632, recv.getValue(), topic);
                            break;
                    }
                    // 继续按 B001 处理
                case "B001":
                    switch (subOpcode) {
                        case "loop_mode":
                            sendResult(630, recv.getValue(), topic);
                            break;
                        case "volume":
                            sendResult(632, recv.getValue(), topic);
                            break;
                    }
                    break;
            }
        } else if (TextUtils.equals(opCode, "x")) {
            // is485lock is not consulted on the execute path. Electric-box cases fall through into
            // the B002 and B001 switches, where "onoff" and "stat" match nothing, so they report
            // only 621 or 620.
            switch (deviceType) {
                case "416":
                case "417":
                case "0162":
                    switch (subOpcode) {
                        case "onoff":
                            sendResult(621,
                                    getGson().fromJson(backMessage, ElectricBoxControl.Recv.class), topic);
                            break;
                        case "stat":
                            sendResult(620, getGson().fromJson(backMessage, ElectricBoxState.Recv.class), topic);
                            break;
                    }
                    // 继续按 B002 处理
                case "B002":
                    // This switch falls through to B001. Traces: "play_pause" reports 635 then
                    // 623, "play_prev" reports 624 twice, and "play_next" reports 625 twice.
                    // "play_one" and "play_list" report once.
                    switch (subOpcode) {
                        case "play_one":
                            sendResult(634, "", topic);
                            break;
                        case "play_pause":
                            sendResult(635, "", topic);
                            break;
                        case "play_prev":
                            sendResult(624, "", topic);
                            break;
                        case "play_next":
                            sendResult(625, "", topic);
                            break;
                        case "play_list":
                            sendResult(642, "", topic);
                            break;
                    }
                    // 继续按 B001 处理
                case "B001":
                    switch (subOpcode) {
                        case "play_pos":
                            sendResult(622, "", topic);
                            break;
                        case "play_pause":
                            sendResult(623, "", topic);
                            break;
                        case "play_prev":
                            sendResult(624, "", topic);
                            break;
                        case "play_next":
                            sendResult(625, "", topic);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 开启所有子设备 还是关闭
     */
    private void handleAllOnOff(String subOpcode, String message, String topic) {
        // For 0100E the error goes out before any session check, with "-1" passed in place of the
        // message topic. The only other sub-opcode reaching here, 01005, takes the normal session
        // path.
        if (checkSignature(subOpcode, "0100E")) {
            sendError(619, "-1");
            return;
        }
        if (isSessionValid(topic)) {
            // Result 619 carries only the host_id value from decryptPayload.
            sendResult(619, decryptPayload(message,
                    "host_id"), topic);
        } else {
            sendError(619, topic);
        }
    }

    /**
     * 返回 红外学习编码
     */
    void handleInfraredCode(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            // Code 6183 with InfraredForwarderCode.Recv; a pending match drops the message before
            // parsing.
            if (hasPending(6183, backMessage)) return;
            InfraredForwarderCode.Recv recv = getGson().fromJson(backMessage, InfraredForwarderCode.Recv.class);
            sendResult(6183, recv, topic);
        } else {
            sendError(6183, topic);
        }
    }

    /**
     * 返回 红外拟合编码
     */
    void handleInfraredFit(String message, String topic) {
        if (isSessionValid(topic)) {
            String backMessage = decodePayload(message);
            // Code 659 with InfraredForwarderFit.Recv, following the same session, pending and
            // parse steps.
            if (hasPending(659, backMessage)) return;
            InfraredForwarderFit.Recv recv = getGson().fromJson(backMessage, InfraredForwarderFit.Recv.class);
            sendResult(659, recv, topic);
        } else {
            sendError(659, topic);
        }
    }

    /**
     * 返回 JD 开锁 密码 信息
     */
    private void handleJdLock(String subOpcode, String message, String topic) {
        // Errors for all seven JD-lock codes go out before the sub-opcode is examined. 01005 from
        // dispatchMessage reaches this point too.
        if (!isSessionValid(topic)) {
            sendError(650, topic);
            sendError(656, topic);
            sendError(653, topic);
            sendError(655, topic);
            sendError(652, topic);
            sendError(651, topic);
            sendError(657, topic);
            return;
        }
        if (TextUtils.equals(subOpcode, "0100D")) {
            // Both values come through decryptPayload. The string literals sit on the left of
            // equals, so a null action falls to the last else and does not throw, and a null
            // status with addition, freeze or delete reports an error.
            String action = decryptPayload(message, "action");
            String cmdStatus = decryptPayload(message, "cmdstatus");
            if ("addition".equals(action)) {
                if ("success".equals(cmdStatus)) {
                    sendResult(653, "", topic);
                } else {
                    sendError(653, topic);
                }
            } else if ("freeze".equals(action)) {
                if ("success".equals(cmdStatus)) {
                    sendResult(652, "", topic);
                } else {
                    sendError(652, topic);
                }
            } else if ("delete".equals(action)) {
                if ("success".equals(cmdStatus)) {
                    sendResult(655, "", topic);
                } else {
                    sendError(655, topic);
                }
            } else if ("unlock".equals(action)) {
                // Unlock reports no result code. A null id ends the handler, and any other id is
                // posted as a DeviceStateRecv whose status is the command status.
                String id = decryptPayload(message, "id");
                if (id == null) return;
                DeviceStateRecv deviceStateRecv = new DeviceStateRecv();
                deviceStateRecv.setId(id);
                deviceStateRecv.setStatus(cmdStatus);
                RxBus.getInstance().post(deviceStateRecv);
            } else {
                try {
                    // Any other action parses the raw message, not the decoded payload, expecting
                    // body.datas[0] to be an object. If that object has a "config" key, result 650
                    // is sent; otherwise nothing is. Missing keys, an empty datas array or a
                    // non-object element throw, and the exception is only logged, so no error code
                    // goes out.
                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject body = jsonObject.getJSONObject("body");
                    JSONArray datas = body.getJSONArray("datas");
                    JSONObject data = (JSONObject) datas.get(0);
                    if (data.has("config"))
                        sendResult(650, "", topic);
                } catch (Exception e) {
                    Logger.e(e.toString());
                }
            }
        } else if (TextUtils.equals(subOpcode, "01014")) {
            //拿到密码和密码类型
            String backMessage = decodePayload(message);
            // The three record and password branches each stop when isValidTopic returns true for
            // the decoded text. Otherwise they report the parsed bean under 656, 651 or 657
            // respectively.
            if (isValidTopic(backMessage)) return;
            JDLockPasswordRecv jdLockPasswordRecv = getGson().fromJson(backMessage, JDLockPasswordRecv.class);
            sendResult(656, jdLockPasswordRecv, topic);
        } else if (TextUtils.equals(subOpcode, "01015")) {
            //记录
            String backMessage = decodePayload(message);
            if (isValidTopic(backMessage)) return;
            JDLockSyncRecord.Recv jdLockSyncRecord = getGson().fromJson(backMessage, JDLockSyncRecord.Recv.class);
            sendResult(651, jdLockSyncRecord, topic);
        } else if (TextUtils.equals(subOpcode, "01016")) {
            //开记录
            String backMessage = decodePayload(message);
            if (isValidTopic(backMessage)) return;
            JDLockGetRecord.Recv jdLockGetRecord = getGson().fromJson(backMessage, JDLockGetRecord.Recv.class);
            sendResult(657, jdLockGetRecord, topic);
        }
    }
}
