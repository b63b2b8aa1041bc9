/*
 * Supplies Validation by handing the Application from applicationProvider to
 * NetModule.provideValidation, and rejects a null result. The provider is stored when the factory
 * is created and only read when get runs.
 */
package com.valnovo.dagger.module;

import android.app.Application;

import com.valnovo.common.Validation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetModule_ProvideValidation$app_fullversionReleaseFactory
    implements Factory<Validation> {
  private final NetModule module;

  private final Provider<Application> applicationProvider;

  public NetModule_ProvideValidation$app_fullversionReleaseFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Validation get() {
    // Each call resolves the Application and asks the module again; the component's wrapper limits
    // this to the first request.
    return provideValidation$app_fullversionRelease(module, applicationProvider.get());
  }

  public static NetModule_ProvideValidation$app_fullversionReleaseFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvideValidation$app_fullversionReleaseFactory(module, applicationProvider);
  }

  /**
   * The static form takes an Application that is already resolved. A null Validation throws a
   * NullPointerException here instead of reaching an injected field.
   */
  public static Validation provideValidation$app_fullversionRelease(
      NetModule module, Application application) {
    return Preconditions.checkNotNull(
        module.provideValidation$app_fullversionRelease(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
