/*
 * Has no fields, so the type alone is the whole message.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class MessageReadAll {
}
