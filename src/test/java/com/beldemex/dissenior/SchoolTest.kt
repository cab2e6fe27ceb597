/*
 * Tests SchoolActivity's list of schools from the Portal and what a tap on a row stores. It also
 * covers a failed request, a web page returned in place of the list, and no connection.
 * Portal.failing and Portal.errorPage are set before launch, so the very first request already
 * sees them.
 */
package com.beldemex.dissenior

import androidx.recyclerview.widget.RecyclerView
import com.beldemex.dissenior.Activity.LoginActivity
import com.beldemex.dissenior.Activity.SchoolActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import portal.Portal

class SchoolTest : AppTest() {

    @Test
    fun listsThePortalsSchoolsAndTappingOneOpensLogin() {
        val activity = launch(SchoolActivity::class.java)
        val rows = activity.findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { rows.childCount == 3 }
        // Row 1 is the second of the three schools. Its name, base URL and photo are the values
        // SchoolRecyclerAdapter writes to preferences on a tap.
        rows.getChildAt(1).performClick()

        assertEquals(LoginActivity::class.java.name, nextActivity().component!!.className)
        assertEquals("Riverside Public School", prefs.getValueString("school"))
        assertEquals("riverside", prefs.getValueString("base_url"))
        assertEquals("riverside.png", prefs.getValueString("photo"))
    }

    @Test
    fun failedRequestShowsFailed() {
        Portal.failing = true
        val activity = launch(SchoolActivity::class.java)
        waitForSnackbar(activity, "Failed")
        assertNull(activity.findViewById<RecyclerView>(R.id.recycleView).adapter)
    }

    @Test
    fun webPageInPlaceOfTheListShowsFailed() {
        Portal.errorPage = true
        waitForSnackbar(launch(SchoolActivity::class.java), "Failed")
    }

    @Test
    fun noConnectionShowsSnackbarAndSendsNothing() {
        offline()
        val activity = launch(SchoolActivity::class.java)
        waitForSnackbar(activity, "No Internet Connection")
        assertEquals(0, Portal.received.count { it["path"] == "/webview/select_school" })
    }
}
