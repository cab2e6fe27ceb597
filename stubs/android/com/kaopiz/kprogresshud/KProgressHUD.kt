// Stand-in for the KProgressHUD library, which no registry here serves: a plain dialog with a
// spinner and a label, with only the members that the app calls.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(context: Context) {

    private val dialog = Dialog(context)
    private val label = TextView(context)

    init {
        val layout = LinearLayout(context)
        layout.setPadding(48, 48, 48, 48)
        layout.addView(ProgressBar(context))
        layout.addView(label)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
    }

    val isShowing: Boolean get() = dialog.isShowing

    fun setLabel(text: String): KProgressHUD {
        label.text = text
        return this
    }

    fun show(): KProgressHUD {
        dialog.show()
        return this
    }

    fun dismiss() {
        dialog.dismiss()
    }

    companion object {
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
