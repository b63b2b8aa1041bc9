/*
 * Builds the OkHttp Cache by passing the Application from applicationProvider to NetModule's
 * method. The OkHttpClient factory draws on this one, so the cache is created whenever the client
 * is first built.
 */
package com.valnovo.dagger.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class NetModule_ProvideOkHttpCache$app_fullversionReleaseFactory implements Factory<Cache> {
  private final NetModule module;

  private final Provider<Application> applicationProvider;

  public NetModule_ProvideOkHttpCache$app_fullversionReleaseFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Cache get() {
    // Resolves the Application on every call; the component's wrapper keeps the first Cache, so
    // get runs only once per component.
    return provideOkHttpCache$app_fullversionRelease(module, applicationProvider.get());
  }

  public static NetModule_ProvideOkHttpCache$app_fullversionReleaseFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvideOkHttpCache$app_fullversionReleaseFactory(module, applicationProvider);
  }

  /**
   * A null Cache from the module throws a NullPointerException with the message here, rather than
   * handing null on to the OkHttpClient factory.
   */
  public static Cache provideOkHttpCache$app_fullversionRelease(
      NetModule module, Application application) {
    return Preconditions.checkNotNull(
        module.provideOkHttpCache$app_fullversionRelease(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
