package com.beldemex.dissenior.Activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.beldemex.dissenior.Helpers.Helpers
import com.beldemex.dissenior.R
import com.beldemex.dissenior.WebService.APIService

class ResetPasswordActivity : BaseActivity() {

    private lateinit var newPasswordEditText: TextInputEditText
    private lateinit var confirmPasswordEditText: TextInputEditText
    private lateinit var change_new_password_button: Button
    private var userName = ""
    private var userType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        setScreenTitle("Reset Password")
        userName = intent.getStringExtra("username") ?: ""
        userType = intent.getStringExtra("userType") ?: ""
        init()
    }

    private fun init(){
        newPasswordEditText = findViewById(R.id.new_password_textInputEditText)
        confirmPasswordEditText = findViewById(R.id.confirm_password_textInputEditText)
        change_new_password_button = findViewById(R.id.change_new_password_button)

        change_new_password_button.setOnClickListener {
            val newPassword = newPasswordEditText.text.toString()
            val confirmPassword =  confirmPasswordEditText.text.toString()

            if (newPassword != confirmPassword){
                Helpers.showSimpleSnackbar(this,
                    "Passwords does not match",
                    "new password and confirm password must be same",
                    R.color.material_orange,
                    R.color.white,
                    R.color.white,
                    Gravity.TOP)
            }else{
                changePasswordAPI(newPassword){ validUser ->
                    if (validUser){
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }else{
                        Helpers.showSimpleSnackbar(this,
                            "Password not changed",
                            "there was an error in changing your password",
                            R.color.materialred,
                            R.color.white,
                            R.color.white,
                            Gravity.TOP)
                    }
                }
            }
        }
    }

    private fun changePasswordAPI(newPassword: String, completion: (Boolean) -> Unit){

        if (!Helpers.isInternetConnection(this)){
            Helpers.showInternetSnackBar(this)
            return
        }

        APIService.init(this)

        val progressLoader = Helpers.showDialog(this, this,"Changing Password").show()

        APIService ("${APIService.baseUrl}genrate_otp", { result ->
            progressLoader.dismiss()
            val status = result.getString("status") == "success"
            completion(status)
        }, {
            progressLoader.dismiss()
            Helpers.showSimpleSnackbar(this,
                "Not Valid User",
                "username doesnot exist kindly reenter correct username",
                R.color.material_orange,
                R.color.white,
                R.color.white,
                Gravity.TOP)
        }).POST(
            "data_status" to "password_update",
            "user_type" to userType,
            "user_name" to userName,
            "pswd" to newPassword
        )
    }
}
