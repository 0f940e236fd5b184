package com.alnonix.lmiotappv4.bean.rx_msg;

/**
 *
 * 主机Session过期的消息
 *
 */

public class HostSessionExpired {
}
