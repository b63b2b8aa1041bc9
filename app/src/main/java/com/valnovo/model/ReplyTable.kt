package com.valnovo.model

import com.orm.SugarRecord

/**
 * One reply message as listed on the reply screen. timestamp links it to its ReplyToNumber rows,
 * countNumbers is how many numbers it was saved for.
 */
class ReplyTable : SugarRecord() {

    var message : String? = ""
    var timestamp : Long = 0
    var countNumbers : Int = 0

}
