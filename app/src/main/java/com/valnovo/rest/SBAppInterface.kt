/*
 * Declares the server endpoints as a Retrofit interface, which ApiClient turns into a proxy per
 * base URL; each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it. Paths have no leading slash, so they resolve under the path of whichever base URL
 * the proxy was built with. @FormUrlEncoded methods send their @Field values as a form body, @Body
 * methods are serialised to JSON by the Gson converter, and backendCreate puts its @Query values
 * in the URL. Nine methods take the session token as an auth-token header alongside an id field.
 */
package com.valnovo.rest

import com.valnovo.model.advertise.Advertise
import com.valnovo.model.changepass.ChangePassResponse
import com.valnovo.model.checksubscription.CheckSubscription
import com.valnovo.model.forgot.EmailResponse
import com.valnovo.model.forgot.Forgot
import com.valnovo.model.forgot.ForgotModel
import com.valnovo.model.login.LoginResponse
import com.valnovo.model.packagedetail.PackageDetail
import com.valnovo.model.promcodevalidestatus.PromocodeStatus
import com.valnovo.model.promocode.PromoCode
import com.valnovo.model.register.Registration
import com.valnovo.model.resetpassword.ResetPassword
import com.valnovo.model.resetpassword.ResetPasswordModel
import com.valnovo.model.savetransaction.SaveTransaction
import com.valnovo.model.servicemessage.ServiceMessageResponse
import com.valnovo.model.sociallogin.SocialLogin
import com.valnovo.model.sociallogin.SocialLoginResponse
import com.valnovo.model.userdetail.UserDetailResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface SBAppInterface {

    //called the registration api for user registration.
    @POST("api/v1/registration")
    fun userSignUp(
        @Body user: Registration
    ): Call<LoginResponse>

    //called for sending social login data
    @POST("api/v1/sociallogin")
    fun SocialLogin(
        @Body user: SocialLogin
    ): Call<SocialLoginResponse>

    //called for sending social login data
    @FormUrlEncoded
    @POST("api/v1/sociallogin")
    fun SocialLogin1(
        @Field("firstname") firstname: String,
        @Field("lastname") lastname: String,
        @Field("email") email: String,
        @Field("mobile_no") mobile_no: String,
        @Field("providers") providers: String,
        @Field("device_token") device_token: String,
        @Field("device_type") devicetype: String
    ): Call<SocialLoginResponse>

    //called the login api for user login.
    @FormUrlEncoded
    @POST("api/v1/login")
    fun userLoginData(
        @Field("mobile_no") username: String,
        @Field("password") password: String,
        @Field("device_token") device_token: String,
        @Field("device_type") devicetype: String
    ): Call<LoginResponse>

    //called the forgot api for user forgot password.
    @POST("api/v1/verifymobile")
    fun verifyMobile(
        @Body user: Forgot
    ): Call<ForgotModel>

    @POST("api/v1/resetPassword")
    abstract fun resetPassword(@Body user: ResetPassword?): Call<ResetPasswordModel>

    /**
     * Token in the header, id in the form body; the response type is shared with updateUserDetail.
     */
    @FormUrlEncoded
    @POST("api/v1/getuserprofile")
    fun getUserProfile(
        @Header("auth-token") authToken: String,
        @Field("id") id: Int
    ): Call<UserDetailResponse>

    //checks whether the promo code is valid for the user.
    @FormUrlEncoded
    @POST("api/v1/check-valid-status")
    fun getValidePromoCodeStatus(
        @Header("auth-token") authToken: String,
        @Field("user_id") id: Int,
        @Field("coupon_id") coupon_id: Int
    ): Call<PromocodeStatus>

    @FormUrlEncoded
    @POST("api/v1/update_profile")
    fun updateUserDetail(
        @Header("auth-token") authToken: String,
        @Field("id") id: Int,
        @Field("firstname") firstname: String,
        @Field("lastname") lastname: String,
        @Field("email") email: String
    ): Call<UserDetailResponse>

    @FormUrlEncoded
    @POST("api/v1/getPackageDetail")
    fun getPackageDetail(
        @Header("auth-token") authToken: String,
        @Field("user_id") id: Int
    ): Call<PackageDetail>

    /**
     * Amount, currency and coupon id go out as strings exactly as given, with no formatting here;
     * only user_id and package_type are Int, written in decimal by toString.
     */
    @FormUrlEncoded
    @POST("api/v1/save-transaction")
    fun SaveTransaction(
        @Header("auth-token") authToken: String,
        @Field("user_id") id: Int,
        @Field("transaction_id") transaction_id: String,
        @Field("amt") amt: String,
        @Field("currency") currency: String,
        @Field("coupon_id") coupon_id: String,
        @Field("package_type") package_type: Int
    ): Call<SaveTransaction>

    /**
     * No parameters and no auth header; the JSON body is parsed into Advertise by Gson.
     */
    @GET("api/v1/get_advertise")
    fun getAdvertise(): Call<Advertise>

    /**
     * The privacy policy comes back unparsed as a ResponseBody, which Retrofit buffers fully
     * before handing it to the caller to read as text or bytes.
     */
    @GET("api/v1/get_privacy_policy")
    fun GetPrivacyPolicy(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/get_services")
    fun getServiceMessage(
        @Header("auth-token") authToken: String,
        @Field("user_id") user_id: Int, @Field("lang") lang: String
    ): Call<ServiceMessageResponse>

    /**
     * Old, new and confirmation passwords are all sent together; no comparison of the last two
     * happens here.
     */
    @FormUrlEncoded
    @POST("api/v1/changePassword")
    fun ChangePass(
        @Header("auth-token") authToken: String,
        @Field("id") id: Int,
        @Field("old_password") old_password: String,
        @Field("new_password") new_password: String,
        @Field("confirm_password") confirm_password: String
    ): Call<ChangePassResponse>


    @FormUrlEncoded
    @POST("api/v1/check_user_paid_status")
    fun checkUserStatus(
        @Header("auth-token") authToken: String,
        @Field("user_id") id: Int
    ): Call<CheckSubscription>

    /**
     * Needs no auth-token header, unlike the profile calls; only the email is sent.
     */
    @FormUrlEncoded
    @POST("api/v1/email_check")
    fun getEmailDetail(
        @Field("email") email: String
    ): Call<EmailResponse>

    @FormUrlEncoded
    @POST("tranzila71u.cgi")
    fun addNormalTransaction(
        @Field("supplier") supplier: String,
        @Field("sum") sum: String,
        @Field("fpay") fpay: String,
        @Field("spay") spay: String,
        @Field("myid") myid: String,
        @Field("currency") currency: String,
        @Field("ccno") ccno: String,
        @Field("expdate") expdate: String,
        @Field("mycvv") mycvv: String,
        @Field("cred_type") cred_type: String,
        @Field("tranmode") tranmode:String,
        @Field("TranzilaPW") TranzilaPW:String,
        @Field("npay") recur_transaction:String
    ): Call<String>

    /**
     * Same token and user id pair as the other account calls, plus an Int field named type sent as
     * its decimal text.
     */
    @FormUrlEncoded
    @POST("api/v1/get-promo-code-list")
    fun getPromoCodeList(
        @Header("auth-token") authToken: String,
        @Field("user_id") id: Int,
        @Field("type") type: Int
    ): Call<PromoCode>

    /**
     * A GET, so all twelve values go in the query string in declaration order, URL-encoded by
     * Retrofit; Int values are written with toString, and an empty string still appears as its key
     * with an empty value. The String result is raw text from the Scalars converter.
     */
    @GET("payment/ctrlcreate")
    fun backendCreate(
        @Query("sum") sum: String,
        @Query("currency") currency: Int,
        @Query("cred_type") cred_type: Int,
        @Query("lang") lang: String,
        @Query("card_id") card_id: Int,
        @Query("subs") subs: String,
        @Query("email") email: String,
        @Query("phone") phone: String,
        @Query("contact") contact: String,
        @Query("company") company: String,
        @Query("country")country: String,
        @Query("phonecountry") phonecountry: String
    ): Call<String>


}
