/*
 * Supplies a MultipleAccountManager by resolving a Context and calling
 * FireTvAIVApplicationModule.provideMultipleAccountManager with it. It throws a
 * NullPointerException if the module returns null. The constructor only stores the provider, so
 * the Context is first requested when get runs.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.identity.auth.device.api.MultipleAccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FireTvAIVApplicationModule_ProvideMultipleAccountManagerFactory implements Factory<MultipleAccountManager> {
    public final FireTvAIVApplicationModule module;

    public final Provider<Context> contextProvider;

    public FireTvAIVApplicationModule_ProvideMultipleAccountManagerFactory(FireTvAIVApplicationModule module,
            Provider<Context> contextProvider) {  
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public MultipleAccountManager get() {  
        return Preconditions.checkNotNull(
            module.provideMultipleAccountManager(
                contextProvider.get()), 
            "Cannot return null from a non-@Nullable @Provides method");  
    }

    /**
     * Wraps the constructor; both arguments pass through unchanged.
     */
    public static FireTvAIVApplicationModule_ProvideMultipleAccountManagerFactory create(FireTvAIVApplicationModule module,
            Provider<Context> contextProvider) {  
        return new FireTvAIVApplicationModule_ProvideMultipleAccountManagerFactory(module, contextProvider);
    }

    /**
     * For callers already holding a Context: it skips the provider and keeps the same null check.
     */
    public static MultipleAccountManager provideMultipleAccountManager(FireTvAIVApplicationModule instance, Context context) {  
        return Preconditions.checkNotNull(instance.provideMultipleAccountManager(context), "Cannot return null from a non-@Nullable @Provides method");  
    }
}
