/*
 * Assembles the application's dependency graph: the builder takes the two modules, the constructor
 * wires every provider once in initialize, and inject gives the application its account manager
 * and a dispatching injector. That injector maps four classes to subcomponent factories; each
 * subcomponent is an inner class that reads the parent's providers, so the context, metrics
 * reporter and HttpManager it injects are the single copies held by this component. Cached objects
 * live in provider fields, so sharing is per component instance.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.http.HttpManager;
import com.amazon.tv.support.purchase.PurchaseActivityDI;
import com.amazon.tv.support.purchase.PurchaseActivityDI_MembersInjector;
import com.amazon.tv.support.purchase.oneclicksettings.OneClickPaymentSettingsActivity;
import com.amazon.tv.support.purchase.oneclicksettings.OneClickPaymentSettingsActivity_MembersInjector;
import com.amazon.tv.support.subscription.GetEligibleOffersService;
import com.amazon.tv.support.subscription.GetEligibleOffersService_MembersInjector;
import com.amazon.tv.support.subscription.OnDeviceSubscriptionActivity;
import com.amazon.tv.support.subscription.OnDeviceSubscriptionActivity_MembersInjector;
import com.amazon.tv.utils.identity.AuthUtil;
import com.google.common.collect.ImmutableMap;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerIFireTvAIVApplicationComponent implements IFireTvAIVApplicationComponent {
  // Kept after construction because the purchase subcomponent builds its own providers from this
  // module each time one is created.
  public final FireTvAIVApplicationModule fireTvAIVApplicationModule;

  // Wrapped in SingleCheck: the account manager is built on the first get and reused, though
  // concurrent first calls may each build one.
  public Provider<MAPAccountManager> provideAccountManagerProvider;

  // The four factory providers are not cached; each get returns a new subcomponent factory that
  // holds nothing but its link to this component.
  public Provider<FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector.PurchaseActivityDISubcomponent.Factory> purchaseActivityDISubcomponentFactoryProvider;

  public Provider<FireTvAIVApplicationAbstractModule_GetEligibleOffersService.GetEligibleOffersServiceSubcomponent.Factory> getEligibleOffersServiceSubcomponentFactoryProvider;

  public Provider<FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity.OnDeviceSubscriptionActivitySubcomponent.Factory> onDeviceSubscriptionActivitySubcomponentFactoryProvider;

  public Provider<FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity.OneClickPaymentSettingsActivitySubcomponent.Factory> oneClickPaymentSettingsActivitySubcomponentFactoryProvider;

  public Provider<Context> provideApplicationContextProvider;

  // Raw Provider fields carry no element type here; like the typed ones they are filled in
  // initialize, and several feed the HttpManager provider.
  public Provider provideMinervaMetricsServiceProvider;

  public Provider<IMetricsReporter> provideMetricsProvider;

  public Provider<TokenManagement> provideTokenManagementProvider;

  public Provider<AuthUtil.TokenKeysShim> provideTokenKeysProvider;

  public Provider providesProfileManagerProvider;

  public Provider provideMultipleAccountManagerProvider;

  public Provider provideAccountTypeMapperProvider;

  public Provider provideAuthenticatedUrlConnectionFactoryProvider;

  public Provider provideAuthenticationMethodFactoryProvider;

  public Provider provideActorAccessTokenShimProvider;

  public Provider<HttpManager> provideHttpManagerProvider;

  // Private so the component is only created through Builder, which has already checked that
  // neither module is null.
  private DaggerIFireTvAIVApplicationComponent(FireTvAIVApplicationModule fireTvAIVApplicationModuleParam, AuthModule authModuleParam) {
    this.fireTvAIVApplicationModule = fireTvAIVApplicationModuleParam;
    initialize(fireTvAIVApplicationModuleParam, authModuleParam);
  }

  // Only way to get a Builder; both module setters must be called before build.
  public static Builder builder() {
    return new Builder();
  }

  // Builds a new DispatchingAndroidInjector on each call from the class-keyed map below and an
  // empty second map.
  public final DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.of());
  }

  public final Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    // Four entries, one per injectable class, each paired with the provider of its subcomponent
    // factory; the raw casts let the differently typed providers share one value type. A class
    // without an entry here has no subcomponent for the dispatching injector to find.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>of(PurchaseActivityDI.class, ((Provider) purchaseActivityDISubcomponentFactoryProvider), GetEligibleOffersService.class, ((Provider) getEligibleOffersServiceSubcomponentFactoryProvider), OnDeviceSubscriptionActivity.class, ((Provider) onDeviceSubscriptionActivitySubcomponentFactoryProvider), OneClickPaymentSettingsActivity.class, ((Provider) oneClickPaymentSettingsActivitySubcomponentFactoryProvider));
  }

  // Order matters: each factory receives the current value of the provider fields passed to it, so
  // a provider must be assigned before any line that passes it on; moving the context provider
  // below the metrics service, for example, would hand that factory a null field.
  @SuppressWarnings("unchecked")
  public final void initialize(final FireTvAIVApplicationModule fireTvAIVApplicationModuleParam,
      final AuthModule authModuleParam) {
    // The three AuthModule bindings use SingleCheck to match @Reusable; the application module's
    // bindings use DoubleCheck, which builds at most once even under concurrent gets.
    this.provideAccountManagerProvider = SingleCheck.provider(AuthModule_ProvideAccountManagerFactory.create(authModuleParam));
    // Each get creates a new inner factory; nothing is cached because the factory holds no state
    // beyond its link to this component.
    this.purchaseActivityDISubcomponentFactoryProvider = new Provider<FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector.PurchaseActivityDISubcomponent.Factory>() {
      @Override
      public FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector.PurchaseActivityDISubcomponent.Factory get(
          ) {
        return new PurchaseActivityDISubcomponentFactory();
      }
    };
    this.getEligibleOffersServiceSubcomponentFactoryProvider = new Provider<FireTvAIVApplicationAbstractModule_GetEligibleOffersService.GetEligibleOffersServiceSubcomponent.Factory>() {
      @Override
      public FireTvAIVApplicationAbstractModule_GetEligibleOffersService.GetEligibleOffersServiceSubcomponent.Factory get(
          ) {
        return new GetEligibleOffersServiceSubcomponentFactory();
      }
    };
    this.onDeviceSubscriptionActivitySubcomponentFactoryProvider = new Provider<FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity.OnDeviceSubscriptionActivitySubcomponent.Factory>() {
      @Override
      public FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity.OnDeviceSubscriptionActivitySubcomponent.Factory get(
          ) {
        return new OnDeviceSubscriptionActivitySubcomponentFactory();
      }
    };
    this.oneClickPaymentSettingsActivitySubcomponentFactoryProvider = new Provider<FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity.OneClickPaymentSettingsActivitySubcomponent.Factory>() {
      @Override
      public FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity.OneClickPaymentSettingsActivitySubcomponent.Factory get(
          ) {
        return new OneClickPaymentSettingsActivitySubcomponentFactory();
      }
    };
    // Context comes first because the metrics service, profile manager, multiple-account manager,
    // authentication-method factory, HttpManager and the purchase subcomponent's providers all
    // take it.
    this.provideApplicationContextProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideApplicationContextFactory.create(fireTvAIVApplicationModuleParam));
    this.provideMinervaMetricsServiceProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideMinervaMetricsServiceFactory.create(fireTvAIVApplicationModuleParam, provideApplicationContextProvider));
    // The chain runs context, then metrics service, then metrics reporter, each created at most
    // once per component.
    this.provideMetricsProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideMetricsFactory.create(fireTvAIVApplicationModuleParam, provideMinervaMetricsServiceProvider));
    this.provideTokenManagementProvider = SingleCheck.provider(AuthModule_ProvideTokenManagementFactory.create(authModuleParam));
    this.provideTokenKeysProvider = SingleCheck.provider(AuthModule_ProvideTokenKeysFactory.create(authModuleParam));
    this.providesProfileManagerProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvidesProfileManagerFactory.create(fireTvAIVApplicationModuleParam, provideApplicationContextProvider));
    this.provideMultipleAccountManagerProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideMultipleAccountManagerFactory.create(fireTvAIVApplicationModuleParam, provideApplicationContextProvider));
    // The account-type mapper, URL connection factory and actor token shim take only the module;
    // their one ordering rule is to come before the HttpManager provider.
    this.provideAccountTypeMapperProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideAccountTypeMapperFactory.create(fireTvAIVApplicationModuleParam));
    this.provideAuthenticatedUrlConnectionFactoryProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideAuthenticatedUrlConnectionFactoryFactory.create(fireTvAIVApplicationModuleParam));
    this.provideAuthenticationMethodFactoryProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideAuthenticationMethodFactoryFactory.create(fireTvAIVApplicationModuleParam, provideApplicationContextProvider));
    this.provideActorAccessTokenShimProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideActorAccessTokenShimFactory.create(fireTvAIVApplicationModuleParam));
    // Assigned last because it takes ten providers from above, among them the three AuthModule
    // ones; DoubleCheck means every subcomponent that injects an HttpManager receives the same
    // object.
    this.provideHttpManagerProvider = DoubleCheck.provider(FireTvAIVApplicationModule_ProvideHttpManagerFactory.create(fireTvAIVApplicationModuleParam, provideApplicationContextProvider, provideAccountManagerProvider, provideTokenManagementProvider, provideTokenKeysProvider, providesProfileManagerProvider, provideMultipleAccountManagerProvider, provideAccountTypeMapperProvider, provideAuthenticatedUrlConnectionFactoryProvider, provideAuthenticationMethodFactoryProvider, provideActorAccessTokenShimProvider));
  }

  // Entry point for the application object; afterwards its account manager and dispatching
  // injector are set.
  @Override
  public void inject(FireTvAIVApplication fireTvApp) {
    injectFireTvAIVApplication(fireTvApp);
  }

  public final FireTvAIVApplication injectFireTvAIVApplication(FireTvAIVApplication instance) {
    // The first get builds the account manager through AuthModule; later gets in this component
    // return the cached one.
    FireTvAIVApplication_MembersInjector.injectMapAccountManager(instance, provideAccountManagerProvider.get());
    // A fresh DispatchingAndroidInjector is built on each inject call, but its map points at this
    // component's providers, so subcomponents still share the parent's cached objects.
    FireTvAIVApplication_MembersInjector.injectSetDispatchingActivityInjector(instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  // Non-static inner class, so every subcomponent it creates can reach the parent's provider
  // fields directly.
  public final class PurchaseActivityDISubcomponentFactory implements FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector.PurchaseActivityDISubcomponent.Factory {
    private PurchaseActivityDISubcomponentFactory() {
    }

    @Override
    public FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector.PurchaseActivityDISubcomponent create(
        PurchaseActivityDI instance) {
      // A null instance throws NullPointerException before any subcomponent is built.
      Preconditions.checkNotNull(instance);
      return new PurchaseActivityDISubcomponentImpl(instance);
    }
  }

  // Graph for one purchase activity: the customer attribute store and error handler are cached per
  // subcomponent, while context and metrics come from the parent and are shared with all other
  // subcomponents.
  public final class PurchaseActivityDISubcomponentImpl implements FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector.PurchaseActivityDISubcomponent {
    public Provider<CustomerAttributeStore> providesCustomerAttributeStoreProvider;

    public Provider<PurchaseActivityDI.PurchaseErrorResponseHandler> providesPurchaseErrorResponseHandlerProvider;

    private PurchaseActivityDISubcomponentImpl(PurchaseActivityDI instance) {

      // Runs in the constructor so both providers exist before inject is called.
      initialize(instance);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final PurchaseActivityDI instance) {
      // Both providers reuse the parent's module and context provider; SingleCheck caches each
      // result only for this subcomponent, so another subcomponent builds its own.
      this.providesCustomerAttributeStoreProvider = SingleCheck.provider(FireTvAIVApplicationModule_ProvidesCustomerAttributeStoreFactory.create(fireTvAIVApplicationModule, provideApplicationContextProvider));
      this.providesPurchaseErrorResponseHandlerProvider = SingleCheck.provider(FireTvAIVApplicationModule_ProvidesPurchaseErrorResponseHandlerFactory.create(fireTvAIVApplicationModule, provideApplicationContextProvider));
    }

    @Override
    public void inject(PurchaseActivityDI instance) {
      injectPurchaseActivityDI(instance);
    }

    /**
     * Sets four dependencies through the members injector; the store and handler are built on the
     * first get, and the context and metrics reporter are the parent's single copies.
     */
    public final PurchaseActivityDI injectPurchaseActivityDI(PurchaseActivityDI instance) {
      PurchaseActivityDI_MembersInjector.injectSetContext(instance, provideApplicationContextProvider.get());
      PurchaseActivityDI_MembersInjector.injectSetCustomerAttributeStore(instance, providesCustomerAttributeStoreProvider.get());
      PurchaseActivityDI_MembersInjector.injectSetPurchaseErrorResponseHandler(instance, providesPurchaseErrorResponseHandlerProvider.get());
      PurchaseActivityDI_MembersInjector.injectSetIMetricsReporter(instance, provideMetricsProvider.get());
      return instance;
    }
  }

  // Same pattern as the purchase factory: rejects a null instance and returns a subcomponent bound
  // to this component.
  public final class GetEligibleOffersServiceSubcomponentFactory implements FireTvAIVApplicationAbstractModule_GetEligibleOffersService.GetEligibleOffersServiceSubcomponent.Factory {
    private GetEligibleOffersServiceSubcomponentFactory() {
    }

    @Override
    public FireTvAIVApplicationAbstractModule_GetEligibleOffersService.GetEligibleOffersServiceSubcomponent create(
        GetEligibleOffersService instance) {
      Preconditions.checkNotNull(instance);
      return new GetEligibleOffersServiceSubcomponentImpl(instance);
    }
  }

  // Holds no providers of its own; its single dependency, the HttpManager, comes from the parent.
  public final class GetEligibleOffersServiceSubcomponentImpl implements FireTvAIVApplicationAbstractModule_GetEligibleOffersService.GetEligibleOffersServiceSubcomponent {
    private GetEligibleOffersServiceSubcomponentImpl(GetEligibleOffersService instance) {

    }

    @Override
    public void inject(GetEligibleOffersService instance) {
      injectGetEligibleOffersService(instance);
    }

    public final GetEligibleOffersService injectGetEligibleOffersService(
        GetEligibleOffersService instance) {
      // The first HttpManager get anywhere in the component builds it; this and the other two
      // subcomponents then receive that same object.
      GetEligibleOffersService_MembersInjector.injectSetHttpManager(instance, provideHttpManagerProvider.get());
      return instance;
    }
  }

  // Creates subcomponents for the on-device subscription activity; a null instance throws before
  // creation.
  public final class OnDeviceSubscriptionActivitySubcomponentFactory implements FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity.OnDeviceSubscriptionActivitySubcomponent.Factory {
    private OnDeviceSubscriptionActivitySubcomponentFactory() {
    }

    @Override
    public FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity.OnDeviceSubscriptionActivitySubcomponent create(
        OnDeviceSubscriptionActivity instance) {
      Preconditions.checkNotNull(instance);
      return new OnDeviceSubscriptionActivitySubcomponentImpl(instance);
    }
  }

  // Holds no state of its own; it injects two of the parent's shared objects.
  public final class OnDeviceSubscriptionActivitySubcomponentImpl implements FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity.OnDeviceSubscriptionActivitySubcomponent {
    private OnDeviceSubscriptionActivitySubcomponentImpl(OnDeviceSubscriptionActivity instance) {

    }

    @Override
    public void inject(OnDeviceSubscriptionActivity instance) {
      injectOnDeviceSubscriptionActivity(instance);
    }

    public final OnDeviceSubscriptionActivity injectOnDeviceSubscriptionActivity(
        OnDeviceSubscriptionActivity instance) {
      // The HttpManager and metrics reporter set here are the same objects given to the other
      // subcomponents that inject them.
      OnDeviceSubscriptionActivity_MembersInjector.injectSetHttpManager(instance, provideHttpManagerProvider.get());
      OnDeviceSubscriptionActivity_MembersInjector.injectSetMetricsReporter(instance, provideMetricsProvider.get());
      return instance;
    }
  }

  // Factory for the one-click payment settings subcomponent, with the same null check and creation
  // as the others.
  public final class OneClickPaymentSettingsActivitySubcomponentFactory implements FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity.OneClickPaymentSettingsActivitySubcomponent.Factory {
    private OneClickPaymentSettingsActivitySubcomponentFactory() {
    }

    @Override
    public FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity.OneClickPaymentSettingsActivitySubcomponent create(
        OneClickPaymentSettingsActivity instance) {
      Preconditions.checkNotNull(instance);
      return new OneClickPaymentSettingsActivitySubcomponentImpl(instance);
    }
  }

  // Injects the same two shared objects as the subscription subcomponent: HttpManager and metrics
  // reporter.
  public final class OneClickPaymentSettingsActivitySubcomponentImpl implements FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity.OneClickPaymentSettingsActivitySubcomponent {
    private OneClickPaymentSettingsActivitySubcomponentImpl(OneClickPaymentSettingsActivity instance) {

    }

    @Override
    public void inject(OneClickPaymentSettingsActivity instance) {
      injectOneClickPaymentSettingsActivity(instance);
    }

    public final OneClickPaymentSettingsActivity injectOneClickPaymentSettingsActivity(
        OneClickPaymentSettingsActivity instance) {
      OneClickPaymentSettingsActivity_MembersInjector.injectSetHttpManager(instance, provideHttpManagerProvider.get());
      OneClickPaymentSettingsActivity_MembersInjector.injectSetMetricsReporter(instance, provideMetricsProvider.get());
      return instance;
    }
  }

  // Both modules are required: each setter throws NullPointerException at once on null, and build
  // throws IllegalStateException naming the module class if a setter was never called.
  public static final class Builder {
    public FireTvAIVApplicationModule fireTvAIVApplicationModule;

    public AuthModule authModule;

    private Builder() {
    }

    public Builder fireTvAIVApplicationModule(FireTvAIVApplicationModule fireTvAIVApplicationModule) {
      this.fireTvAIVApplicationModule = Preconditions.checkNotNull(fireTvAIVApplicationModule);
      return this;
    }

    public Builder authModule(AuthModule authModule) {
      this.authModule = Preconditions.checkNotNull(authModule);
      return this;
    }

    /**
     * Each call constructs a new component with its own cached providers, so objects cached by one
     * built component are not seen by another.
     */
    public IFireTvAIVApplicationComponent build() {
      Preconditions.checkBuilderRequirement(fireTvAIVApplicationModule, FireTvAIVApplicationModule.class);
      Preconditions.checkBuilderRequirement(authModule, AuthModule.class);
      return new DaggerIFireTvAIVApplicationComponent(fireTvAIVApplicationModule, authModule);
    }
  }
}
