/*
 * Declares the singleton Dagger graph built from the HTTP, REST-interface and Application modules,
 * and lets BaseActivity and AbstractFragment receive its injected fields.
 */
package com.valnovo.dagger.component

import com.valnovo.AbstractFragment
import com.valnovo.BaseActivity
import com.valnovo.dagger.module.APIModule
import com.valnovo.dagger.module.AppModule
import com.valnovo.dagger.module.NetModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [NetModule::class, APIModule::class, AppModule::class])
interface NetComponent {
    fun inject(baseActivity: BaseActivity)
    fun inject(abstractFragment: AbstractFragment)
}
