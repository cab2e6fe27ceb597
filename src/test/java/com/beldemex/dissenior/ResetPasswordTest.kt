/*
 * Tests ResetPasswordActivity for a student whose username and user type arrive as extras. reset
 * fills both password fields and taps the change button. Mismatched entries must be refused before
 * any request is sent. A matching pair, after a real OTP round, must open LoginActivity, where the
 * new password then logs in and reaches WebViewActivity.
 */
package com.beldemex.dissenior

import android.content.Intent
import android.widget.Button
import com.beldemex.dissenior.Activity.LoginActivity
import com.beldemex.dissenior.Activity.ResetPasswordActivity
import com.beldemex.dissenior.Activity.WebViewActivity
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import portal.Portal

class ResetPasswordTest : AppTest() {

    @Before
    fun chooseSchool() = prefs.save("base_url", "greenfield")

    private fun reset(password: String, confirm: String): ResetPasswordActivity {
        val intent = Intent(app, ResetPasswordActivity::class.java).putExtra("username", "ravi").putExtra("userType", "student")
        val activity = launch(ResetPasswordActivity::class.java, intent)
        activity.findViewById<TextInputEditText>(R.id.new_password_textInputEditText).setText(password)
        activity.findViewById<TextInputEditText>(R.id.confirm_password_textInputEditText).setText(confirm)
        activity.findViewById<Button>(R.id.change_new_password_button).performClick()
        return activity
    }

    @Test
    fun differentPasswordsAreToldAndNothingIsSent() {
        waitForSnackbar(reset("new-secret", "new-secrets"), "Passwords does not match")
        // Counting calls to the genrate_otp path shows that the mismatch was refused before any
        // request to that path.
        assertEquals(0, Portal.received.count { it["path"] == "/webview/genrate_otp" })
    }

    @Test
    fun newPasswordIsSavedAndThenLogsIn() {
        // Generates and then confirms an OTP through the app's APIService, doing what the OTP
        // screens would do before the reset.
        post("genrate_otp", "data_status" to "insert", "chk_parent" to "0", "user_name" to "ravi")
        post("genrate_otp", "data_status" to "check_otp", "user_name" to "ravi", "user_otp" to Portal.outbox.last().text.takeLast(4))
        reset("new-secret", "new-secret")

        val login = follow(nextActivity())
        assertEquals(LoginActivity::class.java, login.javaClass)
        logIn(login, "ravi", "new-secret")
        assertEquals(WebViewActivity::class.java.name, nextActivity().component!!.className)
    }
}
