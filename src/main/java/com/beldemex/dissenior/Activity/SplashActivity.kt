package com.beldemex.dissenior.Activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.beldemex.dissenior.R
import com.beldemex.dissenior.Storage.AppSharedPreference
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class SplashActivity : AppCompatActivity() {
    // Splash screen timer
    private val SPLASH_DELAY: Long = 3000
    private var dialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The token fetch and the version check run independently. The token is saved whenever it
        // arrives, whatever screen is showing.
        fetchFCMToken()
        getCurrentVersion()
    }

    private fun fetchFCMToken() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }

            val token = task.result?.token
            AppSharedPreference(this).save("fcmtoken",token)
        })
    }

    override fun onDestroy() {
        // Removes pending code execution
        if (::mDelayHandler.isInitialized) {
            mDelayHandler.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }

    private var currentVersion: String = ""
    private fun getCurrentVersion() {
        val pm: PackageManager = packageManager
        var pInfo: PackageInfo? = PackageInfo()
        try {
            pInfo = pm.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        currentVersion = pInfo!!.versionName
        // This starts only after currentVersion is set, because onPostExecute compares against it.
        GetLatestVersion().execute()
    }

    private var latestVersion: String? = ""
    private inner class GetLatestVersion: AsyncTask<String, String, JSONObject>() {
        override fun doInBackground(vararg params: String): JSONObject {
            try {
                val doc: Document = Jsoup.connect("https://play.google.com/store/apps/details?id=com.example.schoolapp")
                        .get()
                // Takes the text of the seventh element with class "htlgb". Any exception leaves
                // latestVersion at "".
                latestVersion = doc.getElementsByClass("htlgb").get(6).text()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The returned object is always empty; the result is passed through latestVersion
            // instead.
            return JSONObject()
        }

        override fun onPostExecute(jsonObject: JSONObject) {
            Log.e("current","Vwersion: $currentVersion")
            Log.e("latest","Vwersion: $latestVersion")
            if (latestVersion != null && latestVersion!!.length != 0 ) {
                // Equal strings skip the comparison. For "1.9" against "1.10", 9 < 10 in the second
                // part shows the dialog, and no delayed runnable is posted.
                if (currentVersion != latestVersion && isNewer(latestVersion!!, currentVersion)) {
                    if (!isFinishing) {
                        showUpdateDialog()
                    }
                } else {
                    mDelayHandler = Handler()
                    mDelayHandler.postDelayed(mRunnable, SPLASH_DELAY)
                }
            } else {
                super.onPostExecute(jsonObject)
                mDelayHandler = Handler()
                mDelayHandler.postDelayed(mRunnable, SPLASH_DELAY)
            }
        }
    }

    // Compares dotted versions part by part as whole numbers; a part that is not one counts as 0.
    private fun isNewer(latest: String, current: String): Boolean {
        val latestParts = latest.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val currentParts = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(latestParts.size, currentParts.size)) {
            val difference = latestParts.getOrElse(i) { 0 } - currentParts.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }

    private fun showUpdateDialog() {
        // Clearing userid sends the next run of mRunnable to SchoolActivity.
        AppSharedPreference(this).save("userid","")
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("A New Update  $latestVersion is Available ")
        alertDialogBuilder.setPositiveButton("Update",
                DialogInterface.OnClickListener { dialog, which ->
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.schoolapp")))
                    } catch (e: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.schoolapp")))
                    }
                    dialog.dismiss()
                })
        // The dialog cannot be dismissed by back or outside taps, and this path never posts
        // mRunnable. The splash only moves on through Update.
        alertDialogBuilder.setCancelable(false)
        dialog = alertDialogBuilder.show()
    }

    /**
     * Runnable to start the next activity after the delay
     */
    private val mRunnable: Runnable = Runnable {
        if (!isFinishing) {
            val user_id = AppSharedPreference(this).getValueString("userid")
            // A non-empty stored userid opens WebViewActivity; otherwise the user picks a school
            // first.
            if(user_id.length > 0){
                val intent : Intent = Intent(this, WebViewActivity::class.java)
                startActivity(intent)
            }
            else{
                val intent : Intent = Intent(this, SchoolActivity::class.java)
                startActivity(intent)
            }
            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish()
        }
    }

    /**
     * Handler to wait before starting the next activity
     */
    private lateinit var mDelayHandler: Handler
}
