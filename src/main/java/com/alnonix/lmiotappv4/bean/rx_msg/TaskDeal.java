/*
 * Carries a single type string, fixed at construction; nothing here restricts its values.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class TaskDeal {
    public final String type;

    public TaskDeal(String type) {
        this.type = type;
    }
}
