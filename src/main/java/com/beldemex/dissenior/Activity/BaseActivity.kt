/*
 * Base for screens that share a title bar and a progress dialog. A subclass calls setContentView
 * with its own layout; the override inflates the shared base layout, places the subclass layout in
 * its container, binds the title and back-button views and creates the dialog. setScreenTitle and
 * the progress methods use these lateinit fields, so calling them before setContentView throws.
 */
package com.beldemex.dissenior.Activity

import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.kaopiz.kprogresshud.KProgressHUD
import com.beldemex.dissenior.Helpers.Helpers
import com.beldemex.dissenior.R

abstract class BaseActivity : AppCompatActivity() {

    lateinit var dialog: KProgressHUD
    lateinit var mImageButtonBack: ImageButton
    lateinit var mTextViewScreenTitle: TextView

    // Wraps the given screen layout inside the shared base layout with its title bar
    override fun setContentView(layoutResID: Int) {

        // Inflated without a parent, so this view becomes the root handed to the superclass.
        val llBaseContainer =
            layoutInflater.inflate(R.layout.activity_base, null) as CoordinatorLayout
        val llContainer = llBaseContainer.findViewById<FrameLayout>(R.id.layout_container)

        mTextViewScreenTitle =
            llBaseContainer.findViewById<TextView>(R.id.text_screen_title)
        mImageButtonBack =
            llBaseContainer.findViewById<ImageButton>(R.id.image_back_button)

        // The dialog is created here but not shown.
        dialog = Helpers.showDialog(this, applicationContext, "Loading..")

        // With attachToRoot true, the screen layout is added as a child of the container.
        layoutInflater.inflate(layoutResID, llContainer, true)

        super.setContentView(llBaseContainer)

    }

    fun setScreenTitle(resId: Int) {
        mTextViewScreenTitle.text = getString(resId)
    }

    fun setScreenTitle(title: String) {
        mTextViewScreenTitle.text = title
    }


    fun showProgressDialog() {
        // The guards make repeated show or dismiss calls do nothing.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismissProgressDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
