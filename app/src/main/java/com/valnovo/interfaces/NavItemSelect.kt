/*
 * Callback through which a navigation list reports the position of the item the user picked.
 */
package com.valnovo.interfaces

interface NavItemSelect {
    fun onNavItemSelect(position: Int)
}
