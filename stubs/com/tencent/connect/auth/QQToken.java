/*
 * Stand-in for the QQ Connect SDK's QQToken (com.tencent.connect.auth): the access token and
 * open id of a QQ session, kept in memory.
 */
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;
    /** When the token runs out (System.currentTimeMillis()); 0 = no token. */
    private long expiresAt;

    /** appId: the QQ Connect app the session belongs to. */
    public QQToken(String appId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn is the token's lifetime in seconds, as QQ sends it; a bad value leaves it expired. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn.trim());
        } catch (RuntimeException e) {
            seconds = 0;
        }
        expiresAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** A session is valid while it has a token that has not run out. */
    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresAt;
    }
}
