/*
 * Turns incoming MQTT replies into outcomes for numbered request codes, with one method per opcode
 * or per group of opcodes. Most methods first pass the token to the inherited isSessionValid. On
 * failure they call sendError for each code the reply could have answered. On success they decode
 * the payload, give hasPending a chance to claim it, and otherwise parse it with Gson into the
 * matching Recv bean and hand it to sendResult. Where one topic answers several requests, a
 * one-letter sign from signPayload (r, w, d, u, x, s) picks the code, while slave search, slave
 * sync, authorization and update progress replies are posted on the RxBus singleton instead.
 */
package com.alnonix.alnonix_mqtt_sdk.handler;

import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaPrimaryList;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionList;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostAdminDealAuthorization;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostGetAuthorizationRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostReadAttributeTimeoutGet;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSecurity;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveList;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSearch;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSync;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostTime;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostType;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUpdateProgressRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostVersion;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneSwitchBind;

/**
 * MQTT 消息分发器
 * <p>
 * 负责解析 MQTT 消息 opcode 并路由到对应的业务处理模块。
 * 每个 handleXxx 方法对应一个业务域或单个 opcode。
 */
class MessageDispatcher extends ResponseHelper {

    /**
     * The class keeps no fields of its own, so every method's outcome depends only on its
     * arguments and the helpers inherited from ResponseHelper, which is built around this handler.
     */
    MessageDispatcher(MqttMsgHandler handler) {
        super(handler);
    }

    /* ================================================================
     *  主机基础 (200-228, 675)
     * ================================================================ */

    void handleRegister(String payload, String token) {
        // Registration (200) is the only handler that also accepts an empty token, alongside a
        // valid session or a passing checkSignature(token, ""); any other token ends in
        // sendError(200).
        if (isSessionValid(token) || checkSignature(token, "") || TextUtils.equals(token, "")) {
            String decrypted = decodePayload(payload);
            // hasPending sees the decoded text before Gson does; when it returns true the method
            // stops and no result is sent, a pattern repeated through most handlers below.
            if (hasPending(200, decrypted)) return;
            // The token is forwarded as the third argument here, whereas the bare acknowledgements
            // further down pass an empty string.
            sendResult(200, getGson().fromJson(decrypted, HostRegister.Recv.class), token);
        } else {
            sendError(200, token);
        }
    }

    void handleLogin(String payload, String token) {
        // Login (201) parses HostLogin.Recv on a valid session or a passing signature check; the
        // middle branch sends a null result rather than an error.
        if (isSessionValid(token) || checkSignature(token, "")) {
            String decrypted = decodePayload(payload);
            if (hasPending(201, decrypted)) return;
            sendResult(201, getGson().fromJson(decrypted, HostLogin.Recv.class), token);
        } else if (checkSignature(token, "") || checkSignature(token, "") || checkSignature(token, "")) {
            sendResult(201, null, token);
        } else {
            sendError(201, token);
        }
    }

    void handleLoginAck(String token) {
        // One login acknowledgement settles two codes at once, 202 and 225, both with empty result
        // and empty token; on an invalid session both receive errors, so neither code is left
        // without an outcome.
        if (isSessionValid(token)) {
            sendResult(202, "", "");
            sendResult(225, "", "");
        } else {
            sendError(202, token);
            sendError(225, token);
        }
    }

    boolean handleGetAuthorization(String payload) {
        // The boolean tells the caller whether the reply was consumed: true only after the bean is
        // posted, false when isValidTopic reports true for the decoded text or for
        // recv.getAction(), or when Gson yields null. No session check happens here.
        String decrypted = decodePayload(payload);
        if (isValidTopic(decrypted)) return false;
        HostGetAuthorizationRecv recv = getGson().fromJson(decrypted, HostGetAuthorizationRecv.class);
        if (recv == null || isValidTopic(recv.getAction())) return false;
        RxBus.getInstance().post(recv);
        return true;
    }

    void handleUserList(String payload, String token) {
        if (isSessionValid(token) || checkSignature(token, "")) {
            String decrypted = decodePayload(payload);
            if (hasPending(203, decrypted)) return;
            sendResult(203, getGson().fromJson(decrypted, HostUserList.Recv.class), token);
        } else {
            sendError(203, token);
        }
    }

    void handleAdminAuthorization(String payload, String token) {
        if (isSessionValid(token)) {
            String decrypted = decodePayload(payload);
            if (hasPending(204, decrypted)) return;
            HostAdminDealAuthorization.Recv host = getGson().fromJson(decrypted, HostAdminDealAuthorization.Recv.class);
            // A null bean or a null host id drops the reply silently, so code 204 gets neither a
            // result nor an error in that case.
            if (null == host) return;
            if (null == host.getHostId()) return;
            sendResult(204, host, token);
        } else {
            sendError(204, token);
        }
    }

    void handleAck206(String token) {
        // Codes 206, 205 and 212 are plain acknowledgements: the payload is ignored and only the
        // session outcome matters.
        if (isSessionValid(token)) {
            sendResult(206, "", "");
        } else {
            sendError(206, token);
        }
    }

    void handleHostStatus(String token) {
        if (isSessionValid(token)) {
            sendResult(205, "", "");
        } else {
            sendError(205, token);
        }
    }

    void handleStatusQuery(String token) {
        if (isSessionValid(token)) {
            sendResult(212, "", "");
        } else {
            sendError(212, token);
        }
    }

    void handleAck208(String payload, String token) {
        if (isSessionValid(token)) {
            // The decoded body is consulted only by hasPending; when it declines, code 208 still
            // receives an empty string, whatever the payload held.
            String decrypted = decodePayload(payload);
            if (hasPending(208, decrypted)) return;
            sendResult(208, "", "");
        } else {
            sendError(208, token);
        }
    }

    void handleSceneAck(String payload, String token) {
        // The reply is parsed as HostUpdateProgressRecv and posted to RxBus instead of going
        // through sendResult, and a progress of -1 is not posted. There is no else branch, so an
        // invalid session produces no error for 209.
        if (isSessionValid(token)) {
            String decrypted = decodePayload(payload);
            if (hasPending(209, decrypted)) return;
            HostUpdateProgressRecv recv = getGson().fromJson(decrypted, HostUpdateProgressRecv.class);
            if (null == recv) return;
            if (-1 == recv.getProgress()) return;
            RxBus.getInstance().post(recv);
        }
    }

    void handleAck213(String payload, String token) {
        if (isSessionValid(token)) {
            // The output of decryptPayload(payload, "") is sent as the 213 result directly, with
            // no pending check.
            sendResult(213, decryptPayload(payload, ""), "");
        } else {
            sendError(213, token);
        }
    }

    void handleAck675(String payload, String token) {
        // Code 675 follows the same shape as 208: pending check on the decoded body, then an empty
        // result.
        if (isSessionValid(token)) {
            String decrypted = decodePayload(payload);
            if (hasPending(675, decrypted)) return;
            sendResult(675, "", "");
        } else {
            sendError(675, token);
        }
    }

    void handleUpdateProgress(String payload, String token) {
        if (isSessionValid(token)) {
            String decrypted = decodePayload(payload);
            if (hasPending(216, decrypted)) return;
            // The update progress result for 216 goes out with an empty token, unlike the detail
            // and version replies that follow.
            sendResult(216, getGson().fromJson(decrypted, HostUpdateProgressRecv.class), "");
        } else {
            sendError(216, token);
        }
    }

    void handleHostDetail(String payload, String token) {
        if (isSessionValid(token)) {
            String decrypted = decodePayload(payload);
            if (hasPending(217, decrypted)) return;
            // Host detail (217) and version (207) share the standard path: decode, pending check,
            // parse into the Recv bean, forward the token.
            sendResult(217, getGson().fromJson(decrypted, HostDetail.Recv.class), token);
        } else {
            sendError(217, token);
        }
    }

    void handleVersion(String payload, String token) {
        if (isSessionValid(token)) {
            String decrypted = decodePayload(payload);
            if (hasPending(207, decrypted)) return;
            sendResult(207, getGson().fromJson(decrypted, HostVersion.Recv.class), token);
        } else {
            sendError(207, token);
        }
    }

    void handleType(String payload, String token) {
        // One topic serves both the read (214) and write (215) of the host type. Both pending
        // checks run on the decoded text before the sign is examined. Sign r parses HostType.Recv,
        // sign w forwards decryptPayload output, and any other sign sends nothing.
        if (isSessionValid(token)) {
            String sign = signPayload(payload);
            // When isValidTopic reports true for the sign, the method returns before decoding.
            if (isValidTopic(sign)) return;
            String decrypted = decodePayload(payload);
            if (hasPending(214, decrypted)) return;
            if (hasPending(215, decrypted)) return;
            if (sign.equals("r")) {
                sendResult(214, getGson().fromJson(decrypted, HostType.Recv.class), token);
            } else if (sign.equals("w")) {
                sendResult(215, decryptPayload(payload, ""), token);
            }
        } else {
            sendError(214, token);
            sendError(215, token);
        }
    }

    void handleTime(String payload, String token) {
        // Unlike handleType, read and write are told apart by recv.getOpCode() passed through
        // checkSignature with "r" or "w", not by signPayload. 210 receives the parsed bean, while
        // 211 receives null with an empty token.
        if (isSessionValid(token)) {
            String decrypted = decodePayload(payload);
            if (hasPending(210, decrypted)) return;
            if (hasPending(211, decrypted)) return;
            HostTime.Recv recv = getGson().fromJson(decrypted, HostTime.Recv.class);
            if (checkSignature(recv.getOpCode(), "r")) {
                sendResult(210, recv, token);
            } else if (checkSignature(recv.getOpCode(), "w")) {
                sendResult(211, null, "");
            }
        } else {
            sendError(210, token);
            sendError(211, token);
        }
    }

    void handleSecurity(String payload, String token) {
        // Sign r yields the parsed HostSecurity.Recv for 218, and sign u an empty result for 219.
        // TextUtils.equals returns false for a null sign, so a null sign sends nothing.
        if (isSessionValid(token)) {
            String decrypted = decodePayload(payload);
            if (hasPending(218, decrypted)) return;
            if (hasPending(219, decrypted)) return;
            String sign = signPayload(payload);
            if (TextUtils.equals(sign, "r")) {
                sendResult(218, getGson().fromJson(decrypted, HostSecurity.Recv.class), token);
            } else if (TextUtils.equals(sign, "u")) {
                sendResult(219, "", token);
            }
        } else {
            sendError(218, token);
            sendError(219, token);
        }
    }

    void handleReadAttributeTimeout(String payload, String token) {
        // Guard clause: an invalid session errors both 227 and 228 before the sign is read, since
        // either could be pending.
        if (!isSessionValid(token)) {
            sendError(227, token);
            sendError(228, token);
            return;
        }
        String sign = signPayload(payload);
        // TextUtils.isEmpty covers both null and empty, so a missing sign ends the call without
        // result or error.
        if (TextUtils.isEmpty(sign)) return;
        // Sign x acknowledges 227 with an empty result. Sign r decodes, returns on an empty body,
        // and parses the nested class recv (lowercase) for 228.
        if (TextUtils.equals(sign, "x")) {
            sendResult(227, "", token);
        } else if (TextUtils.equals(sign, "r")) {
            String decrypted = decodePayload(payload);
            if (TextUtils.isEmpty(decrypted)) return;
            sendResult(228, getGson().fromJson(decrypted, HostReadAttributeTimeoutGet.recv.class), token);
        }
    }

    void handleSlave(String payload, String token) {
        // The opcode is not known yet at this point, so all five slave codes 220 to 224 receive
        // errors on an invalid session.
        if (!isSessionValid(token)) {
            sendError(220, token);
            sendError(221, token);
            sendError(222, token);
            sendError(223, token);
            sendError(224, token);
            return;
        }
        // The switch key comes from encodePayload. An empty or null value returns first, which
        // matters because switching on a null String throws NullPointerException. Unknown opcodes
        // fall out of the switch with no outcome.
        String opcode = encodePayload(payload);
        if (TextUtils.isEmpty(opcode)) return;
        String sign = signPayload(payload);
        if (TextUtils.isEmpty(sign)) return;
        switch (opcode) {
            case "10053": {
                // 从机搜索
                if (sign.equals("x")) {
                    sendResult(220, "", token);
                } else if (sign.equals("r")) {
                    String decrypted = decodePayload(payload);
                    if (TextUtils.isEmpty(decrypted)) return;
                    HostSlaveSearch.Recv slaveSearch = getGson().fromJson(decrypted, HostSlaveSearch.Recv.class);
                    if (null != slaveSearch)
                        RxBus.getInstance().post(slaveSearch);
                }
                break;
            }
            case "10054": {
                // 从机列表
                if (sign.equals("w")) {
                    sendResult(221, "", token);
                } else if (sign.equals("d")) {
                    sendResult(222, "", token);
                } else if (sign.equals("r")) {
                    String decrypted = decodePayload(payload);
                    if (hasPending(223, decrypted)) return;
                    sendResult(223, getGson().fromJson(decrypted, HostSlaveList.Recv.class), token);
                }
                break;
            }
            case "01017": {
                // 从机同步
                if (sign.equals("s")) {
                    sendResult(224, "", token);
                } else if (sign.equals("r")) {
                    String decrypted = decodePayload(payload);
                    if (TextUtils.isEmpty(decrypted)) return;
                    HostSlaveSync.Recv slaveSync = getGson().fromJson(decrypted, HostSlaveSync.Recv.class);
                    if (null != slaveSync)
                        RxBus.getInstance().post(slaveSync);
                }
                break;
            }
        }
    }

    /* ================================================================
     *  自动化 (500-509)
     * ================================================================ */

    void handleAuto(String opcode, String payload, String token) {
        // The caller supplies the opcode. 10018 uses the sign to pick r (500 list), d (502), u
        // (503 and 504 together) or w (505). The session is checked inside each sign branch, so an
        // unrecognised sign sends nothing even with an invalid session.
        switch (opcode) {
            case "10018": {
                String sign = signPayload(payload);
                // A true result from isValidTopic on the sign ends the call before any session
                // check, so no error is sent either.
                if (isValidTopic(sign)) return;
                if (sign.equals("r")) {
                    if (isSessionValid(token)) {
                        String body = decodePayload(payload);
                        // In these automation, scene and area branches hasPending receives the
                        // token rather than the decoded body. decodePayload still runs first, and
                        // the result is sent only when hasPending returns false.
                        if (!hasPending(500, token)) {
                            sendResult(500, getGson().fromJson(body, AutoList.Recv.class), token);
                        }
                    } else {
                        sendError(500, token);
                    }
                } else if (sign.equals("d")) {
                    if (isSessionValid(token)) {
                        sendResult(502, "", "");
                    } else {
                        sendError(502, token);
                    }
                } else if (sign.equals("u")) {
                    if (isSessionValid(token)) {
                        sendResult(503, "", "");
                        sendResult(504, "", "");
                    } else {
                        sendError(503, token);
                        sendError(504, token);
                    }
                } else if (sign.equals("w")) {
                    if (isSessionValid(token)) {
                        sendResult(505, "", "");
                    } else {
                        sendError(505, token);
                    }
                }
                break;
            }
            case "10019": {
                // Opcode 10019 has no sign: a valid session yields the parsed AutoDetail.Recv as
                // 501.
                if (isSessionValid(token)) {
                    String body = decodePayload(payload);
                    if (!hasPending(501, token)) {
                        sendResult(501, getGson().fromJson(body, AutoDetail.Recv.class), token);
                    }
                } else {
                    sendError(501, token);
                }
                break;
            }
            case "10022": {
                String sign = signPayload(payload);
                if (isValidTopic(sign)) return;
                // Opcode 10022 mirrors 10018 for conditions: r gives the parsed list as 506, w an
                // empty 508, d an empty 509.
                if (sign.equals("r")) {
                    if (isSessionValid(token)) {
                        String body = decodePayload(payload);
                        if (!hasPending(506, token)) {
                            sendResult(506, getGson().fromJson(body, AutoConditionList.Recv.class), token);
                        }
                    } else {
                        sendError(506, token);
                    }
                } else if (sign.equals("w")) {
                    if (isSessionValid(token)) {
                        sendResult(508, "", "");
                    } else {
                        sendError(508, token);
                    }
                } else if (sign.equals("d")) {
                    if (isSessionValid(token)) {
                        sendResult(509, "", "");
                    } else {
                        sendError(509, token);
                    }
                }
                break;
            }
            case "10023": {
                // Opcode 10023 returns a single condition's detail as 507, with no sign check.
                if (isSessionValid(token)) {
                    String body = decodePayload(payload);
                    if (!hasPending(507, token)) {
                        sendResult(507, getGson().fromJson(body, AutoConditionDetail.Recv.class), token);
                    }
                } else {
                    sendError(507, token);
                }
                break;
            }
        }
    }

    /* ================================================================
     *  场景 (300-308)
     * ================================================================ */

    void handleScene(String opcode, String payload, String token) {
        // Scene opcode 10014 splits by sign into r (300 list), d (302), u (303, sent as null) and
        // w (305). 10015 gives detail 301, 10021 gives switch-binding data 306, and 20000 is a
        // bare acknowledgement for 304.
        switch (opcode) {
            case "10014": {
                String sign = signPayload(payload);
                if (isValidTopic(sign)) return;
                if (sign.equals("r")) {
                    // As in handleAuto, the session is checked only after the sign matched a
                    // branch.
                    if (isSessionValid(token)) {
                        String body = decodePayload(payload);
                        if (!hasPending(300, token)) {
                            sendResult(300, getGson().fromJson(body, SceneList.Recv.class), token);
                        }
                    } else {
                        sendError(300, token);
                    }
                } else if (sign.equals("d")) {
                    if (isSessionValid(token)) {
                        sendResult(302, "", "");
                    } else {
                        sendError(302, token);
                    }
                } else if (sign.equals("u")) {
                    if (isSessionValid(token)) {
                        sendResult(303, null, "");
                    } else {
                        sendError(303, token);
                    }
                } else if (sign.equals("w")) {
                    if (isSessionValid(token)) {
                        sendResult(305, "", "");
                    } else {
                        sendError(305, token);
                    }
                }
                break;
            }
            case "10015": {
                if (isSessionValid(token)) {
                    String body = decodePayload(payload);
                    if (!hasPending(301, token)) {
                        sendResult(301, getGson().fromJson(body, SceneDetail.Recv.class), token);
                    }
                } else {
                    sendError(301, token);
                }
                break;
            }
            case "10021": {
                // The parsed bean is SceneSwitchBind.BindSceneRecv, the only nested class here not
                // named Recv.
                if (isSessionValid(token)) {
                    String body = decodePayload(payload);
                    if (!hasPending(306, token)) {
                        sendResult(306, getGson().fromJson(body, SceneSwitchBind.BindSceneRecv.class), token);
                    }
                } else {
                    sendError(306, token);
                }
                break;
            }
            case "20000": {
                if (isSessionValid(token)) {
                    sendResult(304, "", "");
                } else {
                    sendError(304, token);
                }
                break;
            }
        }
    }

    void handleSceneAck2(String token) {
        // One call settles codes 307 and 308 together, both empty on success and both errored
        // otherwise.
        if (isSessionValid(token)) {
            sendResult(307, "", "");
            sendResult(308, "", "");
        } else {
            sendError(307, token);
            sendError(308, token);
        }
    }

    /* ================================================================
     *  区域 (400-410)
     * ================================================================ */

    void handleArea(String opcode, String payload, String token) {
        // Area opcode 1000F splits by sign into r (402 list), w (400 plus 403, the latter null)
        // and d (405). 10010 handles only w (401 plus 404) and d (406). 10011 handles r (408), w
        // (409) and d (410). 20001 acknowledges 407.
        switch (opcode) {
            case "1000F": {
                String sign = signPayload(payload);
                if (isValidTopic(sign)) return;
                if (sign.equals("r")) {
                    if (isSessionValid(token)) {
                        String body = decodePayload(payload);
                        if (!hasPending(402, token)) {
                            sendResult(402, getGson().fromJson(body, AreaPrimaryList.Recv.class), token);
                        }
                    } else {
                        sendError(402, token);
                    }
                } else if (sign.equals("w")) {
                    if (isSessionValid(token)) {
                        // Both codes are settled by one write reply: 400 with an empty string and
                        // 403 with null, and on failure both receive errors.
                        sendResult(400, "", "");
                        sendResult(403, null, "");
                    } else {
                        sendError(400, token);
                        sendError(403, token);
                    }
                } else if (sign.equals("d")) {
                    if (isSessionValid(token)) {
                        sendResult(405, "", "");
                    } else {
                        sendError(405, token);
                    }
                }
                break;
            }
            case "10010": {
                String sign = signPayload(payload);
                if (isValidTopic(sign)) return;
                // There is no r branch under 10010, so a read sign on this opcode sends nothing.
                if (sign.equals("w")) {
                    if (isSessionValid(token)) {
                        sendResult(401, "", "");
                        sendResult(404, "", "");
                    } else {
                        sendError(401, token);
                        sendError(404, token);
                    }
                } else if (sign.equals("d")) {
                    if (isSessionValid(token)) {
                        sendResult(406, "", "");
                    } else {
                        sendError(406, token);
                    }
                }
                break;
            }
            case "10011": {
                String sign = signPayload(payload);
                if (isValidTopic(sign)) return;
                if (sign.equals("r")) {
                    if (isSessionValid(token)) {
                        String body = decodePayload(payload);
                        if (!hasPending(408, token)) {
                            // Unlike the other parsed results in this method, 408 is sent with an
                            // empty token instead of the caller's token.
                            sendResult(408, getGson().fromJson(body, AreaAllObject.Recv.class), "");
                        }
                    } else {
                        sendError(408, token);
                    }
                } else if (sign.equals("w")) {
                    if (isSessionValid(token)) {
                        sendResult(409, "", "");
                    } else {
                        sendError(409, token);
                    }
                } else if (sign.equals("d")) {
                    if (isSessionValid(token)) {
                        sendResult(410, "", "");
                    } else {
                        sendError(410, token);
                    }
                }
                break;
            }
            case "20001": {
                // Opcode 20001 ignores the payload and sign entirely; only the session decides
                // between result and error for 407.
                if (isSessionValid(token)) {
                    sendResult(407, "", "");
                } else {
                    sendError(407, token);
                }
                break;
            }
        }
    }

}
