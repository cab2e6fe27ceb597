/*
 * Constants shared with WebViewActivity's file chooser flow.
 */
package com.beldemex.dissenior.Activity

const val REQUEST_SELECT_FILE: Int = 100
const val FILECHOOSER_RESULTCODE: Int = 1
