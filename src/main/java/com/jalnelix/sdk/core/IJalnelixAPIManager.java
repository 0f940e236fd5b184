package com.jalnelix.sdk.core;

import android.graphics.Bitmap;

import com.jalnelix.sdk.model.Room;
import com.jalnelix.sdk.model.SipInfoData;

import java.util.List;

/**
 * The intercom cloud calls of the SDK (JalnelixSDKManager.getJalnelixAPIManager()). Each answer
 * comes back on the main thread through the callback.
 */
public interface IJalnelixAPIManager {

    /**
     * Signs the phone's user in by mobile number. The SIP account and push server the cloud
     * gives are kept in SipInfoStore.
     */
    void login(String mobile, String nationCode, JalnelixAPICallBack<SipInfoData> callBack);

    /**
     * The rooms the user may open, kept for later look-ups (getRoom).
     */
    void getRoomList(JalnelixAPICallBack<List<Room>> callBack);

    /**
     * The room of that id from the last room list, or null.
     */
    Room getRoom(String roomNumberId);

    /**
     * The mobile number the user signed in with, or null.
     */
    String getMobile();

    /**
     * Opens a door of a room. An empty doorId opens the room's doors the cloud knows.
     *
     * @param openType how the door is opened: OPEN_TYPE_APP from a list, OPEN_TYPE_CALL from a
     *                 call
     */
    void appOpen(String roomId, String doorId, String openType, JalnelixAPICallBack<String> callBack);

    /**
     * Records the answer to a door call (status "1": answered).
     */
    void setAnswer(String transactionID, String status, JalnelixAPICallBack<String> callBack);

    /**
     * Downloads an image the cloud keeps, by its path (e.g. a caller's snapshot).
     */
    void downloadImage(String url, JalnelixAPICallBack<Bitmap> callBack);

    /**
     * Starts the SIP phone service, which then registers the stored SIP account.
     */
    void startJalneLixEngine();

    String OPEN_TYPE_APP = "1";

    String OPEN_TYPE_CALL = "3";
}
