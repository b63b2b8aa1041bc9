/*
 * Runs a card payment inside a WebView and reports the outcome back to the activity that started
 * it. onCreate reads the payment details from the launching intent and normalises the phone number
 * and dialling code. It then calls setWebView, which builds the query string and loads the payment
 * page. After each page load, the page's HTML is passed through the HtmlViewer JavaScript bridge
 * to callback. callback sets a response code and finishes the activity when the page text shows
 * success or failure.
 */
package com.valnovo.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class TranzilaPaymentGateway : BaseActivity() {

    /**
     * Assigned in onCreate before setWebView runs, so every later use sees an initialised view.
     */
    private lateinit var webView: WebView
    var sum = ""
    var currency = ""
    var recur_transaction = ""
    var recur_payments = ""
    var npay = ""
    var fpay = ""
    var spay = ""
    var contact = ""
    var phone = ""
    var isMonth = ""
    var email = ""
    private var countryCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tranzila_payment_gateway)

        webView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.builtInZoomControls = true

        // Kotlin's toString on a null String? gives the text "null", so a missing extra becomes
        // that word rather than an empty string.
        sum = intent.getStringExtra("sum").toString()
        currency = intent.getStringExtra("currency").toString()
        recur_transaction = intent.getStringExtra("recur_transaction").toString()
        recur_payments = intent.getStringExtra("recur_payments").toString()
        npay = intent.getStringExtra("npay").toString()
        fpay = intent.getStringExtra("fpay").toString()
        spay = intent.getStringExtra("spay").toString()
        phone = intent.getStringExtra("phone").toString()
        contact = intent.getStringExtra("contact").toString()
        email = intent.getStringExtra("email").toString()

        try {
            // The saved country code, or else the system locale's country, is only the default
            // region used when the number has no international prefix.
            var countryCodeStr = sharedPref.getDataFromPref(Conts.KEY_COUNTRY_CODE)
            if (countryCodeStr.isBlank()) {
                countryCodeStr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Resources.getSystem().configuration.locales[0].country

                } else {
                    Resources.getSystem().configuration.locale.country
                }
            }
            val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
            val numberProto: Phonenumber.PhoneNumber =
                phoneUtil.parse(phone, countryCodeStr)
            // nationalNumber drops the leading trunk zero, so a number with national number
            // 501234567 and country code 972 gives phone "501234567" and countryCode "+972".
            phone = numberProto.nationalNumber.toString()
            countryCode = "+${numberProto.countryCode}"

        } catch (e: Exception) {
            // If parsing throws, phone keeps its raw value and countryCode stays empty, so
            // setWebView falls back to the saved preference.
            e.message?.let { Log.e("ConvertedNumber", it) }
        }

        findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.GONE
        findViewById<TextView>(R.id.tv_toolbar).text = "Payment"

        setWebView()
    }


    private fun setWebView() {

        webView.webViewClient = object : WebViewClient() {

            // Hands the loaded page's HTML to the JavaScript interface to detect the payment result
            override fun onPageFinished(view: WebView?, url: String?) {
                webView.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');")
            }


            // Returning false keeps every navigation inside this WebView, so each follow-up page
            // also fires onPageFinished and gets checked.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                return false
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, progress: Int) {

            }
        }
        var tranzilaLang = ""
        val savedLanguage = sharedPref.getDataFromPref(Conts.USER_LANGUAGE)
        // A blank saved language maps to "us". A saved language other than iw, en or ar leaves
        // lang empty.
        if (!savedLanguage.equals("", true)) {
            if (savedLanguage.equals("iw", true)){
                tranzilaLang = "il"
            }else if (savedLanguage.equals("en", true)){
                tranzilaLang = "us"
            }else if (savedLanguage.equals("ar", true)){
                tranzilaLang = "ar"
            }
        }else{
            tranzilaLang = "us"
        }
        // The suffix is appended each time setWebView runs, and onCreate calls it once.
        recur_transaction += "_approved"
        if (TextUtils.isEmpty(countryCode)) {
           countryCode = sharedPref.getDataFromPref(Conts.KEY_COUNTRY_CODE)
        }
        // Puts back the leading zero that the national-number form drops, turning "501234567" into
        // "0501234567".
        if (!phone.startsWith("0")) {
            phone = "0$phone"
        }

        val params =
            "sum=$sum&currency=$currency&recur_transaction=$recur_transaction&contact=$contact&phone=$phone" +
                    "&address=$countryCode&lang=$tranzilaLang&pdesc=ValnoVo&email=$email"
        val url = Conts.address("https://direct.tranzila.com/YOUR_TERMINAL_NAME/iframenew.php?") + params
        Log.d("urlPayment", url)
        webView.loadUrl(url)
        // The bridge name must match the HtmlViewer object that the onPageFinished script calls.
        webView.addJavascriptInterface(MyJavaScriptInterface(this), "HtmlViewer")
    }

    class MyJavaScriptInterface(val ctx: Context) {
        @JavascriptInterface
        fun showHTML(html: String?) {
            println(html)
            val doc: Document = Jsoup.parse(html)
            val text = doc.text()
            (ctx as TranzilaPaymentGateway).callback(text)
        }
    }
    private fun callback(result:String){
        // Success is tested first, so page text containing both words counts as success. Text with
        // neither word leaves the page open and waits for the next load.
        if (result.contains("Succeeded")){
            val resultIntent = Intent()
            resultIntent.putExtra("responseCode","0000")
            // Both outcomes use result code 1233, so the caller must read the responseCode extra
            // ("0000" or "004") to tell them apart.
            setResult(1233, resultIntent)
            finish()

        }else if (result.contains("Failed") || result.contains("Payment Failed")){
            val resultIntent = Intent()
            resultIntent.putExtra("responseCode","004")
            setResult(1233, resultIntent)
            finish()
        }
    }
}
