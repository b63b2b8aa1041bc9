/*
 * Sugar ORM record holding an app name, a string "selected" flag and a position.
 */
package com.valnovo.model

import com.orm.SugarRecord

class Setting : SugarRecord() {

    var appname : String? = ""
    var isselected: String = "false"
    var position : Int? = 0
}
