/*
 * Runs a background thread that joins a multicast group, listens for JSON datagrams and posts
 * discovery replies as UDPFind.Recv events on RxBus. onStartCommand reads the group address and
 * port from intent extras, tells any earlier thread to stop and starts a new one. onDestroy stops
 * the current thread. The thread and the service share the socket and a service reference:
 * stopListening clears the reference and closes the socket so a blocked receive throws. A thread
 * that ends for any other reason stops the service itself.
 */
package com.alnonix.alnonix_mqtt_sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UDP接收服务
 *
 */
public class UDPGetService extends Service {

    /**
     * The listener started by the latest start command; an earlier one is told to stop before it
     * is replaced.
     */
    private UDPThread mUDPThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be driven by start intents.
        throw new IllegalStateException("UDPGetService not support onBind");
    }

    @Override
    public void onDestroy() {
        if (null != mUDPThread) {
            // Sets the interrupt flag and closes the socket, so a blocked receive returns.
            mUDPThread.stopListening();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String broadcastIp = intent.getStringExtra("broadcastIp");
            // The port falls back to 5432 when the extra is absent.
            final int broadcastPort = intent.getIntExtra("broadcastPort", 5432);

            // A missing or empty address falls back to the fixed multicast group, the same default
            // UDPSendService uses.
            final String IP = TextUtils.isEmpty(broadcastIp) ? "239.239.100.100" : broadcastIp;
            // Closes the earlier thread's socket before the new thread binds the same port.
            if (null != mUDPThread) {
                mUDPThread.stopListening();
            }
            mUDPThread = new UDPThread(this, IP, broadcastPort);
            mUDPThread.setPriority(Thread.MIN_PRIORITY);
            mUDPThread.start();
        } else {
            // Without an intent there is no address to listen on, so the service stops.
            stopSelf();
        }

        // If the process is killed, the system does not recreate the service until a new start
        // intent arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Listener thread that owns the multicast socket and parses each received datagram.
     */
    public static class UDPThread extends Thread {
        /**
         * UDP组播地址
         */
        private String mIp;

        /**
         * UDP端口
         */
        private int mPort;

        /**
         * 服务
         */
        private volatile Service mMotherService;

        /**
         * Set by run when it creates the socket, so stopListening on another thread can close it;
         * volatile makes that write visible.
         */
        private volatile MulticastSocket mMulticastSocket;

        /**
         * 解析的数据
         */
        private UDPFind.Recv mRecv;

        UDPThread(Service motherService, String ip, int port) {
            mMotherService = motherService;

            mIp = ip;
            mPort = port;
        }

        /**
         * Clearing mMotherService first keeps the finally block of run from calling stopSelf on a
         * service being replaced or destroyed. Closing the socket makes a blocked receive throw,
         * which ends the loop through the IOException path.
         */
        private void stopListening() {
            mMotherService = null;
            interrupt();
            MulticastSocket socket = mMulticastSocket;
            if (null != socket) {
                socket.close();
            }
        }

        @Override
        public void run() {
            try {
                // The buffer is reused for every packet, and datagrams longer than 1024 bytes are
                // cut to this size.
                byte[] buf = new byte[1024];

                /* 设定广播地址 */
                InetAddress broadcastAddress = null;
                /* 创建数据报套接字 */
                MulticastSocket multicastSocket = new MulticastSocket(mPort);
                // Stored before joining the group so a stop request can close the socket during
                // the join or a receive.
                mMulticastSocket = multicastSocket;
                /* 加入广播组 */
                broadcastAddress = InetAddress.getByName(mIp);
                // A non-multicast address is not joined, and the socket then just receives
                // whatever arrives on the port.
                if (broadcastAddress.isMulticastAddress()) multicastSocket.joinGroup(broadcastAddress);

                while (true) {
                    // Checked once per packet; an interrupt alone does not unblock receive, which
                    // is why stopListening also closes the socket.
                    if (isInterrupted()) {
                        //线程已中断
                        Logger.d("UDPThread stop");
                        break;
                    }

                    if (broadcastAddress == null) {
                        Logger.d("UDPThread stop: InetAddress is empty");
                        break;
                    }

                    /* 用来接收服务端发回的数据报包的数据报包对象 */
                    DatagramPacket revUDPPacket = new DatagramPacket(buf, buf.length, broadcastAddress, mPort);
                    /* 使用接收方法将服务端发回的数据报包数据放入revUDPPacket对象中 */
                    multicastSocket.receive(revUDPPacket);

                    /* 取出从服务端收到的数据 */
                    String responseString = new String(buf, 0, revUDPPacket.getLength());

                    // A parse error or missing field drops only this packet, and the loop goes on.
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONObject head = jsonObject.getJSONObject("head");
                        if (head == null) {
                            continue;
                        }

                        String cmd = head.getString("cmd");
                        if (TextUtils.isEmpty(cmd)) {
                            continue;
                        }

                        // Only commands 0000 and 0002 are forwarded; a packet with cmd 0001, for
                        // example, is skipped.
                        if (!TextUtils.equals(cmd, "0000") && !TextUtils.equals(cmd, "0002")) {
                            continue;
                        }

                        JSONObject body = jsonObject.getJSONObject("body");
                        JSONArray datas = body.getJSONArray("datas");
                        // Only the first entry of datas is used; an empty array throws here and
                        // the packet is dropped.
                        JSONObject data = (JSONObject) datas.get(0);

                        // isNull is true for a missing key as well as a JSON null, so the packet
                        // is skipped if any of the three is absent.
                        if (data.isNull("id") || data.isNull("host_mac") || data.isNull("host_ip")) {
                            continue;
                        }

                        String id = data.getString("id");
                        String hostMac = data.getString("host_mac");
                        String hostIp = data.getString("host_ip");

                        // A new Recv for every packet: the bus delivers later, on the main thread.
                        mRecv = new UDPFind.Recv(id, hostMac, hostIp);
                        mRecv.setCmd(cmd);

                        /* 将收到的数据广播出去 */
                        RxBus.getInstance().post(mRecv);
                    } catch (Exception e) {
                        Logger.e(e, "UDPGetService-UDPThread-loop");
                    }
                }
            } catch (IOException e) {
                // Reached when the socket cannot be opened or joined, or when stopListening closes
                // it during receive.
                Logger.e(e, "UDPGetService-UDPThread");
            } finally {
                // Closing a socket that stopListening already closed has no further effect.
                MulticastSocket socket = mMulticastSocket;
                if (null != socket) {
                    socket.close();
                }
                // Still set only if the thread ended without stopListening, such as after a socket
                // error; the service then stops itself instead of running with no listener.
                if (null != mMotherService) {
                    mMotherService.stopSelf();
                    mMotherService = null;
                }
            }
        }
    }
}
