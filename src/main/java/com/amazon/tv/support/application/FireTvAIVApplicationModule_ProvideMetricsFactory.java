/*
 * Supplies the IMetricsReporter by resolving a MinervaMetricsService from its provider and passing
 * it to FireTvAIVApplicationModule.provideMetrics. A null result is rejected with a
 * NullPointerException. The service comes from its own provider, so whatever supplies
 * MinervaMetricsService must be resolvable by the time get runs.
 */
package com.amazon.tv.support.application;

import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.firetvdevicemetricslibrary.minerva.MinervaMetricsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FireTvAIVApplicationModule_ProvideMetricsFactory implements Factory<IMetricsReporter> {
    public final FireTvAIVApplicationModule module;

    public final Provider<MinervaMetricsService> minervaMetricsServiceProvider;

    public FireTvAIVApplicationModule_ProvideMetricsFactory(FireTvAIVApplicationModule module,
            Provider<MinervaMetricsService> minervaMetricsServiceProvider) {  
        this.module = module;
        this.minervaMetricsServiceProvider = minervaMetricsServiceProvider;
    }

    @Override
    public IMetricsReporter get() {  
        return Preconditions.checkNotNull(
            module.provideMetrics(
                minervaMetricsServiceProvider.get()), 
            "Cannot return null from a non-@Nullable @Provides method");  
    }

    public static FireTvAIVApplicationModule_ProvideMetricsFactory create(FireTvAIVApplicationModule module,
            Provider<MinervaMetricsService> minervaMetricsServiceProvider) {  
        return new FireTvAIVApplicationModule_ProvideMetricsFactory(module, minervaMetricsServiceProvider);
    }

    /**
     * Same null-checked call for a caller that already has the service instance, bypassing the
     * provider.
     */
    public static IMetricsReporter provideMetrics(FireTvAIVApplicationModule instance, MinervaMetricsService minervaMetricsService) {  
        return Preconditions.checkNotNull(instance.provideMetrics(minervaMetricsService), "Cannot return null from a non-@Nullable @Provides method");  
    }
}
