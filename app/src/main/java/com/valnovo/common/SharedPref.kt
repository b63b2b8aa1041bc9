/*
 * Reads and writes string, integer and boolean values in the app's default SharedPreferences for
 * the given Context. Each setter and clearAllPref opens a fresh editor, applies one change and
 * commits it at once. Getters fall back to fixed defaults when a key is absent.
 */
package com.valnovo.common

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class SharedPref(internal var mContext: Context) {

    internal var mSettingPrefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(mContext)
    /**
     * Holds only the editor of the latest write. Every write method replaces it before using it.
     */
    internal lateinit var mSettingPrefEditor: SharedPreferences.Editor

    fun setDataInPref(mKey: String, mItem: String) {
        mSettingPrefEditor = mSettingPrefs.edit()
        mSettingPrefEditor.putString(mKey, mItem)
        // commit() stores the change synchronously on the calling thread.
        mSettingPrefEditor.commit()
    }

    fun getDataFromPref(mKey: String): String {
        // A key that was never stored yields an empty string.
        return mSettingPrefs.getString(mKey, "")!!
    }

    fun setInt(mKey: String, mItem: Int) {
        mSettingPrefEditor = mSettingPrefs.edit()
        mSettingPrefEditor.putInt(mKey, mItem)
        mSettingPrefEditor.commit()
    }

    fun getInt(mKey: String): Int {
        return mSettingPrefs.getInt(mKey, 0)
    }

    fun clearAllPref() {
        mSettingPrefEditor = mSettingPrefs.edit()
        mSettingPrefEditor.clear()
        mSettingPrefEditor.commit()
    }

    fun setBoolean(mKey: String, mItem: Boolean) {
        mSettingPrefEditor = mSettingPrefs.edit()
        mSettingPrefEditor.putBoolean(mKey, mItem)
        mSettingPrefEditor.commit()
    }

    fun getBoolean(mKeys: String): Boolean {
        return mSettingPrefs.getBoolean(mKeys, false)
    }

    fun getBoolean(mKeys: String, flag: Boolean): Boolean {
        return mSettingPrefs.getBoolean(mKeys, flag)
    }
}
