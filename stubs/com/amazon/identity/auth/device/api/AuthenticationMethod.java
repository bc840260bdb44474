/*
 * Stand-in for the account service's authentication method: the account and kind a request
 * is made with.
 */
package com.amazon.identity.auth.device.api;

public class AuthenticationMethod {
    public final String mAccount;
    public final AuthenticationType mType;

    AuthenticationMethod(String account, AuthenticationType type) {
        mAccount = account;
        mType = type;
    }
}
