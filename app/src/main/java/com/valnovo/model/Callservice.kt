package com.valnovo.model

import com.orm.SugarRecord

class Callservice : SugarRecord() {

    var serviceid : Int = 0

    var servicename : String? = ""
    var message : String? = ""
    /**
     * Flag held as text defaulting to "false"; compare strings, not Booleans.
     */
    var serviceon : String? = "false"

    var noday : Int = 0 // number of day set
    var nomsg : Int = 0 // number of msg send
    var date : String = ""

    var backgroud_image :Int?= null
    var image :Int?= null

}
