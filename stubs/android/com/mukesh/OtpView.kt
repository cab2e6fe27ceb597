// Stand-in for the OtpView library, which no registry here serves: an edit field that hands the
// code to its completion listener once four digits are typed.
package com.mukesh

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

fun interface OnOtpCompletionListener {
    fun onOtpCompleted(otp: String?)
}

class OtpView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var listener: OnOtpCompletionListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
    }

    fun setOtpCompletionListener(listener: OnOtpCompletionListener) {
        this.listener = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (text?.length == 4) {
            listener?.onOtpCompleted(text.toString())
        }
    }
}
