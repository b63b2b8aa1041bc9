package com.valnovo.model

import com.orm.SugarRecord

/**
 * The reply message for one number. Sugar stores mobileNumber as MOBILE_NUMBER and timeStamp as
 * TIME_STAMP, the columns the queries name.
 */
class ReplyToNumber : SugarRecord() {

    var mobileNumber : String? = ""
    var contactName : String? = ""
    var message : String? = ""
    var timeStamp : Long = 0

}
