/*
 * Builds hexadecimal command frames for a device and decodes the device's hex reports into a
 * mutable state object. buildFrame concatenates the frame fields and appends a checksum from
 * CrcUtil. applyStatusReport picks a layout from the feedback kind and the frame length. Long
 * frames carry a full snapshot read at fixed two-character offsets, while 18-character frames
 * carry one control code and value that update a single field. Numbers are parsed as hex through
 * parseHexOrDefault, and toPercent maps a device range onto 0 to 100.
 */
package com.alnonix.lmiotappv4.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class DeviceStatusCodec {

    /**
     * Four integers and fourteen flags written by applyStatusReport. Feedback 1 frames fill D, A,
     * B and C and flags E, P, O, F, G, N, R, Q and M. Feedback 2 frames fill A, B and C and flags
     * E, H, I, F, G, J, K and L.
     */
    public static class DeviceState2 {
        /**
         * These are starting values before any report arrives. They differ from the parse
         * fallbacks, which are 25 for D, A and B and for single-code C updates, and 0 for C in
         * full reports.
         */
        private int valueA = 25;
        private int valueB = 25;
        private int valueC = 0;
        private int valueD = 0;

        private boolean flagE;
        private boolean flagP;
        private boolean flagO;
        private boolean flagN;
        private boolean flagR;
        private boolean flagM;
        private boolean flagL;
        private boolean flagK;
        private boolean flagJ;
        private boolean flagI;
        private boolean flagH;
        private boolean flagQ;
        private boolean flagF;
        private boolean flagG;

        public int getValueD() {
            return valueD;
        }

        public int getValueA() {
            return valueA;
        }

        public int getValueC() {
            return valueC;
        }

        public int getValueB() {
            return valueB;
        }

        public void setFlagI(boolean flagI) {
            this.flagI = flagI;
        }

        public void setFlagM(boolean flagM) {
            this.flagM = flagM;
        }

        public void setFlagF(boolean flagF) {
            this.flagF = flagF;
        }

        public void setFlagG(boolean flagG) {
            this.flagG = flagG;
        }

        public void setFlagE(boolean flagE) {
            this.flagE = flagE;
        }

        public boolean isFlagM() {
            return flagM;
        }

        public boolean isFlagF() {
            return flagF;
        }

        public boolean isFlagG() {
            return flagG;
        }

        public boolean isFlagE() {
            return flagE;
        }

        public void setFlagJ(boolean flagJ) {
            this.flagJ = flagJ;
        }

        public boolean isFlagH() {
            return flagH;
        }

        public boolean isFlagP() {
            return flagP;
        }

        public boolean isFlagL() {
            return flagL;
        }

        public boolean isFlagJ() {
            return flagJ;
        }

        public void setValueD(int paiZhaYe) {
            this.valueD = paiZhaYe;
        }

        public void setValueA(int startState) {
            this.valueA = startState;
        }

        public void setValueC(int coldAndWarm) {
            this.valueC = coldAndWarm;
        }

        public void setValueB(int lightLevel) {
            this.valueB = lightLevel;
        }

        public boolean isFlagO() {
            return flagO;
        }

        public boolean isFlagQ() {
            return flagQ;
        }

        public boolean isFlagK() {
            return flagK;
        }

        public boolean isFlagR() {
            return flagR;
        }

        public boolean isFlagI() {
            return flagI;
        }

        public void setFlagN(boolean flagN) {
            this.flagN = flagN;
        }

        public void setFlagH(boolean flagH) {
            this.flagH = flagH;
        }

        public void setFlagP(boolean flagP) {
            this.flagP = flagP;
        }

        public void setFlagL(boolean flagL) {
            this.flagL = flagL;
        }

        public boolean isFlagN() {
            return flagN;
        }

        public void setFlagO(boolean flagO) {
            this.flagO = flagO;
        }

        public void setFlagQ(boolean flagQ) {
            this.flagQ = flagQ;
        }

        public void setFlagK(boolean flagK) {
            this.flagK = flagK;
        }

        public void setFlagR(boolean flagR) {
            this.flagR = flagR;
        }
    }

    /**
     * 构建一条发送指令
     *
     * @param sysNumber    系统码
     * @param deviceUUID   设备ID
     * @param controlCode  控制码
     * @param controlValue 控制值
     * @return 返回构建好的指令字符串
     */
    public static String buildFrame(String sysNumber, String deviceUUID,
                                    String controlCode, String controlValue) {
        // Fields are joined as system number, control code, device UUID, control value, which is
        // not the parameter order.
        String controlCommand = ""
                + sysNumber
                + controlCode
                + deviceUUID
                + ""
                + controlValue;

        // 对拼接后的指令计算校验码
        String checkCode = CrcUtil.checksum(controlCommand);
        // The checksum covers the whole concatenated command and is appended at its end.
        int length = checkCode.length();

        // 根据校验码的长度补齐
        if (length == 3) {
            // Checksums of length 1 to 3 get a prefix chosen by their length; any other length is
            // appended unchanged.
            checkCode = "" + checkCode;
        } else if (length == 2) {
            checkCode = "" + checkCode;
        } else if (length == 1) {
            checkCode = "" + checkCode;
        }

        return controlCommand + checkCode;
    }

    /**
     * 更新设备状态
     *
     * @param deviceControlState 设备状态
     * @param command            执行指令或反馈指令
     * @param feedback           指令类型（1 或 2）
     */
    public static void applyStatusReport(@NonNull DeviceState2 deviceControlState,
                                         @NonNull String command, int feedback) {

        // An empty command leaves the state untouched; feedback values other than 1 and 2, and
        // frame lengths that match no branch, are ignored the same way.
        if (TextUtils.isEmpty(command)) {
            return;
        }

        if (feedback == 1) {
            String data;
            // Full report: the first 12 and last 4 characters are dropped to leave the payload; at
            // the minimum length of 62 the payload is 46 characters, just enough for the last
            // field at offsets 44 to 46.
            if (command.length() >= 62) {
                data = command.substring(12, command.length() - 4);

                // Each field is one byte written as two hex characters at an even payload offset;
                // offsets 6 to 8, 14 to 22, 24 to 28 and 38 to 44 are not read.
                boolean flagE = TextUtils.equals(data.substring(0, 2), "");
                boolean flagP = TextUtils.equals(data.substring(2, 4), "");
                boolean flagO = TextUtils.equals(data.substring(4, 6), "");
                boolean flagF = TextUtils.equals(data.substring(8, 10), "");
                boolean flagG = TextUtils.equals(data.substring(10, 12), "");
                boolean flagN = TextUtils.equals(data.substring(12, 14), "");
                boolean flagR = TextUtils.equals(data.substring(22, 24), "");
                boolean flagQ = TextUtils.equals(data.substring(28, 30), "");
                boolean flagM = TextUtils.equals(data.substring(34, 36), "");
                String valueD = data.substring(30, 32);
                String valueA = data.substring(32, 34);
                String valueB = data.substring(36, 38);
                String valueC = data.substring(44, 46);

                // Hex bytes become integers, for example "1E" gives 30 and "64" gives 100; a field
                // that is not valid hex is set to the fallback, not left at its previous value.
                int leveD = parseHexOrDefault(valueD, 25);
                int leveA = parseHexOrDefault(valueA, 25);
                int leveB = parseHexOrDefault(valueB, 25);
                int leveC = parseHexOrDefault(valueC, 0);

                deviceControlState.setValueD(leveD);
                deviceControlState.setValueA(leveA);
                deviceControlState.setValueB(leveB);
                deviceControlState.setValueC(leveC);

                deviceControlState.setFlagE(flagE);
                deviceControlState.setFlagP(flagP);
                deviceControlState.setFlagO(flagO);
                deviceControlState.setFlagF(flagF);
                deviceControlState.setFlagG(flagG);
                deviceControlState.setFlagN(flagN);
                deviceControlState.setFlagR(flagR);

                deviceControlState.setFlagQ(flagQ);
                deviceControlState.setFlagM(flagM);
            } else if (command.length() == 18) {
                // Single-control frame: dropping the first 8 and last 4 characters leaves
                // characters 8 to 14, split into a 4-character control code and a 2-character
                // value; for example, code 0013 sets B from the hex value byte.
                data = command.substring(8, command.length() - 4);

                String controlCode = data.substring(0, 4);
                String controlValue = data.substring(4, 6);
                // Matching is case-sensitive, so unlisted codes and lowercase spellings such as
                // 000c fall to default and change nothing.
                switch (controlCode) {
                    case "0001":
                        deviceControlState.setFlagE(TextUtils.equals(controlValue, ""));
                        break;
                    case "0002":
                        deviceControlState.setFlagP(TextUtils.equals(controlValue, ""));
                        break;
                    case "0003":
                        deviceControlState.setFlagO(TextUtils.equals(controlValue, ""));
                        break;
                    case "0005":
                        deviceControlState.setFlagF(TextUtils.equals(controlValue, ""));
                        break;
                    case "0006":
                        deviceControlState.setFlagG(TextUtils.equals(controlValue, ""));
                        break;
                    case "0007":
                        deviceControlState.setFlagN(TextUtils.equals(controlValue, ""));
                        break;
                    case "000C":
                        deviceControlState.setFlagR(TextUtils.equals(controlValue, ""));
                        break;
                    case "000F":
                        deviceControlState.setFlagQ(TextUtils.equals(controlValue, ""));
                        break;
                    case "0012":
                        deviceControlState.setFlagM(TextUtils.equals(controlValue, ""));
                        break;
                    case "0013":
                        deviceControlState.setValueB(parseHexOrDefault(controlValue, 25));
                        break;
                    case "0017":
                        deviceControlState.setValueC(parseHexOrDefault(controlValue, 25));
                        break;
                    default:
                        break;
                }
            }
        } else if (feedback == 2) {
            String data;
            // Feedback 2 takes any length above 40 as a full report, removing the same
            // 12-character header and 4-character tail; payload offsets up to 26 are read.
            if (command.length() > 40) {
                data = command.substring(12, command.length() - 4);

                boolean flagE = TextUtils.equals(data.substring(0, 2), "");
                boolean flagH = TextUtils.equals(data.substring(2, 4), "");
                boolean flagI = TextUtils.equals(data.substring(16, 18), "");
                boolean flagF = TextUtils.equals(data.substring(6, 8), "");
                boolean flagG = TextUtils.equals(data.substring(8, 10), "");
                // J, K and L all read the byte at offset 20, so a full report always gives them
                // the same value; offsets 10 to 16 and 22 to 24 are not read.
                boolean flagJ = TextUtils.equals(data.substring(20, 22), "");
                boolean flagK = TextUtils.equals(data.substring(20, 22), "");
                boolean flagL = TextUtils.equals(data.substring(20, 22), "");

                String valueA = data.substring(18, 20);
                String valueB = data.substring(4, 6);
                String valueC = data.substring(24, 26);

                int leveA = parseHexOrDefault(valueA, 25);
                int leveB = parseHexOrDefault(valueB, 25);
                int leveC = parseHexOrDefault(valueC, 0);

                deviceControlState.setValueA(leveA);
                deviceControlState.setValueB(leveB);
                deviceControlState.setValueC(leveC);

                deviceControlState.setFlagE(flagE);
                deviceControlState.setFlagH(flagH);
                deviceControlState.setFlagI(flagI);
                deviceControlState.setFlagF(flagF);
                deviceControlState.setFlagG(flagG);
                deviceControlState.setFlagJ(flagJ);
                deviceControlState.setFlagK(flagK);
                deviceControlState.setFlagL(flagL);
            } else if (command.length() == 18) {
                // This uses the same split as feedback 1: a 4-character code and a 2-character
                // value taken from characters 8 to 14.
                data = command.substring(8, command.length() - 4);

                String controlCode = data.substring(0, 4);
                String controlValue = data.substring(4, 6);

                // 先按控制码的哈希值选出分支，再比较控制码本身
                int branch = -1;
                // The code is dispatched in two steps: String.hashCode selects a candidate and
                // equals confirms it, so a different string with the same hash still ends at
                // branch -1. The hash constants must change together with the strings they are
                // compared to.
                int hashCode = controlCode.hashCode();
                if (hashCode != 1477641) {
                    if (hashCode != 1477650) {
                        if (hashCode != 1477652) {
                            switch (hashCode) {
                                case 1477633:
                                    if (controlCode.equals("")) {
                                        branch = 0;
                                    }
                                    break;
                                case 1477634:
                                    if (controlCode.equals("")) {
                                        branch = 1;
                                    }
                                    break;
                                case 1477635:
                                    if (controlCode.equals("")) {
                                        branch = 6;
                                    }
                                    break;
                                case 1477636:
                                    if (controlCode.equals("")) {
                                        branch = 3;
                                    }
                                    break;
                                case 1477637:
                                    if (controlCode.equals("")) {
                                        branch = 4;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (controlCode.equals("")) {
                            branch = 7;
                        }
                    } else if (controlCode.equals("")) {
                        branch = 5;
                    }
                } else if (controlCode.equals("")) {
                    branch = 2;
                }

                // Branch numbers are positions in this switch, not control codes; branch 5 sets J,
                // K and L together, just as the full report reads them from one byte.
                switch (branch) {
                    case 0:
                        deviceControlState.setFlagE(TextUtils.equals(controlValue, ""));
                        break;
                    case 1:
                        deviceControlState.setFlagH(TextUtils.equals(controlValue, ""));
                        break;
                    case 2:
                        deviceControlState.setFlagI(TextUtils.equals(controlValue, ""));
                        break;
                    case 3:
                        deviceControlState.setFlagF(TextUtils.equals(controlValue, ""));
                        break;
                    case 4:
                        deviceControlState.setFlagG(TextUtils.equals(controlValue, ""));
                        break;
                    case 5:
                        deviceControlState.setFlagJ(TextUtils.equals(controlValue, ""));
                        deviceControlState.setFlagK(TextUtils.equals(controlValue, ""));
                        deviceControlState.setFlagL(TextUtils.equals(controlValue, ""));
                        break;
                    case 6:
                        // B and C updates from a single code fall back to 25 when the value byte
                        // is not hex.
                        deviceControlState.setValueB(parseHexOrDefault(controlValue, 25));
                        break;
                    case 7:
                        deviceControlState.setValueC(parseHexOrDefault(controlValue, 25));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 数据转换
     *
     * @param controlValue 控制码对应的值
     * @return 指令对应的状态值
     */
    private static int parseHexOrDefault(String controlValue, int defaultValue) {
        // Parses base 16, so "1E" is 30 and "ff" is 255; a null or empty string, or text such as
        // "G1", returns defaultValue. Integer.parseInt also accepts a leading sign, so "-1" yields
        // -1.
        if (TextUtils.isEmpty(controlValue)) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(controlValue, 16);
        } catch (NumberFormatException Unused) {
        }
        return defaultValue;
    }

    /**
     * 根据最大值和最小值缩放到新的值域
     *
     * @param max      最大值
     * @param min      最小值
     * @param oldValue 原始范围内的值
     * @return 缩放之后的值
     */
    public static int scaleToRange(int max, int min, int oldValue) {
        // 缩放公式为：
        //      y = (x/100) * (max-min) + min;
        return (int) (oldValue * (max - min) / 100D) + min;
    }

    /**
     * 把值缩放到0~100范围
     *
     * @param max 最大值
     * @param min 最小值
     * @param x   范围内的值
     * @return 重新缩放后的值
     */
    public static int toPercent(int max, int min, int x) {
        // 缩放公式为：
        //      y = ((x-min)/(max-min)) * 100;
        if (x > max) {
            x = max;
        }

        if (x < min) {
            x = min;
        }

        // x is first clamped to min..max and the result is truncated toward zero. With max 30, min
        // 16 and x 23 the result is 100 * 7 / 14 = 50, and x 40 is clamped to 30, giving 100. If
        // max equals min, the double division is 0 / 0 = NaN and the cast returns 0.
        // scaleToRange(30, 16, 50) goes the other way: 50 * 14 / 100 = 7, plus 16 = 23.
        return (int) (100D * (x - min) / (max - min));
    }
    /**
     * The steam room's state under its own names, over the status report (feedback 2) layout:
     * power E, sprays H, F, G, steam I, fan J, light K, ozone L; real temperature A, set
     * temperature B, remaining time C.
     */
    public static class BathState extends DeviceState2 {
        /**
         * Each accessor reads or writes an inherited field, so a BathState passed to
         * applyStatusReport with feedback 2 is updated through these same fields.
         */
        public boolean isPowerOn() { return isFlagE(); }
        public void setPowerOn(boolean on) { setFlagE(on); }
        public boolean isSprayOn() { return isFlagH(); }
        public void setSprayOn(boolean on) { setFlagH(on); }
        public boolean isSpray1On() { return isFlagF(); }
        public void setSpray1On(boolean on) { setFlagF(on); }
        public boolean isSpray2On() { return isFlagG(); }
        public void setSpray2On(boolean on) { setFlagG(on); }
        public boolean isSteamOn() { return isFlagI(); }
        public void setSteamOn(boolean on) { setFlagI(on); }
        public boolean isFanOn() { return isFlagJ(); }
        public void setFanOn(boolean on) { setFlagJ(on); }
        public boolean isLightOn() { return isFlagK(); }
        public void setLightOn(boolean on) { setFlagK(on); }
        public boolean isOzoneOn() { return isFlagL(); }
        public void setOzoneOn(boolean on) { setFlagL(on); }
        /**
         * There is no setter for the real temperature here; it changes only through setValueA,
         * which a full feedback 2 report calls.
         */
        public int getRealTemp() { return getValueA(); }
        public int getSettingTemp() { return getValueB(); }
        public void setSettingTemp(int temp) { setValueB(temp); }
        public int getRemainingTime() { return getValueC(); }
        public void setRemainingTime(int minutes) { setValueC(minutes); }
    }
}
