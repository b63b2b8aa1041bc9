/*
 * Collects, in one companion object, the string keys for stored settings and intent extras, a few
 * runtime values and the server addresses. Every URL field passes through address once, when the
 * companion object is first initialized, so sbapp.server must be set before Conts is first
 * touched. Most fields are var, so a reassignment anywhere is seen by every later reader.
 */
package com.valnovo.common

class Conts {
    companion object {

        /**
         * The system property sbapp.server (e.g. http://127.0.0.1:18089) takes the place of the
         * scheme and host of every server address below; without it they stay as written.
         */
        fun address(url: String): String =
            System.getProperty("sbapp.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url

        val KEY_NOT_FIRST_LAUNCH: String = "isFirstLaunch"
        val KEY_COUNTRY_CODE: String = "countryCode"
        val KEY_COUNTRY: String = "country"
        val KEY_COUNTRY_MOBILE_CODE: String = "countryMobileCode"

        var BASE_URL: String = address("https://app-backend.example/backend/")
        var BASE_TRANZILA: String = address("https://secure5.tranzila.com/cgi-bin/")
        var BASE_TRANZILA_RECEIPT: String = address("https://backend.easy-card.co/api/admin/")
        /**
         * Unlike the three base addresses above, this one has no trailing slash.
         */
        var WEB_URL:String=address("https://ads-admin.example/admin/ads")

        var SHAREDPREF: String = "sharedpref"
        var FCMROKEN: String = "fcmtoken"
        /**
         * This holds the same value as TOKEN, so with one store both constants read and write a
         * single entry.
         */
        var FIREBASE_DEVICE_TOKEN: String = "token"
        var AUTOSTART_PAGE: String = "auto_start"
        /**
         * This is an in-memory flag rather than a key, so it starts as false in each new process.
         */
        var ISREFRESH = false
        var ISDELAY: String = "delay"
        var DELAYTIME: String = "delaytime"
        /**
         * This matches MOBILE, so both constants name the same stored entry.
         */
        var MOBILE_NO: String = "mobile"
        var ISPURCHASEDIALOGSHOWN: String = "ispurchasedialogshown"
        var PHONE_NUMBER: String = "number"


        var LONGINRESPONSE: String = "loginresponse"
        var ISSOCIALLOGIN: String = "socialloginresponse"
        /**
         * This is a key string, not a Boolean; its text is simply false.
         */
        var ISLOGIN: String = "false"
        var PROFILERESPONSE: String = "profileresponse"
        /**
         * These are mutable Ints rather than keys.
         */
        var NOOFMSGSERVICE = 5
        var NOOFDAYSERVICE = 21
        var CANUSREACCESS: String = "canuseraccess"
        var subscription_Status: String = "subscriptionstatus"
        var SERVICEID: String = "serviceid"
        var SERVICENAME: String = "servicename"
        var SERVICESTATUS: String = "servicestatus"
        var SERVICEMESSAGE: String = "servicemessage"
        var SCHEDULEDID: String = "scheduledid"
        /** Each service whose text the user wrote has its own stored flag. */
        var ISNOANSSET: String = "isnoansset"
        var ISENDOFCALLSET: String = "isendofcallset"
        var ISWAITINGCALLSET: String = "iswaitingcallset"
        var ISDURINGCALLSET: String = "isduringcallset"

        var USER_LANGUAGE: String = "userlanguage"
        var SHAREMESSAGE: String = "sharemessage"
        var CONTACTUS: String = "contactus"
        var MOBILE: String = "mobile"
        var FIRST_NAME: String = "fname"
        var LAST_NAME: String = "lname"
        var EMAIL: String = "email"
        var PASSWORD: String = "password"
        var TOKEN: String = "token"
        var CONFIRMPASS: String = "connpass"
        var COUNTRYCODEWITHPLUS: String = "countrycodewithplus"
        var COUNTRYCODE: String = "countrycode"


        var KEY_FORCE_STOP: String = "keyforcestop"
        var ISLANGUAGESELECTED: String = "islanguageselected";
        var USER_MESSAGE_SELECTION: String = "userMessageSelection";


        /***************************************************************************
         * Intent Constant
         */

        var FLAGCONTACT: String = "flagcontact"
        var CONTACT: String = "contact"
        var ISPURCHASED: String = "purchased"

        /****************************************************************************
         *      Hosting Server API
         */

        var API: String = "api";
        /**
         * These three start with http while BASE_URL uses https; the regex matches either, so with
         * sbapp.server set all four take that server's scheme.
         */
        var APIPrivacy: String = address("http://app-backend.example/backend/api/v1/get_privacy_policy")
        var APITerms: String = address("http://app-backend.example/backend/api/v1/get_term_condition")
        var APICancellationPolicy: String = address("http://app-backend.example/backend/api/v1/get_cancelation_policy")

        var TITLE: String = "title"
    }
}
