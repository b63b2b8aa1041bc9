/*
 * Sugar ORM record linking a numeric service id to a mobile number, which default to 0 and an
 * empty string.
 */
package com.valnovo.model

import com.orm.SugarRecord

class Callhistory : SugarRecord() {

    var serviceid : Int = 0

    var mobilenumber : String? = ""

}
