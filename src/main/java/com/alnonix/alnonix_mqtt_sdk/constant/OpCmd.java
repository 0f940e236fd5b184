/*
 * Five-character operation codes, held as Strings, that pick the action within a message category.
 * They are grouped by target: 485, host, device, sensor, area, scene, automation, smart switch,
 * infrared and locks. No two constants share a value. Several codes contain letters, such as
 * 0100C, and many start with zero, so they must stay strings: Integer.parseInt throws
 * NumberFormatException on 0100C and turns 01005 into 1005, dropping the leading zero.
 */
package com.alnonix.alnonix_mqtt_sdk.constant;

/**
 * alnonix mqtt 操作码
 */

public class OpCmd {
    //485
    public static final String _485_STATE_UP_REPORT = "10002";    //485主动状态上报
    public static final String _485_STATE = "10000";    //485状态查询
    //主机
    public static final String HOST_REBOOT = "10043";    //主机重启
    public static final String HOST_DETAIL = "10016";    //详情
    public static final String HOST_TYPE = "30000";    //类型
    public static final String HOST_SETTING_NAME = "10017";    //设备名_设置
    public static final String HOST_MQTT_URL_SET = "10047";    //MQTT URL设置
    public static final String HOST_SECURITY = "10052";    //设备安防
    public static final String HOST_SLAVE_SEARCH = "10053";    //从机搜索
    /**
     * One code serves slave add, remove and list, which CallbackMark splits into 221, 222 and 223.
     */
    public static final String HOST_SLAVE_ADD_REMOVE_LIST = "10054";    //从机添加/移除/列表获取
    /**
     * Unlike the 100xx host codes above, slave sync and the read-attribute timeout use the 010xx
     * form that most device codes use.
     */
    public static final String HOST_SLAVE_SYNC = "01017";    //从机同步
    public static final String HOST_READ_ATTR_TIMEOUT = "01013";    //主机读属性超时
    public static final String MUTUAL_10048 = "10048";
    public static final String MUTUAL_10050 = "10050";
    public static final String MUTUAL_10051 = "10051";
    //设备
    public static final String DEVICE_LIST = "10012";    //设备_列表获取
    public static final String DEVICE_SETTING_NAME = "10026";    //设备_设备名_设置
    public static final String DEVICE_CONTROL = "01005";    //设备_控制
    public static final String DEVICE_STATE = "0100C";    //设备_状态获取
    public static final String DEVICE_REMOVE_ALL = "01003";    //设备_全部移除
    public static final String DEVICE_REMOVE = "01004";    //设备_设备移除
    public static final String DEVICE_STATE_CHANGE = "01008";    //设备_状态变更
    public static final String DEVICE_ADD = "01009";    //设备_添加设备到网关
    public static final String DEVICE_ADD_START = "01001";    //设备_添加设备到网关开始
    public static final String DEVICE_ADD_STOP = "01002";    //设备_添加设备到网关停止
    public static final String DEVICE_REBOOT = "01011";    //设备重启
    public static final String DEVICE_RECORD = "10033";    //设备开关记录
    public static final String DEVICE_ADD_BY_QR = "0100F";
    public static final String DEVICE_CHANGE_ATTRIBUTE = "10013";    //设备属性变更
    //传感器
    public static final String SENSOR_REPORT = "00055";    //传感器状态上报
    //区域
    public static final String AREA_PRIMARY = "1000F";    //一级区域操作
    public static final String AREA_SECONDARY = "10010";    //二级区域操作
    public static final String AREA_CONTROL_ALL = "20001";    //一级区域所有设备控制
    public static final String AREA_ALL_OBJECTS = "10011";    //获取区域内所有对象
    //场景
    public static final String SCENE_COMMON = "10014";    //场景通用操作
    public static final String SCENE_DETAIL = "10015";    //场景_详情
    public static final String SCENE_CONTROL = "20000";    //场景_场景控制
    //联动
    public static final String AUTO_COMMON = "10018";    //联动通用操作
    public static final String AUTO_DETAIL = "10019";    //联动详情获取
    public static final String AUTO_CONDITION_COMMON = "10022";   //条件编写通用
    public static final String AUTO_CONDITION_DETAIL = "10023";   //条件编写详情
    //智能开关
    public static final String SCENE_BIND = "10021";    //智能开关绑定列表获取
    //红外转发
    public static final String INFRARED_FORWARDER_COMMON = "10041";    //红外转发商通用操作
    public static final String INFRARED_FORWARDER_LEARNED_COMMON = "10042";   //红外转发商学习码
    public static final String INFRARED_FORWARDER_CONTROL = "0100E";
    //=====NB门锁=====
    public static final String NB_UNLOCK = "01020";    //NB模块远程开锁
    public static final String NB_ADD_USER = "01024";    // NB模块添加用户
    public static final String NB_REQUEST_UNLOCK = "01026";    //请求用户授权开锁
    //=====NB门锁=====
    //乐锁
    public static final String JD_LOCK = "0100D";    //京东门锁添加与控制
    public static final String JD_LOCK_USER = "01014";    //京东门锁用户同步
    public static final String JD_LOCK_RECORD = "01015";    //京东门锁记录同步
    public static final String JD_LOCK_RECORD_GET = "01016";    //京东门锁记录获取
}
