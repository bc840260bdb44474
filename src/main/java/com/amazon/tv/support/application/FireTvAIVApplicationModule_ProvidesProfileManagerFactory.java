/*
 * Supplies an AmazonProfileManager by resolving a Context and handing it to
 * FireTvAIVApplicationModule.providesProfileManager. It raises a NullPointerException if the
 * module returns null. The same manager type is also one of the inputs the HttpManager factory
 * pulls through its own provider.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.android.amazonprofile.AmazonProfileManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FireTvAIVApplicationModule_ProvidesProfileManagerFactory implements Factory<AmazonProfileManager> {
    public final FireTvAIVApplicationModule module;

    public final Provider<Context> contextProvider;

    public FireTvAIVApplicationModule_ProvidesProfileManagerFactory(FireTvAIVApplicationModule module,
            Provider<Context> contextProvider) {  
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public AmazonProfileManager get() {  
        return Preconditions.checkNotNull(
            module.providesProfileManager(
                contextProvider.get()), 
            "Cannot return null from a non-@Nullable @Provides method");  
    }

    public static FireTvAIVApplicationModule_ProvidesProfileManagerFactory create(FireTvAIVApplicationModule module,
            Provider<Context> contextProvider) {  
        return new FireTvAIVApplicationModule_ProvidesProfileManagerFactory(module, contextProvider);
    }

    /**
     * Takes a resolved Context, skips the provider, and applies the same null check.
     */
    public static AmazonProfileManager providesProfileManager(FireTvAIVApplicationModule instance, Context context) {  
        return Preconditions.checkNotNull(instance.providesProfileManager(context), "Cannot return null from a non-@Nullable @Provides method");  
    }
}
