/*
 * Supplies the component's bindings for the application context, account and authentication
 * helpers, HTTP networking and metrics, all derived from the Application passed to the
 * constructor. Most methods build a new object for each request; the two @Reusable ones let Dagger
 * hand out a cached instance. CustomerAttributeStore and AmazonProfileManager come from those
 * classes' own static accessors. provideHttpManager combines ten dependencies resolved by the
 * component, and provideMetrics builds and starts a metrics reporter before handing it out.
 */
package com.amazon.tv.support.application;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.firetvdevicemetricslibrary.CompoundMetricsService;
import com.amazon.tv.firetvdevicemetricslibrary.DiebusMetricsReporter;
import com.amazon.tv.firetvdevicemetricslibrary.IDiebusMetricRecorder;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.firetvdevicemetricslibrary.MetricRecorderSelector;
import com.amazon.tv.firetvdevicemetricslibrary.minerva.MinervaMetricsService;
import com.amazon.tv.http.HttpManager;
import com.amazon.tv.support.purchase.PurchaseActivityDI;
import com.amazon.tv.utils.AccountTypeMapper;
import com.amazon.tv.utils.AuthenticatedUrlConnectionFactory;
import com.amazon.tv.utils.identity.AuthUtil;

import dagger.Provides;
import dagger.Reusable;

import java.util.Arrays;
import java.util.List;

/**
 * Application module for the FireTvAIVApplication.
 */
@dagger.Module
public class FireTvAIVApplicationModule {
    /**
     * Every Context binding in this module goes through this Application.
     */
    public final Application mApplication;

    public FireTvAIVApplicationModule(final Application application) {
        mApplication = application;
    }

    @Provides
    public Context provideApplicationContext() {
        // Returns getApplicationContext() rather than the Application itself; every Context
        // parameter in this module is satisfied by it.
        return mApplication.getApplicationContext();
    }

    @Provides
    public AccountTypeMapper provideAccountTypeMapper() {
        return new AccountTypeMapper();
    }

    @Provides
    public AuthenticationMethodFactory provideAuthenticationMethodFactory(
            @NonNull final Context context) {
        return new AuthenticationMethodFactory(context);
    }

    @Provides
    public AmazonProfileManager providesProfileManager(@NonNull final Context applicationContext) {
        return AmazonProfileManager.getAmazonProfileManager(applicationContext);
    }

    @Provides
    @Reusable
    public CustomerAttributeStore providesCustomerAttributeStore(@NonNull final Context context) {
        return CustomerAttributeStore.getInstance(context);
    }

    @Provides
    @Reusable
    public PurchaseActivityDI.PurchaseErrorResponseHandler providesPurchaseErrorResponseHandler(@NonNull final Context context) {
        return new PurchaseActivityDI.PurchaseErrorResponseHandler(context);
    }

    @Provides
    public AuthUtil.ActorAccessTokenShim provideActorAccessTokenShim() {
        return new AuthUtil.ActorAccessTokenShim();
    }

    @Provides
    public AuthenticatedUrlConnectionFactory provideAuthenticatedUrlConnectionFactory() {
        return new AuthenticatedUrlConnectionFactory();
    }

    @Provides
    public HttpManager provideHttpManager(
            @NonNull final Context context,
            @NonNull final MAPAccountManager mapAccountManager,
            @NonNull final TokenManagement tokenManagement,
            @NonNull final AuthUtil.TokenKeysShim tokenKeysShim,
            @NonNull final AmazonProfileManager profileManager,
            @NonNull final MultipleAccountManager multipleAccountManager,
            @NonNull final AccountTypeMapper accountTypeMapper,
            @NonNull final AuthenticatedUrlConnectionFactory authenticatedUrlConnectionFactory,
            @NonNull final AuthenticationMethodFactory authenticationMethodFactory,
            @NonNull final AuthUtil.ActorAccessTokenShim actorAccessTokenShim) {
        // Arguments are passed in the order the HttpManager constructor expects; @NonNull here is
        // an annotation only, not a runtime check.
        return new HttpManager(
                context,
                mapAccountManager,
                tokenManagement,
                tokenKeysShim,
                profileManager,
                multipleAccountManager,
                accountTypeMapper,
                authenticatedUrlConnectionFactory,
                authenticationMethodFactory,
                actorAccessTokenShim);
    }

    @Provides
    public IMetricsReporter provideMetrics(MinervaMetricsService minervaMetricsService) {
        // The selector maps each channel to a recorder: MINERVA_ONLY goes straight to the Minerva
        // service, and ALL goes to a compound service whose list holds just that same service, so
        // both channels reach one recorder.
        MetricRecorderSelector metricRecorderSelector = new MetricRecorderSelector();

        List<IDiebusMetricRecorder> recorders = Arrays.asList(
                new IDiebusMetricRecorder[]{minervaMetricsService});
        CompoundMetricsService compoundMetricsService = new CompoundMetricsService(recorders);

        metricRecorderSelector.addMetricRecorder(IMetricsReporter.MetricChannel.MINERVA_ONLY, minervaMetricsService);
        metricRecorderSelector.addMetricRecorder(IMetricsReporter.MetricChannel.ALL, compoundMetricsService);

        DiebusMetricsReporter diebusMetricsReporter = DiebusMetricsReporter.create(metricRecorderSelector);
        // Started before it is returned; the binding is unscoped, so each injection point creates
        // and starts its own reporter.
        diebusMetricsReporter.start();
        return diebusMetricsReporter;
    }

    @Provides
    public MinervaMetricsService provideMinervaMetricsService(@NonNull final Context context) {
        // Each call creates a new service; provideMetrics receives one through its parameter.
        return new MinervaMetricsService(context, "FireTvAIVProxy");
    }

    @Provides
    public MultipleAccountManager provideMultipleAccountManager(@NonNull final Context context) {
        // Builds a new manager for each request from the application context.
        return new MultipleAccountManager(context);
    }
}
