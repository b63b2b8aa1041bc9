/*
 * Supplies Gson straight from NetModule with no inputs. get asks the module each time, so one
 * shared Gson comes only from the component's DoubleCheck wrapper.
 */
package com.valnovo.dagger.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvideGson$app_fullversionReleaseFactory implements Factory<Gson> {
  private final NetModule module;

  public NetModule_ProvideGson$app_fullversionReleaseFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson$app_fullversionRelease(module);
  }

  public static NetModule_ProvideGson$app_fullversionReleaseFactory create(NetModule module) {
    return new NetModule_ProvideGson$app_fullversionReleaseFactory(module);
  }

  /**
   * A null Gson from the module throws a NullPointerException here, before Retrofit or an injected
   * field could receive it.
   */
  public static Gson provideGson$app_fullversionRelease(NetModule module) {
    return Preconditions.checkNotNull(
        module.provideGson$app_fullversionRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
