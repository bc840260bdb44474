/*
 * Builds the HttpManager for dependency injection by pulling ten collaborators from their
 * providers and handing them to FireTvAIVApplicationModule.provideHttpManager. Those collaborators
 * are a Context, account and token managers, two token shims, a profile manager, an account type
 * mapper, and connection and authentication factories. The module and all ten providers are fixed
 * when the object is built through the constructor or create. get resolves them only when an
 * HttpManager is requested. get and the static provideHttpManager both null-check the module's
 * result, so a null surfaces here as a NullPointerException rather than reaching callers.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.http.HttpManager;
import com.amazon.tv.utils.AccountTypeMapper;
import com.amazon.tv.utils.AuthenticatedUrlConnectionFactory;
import com.amazon.tv.utils.identity.AuthUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FireTvAIVApplicationModule_ProvideHttpManagerFactory implements Factory<HttpManager> {
    /**
     * Module whose provideHttpManager does the actual construction; this factory only gathers the
     * arguments for it.
     */
    public final FireTvAIVApplicationModule module;

    /**
     * Each provider field below supplies one argument of provideHttpManager, in the same position
     * as declared here, and none is queried until get runs.
     */
    public final Provider<Context> contextProvider;

    public final Provider<MAPAccountManager> accountManagerProvider;

    public final Provider<TokenManagement> tokenManagementProvider;

    public final Provider<AuthUtil.TokenKeysShim> tokenKeysShimProvider;

    public final Provider<AmazonProfileManager> profileManagerProvider;

    public final Provider<MultipleAccountManager> multipleAccountManagerProvider;

    public final Provider<AccountTypeMapper> accountTypeMapperProvider;

    public final Provider<AuthenticatedUrlConnectionFactory> authenticatedUrlConnectionFactoryProvider;

    public final Provider<AuthenticationMethodFactory> authenticationMethodFactoryProvider;

    public final Provider<AuthUtil.ActorAccessTokenShim> actorAccessTokenShimProvider;

    /**
     * Only stores the module and providers without calling any of them, so a dependency that
     * cannot be resolved shows up in get, not here.
     */
    public FireTvAIVApplicationModule_ProvideHttpManagerFactory(FireTvAIVApplicationModule module,
            Provider<Context> contextProvider,
            Provider<MAPAccountManager> accountManagerProvider,
            Provider<TokenManagement> tokenManagementProvider,
            Provider<AuthUtil.TokenKeysShim> tokenKeysShimProvider,
            Provider<AmazonProfileManager> profileManagerProvider,
            Provider<MultipleAccountManager> multipleAccountManagerProvider,
            Provider<AccountTypeMapper> accountTypeMapperProvider,
            Provider<AuthenticatedUrlConnectionFactory> authenticatedUrlConnectionFactoryProvider,
            Provider<AuthenticationMethodFactory> authenticationMethodFactoryProvider,
            Provider<AuthUtil.ActorAccessTokenShim> actorAccessTokenShimProvider) {  
        this.module = module;
        this.contextProvider = contextProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.tokenManagementProvider = tokenManagementProvider;
        this.tokenKeysShimProvider = tokenKeysShimProvider;
        this.profileManagerProvider = profileManagerProvider;
        this.multipleAccountManagerProvider = multipleAccountManagerProvider;
        this.accountTypeMapperProvider = accountTypeMapperProvider;
        this.authenticatedUrlConnectionFactoryProvider = authenticatedUrlConnectionFactoryProvider;
        this.authenticationMethodFactoryProvider = authenticationMethodFactoryProvider;
        this.actorAccessTokenShimProvider = actorAccessTokenShimProvider;
    }

    @Override
    public HttpManager get() {  
        // Arguments are evaluated left to right, so providers are queried from contextProvider
        // through actorAccessTokenShimProvider. If one throws, the later ones are not queried and
        // the module is not called. A null result throws a NullPointerException carrying the
        // message below.
        return Preconditions.checkNotNull(
            module.provideHttpManager(
                contextProvider.get(), 
                accountManagerProvider.get(), 
                tokenManagementProvider.get(), 
                tokenKeysShimProvider.get(), 
                profileManagerProvider.get(), 
                multipleAccountManagerProvider.get(), 
                accountTypeMapperProvider.get(), 
                authenticatedUrlConnectionFactoryProvider.get(), 
                authenticationMethodFactoryProvider.get(), 
                actorAccessTokenShimProvider.get()), 
            "Cannot return null from a non-@Nullable @Provides method");  
    }

    /**
     * Static equivalent of the constructor: it takes the same arguments in the same order and
     * passes them through unchanged.
     */
    public static FireTvAIVApplicationModule_ProvideHttpManagerFactory create(FireTvAIVApplicationModule module,
            Provider<Context> contextProvider,
            Provider<MAPAccountManager> accountManagerProvider,
            Provider<TokenManagement> tokenManagementProvider,
            Provider<AuthUtil.TokenKeysShim> tokenKeysShimProvider,
            Provider<AmazonProfileManager> profileManagerProvider,
            Provider<MultipleAccountManager> multipleAccountManagerProvider,
            Provider<AccountTypeMapper> accountTypeMapperProvider,
            Provider<AuthenticatedUrlConnectionFactory> authenticatedUrlConnectionFactoryProvider,
            Provider<AuthenticationMethodFactory> authenticationMethodFactoryProvider,
            Provider<AuthUtil.ActorAccessTokenShim> actorAccessTokenShimProvider) {  
        return new FireTvAIVApplicationModule_ProvideHttpManagerFactory(module, contextProvider, accountManagerProvider, tokenManagementProvider, tokenKeysShimProvider, profileManagerProvider, multipleAccountManagerProvider, accountTypeMapperProvider, authenticatedUrlConnectionFactoryProvider, authenticationMethodFactoryProvider, actorAccessTokenShimProvider);
    }

    /**
     * For callers that already hold resolved dependencies: it skips the providers entirely and
     * applies the same null check to the module's result.
     */
    public static HttpManager provideHttpManager(FireTvAIVApplicationModule instance, Context context, MAPAccountManager accountPool, TokenManagement tokenCache, AuthUtil.TokenKeysShim tokenKeysShim, AmazonProfileManager profileManager, MultipleAccountManager multipleAccountManager, AccountTypeMapper accountTypeMapper, AuthenticatedUrlConnectionFactory authenticatedUrlConnectionFactory, AuthenticationMethodFactory authenticationMethodFactory, AuthUtil.ActorAccessTokenShim actorAccessTokenShim) {  
        return Preconditions.checkNotNull(instance.provideHttpManager(context, accountPool, tokenCache, tokenKeysShim, profileManager, multipleAccountManager, accountTypeMapper, authenticatedUrlConnectionFactory, authenticationMethodFactory, actorAccessTokenShim), "Cannot return null from a non-@Nullable @Provides method");  
    }
}
