/*
 * Sends scene requests to the gateway host: listing, reading, creating, renaming, deleting and
 * running scenes, and binding scenes to device event slots. Every request goes through
 * publishToHost with the host id as topic type and then registers the caller's callback under a
 * mark for that operation. Several operations share command 1012 and differ only in payload and
 * mark. Bind and unbind fill one of eight scene-id slots, numbered 0 to 7, on a switch-bind
 * payload, and shorter overloads supply a default offId, bind type and alias. SceneBuilder
 * assembles the payload that createScene expects.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneChangeNamePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneControlPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneDeletePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneSwitchBind;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneSwitchBindUnbindPublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import java.util.List;

/**
 * Description: 场景相关
 * <p>
 */

public class SceneApi extends IApi {
    public SceneApi(String mMqttServerIp, String mUserId, String mHostId) {
        super(mMqttServerIp, mUserId, mHostId);
    }

    /**
     * @param position     场景序号 0~7
     * @param sceneId      场景 id
     * @param deviceId     deviceId
     * @param callback     回调,仅仅用于获取当前操作是否成功
     */
    public void bindScene(int position, String sceneId, String deviceId, IBaseCallback<String> callback) {
        // Delegates with an empty offId, which then takes the default bind type and alias.
        bindScene(position, sceneId, deviceId,"", callback);
    }

    public void bindScene0(String sceneId0, String deviceId0,String offId0, String bindType0, String sceneId1, String deviceId1, String offId1, String bindType1, IBaseCallback<String> callback) {
        // Two payloads go out in one 1010 message as an array, so they become two data entries.
        // Each payload's slot 0 carries the other pair's scene id: payload 0 gets sceneId1 and
        // payload 1 gets sceneId0.
        SceneSwitchBindUnbindPublish sceneSwitchBindUnbindPublish0 = new SceneSwitchBindUnbindPublish(mUserId, mHostId,sceneId0,deviceId0,offId0,bindType0);
        sceneSwitchBindUnbindPublish0.setSceneId0(sceneId1);
        SceneSwitchBindUnbindPublish sceneSwitchBindUnbindPublish1 = new SceneSwitchBindUnbindPublish(mUserId, mHostId, sceneId1, deviceId1, offId1, bindType1);
        sceneSwitchBindUnbindPublish1.setSceneId0(sceneId0);
        publishToHost(mHostId, 1, new Object[]{sceneSwitchBindUnbindPublish0,sceneSwitchBindUnbindPublish1}, "1010", MqttActionListener.getInstance());
        // Uses mark 307, the same mark as the single-slot bindScene.
        addCallback(307, callback);
    }

    /**
     * 执行场景
     *
     * @param sceneId  场景 id
     * @param callback 回调,仅仅用于获取当前操作是否成功
     */
    public void controlScene(String sceneId, IBaseCallback<String> callback) {
        SceneControlPublish sceneControlPublish = new SceneControlPublish(mUserId, mHostId, sceneId);
        // Running a scene uses command 1013, unlike the list, detail, create, delete and rename
        // requests.
        publishToHost(mHostId, 1, sceneControlPublish, "1013", MqttActionListener.getInstance());
        addCallback(304, callback);
    }

    /**
     * 创建场景
     *
     * @param msg      场景信息
     * @param callback 用于获取当前操作是否成功,以及返回场景 id
     */
    public void createScene(SceneCreatePublish msg, IBaseCallback<String> callback) {
        // A null payload fails at once with mark 305 and -30003, and nothing is published.
        if (msg == null) {
            callback.onFailure(305, "-30003");
            return;
        }
        publishToHost(mHostId, 1, msg, "1012", MqttActionListener.getInstance());
        // The only scene request here that registers with a timeout, passed to MqttManager as 20.
        addCallback(305, callback, 20);
    }

    /**
     * 获取指定设备的场景绑定信息
     *
     * @param deviceId deviceId
     * @param callback 回调
     */
    public void getBindScene(String deviceId, IBaseCallback<SceneSwitchBind.BindSceneRecv> callback) {
        SceneSwitchBind.Publish msg = new SceneSwitchBind.Publish(mUserId, mHostId, deviceId);
        // The binding query uses its own command, 2003, and mark 306.
        publishToHost(mHostId, 1, msg, "2003", MqttActionListener.getInstance());
        addCallback(306, callback);
    }

    /**
     * 获取场景详情
     *
     * @param sceneId  场景 id
     * @param callback 回调
     */
    public void getSceneDetail(String sceneId, IBaseCallback<SceneDetail.Recv> callback) {
        SceneDetail.Publish detailPublish = new SceneDetail.Publish(mUserId, mHostId, sceneId);
        // Command 1012 is also used for list, create, delete and rename; mark 301 is what keeps
        // this request's callback separate.
        publishToHost(mHostId, 1, detailPublish, "1012", MqttActionListener.getInstance());
        addCallback(301, callback);
    }

    /**
     * 获取场景列表
     *
     * @param callback 回调
     */
    public void getSceneList(IBaseCallback<SceneList.Recv> callback) {
        SceneList.Publish msg = new SceneList.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, msg, "1012", MqttActionListener.getInstance());
        addCallback(300, callback);
    }

    /**
     * 删除场景
     *
     * @param sceneId  场景 id
     * @param callback 回调
     */
    public void removeScene(String sceneId, IBaseCallback<String> callback) {
        SceneDeletePublish msg = new SceneDeletePublish(mUserId, mHostId, sceneId);
        publishToHost(mHostId, 1, msg, "1012", MqttActionListener.getInstance());
        addCallback(302, callback);
    }

    /**
     * 设置场景名称
     *
     * @param sceneId  场景 id
     * @param sceneName 新的场景名称
     * @param callback 回调
     */
    public void settingSceneName(String sceneId, String sceneName, IBaseCallback<String> callback) {
        SceneChangeNamePublish msg = new SceneChangeNamePublish(mUserId, mHostId, sceneId, sceneName);
        publishToHost(mHostId, 1, msg, "1012", MqttActionListener.getInstance());
        addCallback(303, callback);
    }

    /**
     * @param position     场景序号 0~7
     * @param deviceId     deviceId
     * @param callback     回调,仅仅用于获取当前操作是否成功
     */
    public void unbindScene(int position, String deviceId, IBaseCallback<String> callback) {
        // Delegates with an empty offId, falling through to the default bind type and alias.
        unbindScene(position, deviceId, "",callback);
    }
    /**
     * @param sceneId0      场景 id
     * @param deviceId0       deviceId
     * @param bindType0    绑定类型
     * @param offId0 offId
     * @param sceneId1 场景 id
     * @param deviceId1  deviceId
     * @param bindType1 绑定类型
     * @param offId1 offId
     * @param callback     回调,仅仅用于获取当前操作是否成功
     */
    public void unbindScene0(String sceneId0, String deviceId0,String offId0, String bindType0, String sceneId1, String deviceId1, String offId1, String bindType1, IBaseCallback<String> callback) {
        // Mirror of bindScene0 with both slot-0 ids cleared to empty strings, registered under
        // mark 308.
        SceneSwitchBindUnbindPublish sceneSwitchBindUnbindPublish0 = new SceneSwitchBindUnbindPublish(mUserId, mHostId,sceneId0,deviceId0,offId0,bindType0);
        sceneSwitchBindUnbindPublish0.setSceneId0("");
        SceneSwitchBindUnbindPublish sceneSwitchBindUnbindPublish1 = new SceneSwitchBindUnbindPublish(mUserId, mHostId, sceneId1, deviceId1, offId1, bindType1);
        sceneSwitchBindUnbindPublish1.setSceneId0("");
        publishToHost(mHostId, 1, new Object[]{sceneSwitchBindUnbindPublish0,sceneSwitchBindUnbindPublish1}, "1010", MqttActionListener.getInstance());
        addCallback(308, callback);
    }
    /**
     * 绑定场景到指定的设备事件
     *
     * @param position      场景序号 0~7
     * @param sceneId      场景 id
     * @param deviceId      deviceId
     * @param offId offId
     * @param callback     回调,仅仅用于获取当前操作是否成功
     */
    public void bindScene(int position, String sceneId, String deviceId, String offId, IBaseCallback<String> callback) {
        // Default bindType "config" and alias "alnonix-config", which unbindScene shares.
        bindScene(position, sceneId, deviceId,offId, "config", "alnonix-config", callback);
    }
    /**
     * 解绑指定设备事件的场景
     *
     * @param position      场景序号 0~7
     * @param deviceId      deviceId
     * @param offId offId
     * @param callback     回调,仅仅用于获取当前操作是否成功
     */
    public void unbindScene(int position, String deviceId,String offId, IBaseCallback<String> callback) {
        // Uses the same default bind type and alias as the matching bindScene overload.
        unbindScene(position, deviceId,offId ,"config", "alnonix-config", callback);
    }
    /**
     * 绑定场景到指定的设备事件
     *
     * @param position      场景序号 0~7
     * @param sceneId      场景 id
     * @param deviceId      deviceId
     * @param offId offId
     * @param bindType 绑定类型
     * @param alias 别名
     * @param callback     回调,仅仅用于获取当前操作是否成功
     */
    public void bindScene(int position, String sceneId, String deviceId, String offId, String bindType, String alias,IBaseCallback<String> callback) {
        // Only the slot matching position receives sceneId; the other slots stay as the
        // constructor left them. For example, position 3 calls setSceneId3. A position outside 0
        // to 7 hits the default branch, and the payload is still published with no slot set.
        SceneSwitchBindUnbindPublish sceneSwitchBindUnbindPublish = new SceneSwitchBindUnbindPublish(mUserId, mHostId,deviceId,offId,bindType,alias);
        switch (position) {
            case 0:
                sceneSwitchBindUnbindPublish.setSceneId0(sceneId);
                break;
            case 1:
                sceneSwitchBindUnbindPublish.setSceneId1(sceneId);
                break;
            case 2:
                sceneSwitchBindUnbindPublish.setSceneId2(sceneId);
                break;
            case 3:
                sceneSwitchBindUnbindPublish.setSceneId3(sceneId);
                break;
            case 4:
                sceneSwitchBindUnbindPublish.setSceneId4(sceneId);
                break;
            case 5:
                sceneSwitchBindUnbindPublish.setSceneId5(sceneId);
                break;
            case 6:
                sceneSwitchBindUnbindPublish.setSceneId6(sceneId);
                break;
            case 7:
                sceneSwitchBindUnbindPublish.setSceneId7(sceneId);
                break;
            default:
                break;
        }

        publishToHost(mHostId, 1, sceneSwitchBindUnbindPublish, "1010", MqttActionListener.getInstance());
        addCallback(307, callback);
    }
    /**
     * 解绑指定设备事件的场景
     *
     * @param position      场景序号 0~7
     * @param deviceId      deviceId
     * @param offId offId
     * @param bindType 绑定类型
     * @param alias 别名
     * @param callback     回调,仅仅用于获取当前操作是否成功
     */
    public void unbindScene(int position, String deviceId,String offId,String bindType,String alias, IBaseCallback<String> callback) {
        // Unbinding writes an empty string into the chosen slot and uses the same command as
        // binding. A position outside 0 to 7 sends the payload with no slot cleared.
        SceneSwitchBindUnbindPublish sceneSwitchBindUnbindPublish = new SceneSwitchBindUnbindPublish(mUserId, mHostId,deviceId,offId,bindType,alias);
        switch (position) {
            case 0:
                sceneSwitchBindUnbindPublish.setSceneId0("");
                break;
            case 1:
                sceneSwitchBindUnbindPublish.setSceneId1("");
                break;
            case 2:
                sceneSwitchBindUnbindPublish.setSceneId2("");
                break;
            case 3:
                sceneSwitchBindUnbindPublish.setSceneId3("");
                break;
            case 4:
                sceneSwitchBindUnbindPublish.setSceneId4("");
                break;
            case 5:
                sceneSwitchBindUnbindPublish.setSceneId5("");
                break;
            case 6:
                sceneSwitchBindUnbindPublish.setSceneId6("");
                break;
            case 7:
                sceneSwitchBindUnbindPublish.setSceneId7("");
                break;
            default:
                break;
        }
        publishToHost(mHostId, 1, sceneSwitchBindUnbindPublish, "1010", MqttActionListener.getInstance());
        addCallback(308, callback);
    }
    /**
     * Fluent builder for createScene's payload. Each setter changes the one SceneCreatePublish and
     * returns this, and build returns that same instance, so setter calls made after build still
     * change it.
     */
    public static class SceneBuilder {
        private SceneCreatePublish msg;

        /**
         * 使用 userId 和 hostId 初始化
         */
        public SceneBuilder(String userId, String hostId) {
            msg = new SceneCreatePublish(userId, hostId);
            // The scene user id defaults to the creating user.
            msg.setSceneUserId(userId);
        }

        public SceneCreatePublish build() {
            return msg;
        }

        public SceneBuilder setConfig(List<SceneCreatePublish.Content.Action> actionList) {
            SceneCreatePublish.Content content = new SceneCreatePublish.Content();
            content.setActionList(actionList);
            // The action list is stored as a JSON string inside config, so the outgoing message
            // carries it as nested, already-serialized JSON.
            msg.setConfig(MqttManager.getInstance().getGson().toJson(content));
            return this;
        }

        public SceneBuilder setCreateDate(String createDateStr) {
            // One date string fills both the create date and the update date.
            msg.setCreateDate(createDateStr);
            msg.setUpdateDate(createDateStr);
            return this;
        }

        public SceneBuilder setId(String sceneId) {
            msg.setSceneId(sceneId);
            return this;
        }

        public SceneBuilder setImg(String sceneImg) {
            msg.setSceneImg(sceneImg);
            return this;
        }

        public SceneBuilder setName(String sceneName) {
            msg.setSceneName(sceneName);
            return this;
        }
    }
}
