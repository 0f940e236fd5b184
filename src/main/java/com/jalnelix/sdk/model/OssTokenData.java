/*
 * Pairs an OssToken with a RemoteDirector bound from the remote_directory key. Both stay null
 * until set or bound.
 */
package com.jalnelix.sdk.model;

public class OssTokenData {
    private OssToken token;
    private RemoteDirector remote_directory;

    public RemoteDirector getRemote_directory() {
        return remote_directory;
    }

    public OssToken getToken() {
        return token;
    }

    public void setRemote_directory(RemoteDirector remote_directory) {
        this.remote_directory = remote_directory;
    }

    public void setToken(OssToken token) {
        this.token = token;
    }
}
