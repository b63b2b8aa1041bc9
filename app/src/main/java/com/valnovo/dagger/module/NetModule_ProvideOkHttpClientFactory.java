package com.valnovo.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Takes the Cache from its provider on each get() and asks NetModule for a new OkHttpClient. One
 * client is shared only through the DoubleCheck wrapper in the component.
 */
public final class NetModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  private final Provider<Cache> cacheProvider;

  public NetModule_ProvideOkHttpClientFactory(NetModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, cacheProvider.get());
  }

  public static NetModule_ProvideOkHttpClientFactory create(
      NetModule module, Provider<Cache> cacheProvider) {
    return new NetModule_ProvideOkHttpClientFactory(module, cacheProvider);
  }

  /**
   * A null client from the module throws NullPointerException with the message.
   */
  public static OkHttpClient provideOkHttpClient(NetModule module, Cache cache) {
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
