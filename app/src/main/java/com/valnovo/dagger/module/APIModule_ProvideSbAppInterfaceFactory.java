/*
 * Supplies the SBAppInterface by handing the Retrofit from retrofitProvider to
 * APIModule.provideSbAppInterface. get resolves Retrofit on every call, so reuse comes only from
 * the DoubleCheck wrapper the component puts around this factory.
 */
package com.valnovo.dagger.module;

import com.valnovo.rest.SBAppInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class APIModule_ProvideSbAppInterfaceFactory implements Factory<SBAppInterface> {
  private final APIModule module;

  private final Provider<Retrofit> retrofitProvider;

  public APIModule_ProvideSbAppInterfaceFactory(
      APIModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SBAppInterface get() {
    return provideSbAppInterface(module, retrofitProvider.get());
  }

  public static APIModule_ProvideSbAppInterfaceFactory create(
      APIModule module, Provider<Retrofit> retrofitProvider) {
    return new APIModule_ProvideSbAppInterfaceFactory(module, retrofitProvider);
  }

  /**
   * If the module returns null, this throws a NullPointerException carrying the message instead of
   * passing null on to an injected field.
   */
  public static SBAppInterface provideSbAppInterface(APIModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        module.provideSbAppInterface(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
