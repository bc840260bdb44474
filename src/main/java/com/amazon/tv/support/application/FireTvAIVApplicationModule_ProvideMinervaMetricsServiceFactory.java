/*
 * Supplies a MinervaMetricsService by resolving a Context from appContextProvider and passing it
 * to FireTvAIVApplicationModule.provideMinervaMetricsService. The result is null-checked, so a
 * module that returns null fails at this point with a NullPointerException instead of handing null
 * onward to the metrics reporter factory.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.tv.firetvdevicemetricslibrary.minerva.MinervaMetricsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FireTvAIVApplicationModule_ProvideMinervaMetricsServiceFactory implements Factory<MinervaMetricsService> {
    public final FireTvAIVApplicationModule module;

    /**
     * Context provider, resolved only inside get and never in the constructor.
     */
    public final Provider<Context> appContextProvider;

    public FireTvAIVApplicationModule_ProvideMinervaMetricsServiceFactory(FireTvAIVApplicationModule module,
            Provider<Context> appContextProvider) {  
        this.module = module;
        this.appContextProvider = appContextProvider;
    }

    @Override
    public MinervaMetricsService get() {  
        return Preconditions.checkNotNull(
            module.provideMinervaMetricsService(
                appContextProvider.get()), 
            "Cannot return null from a non-@Nullable @Provides method");  
    }

    public static FireTvAIVApplicationModule_ProvideMinervaMetricsServiceFactory create(FireTvAIVApplicationModule module,
            Provider<Context> appContextProvider) {  
        return new FireTvAIVApplicationModule_ProvideMinervaMetricsServiceFactory(module, appContextProvider);
    }

    /**
     * Takes an already resolved Context and applies the same null check as get.
     */
    public static MinervaMetricsService provideMinervaMetricsService(FireTvAIVApplicationModule instance, Context context) {  
        return Preconditions.checkNotNull(instance.provideMinervaMetricsService(context), "Cannot return null from a non-@Nullable @Provides method");  
    }
}
