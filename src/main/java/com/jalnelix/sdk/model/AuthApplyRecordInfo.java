/*
 * Holds one authorisation application record as twelve string fields, with getters, setters and a
 * toString for logging. No field carries a @SerializedName tag, so any mapper that matches on
 * field names needs JSON keys spelled exactly like these snake_case fields. Renaming a field
 * therefore changes the key it reads.
 */
package com.jalnelix.sdk.model;

public class AuthApplyRecordInfo {

    private String apply_time;
    /**
     * status_code and status_info are kept as a pair of independent strings, and nothing here
     * checks that the text fits the code.
     */
    private String status_code;
    private String status_info;
    private String apply_person;
    private String mobile_no;
    private String apply_identity;
    private String city_name;
    private String dep_name;
    private String room_full_name;
    /**
     * self_help_status and review_reason may each be null when the record lacks them; toString
     * then prints the word null inside the quotes, as in review_reason='null'.
     */
    private String self_help_status;
    private String review_reason;
    private String verification_code;

    public String getApply_time() {
        return apply_time;
    }

    public String getApply_person() {
        return apply_person;
    }

    public String getApply_identity() {
        return apply_identity;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getDep_name() {
        return dep_name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getReview_reason() {
        return review_reason;
    }

    public String getRoom_full_name() {
        return room_full_name;
    }

    public String getSelf_help_status() {
        return self_help_status;
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getStatus_info() {
        return status_info;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setApply_identity(String apply_identity) {
        this.apply_identity = apply_identity;
    }

    public void setApply_person(String apply_person) {
        this.apply_person = apply_person;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setDep_name(String dep_name) {
        this.dep_name = dep_name;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public void setReview_reason(String review_reason) {
        this.review_reason = review_reason;
    }

    public void setRoom_full_name(String room_full_name) {
        this.room_full_name = room_full_name;
    }

    public void setSelf_help_status(String self_help_status) {
        this.self_help_status = self_help_status;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public void setStatus_info(String status_info) {
        this.status_info = status_info;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    /**
     * Prints all twelve fields in declaration order as name='value' pairs. room_full_name appears
     * under the label full_name, so a log search for it must use that label. Example: a record
     * with only apply_time set to x prints apply_time='x', status_code='null' and so on through
     * verification_code.
     */
    @Override
    public String toString() {
        return "AuthApplyRecordInfo{" +
                "apply_time='" + apply_time + '\'' +
                ", status_code='" + status_code + '\'' +
                ", status_info='" + status_info + '\'' +
                ", apply_person='" + apply_person + '\'' +
                ", mobile_no='" + mobile_no + '\'' +
                ", apply_identity='" + apply_identity + '\'' +
                ", city_name='" + city_name + '\'' +
                ", dep_name='" + dep_name + '\'' +
                ", full_name='" + room_full_name + '\'' +
                ", self_help_status='" + self_help_status + '\'' +
                ", review_reason='" + review_reason + '\'' +
                ", verification_code='" + verification_code + '\'' +
                '}';
    }
}
