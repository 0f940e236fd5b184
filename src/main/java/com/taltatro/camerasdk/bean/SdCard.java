/*
 * Holds a camera's SD-card recording state as a mutable, serializable value object: twenty-one
 * weekday-named ints, seven record settings, two capacity figures and the camera id. Each field is
 * reached only through its own getter and setter pair, which store and return the value as given,
 * with no checks and no derived values. Ints start at 0 and cameraId at null until a setter runs,
 * so a fresh instance reads as all zero.
 */
package com.taltatro.camerasdk.bean;

import java.io.Serializable;

public class SdCard implements Serializable {

    /**
     * Pinned so Java serialization keeps a fixed class identity; without it the runtime computes a
     * UID from the class shape, and adding or removing any field here would make previously
     * written streams fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Seven weekday prefixes times the suffixes 0, 1 and 2 give the twenty-one ints that follow;
     * each is independent, and nothing here relates one day's three values to each other or to
     * other days.
     */
    private int mon0;
    private int mon1;
    private int mon2;
    private int tue0;
    private int tue1;
    private int tue2;
    private int wed0;
    private int wed1;
    private int wed2;
    private int thu0;
    private int thu1;
    private int thu2;
    private int fri0;
    private int fri1;
    private int fri2;
    private int sat0;
    private int sat1;
    private int sat2;
    private int sun0;
    private int sun1;
    private int sun2;
    /**
     * The record group is plain ints like the rest; the Enable fields are not booleans, so any
     * int, not just 0 or 1, is stored as given.
     */
    private int recordSdStatus;
    private int recordSize;
    private int recordTimer;
    private int recordChannel;
    private int recordAudioEnable;

    private int recordCoverEnable;
    private int recordTimeEnable;
    /**
     * sdTotal and sdFree are stored independently: nothing keeps sdFree at or below sdTotal, and
     * as ints they top out at 2147483647.
     */
    private int sdTotal;
    private int sdFree;
    /**
     * The only reference field; it stays null until setCameraId runs, so callers comparing ids
     * must allow for null.
     */
    private String cameraId;

    /**
     * Accessors for the weekday fields all share one shape: the getter returns the field and the
     * setter overwrites it with no range check.
     */
    public int getMon0() {
        return mon0;
    }

    public void setMon0(int mon0) {
        this.mon0 = mon0;
    }

    public int getMon1() {
        return mon1;
    }

    public void setMon1(int mon1) {
        this.mon1 = mon1;
    }

    public int getMon2() {
        return mon2;
    }

    public void setMon2(int mon2) {
        this.mon2 = mon2;
    }

    public int getTue0() {
        return tue0;
    }

    public void setTue0(int tue0) {
        this.tue0 = tue0;
    }

    public int getTue1() {
        return tue1;
    }

    public void setTue1(int tue1) {
        this.tue1 = tue1;
    }

    public int getTue2() {
        return tue2;
    }

    public void setTue2(int tue2) {
        this.tue2 = tue2;
    }

    public int getWed0() {
        return wed0;
    }

    public void setWed0(int wed0) {
        this.wed0 = wed0;
    }

    public int getWed1() {
        return wed1;
    }

    public void setWed1(int wed1) {
        this.wed1 = wed1;
    }

    public int getWed2() {
        return wed2;
    }

    public void setWed2(int wed2) {
        this.wed2 = wed2;
    }

    public int getThu0() {
        return thu0;
    }

    public void setThu0(int thu0) {
        this.thu0 = thu0;
    }

    public int getThu1() {
        return thu1;
    }

    public void setThu1(int thu1) {
        this.thu1 = thu1;
    }

    public int getThu2() {
        return thu2;
    }

    public void setThu2(int thu2) {
        this.thu2 = thu2;
    }

    public int getFri0() {
        return fri0;
    }

    public void setFri0(int fri0) {
        this.fri0 = fri0;
    }

    public int getFri1() {
        return fri1;
    }

    public void setFri1(int fri1) {
        this.fri1 = fri1;
    }

    public int getFri2() {
        return fri2;
    }

    public void setFri2(int fri2) {
        this.fri2 = fri2;
    }

    public int getSat0() {
        return sat0;
    }

    public void setSat0(int sat0) {
        this.sat0 = sat0;
    }

    public int getSat1() {
        return sat1;
    }

    public void setSat1(int sat1) {
        this.sat1 = sat1;
    }

    public int getSat2() {
        return sat2;
    }

    public void setSat2(int sat2) {
        this.sat2 = sat2;
    }

    public int getSun0() {
        return sun0;
    }

    public void setSun0(int sun0) {
        this.sun0 = sun0;
    }

    public int getSun1() {
        return sun1;
    }

    public void setSun1(int sun1) {
        this.sun1 = sun1;
    }

    public int getSun2() {
        return sun2;
    }

    public void setSun2(int sun2) {
        this.sun2 = sun2;
    }

    public int getRecordSdStatus() {
        return recordSdStatus;
    }

    public void setRecordSdStatus(int recordSdStatus) {
        this.recordSdStatus = recordSdStatus;
    }

    public int getRecordSize() {
        return recordSize;
    }

    public void setRecordSize(int recordSize) {
        this.recordSize = recordSize;
    }

    public int getRecordTimer() {
        return recordTimer;
    }

    public void setRecordTimer(int recordTimer) {
        this.recordTimer = recordTimer;
    }

    public int getRecordChannel() {
        return recordChannel;
    }

    public void setRecordChannel(int recordChannel) {
        this.recordChannel = recordChannel;
    }

    public int getRecordAudioEnable() {
        return recordAudioEnable;
    }

    public void setRecordAudioEnable(int recordAudioEnable) {
        this.recordAudioEnable = recordAudioEnable;
    }

    public int getRecordCoverEnable() {
        return recordCoverEnable;
    }

    public void setRecordCoverEnable(int recordCoverEnable) {
        this.recordCoverEnable = recordCoverEnable;
    }

    public int getRecordTimeEnable() {
        return recordTimeEnable;
    }

    public void setRecordTimeEnable(int recordTimeEnable) {
        this.recordTimeEnable = recordTimeEnable;
    }

    public int getSdTotal() {
        return sdTotal;
    }

    public void setSdTotal(int sdTotal) {
        this.sdTotal = sdTotal;
    }

    public int getSdFree() {
        return sdFree;
    }

    public void setSdFree(int sdFree) {
        this.sdFree = sdFree;
    }

    public String getCameraId() {
        return cameraId;
    }

    /**
     * Stores the reference as given, including null or an empty string.
     */
    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }
}
