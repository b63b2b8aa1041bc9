/*
 * Builds CommonUtils by reading the Application from applicationProvider and passing it to
 * NetModule's method, and rejects a null result. The provider is stored when the factory is
 * created and only read in get, so the Application is not resolved until CommonUtils is first
 * needed.
 */
package com.valnovo.dagger.module;

import android.app.Application;

import com.valnovo.common.CommonUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetModule_ProvideCommonUtils$app_fullversionReleaseFactory
    implements Factory<CommonUtils> {
  private final NetModule module;

  private final Provider<Application> applicationProvider;

  public NetModule_ProvideCommonUtils$app_fullversionReleaseFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CommonUtils get() {
    // Calls applicationProvider.get on every call; the component's wrapper makes this run once.
    return provideCommonUtils$app_fullversionRelease(module, applicationProvider.get());
  }

  public static NetModule_ProvideCommonUtils$app_fullversionReleaseFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvideCommonUtils$app_fullversionReleaseFactory(module, applicationProvider);
  }

  /**
   * The static form lets callers that already hold an Application skip the provider. A null result
   * throws a NullPointerException.
   */
  public static CommonUtils provideCommonUtils$app_fullversionRelease(
      NetModule module, Application application) {
    return Preconditions.checkNotNull(
        module.provideCommonUtils$app_fullversionRelease(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
