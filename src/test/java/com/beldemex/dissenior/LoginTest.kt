/*
 * Exercises LoginActivity after setup stores a chosen school, its base URL, its photo and a push
 * token. The private logIn launches the screen and fills the form through the shared helper in
 * AppTest. Each test then checks what the app left behind: the next started activity, the session
 * fields in preferences, the Portal's received requests and the snackbar.
 */
package com.beldemex.dissenior

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.beldemex.dissenior.Activity.ForgotPasswordActivity
import com.beldemex.dissenior.Activity.LoginActivity
import com.beldemex.dissenior.Activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import portal.Portal

class LoginTest : AppTest() {

    @Before
    fun chooseSchool() {
        prefs.save("school", "Greenfield High School")
        prefs.save("base_url", "greenfield")
        prefs.save("photo", "greenfield.png")
        prefs.save("fcmtoken", "device-1")
    }

    private fun logIn(user: String, password: String): LoginActivity {
        val activity = launch(LoginActivity::class.java)
        logIn(activity, user, password)
        return activity
    }

    @Test
    fun rightPasswordStoresTheSessionAndOpensThePortal() {
        val activity = logIn("asha", "asha123")
        // The welcome line is built from the stored school name in upper case.
        assertEquals("WELCOME TO GREENFIELD HIGH SCHOOL", activity.findViewById<TextView>(R.id.welcome).text)

        assertEquals(WebViewActivity::class.java.name, nextActivity().component!!.className)
        assertEquals("student", prefs.getValueString("usertype"))
        assertEquals("asha", prefs.getValueString("userid"))
        assertEquals(32, prefs.getValueString("key").length)
        assertTrue(activity.isFinishing)
        val photo = activity.findViewById<ImageView>(R.id.login_logo)
        // The logo is loaded asynchronously by Picasso from the stored photo name, so a non-null
        // drawable shows that the load finished.
        waitUntil { photo.drawable != null }
    }

    @Test
    fun emptyFieldsAndWrongPasswordAreRefused() {
        waitForSnackbar(logIn("asha", ""), "Fill Form Properly")
        // An empty password is refused before any request, so the portal must have received no
        // login call.
        assertEquals(0, Portal.received.count { it["path"] == "/webview/login" })
        waitForSnackbar(logIn("asha", "wrong"), "Login Failed")
        assertEquals("", prefs.getValueString("userid"))
    }

    @Test
    fun sixthDeviceIsOverTheLimit() {
        // Five extra logins on the same account, from device-2 to device-6, fill the limit. The
        // app's own login with device-1 is then the sixth device and is refused without storing a
        // key.
        for (device in 2..6) post("login", "fcm" to "device-$device", "userid" to "asha", "password" to "asha123")
        waitForSnackbar(logIn("asha", "asha123"), "Limit Exceed")
        assertEquals("", prefs.getValueString("key"))
    }

    @Test
    fun showPasswordBoxAndForgotPasswordButton() {
        val activity = launch(LoginActivity::class.java)
        val password = activity.findViewById<EditText>(R.id.login_user_password)
        val box = activity.findViewById<CheckBox>(R.id.show_password_checkBox)
        box.isChecked = true
        assertSame(HideReturnsTransformationMethod.getInstance(), password.transformationMethod)
        box.isChecked = false
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)

        activity.findViewById<Button>(R.id.forgot_passowrd_button).performClick()
        assertEquals(ForgotPasswordActivity::class.java.name, nextActivity().component!!.className)
    }
}
