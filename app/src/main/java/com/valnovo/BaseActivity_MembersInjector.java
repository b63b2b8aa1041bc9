/*
 * Fills seven fields of a BaseActivity using Dagger's MembersInjector interface. A Provider for
 * each dependency is stored at construction, either directly or through create. Each injectMembers
 * call pulls one value from every Provider and routes it through a public static setter that
 * writes the activity field. Because the writes are direct field assignments from com.valnovo,
 * BaseActivity must keep those fields visible to this package.
 */
package com.valnovo;

import android.content.SharedPreferences;

import com.valnovo.common.CommonUtils;
import com.valnovo.common.SharedPref;
import com.valnovo.common.Validation;
import com.valnovo.rest.SBAppInterface;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  /**
   * Holding Providers defers creating each dependency until injectMembers runs, rather than when
   * this injector is built.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SBAppInterface> sbAppInterfaceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  private final Provider<SharedPref> sharedPrefProvider;

  private final Provider<Validation> validationProvider;

  private final Provider<Retrofit> retrofitProvider;

  public BaseActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SBAppInterface> sbAppInterfaceProvider, Provider<Gson> gsonProvider,
      Provider<CommonUtils> commonUtilsProvider, Provider<SharedPref> sharedPrefProvider,
      Provider<Validation> validationProvider, Provider<Retrofit> retrofitProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.sbAppInterfaceProvider = sbAppInterfaceProvider;
    this.gsonProvider = gsonProvider;
    this.commonUtilsProvider = commonUtilsProvider;
    this.sharedPrefProvider = sharedPrefProvider;
    this.validationProvider = validationProvider;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Equivalent to calling the constructor; each call returns a separate injector.
   */
  public static MembersInjector<BaseActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SBAppInterface> sbAppInterfaceProvider, Provider<Gson> gsonProvider,
      Provider<CommonUtils> commonUtilsProvider, Provider<SharedPref> sharedPrefProvider,
      Provider<Validation> validationProvider, Provider<Retrofit> retrofitProvider) {
    return new BaseActivity_MembersInjector(sharedPreferencesProvider, sbAppInterfaceProvider, gsonProvider, commonUtilsProvider, sharedPrefProvider, validationProvider, retrofitProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectSbAppInterface(instance, sbAppInterfaceProvider.get());
    injectGson(instance, gsonProvider.get());
    injectCommonUtils(instance, commonUtilsProvider.get());
    injectSharedPref(instance, sharedPrefProvider.get());
    injectValidation(instance, validationProvider.get());
    injectRetrofit(instance, retrofitProvider.get());
  }

  /**
   * Static, so the field can be set without an injector instance. It has no null check or type
   * conversion.
   */
  public static void injectSharedPreferences(BaseActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectSbAppInterface(BaseActivity instance, SBAppInterface sbAppInterface) {
    instance.sbAppInterface = sbAppInterface;
  }

  public static void injectGson(BaseActivity instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectCommonUtils(BaseActivity instance, CommonUtils commonUtils) {
    instance.commonUtils = commonUtils;
  }

  public static void injectSharedPref(BaseActivity instance, SharedPref sharedPref) {
    instance.sharedPref = sharedPref;
  }

  public static void injectValidation(BaseActivity instance, Validation validation) {
    instance.validation = validation;
  }

  /**
   * The last field to be set. If an earlier Provider failed, retrofit stays at its previous value.
   */
  public static void injectRetrofit(BaseActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
