/*
 * Supplies the PurchaseErrorResponseHandler nested in PurchaseActivityDI by resolving a Context
 * and passing it to FireTvAIVApplicationModule.providesPurchaseErrorResponseHandler. The handler
 * is null-checked before being returned, so a null from the module fails here with a
 * NullPointerException. The Context provider is only stored at construction and read inside get.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.tv.support.purchase.PurchaseActivityDI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FireTvAIVApplicationModule_ProvidesPurchaseErrorResponseHandlerFactory implements Factory<PurchaseActivityDI.PurchaseErrorResponseHandler> {
    public final FireTvAIVApplicationModule module;

    public final Provider<Context> contextProvider;

    public FireTvAIVApplicationModule_ProvidesPurchaseErrorResponseHandlerFactory(
            FireTvAIVApplicationModule module, Provider<Context> contextProvider) {  
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public PurchaseActivityDI.PurchaseErrorResponseHandler get() {  
        return Preconditions.checkNotNull(
            module.providesPurchaseErrorResponseHandler(
                contextProvider.get()), 
            "Cannot return null from a non-@Nullable @Provides method");  
    }

    public static FireTvAIVApplicationModule_ProvidesPurchaseErrorResponseHandlerFactory create(
            FireTvAIVApplicationModule module, Provider<Context> contextProvider) {  
        return new FireTvAIVApplicationModule_ProvidesPurchaseErrorResponseHandlerFactory(module, contextProvider);
    }

    /**
     * Variant for a caller that already has the Context: it bypasses the provider but keeps the
     * null check.
     */
    public static PurchaseActivityDI.PurchaseErrorResponseHandler providesPurchaseErrorResponseHandler(FireTvAIVApplicationModule instance, Context context) {  
        return Preconditions.checkNotNull(instance.providesPurchaseErrorResponseHandler(context), "Cannot return null from a non-@Nullable @Provides method");  
    }
}
