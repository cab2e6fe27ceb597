package com.beldemex.dissenior.Activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mukesh.OtpView
import com.beldemex.dissenior.Helpers.Helpers
import com.beldemex.dissenior.R
import com.beldemex.dissenior.WebService.APIService
import java.util.Locale
import java.util.regex.Pattern

class OTPActivity : BaseActivity() {

    private lateinit var otpView : OtpView
    private lateinit var otpTimerText: TextView
    private lateinit var countDownTimer: CountDownTimer
    private lateinit var resendOTPButton : Button
    private var timerRunning = false
    private val START_TIME_IN_MILLIS: Long = 200000

    private var mTimeLeftInMills = START_TIME_IN_MILLIS
    var userName = ""
    var userType = ""
    private var phoneNumber = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        setScreenTitle("Verify OTP")
        userName = intent.getStringExtra("username") ?: ""
        userType = intent.getStringExtra("userType") ?: ""
        phoneNumber = intent.getStringExtra("phone_no") ?: ""
        init()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        if (timerRunning) pauseTimer()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun init(){
        resendOTPButton = findViewById(R.id.resend_otp_button)
        otpView = findViewById(R.id.otp_view_forgot_pass)
        otpTimerText = findViewById(R.id.otp_timer_id)

        resendOTPButton.isEnabled = true

        otpTimerText.visibility = View.INVISIBLE

        otpView.setOtpCompletionListener { otp ->
            verifyOTP(otp!!)
        }

        resendOTPButton.setOnClickListener {
            resendOTP()
        }
    }

    private fun verifyOTP(otp : String){
        if (!Helpers.isInternetConnection(this)){
            Helpers.showInternetSnackBar(this)
            return
        }

        APIService.init(this)

        val progressLoader = Helpers.showDialog(this, this,"Verifying OTP").show()

        APIService ("${APIService.baseUrl}genrate_otp", { result ->
            progressLoader.dismiss()
            if (result.getString("msg") == "success"){
                val intent = Intent(this, ResetPasswordActivity::class.java)
                intent.putExtra("username", userName)
                intent.putExtra("userType", userType)
                startActivity(intent)
                finish()
            }else{
                Helpers.showSimpleSnackbar(this,
                    "Wrong OTP",
                    "Check your one time password , start again go to previous screen press back",
                    R.color.materialred,
                    R.color.white,
                    R.color.white,
                    Gravity.TOP)
            }

        }, {
            progressLoader.dismiss()
            Helpers.showSimpleSnackbar(this,
                "Wrong OTP",
                "Check your one time password , start again go to previous screen press back",
                R.color.materialred,
                R.color.white,
                R.color.white,
                Gravity.TOP)
        }).POST(
            "data_status" to "check_otp",
            "user_name" to userName,
            "user_otp" to otp
        )
    }

    private fun resendOTP(){
        APIService.init(this)

        val progressLoader = Helpers.showDialog(this, this,"Resending OTP").show()

        APIService ("${APIService.baseUrl}genrate_otp", { result ->
            progressLoader.dismiss()
            startTimer()
        }, {
            progressLoader.dismiss()
            Helpers.showSimpleSnackbar(this,
                "Something went wrong",
                "",
                R.color.material_orange,
                R.color.white,
                R.color.white,
                Gravity.TOP)
        }).POST(
            "data_status" to "resend_otp",
            "user_name" to userName,
            "mob_num" to phoneNumber
        )
    }

    fun startTimer(){
        if (timerRunning) pauseTimer()
        otpTimerText.visibility = View.VISIBLE
        resendOTPButton.isEnabled = false
        countDownTimer = object : CountDownTimer(mTimeLeftInMills, 1000){
            override fun onTick(millisUntilFinished: Long) {
                mTimeLeftInMills = millisUntilFinished
                updateCountDownText()
            }

            override fun onFinish() {
                timerRunning = false
                mTimeLeftInMills = START_TIME_IN_MILLIS
                otpTimerText.text = ""
                if (resendOTPButton.isEnabled){
                    return
                }else{
                    resendOTPButton.isEnabled = true
                }
            }
        }.start()
        timerRunning = true
    }

    private fun pauseTimer(){
        countDownTimer.cancel()
        timerRunning = false
    }

    private fun updateCountDownText(){
        val minutes = (mTimeLeftInMills / 1000).toInt() / 60
        val seconds = (mTimeLeftInMills / 1000).toInt() % 60
        val timeLeftFormatted = String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds)
        otpTimerText.text = timeLeftFormatted
    }

    // Returns the last standalone 4-digit number in the message, or "" if none
    private fun parseCode(message: String) : String{
        val p = Pattern.compile("\\b\\d{4}\\b")
        val m = p.matcher(message)
        var code = ""
        while (m.find()) {
            code = m.group(0)
        }
        return code
    }
}
