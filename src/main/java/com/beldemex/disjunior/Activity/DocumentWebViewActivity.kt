package com.beldemex.disjunior.Activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

import com.beldemex.dissenior.Activity.BaseActivity
import com.beldemex.dissenior.Helpers.Helpers
import com.beldemex.dissenior.R

class DocumentWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_web_view)

        setScreenTitle("Document")

        // A missing "url" extra leaves this empty, and the viewer is then loaded with an empty url
        // parameter.
        val url: String = intent.getStringExtra("url") ?: ""

        // The document is rendered through the Google Drive embedded viewer
        val path = "https://drive.google.com/viewerng/viewer?embedded=true&url=${Uri.encode(url)}"

        // This local dialog shadows the base class one; onPageFinished dismisses it, or no connection.
        val dialog = Helpers.showDialog(this, this, "Please wait...").show()
        val webView = findViewById<WebView>(R.id.document_webview)
        // Cache, history and cookies are cleared before loading so each opening starts without
        // state left from earlier documents.
        webView.clearCache(true)
        webView.clearHistory()

        clearCookies()

        webView.setWebViewClient(object : WebViewClient() {

            // Every link opens in this WebView instead of an external app; returning true because
            // the load is already issued.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                view?.loadUrl(url ?: "")
                return true
            }


            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dialog.dismiss()
            }

        })

        // The WebView settings change only on the online path.
        if (Helpers.isInternetConnection(this)) {
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.loadUrl(path)
        } else {
            dialog.dismiss()
            Helpers.showInternetSnackBar(this)
        }
    }

    fun clearCookies() {
        // Below API 22 no cookies are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
    }

}
