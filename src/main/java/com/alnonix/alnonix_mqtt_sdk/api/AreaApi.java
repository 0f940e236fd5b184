/*
 * Builds area-management requests for one host and sends them over MQTT. Each method fills a
 * request bean from the inherited mUserId and mHostId plus its arguments. It publishes the bean to
 * mHostId through publishToHost, with a string code and the shared MqttActionListener singleton,
 * and then registers the caller's callback under a numeric key specific to that operation. Area
 * beans and object lists are turned into JSON strings with the Gson instance from the MqttManager
 * singleton before they are placed in a request. Creating and renaming an area at the same level
 * send identical requests, and only the callback key tells them apart.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaControlAllPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaImportObjectPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaPrimaryList;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaRemoveObjectPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaRemovePublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import java.util.ArrayList;
import java.util.List;

public class AreaApi extends IApi {

    /**
     * The three credentials go to IApi; the methods below read only the inherited mUserId and
     * mHostId, and they always publish to mHostId.
     */
    public AreaApi(String userId, String hostId, String password) {
        super(userId, hostId, password);
    }

    /**
     * 控制区域下所有设备
     */
    public void controlAllDevicesInArea(String areaId, String areaState_0, String areaType_0, IBaseCallback<String> callback) {
        // The state and type strings reach the request bean unchanged, next to the area id.
        AreaControlAllPublish publish = new AreaControlAllPublish(mUserId, mHostId, areaId, areaState_0, areaType_0);
        publishToHost(mHostId, 1, publish,
                "1013",
                MqttActionListener.getInstance());
        // The callback is stored only after the publish call returns, under 407; no other method
        // here uses the code 1013.
        addCallback(407, callback);
    }

    /**
     * 创建一级区域
     */
    public void createPrimaryArea(AreaCreatePublish.AreaPrimary area, IBaseCallback<String> callback) {
        // The whole area bean becomes one JSON string field; "1000F" is the marker sent for
        // primary areas, while the secondary-area methods send "10010".
        String main = MqttManager.getInstance().getGson().toJson(area);
        AreaCreatePublish publish = new AreaCreatePublish(mUserId, mHostId, main, "1000F");
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        // Key 400 is the only thing that distinguishes this call from settingPrimaryAreaName,
        // which builds the same request under 403.
        addCallback(400, callback);
    }

    /**
     * 创建二级区域
     */
    public void createSecondaryArea(AreaCreatePublish.AreaSecondary area, IBaseCallback<String> callback) {
        String main = MqttManager.getInstance().getGson().toJson(area);
        AreaCreatePublish publish = new AreaCreatePublish(mUserId, mHostId, main, "10010");
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        addCallback(401, callback);
    }

    /**
     * 获取区域所有对象列表
     *
     * @param areaId   区域id
     */
    public void getAllObjectsFromArea(String areaId, String areaType, IBaseCallback<AreaAllObject.Recv> callback) {
        // The area type is passed straight through; replies are expected as AreaAllObject.Recv
        // under key 408.
        AreaAllObject.Publish publish = new AreaAllObject.Publish(mUserId, mHostId, areaId, areaType);
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        addCallback(408, callback);
    }

    /**
     * 获取一级区域列表
     */
    public void getPrimaryAreaList(IBaseCallback<AreaPrimaryList.Recv> callback) {
        AreaPrimaryList.Publish publish = new AreaPrimaryList.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish,
                "1012",
                MqttActionListener.getInstance());
        addCallback(402, callback);
    }

    /**
     * 导入单个对象至区域
     */
    public void importObjectToArea(String areaId, String areaType, String objType, AreaAllObject.Recv.Objects.Object object, IBaseCallback<String> callback) {
        // A one-element list lets the single import reuse importObjectsToArea, so its callback is
        // also stored under 409; a null object becomes a list that holds null.
        List<AreaAllObject.Recv.Objects.Object> objList = new ArrayList<>();
        objList.add(object);
        importObjectsToArea(areaId, areaType, objType, objList, callback);
    }

    /**
     * 导入多个对象至区域
     */
    public void importObjectsToArea(String areaId, String areaType, String objType, List<AreaAllObject.Recv.Objects.Object> list, IBaseCallback<String> callback) {
        AreaImportObjectPublish publish = new AreaImportObjectPublish(mUserId, mHostId);
        publish.setAreaId(areaId);
        // The areaType argument is written into the parent id field, as removeObjectFromArea also
        // does.
        publish.setParentId(areaType);
        publish.setObjType(objType);
        // The list is serialized once as a JSON array string, so an empty list is sent as "[]".
        publish.setObjJson(MqttManager.getInstance().getGson().toJson(list));
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        addCallback(409, callback);
    }

    /**
     * 删除区域下的对象
     *
     * @param areaId   区域id
     * @param objId    对象id
     */
    public void removeObjectFromArea(String areaId, String areaType, String objId, String objType, IBaseCallback<String> callback) {
        AreaRemoveObjectPublish publish = new AreaRemoveObjectPublish(mUserId, mHostId);
        publish.setAreaId(areaId);
        publish.setParentId(areaType);
        publish.setObjId(objId);
        publish.setObjType(objType);
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        addCallback(410, callback);
    }

    /**
     * 删除一级区域
     */
    public void removePrimaryArea(String areaId, IBaseCallback<String> callback) {
        // A primary area is removed with "0" and "1000F", and removeSecondaryArea uses "1" and
        // "10010"; their callbacks go under 405 and 406.
        AreaRemovePublish publish = new AreaRemovePublish(mUserId, mHostId, areaId, "0", "1000F");
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        addCallback(405, callback);
    }

    /**
     * 删除二级区域
     */
    public void removeSecondaryArea(String areaId, IBaseCallback<String> callback) {
        AreaRemovePublish publish = new AreaRemovePublish(mUserId, mHostId, areaId, "1", "10010");
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        addCallback(406, callback);
    }

    /**
     * 设置一级区域名称
     */
    public void settingPrimaryAreaName(AreaCreatePublish.AreaPrimary area, IBaseCallback<String> callback) {
        String main = MqttManager.getInstance().getGson().toJson(area);
        AreaCreatePublish publish = new AreaCreatePublish(mUserId, mHostId, main, "1000F");
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        // The new name travels inside the serialized area bean; apart from key 403, the request
        // matches createPrimaryArea.
        addCallback(403, callback);
    }

    /**
     * 设置二级区域名称
     */
    public void settingSecondaryAreaName(AreaCreatePublish.AreaSecondary area, IBaseCallback<String> callback) {
        String main = MqttManager.getInstance().getGson().toJson(area);
        AreaCreatePublish publish = new AreaCreatePublish(mUserId, mHostId, main, "10010");
        publishToHost(mHostId, 1, publish,
                "1016",
                MqttActionListener.getInstance());
        // This is the same request as createSecondaryArea, with key 404 in place of 401.
        addCallback(404, callback);
    }
}
