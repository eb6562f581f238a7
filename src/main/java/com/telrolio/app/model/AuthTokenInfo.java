/*
 * Carries the server's access and refresh tokens beside the credentials used to get them. The
 * tokens can only be read here, while callers set the four credential fields.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * The OAuth token the server returns from /oauth/token, with the credentials it was asked with.
 */
public class AuthTokenInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * access_token and refresh_token have no setters, so they hold a value only when
     * deserialization fills them; on a newly built object both return null.
     */
    private String access_token;
    private String refresh_token;
    private String username;
    private String password;
    private String clientId;
    private String secret;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
