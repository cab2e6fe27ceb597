package com.beldemex.dissenior.Activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.beldemex.disjunior.Activity.DocumentWebViewActivity
import com.beldemex.dissenior.Helpers.Helpers
import com.beldemex.dissenior.R
import com.beldemex.dissenior.Storage.AppSharedPreference
import com.beldemex.dissenior.WebService.APIService
import com.beldemex.dissenior.WebService.BASEURL
import com.beldemex.dissenior.launchActivity

/**
 * Links the startActivityForResult call in onShowFileChooser to the check in onActivityResult. It
 * must not clash with other request codes this activity uses.
 */
const val REQUEST_SELECT_FILE: Int = 100
const val FILECHOOSER_RESULTCODE: Int = 1

class WebViewActivity : AppCompatActivity() {
    private var mUploadMessage: ValueCallback<Uri>? = null
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    @SuppressLint("SetJavaScriptEnabled")
    private lateinit var webView: WebView
    private lateinit var logout: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        logout = findViewById(R.id.logout)
        // With no "page" extra, the loaded URL ends in ".../{key}/".
        var page = intent.getStringExtra("page") ?: ""
        webView = findViewById(R.id.home_web)

        webView.settings.javaScriptEnabled = true
        // Cache, history and cookies start empty, so nothing from an earlier login carries into
        // this session.
        webView.clearCache(true)
        webView.clearHistory()
        clearCookies()
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                var url = url
                // Checked before all other cases, so a logout link wins even if it also matches
                // them.
                if (url.contains("logout_redirect")){
                    logout()
                    return true
                }
                // Navigating to the bare home URL reloads the session page from getUrl instead,
                // e.g. ".../home/webview/{usertype}/{userid}/{key}/{page}".
                if (url == homeURL()) {
                    url = getUrl(page)
                } else if (url.contains("webview/opendoc")) {
                    // Only this exact prefix is removed; any other URL containing
                    // "webview/opendoc" reaches openFile unchanged.
                    var openurl = url.replace(
                        BASEURL(AppSharedPreference(this@WebViewActivity).getValueString("base_url")) + "opendocs/",
                        ""
                    )
                    openFile(openurl)
                    return true
                }
                else if (url.contains("tel:")){
                    call(url)
                    return true
                }
                // Every remaining URL loads in this WebView and true is returned, so links never
                // open an outside browser.
                view?.loadUrl(url)
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsAlert(view, url, message, result)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Double check that we don't have any existing callbacks
                if (uploadMessage != null) {
                    // A chooser opened earlier may still be waiting, so it is answered with null
                    // first; each callback must get exactly one value or that file input stays
                    // stuck.
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                val intent = fileChooserParams!!.createIntent()
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    // No app can pick files, so the callback is dropped here. Returning false
                    // tells WebView the request was not taken.
                    uploadMessage = null
                    Toast.makeText(
                        applicationContext, "Cannot Open File Chooser",
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                }
                return true
            }
        }


        // Without a connection nothing is loaded and the WebView stays blank.
        if (Helpers.isInternetConnection(this)) {
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(getUrl(page))
        } else {
            Helpers.showInternetSnackBar(this)
        }

        logout.visibility = View.INVISIBLE
        logout.setOnClickListener {
            logout()
        }
    }

    private fun getUrl(page: String = ""): String {
        val sharedpreference = AppSharedPreference(this)
        return "${
            BASEURL(
                sharedpreference.getValueString(
                    "base_url"
                )
            )
        }home/webview/${sharedpreference.getValueString("usertype")}/${
            sharedpreference.getValueString(
                "userid"
            )
        }/${sharedpreference.getValueString("key")}/$page"
    }

    private fun homeURL(): String {
        return "${BASEURL(AppSharedPreference(this).getValueString("base_url"))}home"
    }

    private fun call(url: String) {
        // DIAL only opens the dialer with the number filled in; it places no call.
        val intent =Intent("android.intent.action.DIAL")
        intent.data= Uri.parse(url)
        startActivity(intent)

    }

    private fun logout() {
        APIService.init(this)
        val dialog = Helpers.showDialog(this, this, "Logout...").show()
        APIService("${APIService.baseUrl}logout",
            {
                dialog.dismiss()
                // The FCM token is read before the preferences are cleared and saved again after,
                // so it is the only value that survives logout.
                val fcmtoken = AppSharedPreference(this).getValueString("fcmtoken")
                AppSharedPreference(this).clearSharedPreference()
                AppSharedPreference(this).save("fcmtoken",fcmtoken)
                launchActivity<SchoolActivity>()
                // Clears the whole back stack, so Back cannot return to the signed-in screens.
                finishAffinity()
            },
            {
                // On failure the stored session is kept and the user stays on this page.
                dialog.dismiss()
                Helpers.showSimpleSnackbar(
                    this,
                    "Logout Failed",
                    "Something went wrong",
                    R.color.materialred,
                    R.color.white,
                    R.color.white,
                    Gravity.TOP
                )
            }).POST(
            Pair("userid", AppSharedPreference(this).getValueString("userid")),
            Pair(
                "usertype",
                AppSharedPreference(this).getValueString("usertype")
            ),
            Pair("key", AppSharedPreference(this).getValueString("key"))
        )
    }

    /**
     * The MIME type comes from the first substring that matches, top to bottom. If no app can open
     * it, the URL goes to DocumentWebViewActivity instead.
     */
    private fun openFile(url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW)
            when {
                url.contains(".doc") or url.contains(".docx") ->// Word document
                    intent.setDataAndType(uri, "application/msword")
                url.contains(".pdf") ->// PDF file
                    intent.setDataAndType(uri, "application/pdf")
                url.contains(".ppt") or url.contains(".pptx") ->// Powerpoint file
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                url.contains(".xls") or url.contains(".xlsx") ->// Excel file
                    intent.setDataAndType(uri, "application/vnd.ms-excel")
                url.contains(".zip") ->// ZIP file
                    intent.setDataAndType(uri, "application/zip")
                url.contains(".rar") ->// RAR file
                    intent.setDataAndType(uri, "application/x-rar-compressed")
                url.contains(".rtf") ->// RTF file
                    intent.setDataAndType(uri, "application/rtf")
                url.contains(".wav") or url.contains(".mp3") ->// WAV or MP3 audio file
                    intent.setDataAndType(uri, if (url.contains(".mp3")) "audio/mpeg" else "audio/x-wav")
                url.contains(".gif") ->// GIF file
                    intent.setDataAndType(uri, "image/gif")
                url.contains(".jpg") or url.contains(".jpeg") or url.contains(".png") ->// JPG or PNG file
                    intent.setDataAndType(uri, "image/jpeg")
                url.contains(".txt") ->// Text file
                    intent.setDataAndType(uri, "text/plain")
                url.contains(".3gp") or url.contains(".mpg") or url.contains(".mpeg") or url.contains(
                    ".mpe"
                ) or url.contains(".mp4") or url.contains(".avi") ->// Video files
                    intent.setDataAndType(uri, "video/*")
                else -> intent.setDataAndType(uri, "*/*")
            }
            // Opens the viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (anf: ActivityNotFoundException) {
            val intent = Intent(this, DocumentWebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    fun clearCookies() {
        // Below API 22 cookies are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            // A result with no pending callback is ignored.
            if (uploadMessage == null) return
            System.out.print("result code = $resultCode")
            uploadMessage!!.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    data
                )
            )
            // Cleared so the next chooser starts fresh and no callback gets a second value.
            uploadMessage = null
        }
    }
}
