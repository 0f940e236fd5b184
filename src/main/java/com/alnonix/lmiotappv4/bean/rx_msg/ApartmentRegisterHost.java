/*
 * Pairs a Request carrying a host id with a Result carrying an int code. Each nested holder is
 * fixed in its constructor.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

/**
 * 酒店登记主机
 */
public class ApartmentRegisterHost {
    public static class Request {
        public final String hostId;

        public Request(String hostId) {
            this.hostId = hostId;
        }
    }

    public static class Result {
        public final int code;

        public Result(int code) {
            this.code = code;
        }
    }
}
