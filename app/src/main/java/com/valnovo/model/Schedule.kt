package com.valnovo.model

import com.orm.SugarRecord

/**
 * A message to send to one number at a set date and time. date and time hold the text shown on
 * the new message screen ("dd-MMM-yyyy", "hh:mm a"); the row is deleted once the message is sent.
 */
class Schedule : SugarRecord() {

    var contact_name : String? = ""
    var mobile_number : String? = ""
    var message : String? = ""
    var date : String? = ""
    var time : String? = ""

}
