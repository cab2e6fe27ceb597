/*
 * Drives ForgotPasswordActivity against the Portal test server, using the school chosen in setup.
 * askForOtp types a username and taps the OTP button, and contacts waits for the AlertDialog that
 * lists the phone numbers the portal returned. The tests check which contacts are listed and that
 * Done stays disabled until a row is picked. Picking a row must text the OTP to that number and
 * open OTPActivity with the number, username and user type. Empty or unknown names, and the back
 * button, are also covered.
 */
package com.beldemex.dissenior

import android.app.Dialog
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.beldemex.dissenior.Activity.ForgotPasswordActivity
import com.beldemex.dissenior.Activity.LoginActivity
import com.beldemex.dissenior.Activity.OTPActivity
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import portal.Portal

class ForgotPasswordTest : AppTest() {

    @Before
    fun chooseSchool() = prefs.save("base_url", "greenfield")

    private fun askForOtp(username: String): ForgotPasswordActivity {
        val activity = launch(ForgotPasswordActivity::class.java)
        activity.findViewById<TextInputEditText>(R.id.username_edit_text).setText(username)
        activity.findViewById<Button>(R.id.get_otp_button).performClick()
        return activity
    }

    private fun contacts(): AlertDialog {
        // The request is answered asynchronously, so the dialog exists only after the main looper
        // has run the callback.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun parentsContactIsChosenAndTheOtpScreenOpens() {
        askForOtp("asha")
        val dialog = contacts()
        assertEquals("Mother contact : 9000000002", dialog.listView.adapter.getItem(0))
        assertEquals("Father contact : 9000000003", dialog.listView.adapter.getItem(1))
        val done = dialog.getButton(Dialog.BUTTON_POSITIVE)
        assertFalse(done.isEnabled)

        // Index 1 is the father's row, so the text message, the phone_no extra and userType must
        // all follow that choice.
        dialog.listView.performItemClick(null, 1, 1)
        done.performClick()
        val otp = nextActivity()
        assertEquals(OTPActivity::class.java.name, otp.component!!.className)
        assertEquals("9000000003", otp.getStringExtra("phone_no"))
        assertEquals("asha", otp.getStringExtra("username"))
        assertEquals("father", otp.getStringExtra("userType"))
        assertEquals(listOf("9000000003"), Portal.outbox.map { it.number })
    }

    @Test
    fun studentWithoutParentsGetsOwnContact() {
        askForOtp("ravi")
        val dialog = contacts()
        assertEquals(1, dialog.listView.adapter.count)
        assertEquals("Student Contact : 9000000004", dialog.listView.adapter.getItem(0))
    }

    @Test
    fun emptyAndUnknownUsernamesAreRefused() {
        waitForSnackbar(askForOtp(""), "Enter Username")
        waitForSnackbar(askForOtp("nobody"), "Not Valid User")
    }

    @Test
    fun backOpensLogin() {
        launch(ForgotPasswordActivity::class.java).onBackPressed()
        assertEquals(LoginActivity::class.java.name, nextActivity().component!!.className)
    }
}
