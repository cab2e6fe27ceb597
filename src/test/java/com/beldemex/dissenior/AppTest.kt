package com.beldemex.dissenior

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.beldemex.dissenior.Storage.AppSharedPreference
import com.beldemex.dissenior.WebService.APIService
import com.beldemex.dissenior.WebService.BASEURL
import com.squareup.picasso.PicassoProvider
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import portal.Portal

// The host's part: the stand-in portal up and Picasso's provider installed, then helpers that wait
// on the main looper for what the app does.
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = AppSharedPreference(app)

    @Before
    fun startHost() {
        Portal.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    // Starts the activity that an intent of the app names, as the host would.
    fun follow(intent: Intent): Activity =
        launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)

    // Types the user and password into a login screen and taps Login.
    fun logIn(login: Activity, user: String, password: String) {
        login.findViewById<EditText>(R.id.login_user_name).setText(user)
        login.findViewById<EditText>(R.id.login_user_password).setText(password)
        login.findViewById<Button>(R.id.login_button_id).performClick()
    }

    fun offline() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    // Posts to the chosen school's portal through the app's own APIService and waits for the answer.
    fun post(api: String, vararg params: Pair<String, Any>): JSONObject {
        var answer: JSONObject? = null
        APIService.init(app)
        APIService(BASEURL(prefs.getValueString("base_url")) + api, { answer = it }, { fail(it) }).POST(*params)
        waitUntil { answer != null }
        return answer!!
    }

    fun nextActivity(): Intent {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    fun snackbar(activity: Activity): String =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString()

    fun waitForSnackbar(activity: Activity, title: String) = waitUntil { snackbar(activity).startsWith(title) }
}
