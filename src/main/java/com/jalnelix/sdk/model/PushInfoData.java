package com.jalnelix.sdk.model;

import java.io.Serializable;

/**
 * A business push of the intercom cloud ({"cmd":"auth_expires"|"notice", "data":{...}}), handed
 * on to the app in the "com.doordusdk.mobile.push" broadcast.
 */
public class PushInfoData implements Serializable {

    private String cmd;

    private PushInfoContent data;

    public String getCmd() {
        return cmd;
    }

    public PushInfoContent getData() {
        return data;
    }
}
