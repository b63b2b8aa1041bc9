/*
 * Builds the app's HTTP stack as singletons. A disk cache in the Application's cache directory
 * feeds the OkHttp client. That client, with a Gson converter and the base URL given at
 * construction, becomes the Retrofit instance that APIModule turns into the REST interface. The
 * module also supplies default SharedPreferences and the CommonUtils, Validation and SharedPref
 * helpers, each made from the Application.
 */
package com.valnovo.dagger.module

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.valnovo.BuildConfig
import com.valnovo.common.CommonUtils
import com.valnovo.common.SharedPref
import com.valnovo.common.Validation
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module(includes = [AppModule::class])
class NetModule(mBaseUrl: String) {

    /**
     * Must be an HTTP or HTTPS URL whose path ends in a slash, or Retrofit.Builder.baseUrl throws
     * when the Retrofit singleton is built.
     */
    internal var mBaseUrl: String

    init {
        this.mBaseUrl = mBaseUrl
    }

    @Provides
    @Singleton
    internal fun provideSharedPreferences(application: Application): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(application)
    }

    @Provides
    @Singleton
    internal fun provideOkHttpCache(application: Application): Cache {
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most the cache keeps on disk before it evicts
        // older entries.
        val cacheSize = 10 * 1024 * 1024
       return Cache(application.cacheDir, cacheSize.toLong())
    }

    @Provides
    @Singleton
    internal fun provideGson(): Gson {
        val gsonBuilder = GsonBuilder()
        // Maps Kotlin field names to snake_case JSON keys, so a field userName reads and writes
        // the key user_name.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        return gsonBuilder.create()
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(cache: Cache): OkHttpClient {
        val builderOkHttp = OkHttpClient.Builder()
        // 30000 ms gives each of the connect, write and read phases up to 30 seconds before the
        // call fails with a timeout.
        builderOkHttp.connectTimeout(30000,TimeUnit.MILLISECONDS)
        builderOkHttp.writeTimeout(30000,TimeUnit.MILLISECONDS)
        builderOkHttp.readTimeout(30000,TimeUnit.MILLISECONDS)

        val interceptor = HttpLoggingInterceptor()
        // Debug builds log the headers and full request and response bodies of every call;
        // release builds log nothing, as these carry tokens and user data.
        interceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // Application interceptors run in the order they are added, so logging sees each request
        // before the interceptor below.
        builderOkHttp.interceptors().add(interceptor)

        // Builds a copy with an only-if-cached header, but passes on the original response
        val offlinelinerceptor = Interceptor { chain ->
            val chainnew = chain.proceed(chain.request())
            chainnew.newBuilder().header("Cache-Control", "only-if-cached").build()
            chainnew
        }

        builderOkHttp.interceptors().add(offlinelinerceptor)
        return builderOkHttp.build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(mBaseUrl)
                .client(okHttpClient)
                .build()
    }


    @Provides
    @Singleton
    internal fun provideCommonUtils(application: Application): CommonUtils {
        return CommonUtils(application)
    }

    @Provides
    @Singleton
    internal fun provideValidation(application: Application): Validation {
        return Validation(application)
    }

    @Provides
    @Singleton
    internal fun providePref(application: Application): SharedPref {
        return SharedPref(application)
    }
}
