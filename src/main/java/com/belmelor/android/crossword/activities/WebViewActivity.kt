/*
 * Fills the screen with a bare WebView and loads the intent's data string; with no data the view
 * stays blank.
 */
package com.belmelor.android.crossword.activities

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page of the intent's data URL in the app when no browser takes it.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.dataString?.let { webView.loadUrl(it) }
    }
}
