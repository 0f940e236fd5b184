/*
 * Four-digit string codes that head each MQTT message and name its category, grouped by leading
 * digit. 1xxx covers host, area, automation and general device codes; 3xxx user; 5xxx verification
 * and messages; 6xxx NB and WiFi locks; 7xxx cloud storage; 8xxx infrared; and 9xxx open platform
 * and device search. Unlike CallbackMark, values are not unique: one code can cover several
 * operations, and two constants share 1018.
 */
package com.alnonix.alnonix_mqtt_sdk.constant;

/**
 * alnonix mqtt 头部标识码
 */

public class HeadCmd {

    /**
     * Values are Strings, so compare them with equals. An equal code built at run time, such as
     * one read from a message, need not be the same reference as these constants.
     */
    public static final String COMMON_READ_WRITE = "1012";    //通用读写
    public static final String COMMON_EXECUTION = "1013";    //通用执行
    public static final String _2003 = "2003";
    public static final String _2004 = "2004";
    public static final String DEVICE_ATTRIBUTE_CHANGE = "1010";    //设备属性变更
    //  用户
    public static final String CLOUD_REGISTER = "3001";    //用户注册
    public static final String CLOUD_LOGIN = "3002";    //用户登录
    public static final String CLOUD_HOST_LIST = "3010";    //获取主机列表
    /**
     * Bind and unbind have two codes, 3003 and 3005, while the UserBindUnbind bean serves both.
     * The phone-to-id lookup is 3004, between them.
     */
    public static final String USER_BIND_PHONE = "3003";    //绑定手机
    public static final String USER_UNBIND_PHONE = "3005";    //解绑手机
    public static final String USER_VERIFICATION_CODE = "5001";    //验证码获取
    public static final String USER_GET_ID_BY_PHONE = "3004";    //获取
    public static final String MSG_PUSH_ENABLE = "5002";    //消息推送配置-主机订阅
    public static final String MSG_PUSH_SETTING_CONFIG = "5003";    //消息推送配置-系统
    public static final String USER_INFO = "3006";    //用户信息
    public static final String MSG_SYSTEM_DEAL = "5006";    //系统消息消除
    public static final String MSG_SYSTEM_DEAL_ALL = "5009";    //系统消息消除全部
    /**
     * One list code covers the all, unhandled and handled list marks, which CallbackMark splits
     * into 1072, 1141 and 1151.
     */
    public static final String MSG_SYSTEM_LIST = "5005";    //系统消息列表
    public static final String MSG_SYSTEM_UN_DEAL_COUNT = "5008";    //系统消息未处理数量
    public static final String USER_SETTING_INFO = "3007";    //用户设置信息
    //  主机
    public static final String HOST_REGISTER = "1001";    //主机注册
    public static final String HOST_LOGIN = "1002";    //主机登录
    public static final String HOST_TRANSFER = "1017";    //主机转让
    /**
     * CLOUD_HOST_REMOVE and HOST_DELETE_USER are both 1018, so comparing codes alone gives the
     * same match for removing a host and for deleting a host user.
     */
    public static final String CLOUD_HOST_REMOVE = "1018";    //用户删除主机
    public static final String HOST_DELETE_USER = "1018";    //删除主机用户
    public static final String HOST_USER_LIST = "1019";    //主机用户列表
    public static final String HOST_AUTHORIZATION = "1014";    //主机授权
    public static final String HOST_WEB_LOGIN = "1020";    //web登录
    public static final String HOST_CHECK_VERSION = "1024";    //主机升级版本检查
    public static final String HOST_UPDATE_VERSION = "1025";    //主机升级版本
    public static final String HOST_UPDATE_PROGRESS = "1027";    //主机升级进度查询
    /**
     * One time code covers both checking and setting host time, which CallbackMark splits into 210
     * and 211.
     */
    public static final String HOST_TIME = "1026";    //主机时间
    public static final String HOST_TYPE = "1029";    //主机设置类型
    // 云开放平台
    public static final String CLOUD_AUTO_DEVICE_TYPE = "9002";    //获取智能设备支持列表
    // 云存储
    public static final String CLOUD_UPLOAD_BACKUP = "7001";    //上传备份数据
    public static final String CLOUD_CHECK_BACKUP = "7002";    //云端备份信息查询
    public static final String CLOUD_DELETE_BACKUP = "7003";    //云端备份信息删除
    public static final String CLOUD_DOWNLOAD_BACKUP = "7004";    //云端备份信息下载
    public static final String CLOUD_UPLOAD_PHONE_INFO = "7005";    //手机号推送
    //设备
    public static final String DEVICE_SEARCH_ADD_2_HOST = "9001";    //从综合下搜索设备并添加到主机下
    //  红外转发
    public static final String INFRARED_FORWARDER_CODE = "8010";    //获取红外设备匹配码
    public static final String INFRARED_FORWARDER_FIT = "8011";    //匹配红外设备
    // 联动
    public static final String AUTO_COMMON = "1022";   //智能通用
    public static final String AUTO_CONDITION_COMMON = "1021";   //条件编写通用
    //  区域
    public static final String AREA_COMMON = "1016";   //区域通用
    // NB物联网
    public static final String NB_STATE = "6009";    // 状态
    public static final String NB_RECORD = "6008";    //开锁记录
    public static final String NB_REQUEST_UNLOCK = "6010";    //请求用户授权
    public static final String NB_REMARK_LIST = "6013";    //nb备注列表
    public static final String NB_REMOVE_USER_INFO = "6012";    //NB移除用户信息
    public static final String NB_REMARK_USER = "6011";    //nb备注用户
    public static final String NB_TRANSFER_USER = "6015";    //nb转让管理员
    // Wifi门锁
    public static final String WIFI_DEVICE_ADD = "6001";    //wifi设备添加
    /**
     * WIFI_DEVICE_LIST is the string 6002 here, while CallbackMark's constant of the same name is
     * the int 1152. Same-named constants across these classes do not share values.
     */
    public static final String WIFI_DEVICE_LIST = "6002";    //wifi设备获取
    public static final String WIFI_DEVICE_SETTING_NAME = "6003";    //wifi设备命名
    public static final String WIFI_DEVICE_REMOVE = "6004";    //wifi设备移除
    public static final String WIFI_DEVICE_AUTHORIZATION = "6005";    //wifi设备授权
    public static final String WIFI_DEVICE_ADMIN = "6006";    //wifi管理员删除
    public static final String WIFI_DEVICE_USER_LIST = "6007";    //wifi用户列表
}
