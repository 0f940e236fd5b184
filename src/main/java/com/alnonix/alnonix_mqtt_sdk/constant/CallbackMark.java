/*
 * Integer marks that tag each kind of request callback, grouped by feature. The hundreds digit
 * mostly follows the group: 1xx for user, cloud, NB and WiFi lock, 2xx for host, 3xx for scene,
 * 4xx for area, 5xx for automation and 6xx for device families. Some screen and infrared
 * operations use four-digit values. No two constants share a value, so a map or switch keyed by
 * mark reaches exactly one request type. The numbering is separate from the HeadCmd and OpCmd
 * string codes, and one of those codes often serves several marks.
 */
package com.alnonix.alnonix_mqtt_sdk.constant;

/**
 * 回调MARK
 */
public class CallbackMark {
    // 用户
    public static final int CLOUD_REGISTER = 100;   //用户注册
    /**
     * User marks run from 100 to 113 with 107 unused. Other 1xx values below belong to the NB,
     * WiFi lock and cloud storage groups, so the hundreds digit alone does not identify the user
     * group.
     */
    public static final int CLOUD_LOGIN = 101;   //用户登录
    public static final int CLOUD_HOST_LIST = 102;   //获取主机列表
    public static final int USER_INFO = 103;   //获取用户信息
    /**
     * Bind and unbind get separate marks, while UserBindUnbind.Publish serves both and differs
     * only in the opCode passed to it.
     */
    public static final int USER_BIND_PHONE = 104;   //用户绑定手机号
    public static final int USER_UNBIND_PHONE = 105;   //用户解绑手机号
    public static final int USER_VERIFICATION_CODE = 106;   //验证码获取
    /**
     * Names here often match HeadCmd names, as with MSG_SYSTEM_DEAL, which is the int 110 here and
     * the string 5006 there. The values are unrelated, so a mark must never be passed where a head
     * code is expected, or the reverse.
     */
    public static final int MSG_SYSTEM_UN_DEAL_COUNT = 108;   //系统消息未处理数量
    public static final int MSG_SYSTEM_DEAL_ALL = 109;    // 系统消息全部消除
    public static final int MSG_SYSTEM_DEAL = 110;    // 系统消息消除
    public static final int MSG_PUSH_SETTING_CONFIG = 111;    // 消息推送配置-系统
    public static final int MSG_PUSH_ENABLE_HOST_CONFIG = 112;    // 消息推送配置-主机功能
    public static final int MSG_PUSH_ENABLE_HOST_UPDATE = 113;    // 消息推送配置-主机
    //  主机
    public static final int HOST_REGISTER = 200;   //主机注册
    /**
     * Host marks run from 200 to 228, but declaration order does not follow value:
     * HOST_SETTING_TYPE (215) is declared before HOST_TYPE (214).
     */
    public static final int HOST_LOGIN = 201;   //主机登录
    public static final int HOST_SETTING_NAME = 202;   //主机设置名称
    public static final int HOST_USER_LIST = 203;   //主机用户列表
    public static final int HOST_AUTHORIZATION = 204;   //主机授权用户
    public static final int HOST_TRANSFER = 205;   //主机转让
    public static final int HOST_DELETE_USER = 206;   //主机删除用户
    public static final int HOST_CHECK_VERSION = 207;   //版本检测
    public static final int HOST_UPDATE_VERSION = 208;   //版本更新
    public static final int HOST_UPDATE_PROGRESS = 209;   //更新进度
    /**
     * Checking and setting the system time get separate marks, while HeadCmd has only HOST_TIME
     * for both.
     */
    public static final int HOST_CHECK_TIME = 210;   //校验系统时间
    public static final int HOST_SETTING_TIME = 211;   //设置系统时间
    public static final int HOST_REBOOT = 212;   //主机重启
    public static final int HOST_WEB_LOGIN = 213;   //web登录
    public static final int HOST_SETTING_TYPE = 215;   //主机设置类型
    /**
     * Although listed with the host marks, this value is 132, which sits in the 1xx range next to
     * the cloud-storage marks 133 to 138.
     */
    public static final int CLOUD_HOST_REMOVE = 132;   //用户删除主机
    public static final int HOST_TYPE = 214;   //主机类型
    public static final int HOST_UPDATE_PROGRESS_GET = 216;   //主机升级进度查询
    public static final int HOST_DETAIL = 217;   //主机详情
    public static final int HOST_SECURITY = 218;   //主机安防
    public static final int HOST_SECURITY_SETTINGS = 219;   //设备防骚扰设置
    public static final int HOST_SLAVE_SEARCH = 220;   //从机搜索
    /**
     * Add, remove and list (221 to 223) have only OpCmd.HOST_SLAVE_ADD_REMOVE_LIST between them,
     * so the mark is what tells their callbacks apart among these constants.
     */
    public static final int HOST_SLAVE_ADD = 221;   //从机添加
    public static final int HOST_SLAVE_REMOVE = 222;   //从机删除
    public static final int HOST_SLAVE_LIST = 223;   //从机列表
    public static final int HOST_SLAVE_SYNC = 224;   //从机同步
    public static final int HOST_SLAVE_TYPE = 225;   //从机设备类型
    public static final int HOST_REST = 226;   //主机恢复出厂
    public static final int HOST_READ_ATTR_TIMEOUT = 227;   //主机读属性超时
    public static final int HOST_READ_ATTR_TIMEOUT_GET = 228;   //主机读属性超时获取
    // 云开放平台
    public static final int CLOUD_AUTO_DEVICE_TYPE = 131;   //获取智能设备类型
    // 设备
    public static final int DEVICE_LIST = 600;   //设备列表
    public static final int DEVICE_CONTROL = 601;   //设备操作
    public static final int DEVICE_STATE = 602;   //设备状态请求
    public static final int DEVICE_SETTING_NAME = 603;   //设备命名
    public static final int DEVICE_REMOVE = 604;   //设备移除
    public static final int DEVICE_RECORD = 605;   //设备操作记录
    public static final int DEVICE_REMOVE_ALL = 606;   //设备解绑
    public static final int DEVICE_ADD_START = 607;   //添加设备准备
    public static final int DEVICE_ADD_STOP = 608;   //停止添加设备
    public static final int DEVICE_ADD_BY_QR = 609;   //通过二维码添加设备
    /**
     * DEVICE_ADD_TO_HOST (660) and DEVICE_REBOOT (658) sit after the lock marks 650 to 657 rather
     * than with 600 to 609. The 6xx range is shared by most device families below, so a new mark
     * must be checked against all of them.
     */
    public static final int DEVICE_ADD_TO_HOST = 660;   //载具设备添加
    public static final int DEVICE_REBOOT = 658;   //设备重启
    // 空调与机器人
    public static final int AIR_CONTROLLER_STATE = 611;   //空调状态获取
    public static final int AIR_CONTROLLER_CONTROL = 610;   //空调设置
    // 电力
    public static final int ELECTRIC_BOX_STATE = 620;   //电力设备状态
    public static final int ELECTRIC_BOX_CONTROL = 621;   //电力设备控制
    // 自动化
    public static final int AUTO_LIST = 500;   //智能列表
    /**
     * OpCmd offers only common and detail codes for automation and for conditions, so the list,
     * remove, rename, enable and create marks have no op code of their own.
     */
    public static final int AUTO_DETAIL = 501;   //智能详情
    public static final int AUTO_REMOVE = 502;   //智能删除
    public static final int AUTO_SETTING_NAME = 503;   //智能命名
    public static final int AUTO_ENABLE = 504;   //智能开启关闭
    public static final int AUTO_CREATE = 505;   //智能创建
    public static final int AUTO_CONDITION_LIST = 506;   //条件列表
    public static final int AUTO_CONDITION_DETAIL = 507;   //条件详情
    public static final int AUTO_CONDITION_CREATE = 508;   //条件创建
    public static final int AUTO_CONDITION_DELETE = 509;   //条件删除
    // 红外转发
    public static final int INFRARED_FORWARDER_DEVICE_LIST = 612;   //获取红外设备列表
    public static final int INFRARED_FORWARDER_ADD_DEVICE = 613;   //添加红外转发商设备
    public static final int INFRARED_FORWARDER_REMOVE_DEVICE = 614;   //删除设红外转发商设备
    public static final int INFRARED_FORWARDER_SETTING_NAME = 615;   //配置红外转发商设备
    public static final int INFRARED_FORWARDER_OPEN_CLOSE_LEARNING = 616;   //开关学码
    public static final int INFRARED_FORWARDER_LEARNED_KEY = 617;   //学习的码
    public static final int INFRARED_FORWARDER_CONTROL = 619;   //控制
    /**
     * The learned-key marks jump to four digits, 6181 to 6183, and 618 itself is unused. Classify
     * a mark by its whole value, never by its leading digits.
     */
    public static final int INFRARED_FORWARDER_LEARNED_SETTING_KEY_NAME = 6181;   //配置按键名称
    public static final int INFRARED_FORWARDER_LEARNED_REMOVE_KEY = 6182;   //移除按键
    public static final int INFRARED_FORWARDER_CODE = 6183;   //获取匹配码
    /**
     * This mark is 659, among the late device marks, not next to the other infrared marks.
     */
    public static final int INFRARED_FORWARDER_FIT = 659;   //匹配设备
    // 场景
    public static final int SCENE_LIST = 300;   //获取场景列表
    /**
     * OpCmd has only common, detail and control codes for scenes, so list, delete, rename and
     * create are separated here but not there.
     */
    public static final int SCENE_DETAIL = 301;   //获取场景详情
    public static final int SCENE_DELETE = 302;   //删除场景
    public static final int SCENE_SETTING_NAME = 303;   //场景命名
    public static final int SCENE_CONTROL = 304;   //场景控制
    public static final int SCENE_CREATE = 305;   //场景创建
    public static final int SCENE_SWITCH_BOUND = 306;   //智能开关绑定列表
    public static final int SCENE_SWITCH_BIND = 307;   //智能开关绑定
    public static final int SCENE_SWITCH_UNBIND = 308;   //智能开关解绑
    // 区域
    public static final int AREA_CREATE_PRIMARY = 400;   //1级区域创建
    /**
     * Primary and secondary marks fall onto OpCmd.AREA_PRIMARY and AREA_SECONDARY, while HeadCmd
     * gives the whole area group the single AREA_COMMON code.
     */
    public static final int AREA_CREATE_SECONDARY = 401;   //2级区域创建
    public static final int AREA_PRIMARY_LIST = 402;   //1级区域列表
    public static final int AREA_SETTING_PRIMARY_NAME = 403;   //1级区域命名
    public static final int AREA_SETTING_SECONDARY_NAME = 404;   //2级区域命名
    public static final int AREA_REMOVE_PRIMARY = 405;   //1级区域移除
    public static final int AREA_REMOVE_SECONDARY = 406;   //2级区域移除
    public static final int AREA_CONTROL_ALL = 407;   //一级区域控制设备
    public static final int AREA_ALL_OBJECTS = 408;   //获取区域所有的对象(小区域和设备)
    public static final int AREA_IMPORT_OBJECTS = 409;   //关联对象到小区域
    public static final int AREA_REMOVE_OBJECTS = 410;   //移除对象到小区域
    // 乐屏
    public static final int USER_SETTING_INFO = 1071;
    /**
     * HeadCmd has only MSG_SYSTEM_LIST for the three list marks 1072, 1141 and 1151.
     * WIFI_DEVICE_LIST here is 1152, not the string 6002 that HeadCmd uses under the same name.
     */
    public static final int MSG_SYSTEM_LIST_ALL = 1072;
    public static final int MSG_SYSTEM_LIST_UN_DEAL = 1141;
    public static final int MSG_SYSTEM_LIST_DEAL = 1151;
    public static final int DEVICE_SEARCH_ADD_2_HOST = 1142;
    public static final int WIFI_DEVICE_LIST = 1152;
    // 背景音乐
    public static final int BACKGROUND_MUSIC_WISE_PLAY_POS = 622;   //随时听获取播放位置
    /**
     * Music marks fill 622 to 637 and then 640 to 642, leaving 638 and 639 unused. SCENE_SET (640)
     * is declared after 641 and 642.
     */
    public static final int BACKGROUND_MUSIC_WISE_PLAY_PAUSE = 623;   //随时听播放与暂停
    public static final int BACKGROUND_MUSIC_PREV = 624;   //播放上一曲
    public static final int BACKGROUND_MUSIC_NEXT = 625;   //播放下一曲
    public static final int BACKGROUND_MUSIC_WISE_PLAY_STATE = 626;   //随时听播放状态
    public static final int BACKGROUND_MUSIC_WISE_SONG_NAME = 627;   //随时听播放歌名
    public static final int BACKGROUND_MUSIC_WISE_ARTIST = 628;   //随时听播放歌手
    public static final int BACKGROUND_MUSIC_WISE_SONG_LIST = 629;   //随时听获取歌单列表
    public static final int BACKGROUND_MUSIC_LOOP_MODE_SET = 630;   //播放循环模式设置
    public static final int BACKGROUND_MUSIC_LOOP_MODE_GET = 631;   //播放循环模式获取
    public static final int BACKGROUND_MUSIC_VOLUME_SET = 632;   //随时听设置音量
    public static final int BACKGROUND_MUSIC_VOLUME_GET = 633;   //随时听获取音量
    public static final int BACKGROUND_MUSIC_SBK_PLAY_ONE = 634;   //私播控播放一首
    public static final int BACKGROUND_MUSIC_SBK_PLAY_PAUSE = 635;   //私播控播放与暂停
    public static final int BACKGROUND_MUSIC_SBK_PLAY_CUR_SONG_INFO = 636;   //私播控获取播放歌曲信息
    public static final int BACKGROUND_MUSIC_SBK_SONG_LIST = 637;   //私播控获取歌单列表
    public static final int BACKGROUND_MUSIC_SBK_SCENE_GET = 641;   //私播控场景获取
    public static final int BACKGROUND_MUSIC_SBK_PLAY_LIST = 642;   //私播控播放歌单
    public static final int BACKGROUND_MUSIC_SBK_SCENE_SET = 640;   //私播控场景设置
    // NB物联网
    public static final int NB_UNLOCK = 122;   //解锁
    public static final int NB_STATE = 124;   // 状态
    public static final int NB_RECORD = 125;   //开锁记录
    /**
     * Declared among the NB marks, but its value 139 follows the cloud-storage marks 133 to 138.
     * The NB group itself skips 123.
     */
    public static final int USER_GET_ID_BY_PHONE_NUMBER = 139;   //获取用户id
    public static final int NB_REMARK_LIST = 126;   //备注列表
    public static final int NB_REMARK_USER = 127;   //备注
    public static final int NB_REMOVE_USER = 128;   //移除用户
    public static final int NB_TRANSFER_USER = 129;   //转让管理员
    public static final int NB_ADD_USER = 130;   //添加用户
    // WIFI门锁
    public static final int WIFI_DEVICE_ADD = 116;   //添加设备
    public static final int WIFI_DEVICE_SETTING_NAME = 117;   //设备命名
    public static final int WIFI_DEVICE_REMOVE = 118;   //设备移除
    public static final int WIFI_DEVICE_ADMIN = 119;   //管理员删除
    public static final int WIFI_DEVICE_USER_LIST = 120;   //用户列表
    public static final int WIFI_DEVICE_AUTHORIZATION = 121;   //授权用户
    // 云存储
    public static final int CLOUD_UPLOAD_BACKUP = 134;   //上传备份设备信息
    /**
     * Cloud storage runs from 133 to 138 with 135 unused. UPLOAD_PHONE_INFO (133) is declared
     * after UPLOAD_BACKUP (134).
     */
    public static final int CLOUD_UPLOAD_PHONE_INFO = 133;   //上传手机信息
    public static final int CLOUD_CHECK_BACKUP = 136;   //云存储获取备份信息
    public static final int CLOUD_DELETE_BACKUP = 137;   //删除云存储备份信息
    public static final int CLOUD_DOWNLOAD_BACKUP = 138;   //云存储获取备份信息，即下载备份信息
    // 京东门锁
    public static final int JD_LOCK_SYNC_USER_DATA = 650;   //同步用户数据
    /**
     * Lock marks run from 650 to 657 but skip 651 and 654.
     */
    public static final int JD_LOCK_FREEZE = 652;   //冻结信息
    public static final int JD_LOCK_ADD_USER = 653;   //添加用户
    public static final int JD_LOCK_REMOVE_USER = 655;   //移除用户
    public static final int JD_LOCK_GET_USER_DATA = 656;   //获取用户数据
    public static final int JD_LOCK_GET_RECORD = 657;   //获取记录数据
    // 设备属性更改
    public static final int DEVICE_CHANGE_ATTRIBUTE = 648;
    // 电表地址设置
    public static final int ELECTRICAL_AMMETER_ADDRESS_SETTINGS = 649;
    // 联控
    public static final int MUTUAL_CONTROL_GROUP_DEVICES_GET = 643;   //组设备获取
    /**
     * Group marks 643 to 647 sit between the last music mark, 642, and DEVICE_CHANGE_ATTRIBUTE at
     * 648.
     */
    public static final int MUTUAL_CONTROL_GROUP_REMOVE = 644;   //删除组
    public static final int MUTUAL_CONTROL_GROUP_CREATE = 645;   //创建组
    public static final int MUTUAL_CONTROL_GROUP_ADD_DEVICE = 646;   //组添加设备
    public static final int MUTUAL_CONTROL_GROUP_REMOVE_DEVICE = 647;   //组删除设备
    // 更改MQTT URL
    public static final int HOST_MQTT_URL_SET = 675;

}
