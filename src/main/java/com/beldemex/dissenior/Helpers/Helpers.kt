/*
 * Holds static UI and connectivity helpers that screens call through the companion object: a
 * network check, a coloured two-part snackbar, two fixed red snackbars placed at the top, and a
 * factory for a progress HUD. Both fixed snackbars are built by showSimpleSnackbar, which styles a
 * SpannableStringBuilder and then adjusts the Snackbar's own view.
 */
package com.beldemex.dissenior.Helpers

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.beldemex.dissenior.R
import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

class Helpers {

    companion object {

        fun isInternetConnection(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Comparing the ?. chain to true turns a missing active network into false rather than
            // an exception.
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }

        // The title sits above the message, each in its own colour, on the given background.
        fun showSimpleSnackbar(
            activity: Activity, title: String, message: String,
            backgroundColour: Int, titleColour: Int, messageColour: Int, gravity: Int
        ) {
            val text = SpannableStringBuilder(title)
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, titleColour)), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (message.isNotEmpty()) {
                // start skips the newline. With the title "Failed" (6 characters), start is 7, so
                // the message colour covers only the appended message and never the line break or
                // the title.
                val start = text.length + 1
                text.append("\n").append(message)
                text.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, messageColour)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(ContextCompat.getColor(activity, backgroundColour))
            // Raises the line limit so that a long message is not cut off. The text view is found
            // by the Material library's own id.
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).maxLines = 8
            // The cast throws unless the snackbar view's layout params are FrameLayout params. The
            // changed params are assigned back so that the new gravity takes effect.
            val params = snackbar.view.layoutParams as FrameLayout.LayoutParams
            params.gravity = gravity
            snackbar.view.layoutParams = params
            snackbar.show()
        }

        fun showInternetSnackBar(activity: Activity) {
            showSimpleSnackbar(activity, "No Internet Connection", "check your connection and try again",
                R.color.materialred, R.color.white, R.color.white, Gravity.TOP)
        }

        fun showErrorSnackBar(activity: Activity) {
            showSimpleSnackbar(activity, "Something went wrong", "please try again",
                R.color.materialred, R.color.white, R.color.white, Gravity.TOP)
        }

        // The caller shows the returned HUD; it is built on the activity so that it can show.
        fun showDialog(activity: Activity, context: Context, label: String): KProgressHUD {
            return KProgressHUD.create(activity).setLabel(label)
        }
    }
}
