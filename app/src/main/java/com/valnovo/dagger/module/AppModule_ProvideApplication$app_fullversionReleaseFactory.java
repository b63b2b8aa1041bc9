/*
 * Exposes the Application held by AppModule as a Provider that has no inputs of its own. Each get
 * asks the module again.
 */
package com.valnovo.dagger.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideApplication$app_fullversionReleaseFactory
    implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvideApplication$app_fullversionReleaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication$app_fullversionRelease(module);
  }

  public static AppModule_ProvideApplication$app_fullversionReleaseFactory create(AppModule module) {
    return new AppModule_ProvideApplication$app_fullversionReleaseFactory(module);
  }

  /**
   * A null from the module fails here with a NullPointerException, before it can reach the
   * SharedPreferences, cache or helper factories that depend on it.
   */
  public static Application provideApplication$app_fullversionRelease(AppModule module) {
    return Preconditions.checkNotNull(
        module.provideApplication$app_fullversionRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
