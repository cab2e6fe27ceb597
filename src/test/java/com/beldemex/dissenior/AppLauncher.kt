package com.beldemex.dissenior

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.dissenior.Activity.BaseActivity
import com.beldemex.dissenior.Activity.SplashActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Not a test: starts the app as its host would (README, "Start the app"), with the stand-in portal
// up, runs the splash screen's wait and prints the screen that it reaches.
class AppLauncher : AppTest() {

    @Test
    fun start() {
        launch(SplashActivity::class.java)
        waitUntil { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime > Duration.ZERO }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val screen = follow(shadowOf(app).nextStartedActivity) as BaseActivity
        val rows = screen.findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { rows.childCount > 0 }
        println("Screen: ${screen.mTextViewScreenTitle.text}")
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            println("  ${row.findViewById<TextView>(R.id.school_name).text} - ${row.findViewById<TextView>(R.id.school_address).text}")
        }
    }
}
