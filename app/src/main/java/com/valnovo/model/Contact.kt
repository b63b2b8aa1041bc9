/*
 * Sugar ORM contact record that keeps its flags as the strings "true" or "false" and can be
 * Java-serialized.
 */
package com.valnovo.model

import com.orm.SugarRecord
import com.orm.dsl.Ignore
import java.io.Serializable

class Contact : SugarRecord() , Serializable {

    var isadded: String? = "false"
    var contactname: String? = ""
    var contactno: String? = ""
    var isignored : String? = "false"
    var isschedule : String? ="false"
    var image : String? = ""

    @Ignore
    var selected : Boolean = false

}
