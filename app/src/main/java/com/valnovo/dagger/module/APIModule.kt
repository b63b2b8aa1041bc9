/*
 * Turns the shared Retrofit instance into one implementation of the SBAppInterface REST interface,
 * created once per component and then reused.
 */
package com.valnovo.dagger.module

import com.valnovo.rest.SBAppInterface
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module(includes = [NetModule::class])
class APIModule {

    @Provides
    @Singleton
    fun provideSbAppInterface(retrofit: Retrofit): SBAppInterface {
        return retrofit.create(SBAppInterface::class.java)
    }

}
