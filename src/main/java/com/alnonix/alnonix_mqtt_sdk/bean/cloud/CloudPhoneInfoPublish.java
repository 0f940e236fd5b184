/*
 * Describes the terminal a client runs on: the account id, terminal type and name, OS and version,
 * manufacturer details and one more free field. The class extends DataPublish. Its constructor
 * sets opcode reg_account_term and opcmd w and leaves every other field null, so callers fill in
 * the terminal details through the setters before the object is serialized.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.cloud;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class CloudPhoneInfoPublish extends DataPublish {

    @SerializedName("account_id")
    private String accountId;

    @SerializedName("term_type")
    private String termType;

    @SerializedName("term_name")
    private String termName;

    /**
     * Has no annotation, so the JSON key is the field name os.
     */
    private String os;

    @SerializedName("os_version")
    private String osVersion;

    /**
     * The three manufacturer fields are written under the keys in their annotations, which differ
     * from the Java names, so any JSON built by hand must use those keys.
     */
    @SerializedName("manufactor")
    private String manufacturer;

    @SerializedName("manufactor_os")
    private String manufacturerOs;

    @SerializedName("manufactor_version")
    private String manufacturerVersion;

    /**
     * Named other in Java but written under the annotation's key in JSON.
     */
    @SerializedName("ther")
    private String other;

    public CloudPhoneInfoPublish() {
        this.setOpCode("reg_account_term");
        this.setOpCmd("w");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getManufacturerOs() {
        return manufacturerOs;
    }

    public String getManufacturerVersion() {
        return manufacturerVersion;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOther() {
        return other;
    }

    public String getTermName() {
        return termName;
    }

    public String getTermType() {
        return termType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerOs(String manufacturerOs) {
        this.manufacturerOs = manufacturerOs;
    }

    public void setManufacturerVersion(String manufacturerVersion) {
        this.manufacturerVersion = manufacturerVersion;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    /**
     * Lists only the fields declared in this class. The inherited opcode, opcmd, user_id and
     * host_id are left out, so this string is not the JSON that gets sent.
     */
    @Override
    public String toString() {
        return "CloudPhoneInfoPublish{" +
                "accountId='" + accountId + '\'' +
                ", termType='" + termType + '\'' +
                ", termName='" + termName + '\'' +
                ", os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", manufacturerOs='" + manufacturerOs + '\'' +
                ", manufacturerVersion='" + manufacturerVersion + '\'' +
                ", other='" + other + '\'' +
                '}';
    }
}
