// Stand-in for the sign-in SDK, which can't be had: a signed-in account and its ticket.
package com.xzhd.center.android.pass_account_sdk_web_java.model;

public class LoginInfo {
    private final String account;
    private final String ticket;

    public LoginInfo(String account, String ticket) {
        this.account = account;
        this.ticket = ticket;
    }

    public String getAccount() {
        return account;
    }

    public String getTicket() {
        return ticket;
    }
}
