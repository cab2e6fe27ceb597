/*
 * Tests OTPActivity for a student account. In setup, the Portal is asked to text a code before the
 * screen opens with the phone number, username and user type extras. sentCode takes the last four
 * characters of the last outbox message as the code. A correct code opens ResetPasswordActivity,
 * and a wrong one shows a snackbar and keeps the screen open. Resend texts the number again and
 * starts a countdown.
 */
package com.beldemex.dissenior

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.beldemex.dissenior.Activity.OTPActivity
import com.beldemex.dissenior.Activity.ResetPasswordActivity
import com.mukesh.OtpView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import portal.Portal
import java.time.Duration

class OTPTest : AppTest() {

    private lateinit var activity: OTPActivity

    @Before
    fun sendOtp() {
        prefs.save("base_url", "greenfield")
        post("genrate_otp", "data_status" to "insert", "chk_parent" to "0", "user_name" to "ravi")
        val intent = Intent(app, OTPActivity::class.java)
            .putExtra("phone_no", "9000000004").putExtra("username", "ravi").putExtra("userType", "student")
        activity = launch(OTPActivity::class.java, intent)
    }

    private fun sentCode() = Portal.outbox.last().text.takeLast(4)

    @Test
    fun typedOtpIsCheckedAndResetPasswordOpens() {
        activity.findViewById<OtpView>(R.id.otp_view_forgot_pass).setText(sentCode())
        val reset = nextActivity()
        assertEquals(ResetPasswordActivity::class.java.name, reset.component!!.className)
        assertEquals("ravi", reset.getStringExtra("username"))
        assertEquals("student", reset.getStringExtra("userType"))
    }

    @Test
    fun wrongOtpIsTold() {
        // Adding one modulo 10000 and padding to four digits always gives a different four-digit
        // code: 9999 becomes 0000, and 0042 becomes 0043.
        val wrong = String.format("%04d", (sentCode().toInt() + 1) % 10000)
        activity.findViewById<OtpView>(R.id.otp_view_forgot_pass).setText(wrong)
        waitForSnackbar(activity, "Wrong OTP")
        assertFalse(activity.isFinishing)
    }

    @Test
    fun resendSendsANewOtpAndStartsTheCountdown() {
        val timer = activity.findViewById<TextView>(R.id.otp_timer_id)
        activity.findViewById<Button>(R.id.resend_otp_button).performClick()
        waitUntil { timer.text.isNotEmpty() }
        assertEquals("03:19", timer.text.toString())
        assertEquals(View.VISIBLE, timer.visibility)
        assertEquals(2, Portal.outbox.size)
        assertEquals("9000000004", Portal.outbox.last().number)

        // Advancing the paused main looper by 60 seconds moves the countdown from 03:19 to 02:19
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("02:19", timer.text.toString())
    }
}
