package com.beldemex.dissenior

import com.beldemex.dissenior.Activity.SchoolActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import androidx.recyclerview.widget.RecyclerView
import portal.Portal

class SchoolTest : AppTest() {

    @Test
    fun noConnectionShowsSnackbarAndSendsNothing() {
        offline()
        val activity = launch(SchoolActivity::class.java)
        waitForSnackbar(activity, "No Internet Connection")
        assertNull(activity.findViewById<RecyclerView>(R.id.recycleView).adapter)
        assertEquals(0, Portal.requests)
    }
}
