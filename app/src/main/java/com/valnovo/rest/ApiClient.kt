/*
 * Builds Retrofit proxies of SBAppInterface for three base URLs read from Conts. Each getter runs
 * on every access and builds a new OkHttpClient and Retrofit instance, so two reads give two
 * independent clients. All three use 60-second connect, write and read timeouts, BASIC logging and
 * Scalars-then-Gson conversion. The first two differ only in base URL, and tranzilaReceipt also
 * differs in its second interceptor.
 */
package com.valnovo.rest

import com.valnovo.common.Conts
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClient {

    companion object {

        val BASE_URL_APP = Conts.BASE_URL
        val BASE_URL_TRANZILA = Conts.BASE_TRANZILA
        val BASE_TRANZILA_RECEIPT = Conts.BASE_TRANZILA_RECEIPT

        val sbAppInterface: SBAppInterface
            get() {

                val client = OkHttpClient.Builder()
                // 60000 ms is 60 seconds, applied to connecting, to sending the request and to
                // each wait between reads of the response.
                client.connectTimeout(60000, TimeUnit.MILLISECONDS)
                client.writeTimeout(60000, TimeUnit.MILLISECONDS)
                client.readTimeout(60000, TimeUnit.MILLISECONDS)
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                // BASIC logs only the request and response lines with status, duration and body
                // size, not headers or bodies.
                httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                client.interceptors().add(httpLoggingInterceptor)

                // Added after the logging interceptor, so it sits inside it in the chain and
                // whatever it returns is what gets logged.
                client.interceptors().add(Interceptor { chain ->
                    val originalResponse = chain.proceed(chain.request())
                    originalResponse.newBuilder().header("Cache-Control", "only-if-cached").build()
                    originalResponse
                })


                // Retrofit rejects a base URL that does not end in a slash, and the relative paths
                // in SBAppInterface resolve against it.
                val retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL_APP)
                    .client(client.build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                return retrofit.create(SBAppInterface::class.java)
            }



        /**
         * Same setup as sbAppInterface except that requests resolve against BASE_URL_TRANZILA.
         */
        val sbAppInterfaceTranzila: SBAppInterface
            get() {

                val client = OkHttpClient.Builder()
                client.connectTimeout(60000, TimeUnit.MILLISECONDS)
                client.writeTimeout(60000, TimeUnit.MILLISECONDS)
                client.readTimeout(60000, TimeUnit.MILLISECONDS)
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                client.interceptors().add(httpLoggingInterceptor)

                client.interceptors().add(Interceptor { chain ->
                    val originalResponse = chain.proceed(chain.request())
                    originalResponse.newBuilder().header("Cache-Control", "only-if-cached").build()
                    originalResponse
                })

                val retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL_TRANZILA)
                    .client(client.build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                return retrofit.create(SBAppInterface::class.java)
            }


        /**
         * Same timeouts, logging and converters, against BASE_TRANZILA_RECEIPT.
         */
        val tranzilaReceipt: SBAppInterface
            get() {

                val client = OkHttpClient.Builder()
                client.connectTimeout(60000, TimeUnit.MILLISECONDS)
                client.writeTimeout(60000, TimeUnit.MILLISECONDS)
                client.readTimeout(60000, TimeUnit.MILLISECONDS)
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                client.interceptors().add(httpLoggingInterceptor)

                client.interceptors().add(Interceptor { chain ->
                    val originalResponse = chain.proceed(chain.request())
                    originalResponse.newBuilder().build()
                    originalResponse
                })

                val retrofit = Retrofit.Builder()
                    .baseUrl(BASE_TRANZILA_RECEIPT)
                    .client(client.build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                return retrofit.create(SBAppInterface::class.java)
            }
    }
}
