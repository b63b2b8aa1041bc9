/*
 * Sugar ORM record whose code and desc strings Gson fills by key; both start empty.
 */
package com.valnovo.model.tranzilacode

import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord

class TranzilaCode :
    SugarRecord() {
    @SerializedName("code")
    var code: String = ""

    @SerializedName("desc")
    var desc: String = ""
}
