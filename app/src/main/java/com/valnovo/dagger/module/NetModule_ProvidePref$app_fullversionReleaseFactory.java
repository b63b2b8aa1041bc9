/*
 * Supplies SharedPref by handing the Application from applicationProvider to
 * NetModule.providePref. The Application is read only when get runs, not when create is called.
 */
package com.valnovo.dagger.module;

import android.app.Application;

import com.valnovo.common.SharedPref;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetModule_ProvidePref$app_fullversionReleaseFactory implements Factory<SharedPref> {
  private final NetModule module;

  private final Provider<Application> applicationProvider;

  public NetModule_ProvidePref$app_fullversionReleaseFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPref get() {
    // Without the component's DoubleCheck wrapper, each call here would ask the module for a new
    // SharedPref.
    return providePref$app_fullversionRelease(module, applicationProvider.get());
  }

  public static NetModule_ProvidePref$app_fullversionReleaseFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvidePref$app_fullversionReleaseFactory(module, applicationProvider);
  }

  /**
   * The static form takes an Application that is already resolved. A null from the module becomes
   * a NullPointerException carrying the message.
   */
  public static SharedPref providePref$app_fullversionRelease(
      NetModule module, Application application) {
    return Preconditions.checkNotNull(
        module.providePref$app_fullversionRelease(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
