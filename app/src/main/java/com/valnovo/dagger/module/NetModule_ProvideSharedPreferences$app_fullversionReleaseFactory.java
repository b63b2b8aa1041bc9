/*
 * Supplies android SharedPreferences by passing the Application from applicationProvider to
 * NetModule's method. The component wraps this factory in DoubleCheck, so BaseActivity and
 * AbstractFragment receive the same SharedPreferences object.
 */
package com.valnovo.dagger.module;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetModule_ProvideSharedPreferences$app_fullversionReleaseFactory
    implements Factory<SharedPreferences> {
  private final NetModule module;

  private final Provider<Application> applicationProvider;

  public NetModule_ProvideSharedPreferences$app_fullversionReleaseFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    // Reads the Application only at this point, so building the component does not touch the
    // Application until preferences are first needed.
    return provideSharedPreferences$app_fullversionRelease(module, applicationProvider.get());
  }

  public static NetModule_ProvideSharedPreferences$app_fullversionReleaseFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvideSharedPreferences$app_fullversionReleaseFactory(
        module, applicationProvider);
  }

  /**
   * The module's result is checked, and a null throws a NullPointerException with the message
   * instead of leaving an injected field empty.
   */
  public static SharedPreferences provideSharedPreferences$app_fullversionRelease(
      NetModule module, Application application) {
    return Preconditions.checkNotNull(
        module.provideSharedPreferences$app_fullversionRelease(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
