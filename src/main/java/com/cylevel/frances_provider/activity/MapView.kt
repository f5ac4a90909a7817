/*
 * Loads the URL passed in the "EXTRA_SESSION_ID" extra into a WebView with JavaScript on and file
 * and content access off. A private WebViewClient catches link navigation and reloads each link in
 * the same view. Any exception thrown during setup is logged through Timber, and the screen is
 * then left as it is.
 */
package com.cylevel.frances_provider.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cylevel.frances_provider.R
import timber.log.Timber

/**
 * Activity that loads the URL passed in its intent into a WebView.
 */

class MapView : AppCompatActivity() {


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_view)

        try {

            // The extra is named as a session id but is used as the URL to load.
            val linkToLoad = intent.getStringExtra("EXTRA_SESSION_ID")

            val mainWebView = findViewById<WebView>(R.id.mapWebView)
            val webSettings = mainWebView.settings

            webSettings.javaScriptEnabled = true
            // With JavaScript enabled, these four flags stop pages from reaching local files or
            // content providers.
            webSettings.allowContentAccess = false
            webSettings.allowFileAccess = false
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false
            mainWebView.webViewClient = MapWebViewClient()

            mainWebView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY

            mainWebView.loadUrl(linkToLoad)

        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private inner class MapWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Each clicked link loads into this same WebView, so the page does not hand navigation
            // off to another app.
            view.loadUrl(url)
            // Returning True means that application wants to leave the current WebView
            // and handle the url itself, otherwise return false.
            return true
        }
    }
}
