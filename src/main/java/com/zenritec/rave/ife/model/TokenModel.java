/*
 * Token data parsed per asset by TokenLoader, including a server URL.
 */
package com.zenritec.rave.ife.model;

public class TokenModel {
    public String token;
    public String ticket;
    public String serverUrl;

    public String getServerUrl() {
        return serverUrl;
    }
}
