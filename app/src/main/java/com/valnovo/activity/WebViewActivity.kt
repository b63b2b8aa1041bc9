package com.valnovo.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts

/**
 * Shows one of the drawer's pages (terms, privacy, cancellation): the TITLE extra in the toolbar
 * and the page at the API extra's URL.
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else {
            commonUtils.setLocale("en", this, false)
        }
        findViewById<TextView>(R.id.tv_toolbar).text = intent.getStringExtra(Conts.TITLE)
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // Links open inside this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(Conts.API).toString())
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }
}
