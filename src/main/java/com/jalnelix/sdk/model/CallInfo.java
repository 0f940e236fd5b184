/*
 * Carries the state of one call: the action, the peer door unit's SIP number, ids and device
 * types, the channel flags, the direction and a display name. The two four-argument constructors
 * set the action, the display name and a topic string built by putting app/room_id/ in front of
 * the given id. They differ only in whether the direction is stored as text or as a Direction
 * value. Other fields are filled afterwards through setters, several of which return this so calls
 * can be chained.
 */
package com.jalnelix.sdk.model;

import com.cloudwebrtc.voip.sipenginev2.Direction;
import com.jalnelix.sdk.config.TerminalType;

import java.io.Serializable;

/**
 * 来电信息的数据类
 */

public class CallInfo implements Serializable {

    /**
     * 通话类型 (视频  语音)
     */
    public enum CallType {
        //视频
        VIDEO,
        //语音
        VOICE
    }

    /**
     * Both flags default to true, so a CallInfo built without calling setVideo or setMqttCall
     * reports a video call that arrived over MQTT.
     */
    private boolean isVideo = true;         //是否是视频通话
    private boolean isMqttCall = true;      //是否是MQTT来电
    private String sipNum;          //门口机SIP
    private String mAction;          //来电动作
    /**
     * Device types start as TerminalType.UNKNOWN rather than null, so toString and callers see a
     * value even when the type is never set.
     */
    private TerminalType mSelfDeviceType = TerminalType.UNKNOWN; //自己设备标识
    private TerminalType mOtherDeviceType = TerminalType.UNKNOWN; //对端设备标识
    private String doorGuid;        //门口机DOOR_GUID
    private String doorId;          //门口机设备ID
    private int incomingType;       //呼叫类型
    private String mTopicRoomID;    //推送房间ID （app/room_id/+room_id ）
    private Direction mDirection;     //通话方向
    private String strDirection;        //字符串形式的通话方向信息

    /**
     * roomId is separate from mTopicRoomID. The constructors fill only the topic, so getRoomId
     * stays null until setRoomId is called.
     */
    private String roomId;          //房间号

    private String mCallDisplayName;//显示的呼叫名称

    public CallInfo() {
    }

    /**
     * 构造来电信息
     *
     * @param action    动作信息
     * @param roomId    对端ID
     * @param direction 呼叫方向
     * @param other     显示的呼叫名称
     */
    public CallInfo(String action, String roomId, String direction, String other) {
        mAction = action;
        // String.concat throws NullPointerException when roomId is null. For roomId 1001 the topic
        // becomes app/room_id/1001.
        mTopicRoomID = "app/room_id/".concat(roomId);
        // This constructor leaves mDirection null, so callers who build with it must read
        // getStrDirection, not getDirection.
        strDirection = direction;
        mCallDisplayName = other;
    }

    public CallInfo(String action, String roomId, Direction direction, String other) {
        mAction = action;
        mTopicRoomID = "app/room_id/".concat(roomId);
        // Here it is the other way round: strDirection stays null and only mDirection is set.
        mDirection = direction;
        mCallDisplayName = other;
    }

    public String getmAction() {
        return mAction;
    }

    public void setmAction(String mAction) {
        this.mAction = mAction;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Returning this allows chains such as new CallInfo().setVideo(false).setMqttCall(false).
     * Setters that return void, such as setSipNum, end such a chain.
     */
    public CallInfo setVideo(boolean video) {
        isVideo = video;
        return this;
    }

    public TerminalType getSelfDeviceType() {
        return mSelfDeviceType;
    }

    public CallInfo setSelfDeviceType(TerminalType deviceType) {
        mSelfDeviceType = deviceType;
        return this;
    }

    public TerminalType getOtherDeviceType() {
        return mOtherDeviceType;
    }

    public CallInfo setOtherDeviceType(TerminalType deviceType) {
        mOtherDeviceType = deviceType;
        return this;
    }

    public String getTopicRoomID() {
        return mTopicRoomID;
    }

    public void setTopicRoomID(String topicRoomID) {
        this.mTopicRoomID = topicRoomID;
    }


    public String getStrDirection() {
        return strDirection;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public boolean isMqttCall() {
        return isMqttCall;
    }

    public CallInfo setMqttCall(boolean mqttCall) {
        isMqttCall = mqttCall;
        return this;
    }

    public String getSipNum() {
        return sipNum;
    }

    public void setSipNum(String sipNum) {
        this.sipNum = sipNum;
    }

    public String getDoorGuid() {
        return doorGuid;
    }

    public void setDoorGuid(String doorGuid) {
        this.doorGuid = doorGuid;
    }

    public String getDoorId() {
        return doorId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public int getIncomingType() {
        return incomingType;
    }

    public void setIncomingType(int incomingType) {
        this.incomingType = incomingType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCallDisplayName() {
        return mCallDisplayName;
    }

    public CallInfo setCallDisplayName(String callDisplayName) {
        mCallDisplayName = callDisplayName;
        return this;
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
    }

    public void setStrDirection(String strDirection) {
        this.strDirection = strDirection;
    }

    @Override
    public String toString() {
        // Prints only the action, display name, Direction, video flag and both device types.
        // strDirection and the room and door fields are left out, so a call built with a string
        // direction shows mDirection=null.
        return "CallInfo{" +
                "action='" + mAction + '\'' +
                ", mCallDisplayName='" + mCallDisplayName + '\'' +
                ", mDirection=" + mDirection +
                ", isVideo=" + isVideo +
                ", mSelfDeviceType=" + mSelfDeviceType +
                ", mOtherDeviceType=" + mOtherDeviceType +
                '}';
    }
}
