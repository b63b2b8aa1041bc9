package com.valnovo.dagger.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Resolves Gson and OkHttpClient from their providers, then asks NetModule for Retrofit. Each get()
 * builds a new Retrofit unless DoubleCheck wraps this factory.
 */
public final class NetModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetModule_ProvideRetrofitFactory(
      NetModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static NetModule_ProvideRetrofitFactory create(
      NetModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetModule_ProvideRetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  /**
   * Throws NullPointerException with the message if NetModule returns null for Retrofit.
   */
  public static Retrofit provideRetrofit(NetModule module, Gson gson, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        module.provideRetrofit(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
