/*
 * Reads a host's full description. Publish is a config-type read request (opCmd 10016, opCode r,
 * subtype alnonix-config) addressed by user id and host id. Recv is the reply: its config key
 * holds a list of Config entries that Gson fills field by field. Config only stores what the host
 * reports and computes, checks and cross-links nothing between its fields. Callers get strings and
 * ints exactly as parsed, with null for an absent string key and 0 for an absent or null int key.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/** 管理商协议 主机详细信息*/
public class HostDetail {
    //发布
    public static class Publish extends DataPublish {

        /**
         * Sets only the routing fields. Config is not set here, so it keeps whatever DataPublish
         * starts it as, and the request carries no parameters beyond the user id and host id.
         */
        public Publish(String userId, String hostId) {

            setUserId(userId);
            setHostId(hostId);
            setOpCmd("10016");
            setOpCode("r");
            setType("config");
            setSubtype("alnonix-config");

        }
    }

    //接收
    public static class Recv extends DataRecv {

        /**
         * Holds the reply's config array. It is null when the key is absent and empty when the
         * array is empty, so callers must check both before reading an entry. The getter returns
         * this same list object, so edits made through it change this reply.
         */
        private List<Config> config;//json

        public List<Config> getConfig() {
            return config;
        }

        public void setConfig(List<Config> config) {
            this.config = config;
        }

        public static class Config {
            @SerializedName("host_code")
            private String hostCode;//主机型号
            @SerializedName("host_name")
            private String hostName;//主机名称
            @SerializedName("host_type_code")
            private String hostTypeCode;//主机类型
            @SerializedName("host_use")
            private String hostUse;//主机类型
            private String model;
            @SerializedName("system_type")
            private String systemType;//系统版本
            @SerializedName("user_id")
            private String userId;//用户id
            private String company;//公司名称
            /**
             * The key is the field name exactly as spelled here, so changing that spelling would
             * stop the value from being read.
             */
            private String manfacturer;//制造者
            private String fae;//联系人
            private String tel;//电话
            private String fax;//传真
            @SerializedName("company_addr")
            private String companyAddr;//地址
            private String url;//网址
            @SerializedName("wifi_mac")
            private String wifiMac;//wifiMac
            /**
             * Transmit power and channel are kept as the text the host sends; no unit, range or
             * conversion is applied here.
             */
            @SerializedName("tx_power")
            private String txPower;//发射功率
            @SerializedName("zigbee_channel")
            private String zigbeeChannel;//无线频道
            @SerializedName("zigbee_mac")
            private String zigbeeMac;//zigbeeMac
            /**
             * Arrives as text. Gson stores a JSON number such as 12 as the string "12", and a
             * quoted "12" the same way, so callers must parse it themselves and handle null when
             * the key is absent.
             */
            @SerializedName("device_count")
            private String deviceCount;//设备数量
            @SerializedName("coo_version")
            private String cooVersion;//协议栈版本
            @SerializedName("sql_version")
            private String sqlVersion;//数据库版本
            @SerializedName("app_version")
            private String appVersion;//app版本
            @SerializedName("ip_addr")
            private String ipAddr;//ip
            @SerializedName("host_sub")
            private String hostSub;//主机标识
            /**
             * A primitive int, so an absent key or a JSON null leaves 0, which cannot be told
             * apart from a reported 0. A fractional value, or a number above 2147483647 such as
             * 3000000000, makes Gson fail the whole reply rather than just this field. The same
             * holds for every int field below.
             */
            @SerializedName("cpu_total")
            private int cpuTotal;//cpu总量
            /**
             * Reported on its own and not derived from cpuTotal; nothing here checks that it stays
             * at or below the total.
             */
            @SerializedName("cpu_idle")
            private int cpuIdle;//cpu剩余
            /**
             * Its key is mem_total, while the used and idle figures use memory_used and
             * memory_idle. Each key must stay exactly as written for Gson to match it.
             */
            @SerializedName("mem_total")
            private int memTotal;//内存总量
            @SerializedName("security_level")
            private String securityLevel;//开启安防等级
            @SerializedName("extern_panid")
            private String externPanid;//pandid
            @SerializedName("software_version")
            private String softwareVersion;//软件版本
            @SerializedName("stack_version")
            private String stackVersion;//协议栈版本
            /**
             * The three flash figures, like memoryUsed and memoryIdle, are independent values from
             * the host. The class never computes one from the others, so a total that disagrees
             * with used plus idle is passed on unchanged.
             */
            @SerializedName("flash_total")
            private int flashTotal;//flash总量
            @SerializedName("flash_used")
            private int flashUsed;//flash使用
            @SerializedName("flash_idle")
            private int flashIdle;//flash剩余
            @SerializedName("memory_used")
            private int memoryUsed;//运行内存使用
            @SerializedName("memory_idle")
            private int memoryIdle;//运行内存剩余
            /**
             * Read from the key mac, separately from wifi_mac and zigbee_mac. The three are stored
             * independently, with no check that they agree.
             */
            private String mac;//mac地址
            private String remark;//备注
            /**
             * Comes from the key pandid and is a separate field from externPanid (extern_panid);
             * neither is filled from the other.
             */
            @SerializedName("pandid")
            private String pandId;//pandid

            /**
             * Has no annotation, so its JSON key is work_timer itself. The underscore accessors
             * below keep that spelling, and renaming the field would change the key.
             */
            private String work_timer;

            public String getWork_timer() {
                return work_timer;
            }

            public void setWork_timer(String work_timer) {
                this.work_timer = work_timer;
            }

            public String getAppVersion() {
                return appVersion;
            }

            public String getCompany() {
                return company;
            }

            public String getCompanyAddr() {
                return companyAddr;
            }

            public String getCooVersion() {
                return cooVersion;
            }

            public int getCpuIdle() {
                return cpuIdle;
            }

            public int getCpuTotal() {
                return cpuTotal;
            }

            public String getDeviceCount() {
                return deviceCount;
            }

            public String getExternPanid() {
                return externPanid;
            }

            public String getFae() {
                return fae;
            }

            public String getFax() {
                return fax;
            }

            public int getFlashIdle() {
                return flashIdle;
            }

            public int getFlashTotal() {
                return flashTotal;
            }

            public int getFlashUsed() {
                return flashUsed;
            }

            public String getHostCode() {
                return hostCode;
            }

            public String getHostName() {
                return hostName;
            }

            public String getHostSub() {
                return hostSub;
            }

            /**
             * Declared among the getters but still a serialized field, since Gson reads every
             * non-static, non-transient instance field wherever it is declared. It has a getter
             * and no setter, so only deserialization fills it.
             */
            @SerializedName("zigbee_enable")
            private String zigbeeEnable;

            public String getZigbeeEnable() {
                return zigbeeEnable;
            }

            public String getHostTypeCode() {
                return hostTypeCode;
            }

            public String getHostUse() {
                return hostUse;
            }

            public String getIpAddr() {
                return ipAddr;
            }

            public String getMac() {
                return mac;
            }

            public String getManfacturer() {
                return manfacturer;
            }

            public int getMemTotal() {
                return memTotal;
            }

            public int getMemoryIdle() {
                return memoryIdle;
            }

            public int getMemoryUsed() {
                return memoryUsed;
            }

            public String getModel() {
                return model;
            }

            public String getPandId() {
                return pandId;
            }

            public String getRemark() {
                return remark;
            }

            public String getSecurityLevel() {
                return securityLevel;
            }

            public String getSoftwareVersion() {
                return softwareVersion;
            }

            public String getSqlVersion() {
                return sqlVersion;
            }

            public String getStackVersion() {
                return stackVersion;
            }

            public String getSystemType() {
                return systemType;
            }

            public String getTel() {
                return tel;
            }

            public String getTxPower() {
                return txPower;
            }

            public String getUrl() {
                return url;
            }

            public String getUserId() {
                return userId;
            }

            public String getWifiMac() {
                return wifiMac;
            }

            public String getZigbeeChannel() {
                return zigbeeChannel;
            }

            public String getZigbeeMac() {
                return zigbeeMac;
            }

            public void setAppVersion(String appVersion) {
                this.appVersion = appVersion;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public void setCompanyAddr(String companyAddr) {
                this.companyAddr = companyAddr;
            }

            public void setCooVersion(String cooVersion) {
                this.cooVersion = cooVersion;
            }

            public void setCpuIdle(int cpuIdle) {
                this.cpuIdle = cpuIdle;
            }

            public void setCpuTotal(int cpuTotal) {
                this.cpuTotal = cpuTotal;
            }

            public void setDeviceCount(String deviceCount) {
                this.deviceCount = deviceCount;
            }

            public void setExternPanid(String externPanid) {
                this.externPanid = externPanid;
            }

            public void setFae(String fae) {
                this.fae = fae;
            }

            public void setFax(String fax) {
                this.fax = fax;
            }

            public void setFlashIdle(int flashIdle) {
                this.flashIdle = flashIdle;
            }

            public void setFlashTotal(int flashTotal) {
                this.flashTotal = flashTotal;
            }

            public void setFlashUsed(int flashUsed) {
                this.flashUsed = flashUsed;
            }

            public void setHostCode(String hostCode) {
                this.hostCode = hostCode;
            }

            public void setHostName(String hostName) {
                this.hostName = hostName;
            }

            public void setHostSub(String hostSub) {
                this.hostSub = hostSub;
            }

            public void setHostTypeCode(String hostTypeCode) {
                this.hostTypeCode = hostTypeCode;
            }

            public void setHostUse(String hostUse) {
                this.hostUse = hostUse;
            }

            public void setIpAddr(String ipAddr) {
                this.ipAddr = ipAddr;
            }

            public void setMac(String mac) {
                this.mac = mac;
            }

            public void setManfacturer(String manfacturer) {
                this.manfacturer = manfacturer;
            }

            public void setMemTotal(int memTotal) {
                this.memTotal = memTotal;
            }

            public void setMemoryIdle(int memoryIdle) {
                this.memoryIdle = memoryIdle;
            }

            public void setMemoryUsed(int memoryUsed) {
                this.memoryUsed = memoryUsed;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setPandId(String pandId) {
                this.pandId = pandId;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setSecurityLevel(String securityLevel) {
                this.securityLevel = securityLevel;
            }

            public void setSoftwareVersion(String softwareVersion) {
                this.softwareVersion = softwareVersion;
            }

            public void setSqlVersion(String sqlVersion) {
                this.sqlVersion = sqlVersion;
            }

            public void setStackVersion(String stackVersion) {
                this.stackVersion = stackVersion;
            }

            public void setSystemType(String systemType) {
                this.systemType = systemType;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }

            public void setTxPower(String txPower) {
                this.txPower = txPower;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setWifiMac(String wifiMac) {
                this.wifiMac = wifiMac;
            }

            public void setZigbeeChannel(String zigbeeChannel) {
                this.zigbeeChannel = zigbeeChannel;
            }

            public void setZigbeeMac(String zigbeeMac) {
                this.zigbeeMac = zigbeeMac;
            }
        }
    }
}
