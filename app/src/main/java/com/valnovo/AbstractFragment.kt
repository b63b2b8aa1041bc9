/*
 * Gives every fragment that extends this class a set of shared, field-injected helpers: the REST
 * interface, Gson, common utilities, validation, both preference wrappers and Retrofit. Subclasses
 * use these fields directly instead of building their own.
 */
package com.valnovo

import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import com.valnovo.common.CommonUtils
import com.valnovo.common.SharedPref
import com.valnovo.common.Validation
import com.valnovo.rest.SBAppInterface
import com.google.gson.Gson
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * Base for fragments; NetComponent.inject(abstractFragment) fills the same seven bindings that
 * BaseActivity receives.
 */
abstract class AbstractFragment : Fragment() {

    /**
     * Each lateinit field throws UninitializedPropertyAccessException if it is read before the
     * component's inject call has run on this fragment.
     */
    @Inject
    lateinit var sbAppInterface: SBAppInterface

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var commonUtils: CommonUtils

    @Inject
    lateinit var validation: Validation

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var sharedPref: SharedPref

    @Inject
    lateinit var retrofit: Retrofit
}
