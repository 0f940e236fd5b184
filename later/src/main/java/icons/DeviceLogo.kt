package icons

import com.alnonix.lmiotappv4.R

/**
 * A device's logo by its image code with "_" in front (constant/DeviceLogo.java in the program):
 * DeviceLogo.valueOf("_" + code), UN_KNOWN for an unknown code.
 */
enum class DeviceLogo(val iconResId: Int) {
    _switch_0(R.drawable.ic_device_logo_switch_on), // 一键开关
    _switch_1(R.drawable.ic_device_logo_light), // 彩灯
    _switch_2(R.drawable.ic_device_logo_light_rgb), // RGB彩灯
    _socket_0(R.drawable.ic_device_logo_socket), //插座
    _curtain_0(R.drawable.ic_device_logo_curtain), // 窗帘
    _sceneSwitch_0(R.drawable.ic_device_logo_scene), // 双路情景
    _sceneSwitch_1(R.drawable.ic_device_logo_scene_8), // 八路情景
    _sceneSwitch_2(R.drawable.ic_device_logo_scene_2), // 双路情景老品
    _ammeter_0(R.drawable.ic_device_logo_electric_meter), // 电表
    _waterMeter_0(R.drawable.ic_device_logo_water_meter), // 水表
    _powerCtl_0(R.drawable.ic_device_logo_power_control), // 智能电源控制
    _gateLock_0(R.drawable.ic_device_logo_lock), // 门锁
    _electricBox_0(R.drawable.ic_device_logo_electric_box), // 强电箱
    _electricBox_1(R.drawable.ic_device_logo_electric_main), // 强电箱-主电
    _electricBox_2(R.drawable.ic_device_logo_electric_second), // 强电箱-从电
    _485AC_0(R.drawable.ic_device_logo_air_controller), // 中央空调
    _router_0(R.drawable.ic_device_logo_wifi), // 无线设备
    _bgMusic_0(R.drawable.ic_device_logo_background_music), // 背景音乐
    _sensor_doorsensor_0(R.drawable.ic_device_logo_sensor_door), // 门磁传感器
    _sensor_waterlogging_0(R.drawable.ic_device_logo_sensor_water), // 水浸传感器
    _sensor_combustibleGas_0(R.drawable.ic_device_logo_sensor_gas), // 可燃气传感器
    _sensor_smoke_0(R.drawable.ic_device_logo_sensor_smoke), // 烟感传感器
    _sensor_sos_0(R.drawable.ic_device_logo_sensor_sos), // SOS传感器
    _sensor_humanBodyInfrared_0(R.drawable.ic_device_logo_sensor_body), // 人体红外传感器
    _sensor_CO_0(R.drawable.ic_device_logo_sensor_co), // CO传感器
    _sensor_temAndHum_0(R.drawable.ic_device_logo_sensor_temp), // 温湿传感器
    _sensor_airQuality_0(R.drawable.ic_device_logo_pm25), // 空气质量感应
    _infraredTransponder_0(R.drawable.ic_device_logo_infrared), // 红外转发
    _infraredTransponder_1(R.drawable.ic_device_logo_infrared_air_1), // 红外转发空调

    _it_subdev_1(R.drawable.ic_device_logo_infrared_type_1), // 电视机
    _it_subdev_2(R.drawable.ic_device_logo_infrared_type_2), // 机顶盒
    _it_subdev_3(R.drawable.ic_device_logo_infrared_type_3), // 投影仪
    _it_subdev_4(R.drawable.ic_device_logo_infrared_type_4), // 清洁器
    _it_subdev_5(R.drawable.ic_device_logo_infrared_type_5), // 新风机
    _it_subdev_6(R.drawable.ic_device_logo_infrared_type_6), // 电动窗帘
    _it_subdev_7(R.drawable.ic_device_logo_infrared_type_7), // 投影幕
    _it_subdev_8(R.drawable.ic_device_logo_infrared_type_8), // 空调
    _it_subdev_9(R.drawable.ic_device_logo_infrared_type_9), // 音响
    _it_subdev_10(R.drawable.ic_device_logo_infrared_type_10), // DVD
    /**
     * Sits after _it_subdev_10, but lookup is by name, so this order only affects ordinal() and
     * values().
     */
    _it_subdev_0(R.drawable.ic_device_logo_infrared_type_learn), // 红外学习

    _bathroom_bathtub_0(R.drawable.ic_device_logo_bath), // 浴霸
    _bathroom_steamRoom_0(R.drawable.ic_device_logo_stream), // 蒸汽房
    _camera_0(R.drawable.ic_device_logo_camera), // 摄像头
    _closestool_0(R.drawable.ic_device_logo_commode), // 卫浴
    _clothesDryer_0(R.drawable.ic_device_logo_drying_rack), // 晾衣架
    /**
     * Shares its drawable with _towelRack_0, so both codes show the same icon.
     */
    _clothesDryer_1(R.drawable.ic_device_logo_drying_rack_heating), // 面包屑烘干系列
    _acoustoOpticAlarm_0(R.drawable.ic_device_logo_audible_alarm), // 声光报警
    /**
     * This is a different code from _it_subdev_8, even though both comments say air conditioner,
     * and each has its own drawable.
     */
    _thermostat_0(R.drawable.ic_device_logo_thermostat_cooler), // 空调
    _thermostat_1(R.drawable.ic_device_logo_thermostat_heart), // 地暖/电暖器
    _thermostat_2(R.drawable.ic_device_logo_thermostat_air), // 新风
    _inductionCard_0(R.drawable.ic_device_logo_induction_card), // 感知卡账号
    _bathroomMaster_0(R.drawable.ic_device_logo_bathroom_master), // 浴霸设备
    _towelRack_0(R.drawable.ic_device_logo_drying_rack_heating), // 面包屑烘干设备
    _bathroom_lightRoom_0(R.drawable.ic_device_logo_light_room), // 日光浴设备
    _airCleaner_0(R.drawable.ic_device_logo_air_cleaner), // 空气净化器
    _waterPurifier_0(R.drawable.ic_device_water_purifier), // 净水器
    UN_KNOWN(R.drawable.ic_device_logo_normal);
}
