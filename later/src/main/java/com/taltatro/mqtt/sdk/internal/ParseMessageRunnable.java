/*
 * Carries one received message, with the ip and topic it arrived on, to MessageParser.parse when
 * an executor runs it; all three values are fixed at construction.
 */
package com.taltatro.mqtt.sdk.internal;

/**
 * One message of one connection, parsed on the parser's executor.
 */
public final class ParseMessageRunnable implements Runnable {

    private final MessageParser mParser;
    private final String mIp;
    private final String mTopic;
    private final String mMessage;

    public ParseMessageRunnable(MessageParser parser, String ip, String topic, String message) {
        mParser = parser;
        mIp = ip;
        mTopic = topic;
        mMessage = message;
    }

    @Override
    public void run() {
        mParser.parse(mIp, mTopic, mMessage);
    }
}
