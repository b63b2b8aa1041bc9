/*
 * Sets seven dependencies on an AbstractFragment through Dagger's MembersInjector contract. The
 * constructor, or the static create factory, keeps one Provider for each dependency. injectMembers
 * then asks each Provider for a value and passes it to a static setter that assigns the matching
 * fragment field. Those setters can also be called one at a time to set a single field. The fields
 * are written directly from this package, so they cannot be made private without breaking this
 * class.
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

public final class AbstractFragment_MembersInjector implements MembersInjector<AbstractFragment> {
  /**
   * Providers are kept instead of values, so each injectMembers call fetches again through get().
   * Whether that returns a new object or a shared one depends on how the Provider is bound.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SBAppInterface> sbAppInterfaceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  private final Provider<SharedPref> sharedPrefProvider;

  private final Provider<Validation> validationProvider;

  private final Provider<Retrofit> retrofitProvider;

  public AbstractFragment_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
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
   * Builds a new injector around the same seven Providers; nothing is cached or shared between
   * calls.
   */
  public static MembersInjector<AbstractFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SBAppInterface> sbAppInterfaceProvider, Provider<Gson> gsonProvider,
      Provider<CommonUtils> commonUtilsProvider, Provider<SharedPref> sharedPrefProvider,
      Provider<Validation> validationProvider, Provider<Retrofit> retrofitProvider) {
    return new AbstractFragment_MembersInjector(sharedPreferencesProvider, sbAppInterfaceProvider, gsonProvider, commonUtilsProvider, sharedPrefProvider, validationProvider, retrofitProvider);
  }

  @Override
  public void injectMembers(AbstractFragment instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectSbAppInterface(instance, sbAppInterfaceProvider.get());
    injectGson(instance, gsonProvider.get());
    injectCommonUtils(instance, commonUtilsProvider.get());
    injectSharedPref(instance, sharedPrefProvider.get());
    injectValidation(instance, validationProvider.get());
    injectRetrofit(instance, retrofitProvider.get());
  }

  /**
   * A plain assignment with no null check, so passing null leaves the field null.
   */
  public static void injectSharedPreferences(AbstractFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectSbAppInterface(AbstractFragment instance,
      SBAppInterface sbAppInterface) {
    instance.sbAppInterface = sbAppInterface;
  }

  public static void injectGson(AbstractFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectCommonUtils(AbstractFragment instance, CommonUtils commonUtils) {
    instance.commonUtils = commonUtils;
  }

  public static void injectSharedPref(AbstractFragment instance, SharedPref sharedPref) {
    instance.sharedPref = sharedPref;
  }

  public static void injectValidation(AbstractFragment instance, Validation validation) {
    instance.validation = validation;
  }

  /**
   * Like the other setters, this overwrites whatever the field held before; calling injectMembers
   * twice replaces all seven values.
   */
  public static void injectRetrofit(AbstractFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
