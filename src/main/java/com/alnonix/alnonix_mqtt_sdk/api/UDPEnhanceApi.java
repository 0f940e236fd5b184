/*
 * Finds gateway hosts on the local network. onUDPFind starts a receiving service and returns an
 * RxBus stream of discovery replies, sendLocalFindHostMsg passes a discovery request to a sending
 * service, and finishUDPFind stops the receiving service. Messages are built with the inherited
 * createMsg but never go through publish.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import android.content.Context;
import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind;
import com.alnonix.alnonix_mqtt_sdk.service.UDPGetService;
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService;

import io.reactivex.Observable;

/**
 * Description: 局域网内主机相关 API
 * <p>
 */

public class UDPEnhanceApi extends IApi {
    public UDPEnhanceApi(String mUserId) {
        // The server address and host id are empty because this class only builds messages for the
        // UDP services.
        super("", mUserId,"");
        this.mUserId=mUserId;
    }

    /**
     * 结束自动发现主机
     *
     * @param context context
     */
    public void finishUDPFind(Context context) {
        context.stopService(new Intent(context, UDPGetService.class));
    }

    /**
     * 当接收到自动发现主机的消息时
     *
     * @param context                    context
     * @return 监听返回结果
     */
    public Observable<UDPFind.Recv> onUDPFind(Context context) {
        context.startService(new Intent(context, UDPGetService.class));
        return RxBus.getInstance().toObservable(UDPFind.Recv.class);
    }

    /**
     * 发送组播消息查询局域网内主机
     *
     * @param context           context
     * @param isNewHost         是否是新主机模式
     */
    public void sendLocalFindHostMsg(Context context, boolean isNewHost) {
        Intent intent = new Intent(context, UDPSendService.class);
        // Command 0000 by default, replaced by 0002 in new-host mode. Topic type and session id
        // are empty, and the user id is the only payload.
        String msg = createMsg("","0000",new UDPFind.Publish(mUserId), "");
        if (isNewHost) {
            msg = createMsg("","0002", new UDPFind.Publish(mUserId),"");
        }
        // The serialized envelope reaches the send service as the content string extra.
        intent.putExtra("content", msg);
        context.startService(intent);
    }
}
