/*
 * Tests WebViewActivity with a real session. Setup logs in through post and copies usertype,
 * userid and key into preferences. The tests check the session URL built from those values and how
 * the WebViewClient handles home, tel, opendocs and logout_redirect links. They also check how a
 * file picked for the page's chooser comes back through the activity result. withWebViewProvider
 * puts proxy WebView providers in place for one test and removes them afterwards.
 */
package com.beldemex.dissenior

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import com.beldemex.dissenior.Activity.REQUEST_SELECT_FILE
import com.beldemex.dissenior.Activity.SchoolActivity
import com.beldemex.dissenior.Activity.WebViewActivity
import com.beldemex.disjunior.Activity.DocumentWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

class WebViewTest : AppTest() {

    private val portal = "https://greenfield.campus-portal.example/webview/"

    @Before
    fun signIn() {
        prefs.save("base_url", "greenfield")
        prefs.save("fcmtoken", "device-1")
        val session = post("login", "fcm" to "device-1", "userid" to "asha", "password" to "asha123")
        for (name in listOf("usertype", "userid", "key")) prefs.save(name, session.getString(name))
    }

    private fun page(activity: Activity) = activity.findViewById<WebView>(R.id.home_web)

    @Test
    fun loadsTheSessionPage() {
        val webView = page(launch(WebViewActivity::class.java))
        // The session URL is home/webview/ followed by the usertype, userid and key, each as its
        // own path segment.
        assertEquals("${portal}home/webview/student/asha/${prefs.getValueString("key")}/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun homeTelAndDocumentLinks() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("page", "diary")
        val webView = page(launch(WebViewActivity::class.java, intent))
        val client = shadowOf(webView).webViewClient
        // With a page extra (diary here), the session URL ends with that name. The home link
        // reloads this URL rather than the bare home path.
        val session = "${portal}home/webview/student/asha/${prefs.getValueString("key")}/diary"

        client.shouldOverrideUrlLoading(webView, "${portal}home")
        assertEquals(session, shadowOf(webView).lastLoadedUrl)

        client.shouldOverrideUrlLoading(webView, "tel:9000000001")
        val dial = shadowOf(app).nextStartedActivity
        assertEquals("android.intent.action.DIAL", dial.action)
        assertEquals("tel:9000000001", dial.dataString)

        val document = "https://portal.example/docs/report.pdf"
        // The document's own URL follows opendocs/ in the link and is opened in another app as
        // application/pdf.
        client.shouldOverrideUrlLoading(webView, "${portal}opendocs/$document")
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(document, view.dataString)
        assertEquals("application/pdf", view.type)

        // With no app to view it, the document opens in DocumentWebViewActivity.
        shadowOf(app).checkActivities(true)
        client.shouldOverrideUrlLoading(webView, "${portal}opendocs/$document")
        val fallback = shadowOf(app).nextStartedActivity
        assertEquals(DocumentWebViewActivity::class.java.name, fallback.component!!.className)
        assertEquals(document, fallback.getStringExtra("url"))
        assertEquals(session, shadowOf(webView).lastLoadedUrl)
    }

    // The device's WebView parses the chooser's result; Robolectric has none, so the host's part
    // gives a provider that reads the chosen file from the result.
    private fun withWebViewProvider(block: () -> Unit) {
        // The Statics proxy answers any call with the data URI of its second argument, the result
        // Intent, wrapped in an array, or with null when that Intent or its data is null. The
        // method name is never checked.
        val statics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, _, args ->
            (args[1] as Intent?)?.data?.let { arrayOf(it) }
        }
        // Every method of the provider proxy returns the Statics proxy.
        val provider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider::class.java)) { _, _, _ -> statics }
        // sProviderInstance is a private static field, so it is set by reflection. The finally
        // block resets it to null, so that later tests run without this provider.
        ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", provider)
        try {
            block()
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", null)
        }
    }

    @Test
    fun chosenFileReachesThePageOnce() = withWebViewProvider {
        val activity = launch(WebViewActivity::class.java)
        val webView = page(activity)
        val chosen = ArrayList<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        // onShowFileChooser must return true, which tells the WebView that the app has taken the
        // callback and will answer it.
        assertTrue(shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, ValueCallback { chosen.add(it) }, params))

        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(REQUEST_SELECT_FILE, request.requestCode)
        val file = Uri.parse("content://files/homework.pdf")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        // The second, identical result must not reach the callback, so chosen must hold exactly
        // one entry.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(1, chosen.size)
        assertEquals(file, chosen[0]!!.single())
    }

    @Test
    fun logoutRedirectEndsTheSessionAndKeepsOnlyThePushToken() {
        val activity = launch(WebViewActivity::class.java)
        val webView = page(activity)
        // On logout_redirect, preferences are cleared and the school list opens only when the
        // logout succeeds, as the next test shows.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "${portal}logout_redirect")

        val next = nextActivity()
        assertEquals(SchoolActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals("device-1", prefs.getValueString("fcmtoken"))
        // Every session field and the school's base URL must read as empty, while fcmtoken is kept
        // for the next login.
        for (name in listOf("base_url", "usertype", "userid", "key")) assertEquals("", prefs.getValueString(name))
    }

    @Test
    fun refusedLogoutKeepsTheSession() {
        // A changed key makes the logout request fail, so the session must stay and no activity
        // may start.
        prefs.save("key", "ended")
        val activity = launch(WebViewActivity::class.java)
        val webView = page(activity)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "${portal}logout_redirect")

        waitForSnackbar(activity, "Logout Failed")
        assertEquals("asha", prefs.getValueString("userid"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
