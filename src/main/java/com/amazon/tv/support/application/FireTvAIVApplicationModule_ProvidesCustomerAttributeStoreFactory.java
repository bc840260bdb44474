/*
 * Supplies a CustomerAttributeStore by resolving a Context and passing it to
 * FireTvAIVApplicationModule.providesCustomerAttributeStore. A null store from the module becomes
 * a NullPointerException here. The provider is stored at construction and queried only inside get,
 * so building this object never touches the Context.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FireTvAIVApplicationModule_ProvidesCustomerAttributeStoreFactory implements Factory<CustomerAttributeStore> {
    public final FireTvAIVApplicationModule module;

    public final Provider<Context> contextProvider;

    public FireTvAIVApplicationModule_ProvidesCustomerAttributeStoreFactory(FireTvAIVApplicationModule module,
            Provider<Context> contextProvider) {  
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public CustomerAttributeStore get() {  
        return Preconditions.checkNotNull(
            module.providesCustomerAttributeStore(
                contextProvider.get()), 
            "Cannot return null from a non-@Nullable @Provides method");  
    }

    public static FireTvAIVApplicationModule_ProvidesCustomerAttributeStoreFactory create(FireTvAIVApplicationModule module,
            Provider<Context> contextProvider) {  
        return new FireTvAIVApplicationModule_ProvidesCustomerAttributeStoreFactory(module, contextProvider);
    }

    /**
     * Variant taking a resolved Context directly, with the provider bypassed but the null check
     * kept.
     */
    public static CustomerAttributeStore providesCustomerAttributeStore(FireTvAIVApplicationModule instance, Context context) {  
        return Preconditions.checkNotNull(instance.providesCustomerAttributeStore(context), "Cannot return null from a non-@Nullable @Provides method");  
    }
}
