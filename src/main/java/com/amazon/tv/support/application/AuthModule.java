/*
 * Dagger module that supplies the account manager, token-key shim and token manager to the
 * component, building the first and last from the context passed in when the module is created.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.utils.identity.AuthUtil;

import dagger.Module;
import dagger.Provides;
import dagger.Reusable;

@Module
public class AuthModule {
    public final Context mContext;
    public AuthModule(Context context) {
        mContext = context;
    }

    @Reusable
    @Provides
    public MAPAccountManager provideAccountManager() {
        return new MAPAccountManager(mContext);
    }

    @Reusable
    @Provides
    public AuthUtil.TokenKeysShim provideTokenKeys() {
        return new AuthUtil.TokenKeysShim();
    }

    @Reusable
    @Provides
    public TokenManagement provideTokenManagement() {
        return new TokenManagement(mContext);
    }
}
