/*
 * Supplies the Application passed to its constructor to the graph, where the cache, preference and
 * helper providers take it as a dependency.
 */
package com.valnovo.dagger.module

import android.app.Application
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule (application: Application) {

    internal var mApplication: Application

    init {
        this.mApplication = application
    }

    @Provides
    @Singleton
    internal fun provideApplication(): Application {
        return mApplication
    }
}
