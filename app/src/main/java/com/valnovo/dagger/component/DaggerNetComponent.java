/*
 * Builds one object graph of networking, preference and helper objects, and then fills those
 * objects into activities and fragments. The Builder takes a NetModule and an AppModule, which
 * must both be set, and an optional APIModule. build passes them to the private constructor, which
 * runs initialize once to wire every Provider. Each provider is wrapped in DoubleCheck, so its
 * object is made on the first get and then reused for the life of the component. The Application
 * provider feeds SharedPreferences, the cache, CommonUtils, SharedPref and Validation. Gson and
 * the OkHttpClient feed Retrofit, which feeds the SBAppInterface, and both inject methods read
 * from these shared providers.
 */
package com.valnovo.dagger.component;

import android.app.Application;
import android.content.SharedPreferences;

import com.valnovo.AbstractFragment;
import com.valnovo.AbstractFragment_MembersInjector;
import com.valnovo.BaseActivity;
import com.valnovo.BaseActivity_MembersInjector;
import com.valnovo.common.CommonUtils;
import com.valnovo.common.SharedPref;
import com.valnovo.common.Validation;
import com.valnovo.dagger.module.APIModule;
import com.valnovo.dagger.module.APIModule_ProvideSbAppInterfaceFactory;
import com.valnovo.dagger.module.AppModule;
import com.valnovo.dagger.module.AppModule_ProvideApplication$app_fullversionReleaseFactory;
import com.valnovo.dagger.module.NetModule;
import com.valnovo.dagger.module.NetModule_ProvideCommonUtils$app_fullversionReleaseFactory;
import com.valnovo.dagger.module.NetModule_ProvideGson$app_fullversionReleaseFactory;
import com.valnovo.dagger.module.NetModule_ProvideOkHttpCache$app_fullversionReleaseFactory;
import com.valnovo.dagger.module.NetModule_ProvideOkHttpClientFactory;
import com.valnovo.dagger.module.NetModule_ProvidePref$app_fullversionReleaseFactory;
import com.valnovo.dagger.module.NetModule_ProvideRetrofitFactory;
import com.valnovo.dagger.module.NetModule_ProvideSharedPreferences$app_fullversionReleaseFactory;
import com.valnovo.dagger.module.NetModule_ProvideValidation$app_fullversionReleaseFactory;
import com.valnovo.rest.SBAppInterface;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * One instance of this class owns one set of singletons, so two components built from separate
 * builders hold separate copies of every object.
 */
public final class DaggerNetComponent implements NetComponent {
  /**
   * Root of the graph: SharedPreferences, the cache, CommonUtils, SharedPref and Validation all
   * read the Application through this provider.
   */
  private Provider<Application> provideApplication$app_fullversionReleaseProvider;

  private Provider<SharedPreferences> provideSharedPreferences$app_fullversionReleaseProvider;

  private Provider<Gson> provideGson$app_fullversionReleaseProvider;

  private Provider<Cache> provideOkHttpCache$app_fullversionReleaseProvider;

  /**
   * Draws on the cache provider, so the first client that is built also forces the cache to be
   * built.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<SBAppInterface> provideSbAppInterfaceProvider;

  private Provider<CommonUtils> provideCommonUtils$app_fullversionReleaseProvider;

  private Provider<SharedPref> providePref$app_fullversionReleaseProvider;

  private Provider<Validation> provideValidation$app_fullversionReleaseProvider;

  /**
   * Private, so instances come only from Builder.build; initialize must finish here before either
   * inject method can read a provider.
   */
  private DaggerNetComponent(NetModule netModuleParam, AppModule appModuleParam,
      APIModule aPIModuleParam) {
    initialize(netModuleParam, appModuleParam, aPIModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call copies the current field value, so every provider must be
   * assigned before a later factory takes it. If Retrofit were wired before the OkHttpClient, its
   * factory would hold null and fail on its first get.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final NetModule netModuleParam,
      final AppModule appModuleParam,
      final APIModule aPIModuleParam) {

    // DoubleCheck keeps the first Application returned, so every dependent factory sees the same
    // object.
    this.provideApplication$app_fullversionReleaseProvider =
        DoubleCheck.provider(
      AppModule_ProvideApplication$app_fullversionReleaseFactory.create(appModuleParam));

    this.provideSharedPreferences$app_fullversionReleaseProvider =
        DoubleCheck.provider(
      NetModule_ProvideSharedPreferences$app_fullversionReleaseFactory.create(
          netModuleParam, provideApplication$app_fullversionReleaseProvider));

    this.provideGson$app_fullversionReleaseProvider =
        DoubleCheck.provider(NetModule_ProvideGson$app_fullversionReleaseFactory.create(
          netModuleParam));

    this.provideOkHttpCache$app_fullversionReleaseProvider =
        DoubleCheck.provider(NetModule_ProvideOkHttpCache$app_fullversionReleaseFactory.create(
          netModuleParam, provideApplication$app_fullversionReleaseProvider));

    this.provideOkHttpClientProvider =
        DoubleCheck.provider(NetModule_ProvideOkHttpClientFactory.create(
          netModuleParam, provideOkHttpCache$app_fullversionReleaseProvider));

    // Example of the lazy chain: the first get on the SBAppInterface provider asks for Retrofit,
    // which asks for Gson and the client, and the client asks for the cache, which asks for the
    // Application. Each one is then kept for later calls.
    this.provideRetrofitProvider =
        DoubleCheck.provider(NetModule_ProvideRetrofitFactory.create(
          netModuleParam,
          provideGson$app_fullversionReleaseProvider,
          provideOkHttpClientProvider));

    this.provideSbAppInterfaceProvider =
        DoubleCheck.provider(APIModule_ProvideSbAppInterfaceFactory.create(
          aPIModuleParam, provideRetrofitProvider));

    this.provideCommonUtils$app_fullversionReleaseProvider =
        DoubleCheck.provider(NetModule_ProvideCommonUtils$app_fullversionReleaseFactory.create(
          netModuleParam, provideApplication$app_fullversionReleaseProvider));

    this.providePref$app_fullversionReleaseProvider =
        DoubleCheck.provider(NetModule_ProvidePref$app_fullversionReleaseFactory.create(
          netModuleParam, provideApplication$app_fullversionReleaseProvider));

    this.provideValidation$app_fullversionReleaseProvider =
        DoubleCheck.provider(NetModule_ProvideValidation$app_fullversionReleaseFactory.create(
          netModuleParam, provideApplication$app_fullversionReleaseProvider));
  }

  /**
   * Sets the shared objects on the given activity. The injected instance returned by the helper is
   * not used here.
   */
  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  @Override
  public void inject(AbstractFragment abstractFragment) {
    injectAbstractFragment(abstractFragment);
  }

  /**
   * Sets seven members in a fixed order. The first get on any provider builds its object, so a
   * failure inside a module method surfaces here, during injection.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectSharedPreferences(
        instance, provideSharedPreferences$app_fullversionReleaseProvider.get());
    BaseActivity_MembersInjector.injectSbAppInterface(
        instance, provideSbAppInterfaceProvider.get());
    BaseActivity_MembersInjector.injectGson(instance, provideGson$app_fullversionReleaseProvider.get());
    BaseActivity_MembersInjector.injectCommonUtils(
        instance, provideCommonUtils$app_fullversionReleaseProvider.get());
    BaseActivity_MembersInjector.injectSharedPref(
        instance, providePref$app_fullversionReleaseProvider.get());
    BaseActivity_MembersInjector.injectValidation(
        instance, provideValidation$app_fullversionReleaseProvider.get());
    BaseActivity_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
    return instance;
  }

  /**
   * Mirrors the activity path with the fragment's injector, so fragments receive the same
   * instances as activities from this component.
   */
  private AbstractFragment injectAbstractFragment(AbstractFragment instance) {
    AbstractFragment_MembersInjector.injectSharedPreferences(
        instance, provideSharedPreferences$app_fullversionReleaseProvider.get());
    AbstractFragment_MembersInjector.injectSbAppInterface(
        instance, provideSbAppInterfaceProvider.get());
    AbstractFragment_MembersInjector.injectGson(instance, provideGson$app_fullversionReleaseProvider.get());
    AbstractFragment_MembersInjector.injectCommonUtils(
        instance, provideCommonUtils$app_fullversionReleaseProvider.get());
    AbstractFragment_MembersInjector.injectSharedPref(
        instance, providePref$app_fullversionReleaseProvider.get());
    AbstractFragment_MembersInjector.injectValidation(
        instance, provideValidation$app_fullversionReleaseProvider.get());
    AbstractFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
    return instance;
  }

  /**
   * Collects the modules before the component exists. Each setter replaces any module set earlier.
   */
  public static final class Builder {
    private NetModule netModule;

    private AppModule appModule;

    private APIModule aPIModule;

    private Builder() {
    }

    /**
     * checkNotNull throws a NullPointerException at once on null, so a null module cannot reach
     * build.
     */
    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder aPIModule(APIModule aPIModule) {
      this.aPIModule = Preconditions.checkNotNull(aPIModule);
      return this;
    }

    /**
     * NetModule and AppModule are required, and checkBuilderRequirement throws an
     * IllegalStateException if either is unset. Only APIModule gets a default.
     */
    public NetComponent build() {
      Preconditions.checkBuilderRequirement(netModule, NetModule.class);
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Example: builder().netModule(n).appModule(a).build() succeeds with a new APIModule(),
      // while leaving out appModule throws before any provider is wired.
      if (aPIModule == null) {
        this.aPIModule = new APIModule();
      }
      return new DaggerNetComponent(netModule, appModule, aPIModule);
    }
  }
}
