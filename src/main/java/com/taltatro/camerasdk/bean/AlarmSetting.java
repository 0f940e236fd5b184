/*
 * A mutable holder of integer alarm settings, with one getter and one setter per field and no
 * logic or validation. Whatever a setter receives, its getter returns unchanged.
 */
package com.taltatro.camerasdk.bean;

public class AlarmSetting {


    /**
     * Every field starts at 0, whether or not it has an explicit initializer.
     */
    private int motion;
    private int snapshot;
    private int record;
    private int mail;
    private int uploadInterval;
    private int scheduleEnable;
    /**
     * There are twenty-one schedule fields, one per weekday for each of the suffixes 0, 1 and 2.
     * This class does not check them against scheduleEnable or against each other.
     */
    private int scheduleSun0;
    private int scheduleMon0;
    private int scheduleTue0;
    private int scheduleWed0;
    private int scheduleThu0;
    private int scheduleFri0;
    private int scheduleSat0;
    private int scheduleSun1;
    private int scheduleMon1;
    private int scheduleTue1;
    private int scheduleWed1;
    private int scheduleThu1;
    private int scheduleFri1;
    private int scheduleSat1;
    private int scheduleSun2;
    private int scheduleMon2;
    private int scheduleTue2;
    private int scheduleWed2;
    private int scheduleThu2;
    private int scheduleFri2;
    private int scheduleSat2;

    private int input = 0;
    private int ioInputLevel = 0;
    private int ioLinkage = 0;
    private int ioOutputLevel = 0;
    private int presetsit = 0;
    private int motionSensitivity;


    public int getInput() {
        return input;
    }

    public int getIoInputLevel() {
        return ioInputLevel;
    }

    public int getIoLinkage() {
        return ioLinkage;
    }

    public int getIoOutputLevel() {
        return ioOutputLevel;
    }

    public int getMail() {
        return mail;
    }

    public int getMotion() {
        return motion;
    }

    public int getMotionSensitivity() {
        return motionSensitivity;
    }

    public int getPresetsit() {
        return presetsit;
    }

    public int getRecord() {
        return record;
    }

    public int getScheduleEnable() {
        return scheduleEnable;
    }

    public int getScheduleFri0() {
        return scheduleFri0;
    }

    public int getScheduleFri1() {
        return scheduleFri1;
    }

    public int getScheduleFri2() {
        return scheduleFri2;
    }

    public int getScheduleMon0() {
        return scheduleMon0;
    }

    public int getScheduleMon1() {
        return scheduleMon1;
    }

    public int getScheduleMon2() {
        return scheduleMon2;
    }

    public int getScheduleSat0() {
        return scheduleSat0;
    }

    public int getScheduleSat1() {
        return scheduleSat1;
    }

    public int getScheduleSat2() {
        return scheduleSat2;
    }

    public int getScheduleSun0() {
        return scheduleSun0;
    }

    public int getScheduleSun1() {
        return scheduleSun1;
    }

    public int getScheduleSun2() {
        return scheduleSun2;
    }

    public int getScheduleThu0() {
        return scheduleThu0;
    }

    public int getScheduleThu1() {
        return scheduleThu1;
    }

    public int getScheduleThu2() {
        return scheduleThu2;
    }

    public int getScheduleTue0() {
        return scheduleTue0;
    }

    public int getScheduleTue1() {
        return scheduleTue1;
    }

    public int getScheduleTue2() {
        return scheduleTue2;
    }

    public int getScheduleWed0() {
        return scheduleWed0;
    }

    public int getScheduleWed1() {
        return scheduleWed1;
    }

    public int getScheduleWed2() {
        return scheduleWed2;
    }

    public int getSnapshot() {
        return snapshot;
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    public void setInput(int input) {
        this.input = input;
    }

    public void setIoInputLevel(int ioInputLevel) {
        this.ioInputLevel = ioInputLevel;
    }

    public void setIoLinkage(int ioLinkage) {
        this.ioLinkage = ioLinkage;
    }

    public void setIoOutputLevel(int ioOutputLevel) {
        this.ioOutputLevel = ioOutputLevel;
    }

    public void setMail(int mail) {
        this.mail = mail;
    }

    public void setMotion(int motion) {
        this.motion = motion;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    public void setPresetsit(int presetsit) {
        this.presetsit = presetsit;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public void setScheduleEnable(int scheduleEnable) {
        this.scheduleEnable = scheduleEnable;
    }

    public void setScheduleFri0(int scheduleFri0) {
        this.scheduleFri0 = scheduleFri0;
    }

    public void setScheduleFri1(int scheduleFri1) {
        this.scheduleFri1 = scheduleFri1;
    }

    public void setScheduleFri2(int scheduleFri2) {
        this.scheduleFri2 = scheduleFri2;
    }

    public void setScheduleMon0(int scheduleMon0) {
        this.scheduleMon0 = scheduleMon0;
    }

    public void setScheduleMon1(int scheduleMon1) {
        this.scheduleMon1 = scheduleMon1;
    }

    public void setScheduleMon2(int scheduleMon2) {
        this.scheduleMon2 = scheduleMon2;
    }

    public void setScheduleSat0(int scheduleSat0) {
        this.scheduleSat0 = scheduleSat0;
    }

    public void setScheduleSat1(int scheduleSat1) {
        this.scheduleSat1 = scheduleSat1;
    }

    public void setScheduleSat2(int scheduleSat2) {
        this.scheduleSat2 = scheduleSat2;
    }

    public void setScheduleSun0(int scheduleSun0) {
        this.scheduleSun0 = scheduleSun0;
    }

    public void setScheduleSun1(int scheduleSun1) {
        this.scheduleSun1 = scheduleSun1;
    }

    public void setScheduleSun2(int scheduleSun2) {
        this.scheduleSun2 = scheduleSun2;
    }

    public void setScheduleThu0(int scheduleThu0) {
        this.scheduleThu0 = scheduleThu0;
    }

    public void setScheduleThu1(int scheduleThu1) {
        this.scheduleThu1 = scheduleThu1;
    }

    public void setScheduleThu2(int scheduleThu2) {
        this.scheduleThu2 = scheduleThu2;
    }

    public void setScheduleTue0(int scheduleTue0) {
        this.scheduleTue0 = scheduleTue0;
    }

    public void setScheduleTue1(int scheduleTue1) {
        this.scheduleTue1 = scheduleTue1;
    }

    public void setScheduleTue2(int scheduleTue2) {
        this.scheduleTue2 = scheduleTue2;
    }

    public void setScheduleWed0(int scheduleWed0) {
        this.scheduleWed0 = scheduleWed0;
    }

    public void setScheduleWed1(int scheduleWed1) {
        this.scheduleWed1 = scheduleWed1;
    }

    public void setScheduleWed2(int scheduleWed2) {
        this.scheduleWed2 = scheduleWed2;
    }

    public void setSnapshot(int snapshot) {
        this.snapshot = snapshot;
    }

    public void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }
}
