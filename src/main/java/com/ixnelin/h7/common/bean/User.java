package com.ixnelin.h7.common.bean;

/**
 * The logged-in user, rebuilt from the stored username and password.
 */
public class User extends BaseBean {
    private String username;
    private String psw;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }
}
