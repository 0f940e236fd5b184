/*
 * Sends one UDP datagram per start intent. It reads the text, group address and port from extras,
 * opens a multicast socket with TTL 1, sends the text's bytes to the group and closes the socket.
 * IntentService handles the intents one after another on its worker thread.
 */
package com.alnonix.alnonix_mqtt_sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * UDP发送服务
 *
 */
public class UDPSendService extends IntentService {
    public UDPSendService() {
        super("com.alnonix.alnonix_mqtt_sdk.service.UDP_SEND_SERVICE");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        MulticastSocket multicastSocket = null;
        try {
            final String content = intent.getStringExtra("content");
            final String broadcastIp = intent.getStringExtra("broadcastIp");
            // Same defaults as UDPGetService: port 5432, and the fixed group when no address is
            // given.
            final int broadcastPort = intent.getIntExtra("broadcastPort", 5432);

            final String IP = TextUtils.isEmpty(broadcastIp) ? "239.239.100.100" : broadcastIp;
            InetAddress inetAddress = InetAddress.getByName(IP);
            multicastSocket = new MulticastSocket(broadcastPort);

            // 设置TTL
            multicastSocket.setTimeToLive(1);
            // 加入组播组
            if (inetAddress.isMulticastAddress()) multicastSocket.joinGroup(inetAddress);

            // A missing content extra throws here, and the error is only logged.
            byte[] outbuf = content.getBytes();
            DatagramPacket outPacket = new DatagramPacket(outbuf, outbuf.length, inetAddress, broadcastPort);
            multicastSocket.send(outPacket);
        } catch (Exception e) {
            Logger.e(e, "UDPSendService-onHandleIntent");
        } finally {
            // The socket is closed whether or not the send succeeded.
            if (null != multicastSocket) {
                multicastSocket.close();
            }
        }
    }
}
