/*
 * Routes server responses to numbered callback targets. Each handler first checks the topic with
 * isSessionValid. On failure it sends an error to every target that handler serves and stops. On
 * success it decodes the payload once and lets hasPending end processing for any of its targets.
 * It then picks the target by opcode and delivers either the payload parsed with the shared Gson
 * into a response type, or an empty string for responses without a body. All checks, decoding,
 * parsing and delivery go through the ResponseHelper methods, which forward to one MqttMsgHandler.
 */
package com.alnonix.alnonix_mqtt_sdk.handler;

import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudAutoDeviceType;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudHostList;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgList;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgPushSettingList;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgUnDealCount;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserBindUnbind;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserGetIdByPhoneNumber;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfo;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserVerificationCode;

/**
 * 响应分发类
 * 按操作码解析服务器响应，并通知对应的回调目标
 */
class ResponseDispatcher extends ResponseHelper {

    /**
     * Hands the handler to the helper, through which every check and notification below is made.
     */
    ResponseDispatcher(MqttMsgHandler handler) {
        super(handler);
    }

    /**
     * 处理云备份相关的响应
     *
     * @param opcode  操作码
     * @param payload payload
     * @param topic   topic
     */
    void handleBackup(String opcode, String payload, String topic) {
        // The opcode is not consulted before this check, so all four backup targets receive an
        // error whichever operation the response answers.
        if (!isSessionValid(topic)) {
            sendError(134, topic);
            sendError(136, topic);
            sendError(137, topic);
            sendError(138, topic);
            return;
        }
        String data = decodePayload(payload);
        // The hasPending checks run for all four targets in this order regardless of the opcode.
        // The first one that returns true ends the method, so later targets are not checked and no
        // result is sent.
        if (hasPending(134, data)) {
            return;
        }
        if (hasPending(136, data)) {
            return;
        }
        if (hasPending(137, data)) {
            return;
        }
        if (hasPending(138, data)) {
            return;
        }
        // An opcode outside these four cases matches no branch, so nothing is sent even though
        // every check above passed.
        switch (opcode) {
            case "7001": {
                sendResult(134, getGson().fromJson(data, CloudBackup.UploadRecv.class), topic);
                break;
            }
            case "7002": {
                sendResult(136, getGson().fromJson(data, CloudBackup.CheckRecv.class), topic);
                break;
            }
            case "7003": {
                // Opcode 7003 is not parsed; target 137 receives an empty string as its result.
                sendResult(137, "", topic);
                break;
            }
            case "7004": {
                sendResult(138, getGson().fromJson(data, CloudBackup.DownloadRecv.class), topic);
                break;
            }
        }
    }

    /**
     * 处理消息相关的响应
     */
    void handleMessage(String opcode, String payload, String topic) {
        // As with backups, all nine message targets get an error when the topic check fails,
        // whatever the opcode.
        if (!isSessionValid(topic)) {
            sendError(1072, topic);
            sendError(1141, topic);
            sendError(1151, topic);
            sendError(108, topic);
            sendError(109, topic);
            sendError(110, topic);
            sendError(111, topic);
            sendError(112, topic);
            sendError(113, topic);
            return;
        }
        String data = decodePayload(payload);
        // Nine hasPending checks run in this fixed order, and the first one that returns true
        // stops dispatch.
        if (hasPending(1072, data)) {
            return;
        }
        if (hasPending(1141, data)) {
            return;
        }
        if (hasPending(1151, data)) {
            return;
        }
        if (hasPending(108, data)) {
            return;
        }
        if (hasPending(109, data)) {
            return;
        }
        if (hasPending(110, data)) {
            return;
        }
        if (hasPending(111, data)) {
            return;
        }
        if (hasPending(112, data)) {
            return;
        }
        if (hasPending(113, data)) {
            return;
        }
        switch (opcode) {
            case "5005": {
                // The list response is parsed once, and the same object is delivered to targets
                // 1072, 1141 and 1151, so all three receive one shared instance.
                MsgList.Recv recv = getGson().fromJson(data, MsgList.Recv.class);
                sendResult(1072, recv, topic);
                sendResult(1141, recv, topic);
                sendResult(1151, recv, topic);
                break;
            }
            case "5008": {
                sendResult(108, getGson().fromJson(data, MsgUnDealCount.Recv.class), topic);
                break;
            }
            case "5009": {
                sendResult(109, "", topic);
                break;
            }
            case "5006": {
                sendResult(110, "", topic);
                break;
            }
            case "5003": {
                sendResult(111, getGson().fromJson(data, MsgPushSettingList.Recv.class), topic);
                break;
            }
            case "5002": {
                // Opcode 5002 answers two targets at once, and each gets an empty string.
                sendResult(112, "", topic);
                sendResult(113, "", topic);
                break;
            }
        }
    }

    /**
     * The single-target handlers follow the same pattern. A failed check sends an error; otherwise
     * they decode, run hasPending, then parse and deliver.
     */
    void handleAutoDeviceType(String payload, String topic) {
        if (isSessionValid(topic)) {
            String data = decodePayload(payload);
            if (hasPending(131, data)) {
                return;
            }
            sendResult(131, getGson().fromJson(data, CloudAutoDeviceType.Recv.class), topic);
        } else {
            sendError(131, topic);
        }
    }

    void handleHostList(String payload, String topic) {
        if (isSessionValid(topic)) {
            String data = decodePayload(payload);
            if (hasPending(102, data)) {
                return;
            }
            sendResult(102, getGson().fromJson(data, CloudHostList.Recv.class), topic);
        } else {
            sendError(102, topic);
        }
    }

    void handleLogin(String payload, String topic) {
        if (isSessionValid(topic)) {
            String data = decodePayload(payload);
            if (hasPending(101, data)) {
                return;
            }
            sendResult(101, getGson().fromJson(data, CloudLogin.Recv.class), topic);
        } else {
            sendError(101, topic);
        }
    }

    void handleRegister(String payload, String topic) {
        // Unlike the other handlers, registration also proceeds when isSessionValid fails but
        // checkSignature matches the topic against "24" or "1024". The checks short-circuit left
        // to right, and target 100 gets an error only when all three fail.
        if (isSessionValid(topic) || checkSignature(topic, "24") ||
                checkSignature(topic, "1024")) {
            String data = decodePayload(payload);
            if (hasPending(100, data)) {
                return;
            }
            sendResult(100, getGson().fromJson(data, CloudRegister.Recv.class), topic);
        } else {
            sendError(100, topic);
        }
    }

    void handleBindCheck(String payload, String topic) {
        if (isSessionValid(topic)) {
            String data = decodePayload(payload);
            if (hasPending(132, data)) {
                return;
            }
            // The bind check result is not parsed; target 132 gets an empty string once hasPending
            // has returned false.
            sendResult(132, "", topic);
        } else {
            sendError(132, topic);
        }
    }

    /**
     * 处理用户相关的响应
     */
    void handleUserInfo(String opcode, String payload, String topic) {
        // All six user targets get an error when the topic check fails.
        if (!isSessionValid(topic)) {
            sendError(103, topic);
            sendError(1071, topic);
            sendError(104, topic);
            sendError(105, topic);
            sendError(106, topic);
            sendError(139, topic);
            return;
        }
        String data = decodePayload(payload);
        if (hasPending(103, data)) {
            return;
        }
        if (hasPending(1071, data)) {
            return;
        }
        if (hasPending(104, data)) {
            return;
        }
        if (hasPending(105, data)) {
            return;
        }
        if (hasPending(106, data)) {
            return;
        }
        if (hasPending(139, data)) {
            return;
        }
        switch (opcode) {
            case "3006": {
                sendResult(103, getGson().fromJson(data, UserInfo.Recv.class), topic);
                break;
            }
            case "3007": {
                sendResult(1071, "", topic);
                break;
            }
            case "3003": {
                // Opcodes 3003 and 3005 parse into the same UserBindUnbind.Recv type but go to
                // different targets, 104 and 105.
                sendResult(104, getGson().fromJson(data, UserBindUnbind.Recv.class), topic);
                break;
            }
            case "3005": {
                sendResult(105, getGson().fromJson(data, UserBindUnbind.Recv.class), topic);
                break;
            }
            // Opcode 5001 sits in this switch rather than in handleMessage's, and it reaches
            // target 106.
            case "5001": {
                sendResult(106, getGson().fromJson(data, UserVerificationCode.Recv.class), topic);
                break;
            }
            case "3004": {
                sendResult(139, getGson().fromJson(data, UserGetIdByPhoneNumber.Recv.class), topic);
                break;
            }

        }
    }

    /**
     * Acknowledgements skip decoding and hasPending, so only the topic check decides between a
     * result and an error for target 133.
     */
    void handleAck(String topic) {
        if (isSessionValid(topic)) {
            sendResult(133, "", topic);
        } else {
            sendError(133, topic);
        }
    }

}
