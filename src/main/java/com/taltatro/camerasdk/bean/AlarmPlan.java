/*
 * Packs an alarm schedule into one int and unpacks it for display. calculatePlan builds a
 * 32-character binary string and parses it: a zero top bit, seven weekday bits with Saturday
 * first, the 12-bit end minute, then the 12-bit start minute. An instance wraps such an int, and
 * its getters pad it back to 32 characters and cut out the same fields.
 */
package com.taltatro.camerasdk.bean;

import java.util.TreeSet;

public class AlarmPlan {
    private int plan;

    public AlarmPlan(int plan) {
        this.plan = plan;
    }

    /**
     * 计算时间
     *
     * @param startTime
     * @param endTime
     * @param weekdays
     * @return
     */
    public static int calculatePlan(int startTime, int endTime, TreeSet<Integer> weekdays) {
        String weekBinary = "0000000";
        // Weekday w sets character 6 - w, so {1, 3} gives "0001010". A weekday outside 0..6 makes
        // substring throw.
        for (Integer weekday : weekdays) {
            weekBinary = weekBinary.substring(0, 6 - weekday) + "1" + weekBinary.substring(6 - weekday + 1);
        }
        String startString = getTimeString(startTime);
        String endString = getTimeString(endTime);
        // Example: start 510 (08:30), end 1080 (18:00) and Monday only give (1 << 25) + (1080 <<
        // 12) + 510 = 37978622.
        String planBinary = "0" + weekBinary + endString + startString;
        return Integer.valueOf(planBinary, 2);
    }


    /**
     * 转时间
     *
     * @param time
     * @return
     */
    private static String getTimeString(int time) {
        // Pads the value to 12 binary digits, e.g. 510 becomes "000111111110". Values above 4095
        // come out longer and shift every field after them.
        StringBuilder builder = null;
        if (time == 0) {
            builder = new StringBuilder("000000000000");
        } else {
            builder = new StringBuilder(Integer.toBinaryString(time));
        }
        int length = builder.length();
        if (length < 12) {
            for (int i = 0; i < 12 - length; i++) {
                builder.insert(0, "0");
            }
        }
        return builder.toString();
    }

    /**
     * 高位补零至32位的二进制
     *
     * @param plan
     * @return
     */
    private String parserPlan(int plan) {
        // Math.abs leaves values built by calculatePlan unchanged, because their top bit is 0.
        StringBuilder builder = new StringBuilder(Integer.toBinaryString(Math.abs(plan)));
        int length = builder.length();
        if (length < 32) {
            //不足32位的高位补零
            for (int i = 0; i < 32 - length; i++) {
                builder.insert(0, "0");
            }
        }
        return builder.toString();
    }


    /**
     * 根据plan解析时间
     *
     * @param plan
     * @return int{xx小时,xx分钟}
     */
    private int[] parserPlanTime(int plan, boolean plus) {
        String binary = parserPlan(plan);
        String timeString = "";
        if (plus) {
            // Characters 20..31 are the low 12 bits, which hold the start minute that
            // calculatePlan writes last. false reads the end minute instead.
            timeString = binary.substring(20, 32);
        } else {
            timeString = binary.substring(8, 20);
        }
        int minutes = Integer.valueOf(timeString, 2);
        // For example, 510 minutes gives {8, 30}.
        int hours = minutes / 60;
        int min = minutes - hours * 60;
        return new int[]{hours, min};
    }

    /**
     * 根据plan解析星期
     *
     * @param plan
     * @return
     */
    private TreeSet<Integer> parserPlanWeekdays(int plan) {
        String binary = parserPlan(plan);
        StringBuilder week = new StringBuilder(binary.substring(1, 8));
        TreeSet<Integer> weeks = new TreeSet<>();
        // Reversing puts Sunday at index 0, so each index equals the weekday number that was
        // passed to calculatePlan.
        week.reverse();
        for (int i = 0; i < week.length(); i++) {
            if (week.charAt(i) == '1') {
                weeks.add(i);
            }
        }
        return weeks;
    }


    public int getPlan() {
        return plan;
    }

    public String getReadableTime(boolean plus) {
        int[] times = parserPlanTime(plan, plus);
        String hourString = String.valueOf(times[0]);
        // Pads single digits, giving "08:30". Hours can reach 68, because 12 bits hold up to 4095
        // minutes.
        if (hourString.length() == 1) {
            hourString = "0" + hourString;
        }
        String minuteString = String.valueOf(times[1]);
        if (minuteString.length() == 1) {
            minuteString = "0" + minuteString;
        }
        return hourString + ":" + minuteString;
    }

    public String getReadableWeekdays() {
        TreeSet<Integer> weekdays = parserPlanWeekdays(plan);
        // Labels always follow Sunday-first order. An empty set yields just the prefix.
        StringBuilder builder = new StringBuilder("星期");
        if (weekdays.contains(0)) {
            builder.append(" 日");
        }
        if (weekdays.contains(1)) {
            builder.append(" 一");
        }
        if (weekdays.contains(2)) {
            builder.append(" 二");
        }
        if (weekdays.contains(3)) {
            builder.append(" 三");
        }
        if (weekdays.contains(4)) {
            builder.append(" 四");
        }
        if (weekdays.contains(5)) {
            builder.append(" 五");
        }
        if (weekdays.contains(6)) {
            builder.append(" 六");
        }
        return builder.toString();
    }

    public int getTimeCalculateMin(boolean plus) {
        //计算开始或结束时分钟
        int[] times = parserPlanTime(plan, plus);
        // Recombines the parts into the raw 12-bit minute count stored in the plan.
        return times[0] * 60 + times[1];
    }

    public TreeSet<Integer> getWeekdaysSet() {
        // Decodes afresh on each call, so changing the returned set leaves the plan unchanged.
        return parserPlanWeekdays(plan);
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }
}
