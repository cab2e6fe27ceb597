/*
 * Tests SplashActivity: it stores the push token, compares the app version with the one the Portal
 * reports, and after a three-second delay opens either the school picker or, when a userid is
 * stored, the portal. splash waits until either the delayed task is scheduled or an update dialog
 * exists, so every test starts after the version answer has arrived. afterTheWait then runs the
 * paused looper for three seconds and returns the class of the screen the splash opened.
 */
package com.beldemex.dissenior

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.beldemex.dissenior.Activity.LoginActivity
import com.beldemex.dissenior.Activity.SchoolActivity
import com.beldemex.dissenior.Activity.SplashActivity
import com.beldemex.dissenior.Activity.WebViewActivity
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import portal.Portal
import java.time.Duration

class SplashTest : AppTest() {

    private val looper get() = shadowOf(Looper.getMainLooper())

    // Launches the splash screen and waits until its store check has answered.
    private fun splash(): SplashActivity {
        val activity = launch(SplashActivity::class.java)
        waitUntil { looper.nextScheduledTaskTime > Duration.ZERO || ShadowAlertDialog.getLatestAlertDialog() != null }
        return activity
    }

    // Runs the splash screen's 3-second wait and tells which screen it opened.
    private fun afterTheWait(activity: SplashActivity): String {
        // Nothing may start before the delay runs, so the screen change must come only from the
        // timer.
        assertNull(shadowOf(app).nextStartedActivity)
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    @Test
    fun pushTokenIsStoredAndSentByTheNextLogin() {
        splash()
        // The token is read from FirebaseInstanceId's completed task. The later login request must
        // carry the same value in its fcm parameter.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        assertEquals(token, prefs.getValueString("fcmtoken"))

        prefs.save("base_url", "greenfield")
        logIn(launch(LoginActivity::class.java), "asha", "asha123")
        waitUntil { Portal.received.any { it["path"] == "/webview/login" } }
        assertEquals(token, Portal.received.single { it["path"] == "/webview/login" }["fcm"])
    }

    @Test
    fun sameVersionOpensThePickerOrThePortalAfterTheWait() {
        assertEquals(SchoolActivity::class.java.name, afterTheWait(splash()))
        prefs.save("userid", "asha")
        assertEquals(WebViewActivity::class.java.name, afterTheWait(splash()))
    }

    @Test
    fun newerVersionAsksForTheUpdate() {
        Portal.latestVersion = "2.0"
        prefs.save("userid", "asha")
        splash()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("A New Update  2.0 is Available ", shadowOf(dialog).title)
        assertFalse(shadowOf(dialog).isCancelable)
        // A pending update clears the stored userid, and no screen opens after the wait. Only the
        // dialog's positive button leads on, through a market view intent.
        assertEquals("", prefs.getValueString("userid"))

        looper.idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(app).nextStartedActivity)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val store = nextActivity()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.schoolapp", store.dataString)
    }

    @Test
    fun versionsAreComparedPartByPart() {
        // A third part is enough to make 1.0.1 count as newer, so versions are compared part by
        // part.
        Portal.latestVersion = "1.0.1"
        splash()
        assertEquals("A New Update  1.0.1 is Available ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun unreadableStorePageGoesOn() {
        Portal.failing = true
        assertEquals(SchoolActivity::class.java.name, afterTheWait(splash()))
    }
}
