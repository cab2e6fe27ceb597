/*
 * Extension helpers that build an explicit Intent for activity class T, let the caller fill it
 * through the init lambda, then start it.
 */
package com.beldemex.dissenior

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

inline fun <reified T> Activity.launchActivity(
    requestCode: Int = -1,
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    // With the default request code of -1, no result is delivered back, as with startActivity.
    startActivityForResult(intent, requestCode, options)
}

inline fun <reified T> Context.launchActivity(
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    startActivity(intent, options)
}

/**
 * T must be reified, and the function inline, so that T::class.java resolves at run time.
 */
inline fun <reified T> newIntent(context: Context): Intent =
    Intent(context, T::class.java)
