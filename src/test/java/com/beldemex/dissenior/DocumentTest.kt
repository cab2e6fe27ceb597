/*
 * Checks that DocumentWebViewActivity passes its url extra to a web viewer as a percent-encoded
 * query parameter. It also checks that, with no connection, the screen shows the connection
 * snackbar and its progress dialog is no longer showing.
 */
package com.beldemex.dissenior

import android.content.Intent
import android.webkit.WebView
import com.beldemex.disjunior.Activity.DocumentWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DocumentTest : AppTest() {

    @Test
    fun loadsTheDocumentThroughTheEmbeddedViewer() {
        val document = "https://portal.example/docs/report.pdf"
        val intent = Intent(app, DocumentWebViewActivity::class.java).putExtra("url", document)
        val webView = launch(DocumentWebViewActivity::class.java, intent).findViewById<WebView>(R.id.document_webview)
        // In the loaded URL the document address is encoded, with ':' as %3A and '/' as %2F, so it
        // travels whole as the url parameter.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Fportal.example%2Fdocs%2Freport.pdf", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun noConnectionIsToldAndTheWaitEnds() {
        offline()
        val activity = launch(DocumentWebViewActivity::class.java)
        waitForSnackbar(activity, "No Internet Connection")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
