/*
 * Shows a login screen that greets the school saved in shared preferences and loads its building
 * photo, then sends the entered credentials to the login endpoint. A tap on the login button
 * checks for empty fields and a connection before calling loginAPI. loginAPI posts the stored FCM
 * token with the username and password. Its success callback passes the JSON reply to
 * handleResponse, which saves the returned identity values and opens WebViewActivity, or shows a
 * snackbar for the error. init looks up views, so it must run after setContentView.
 */
package com.beldemex.dissenior.Activity

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.beldemex.dissenior.Helpers.Helpers
import com.beldemex.dissenior.R
import com.beldemex.dissenior.Storage.AppSharedPreference
import com.beldemex.dissenior.WebService.APIService
import com.beldemex.dissenior.launchActivity
import com.squareup.picasso.Picasso
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * These lateinit views are bound in init, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var schoolImageView: ImageView
    private lateinit var showPasswordCheckBox: CheckBox
    private lateinit var welcomeTextView: TextView
    private lateinit var login_button_id: Button
    private lateinit var login_user_name: EditText
    private lateinit var login_user_password: EditText
    private lateinit var forgot_passowrd_button: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

         // Runs after setContentView because init looks up views in the activity_login layout.
         init()

    }

    private fun init() {

        schoolImageView = findViewById(R.id.login_logo)
        showPasswordCheckBox = findViewById(R.id.show_password_checkBox)
        welcomeTextView = findViewById(R.id.welcome)
        login_button_id = findViewById(R.id.login_button_id)
        login_user_name = findViewById(R.id.login_user_name)
        login_user_password = findViewById(R.id.login_user_password)
        forgot_passowrd_button = findViewById(R.id.forgot_passowrd_button)

        // The whole greeting, saved name included, is uppercased, so a saved "Greenfield" shows as
        // "WELCOME TO GREENFIELD".
        val schoolName = "WELCOME TO ${AppSharedPreference(this@LoginActivity).getValueString("school")}"
        welcomeTextView.text = schoolName.uppercase()

        // The saved photo file name is appended to a fixed folder path, and Picasso loads that
        // image into the logo view.
        val schoolBuildingImageUrl = "https://school.example/uploads/school/school_building/" +
                AppSharedPreference(this@LoginActivity).getValueString("photo")

        Picasso.get()
            .load(schoolBuildingImageUrl)
            .into(schoolImageView)

        login_button_id.setOnClickListener {

            val userName = login_user_name.text.toString()
            val pass  = login_user_password.text.toString()

            // Only empty strings are rejected, so a username of spaces still goes to the server.
            if(userName!="" && pass!=""){

                if (Helpers.isInternetConnection(applicationContext)) {
                    loginAPI(userName,pass)
                }else{
                    Helpers.showInternetSnackBar(this)
                }

            }else{

                Helpers.showSimpleSnackbar(this, "Fill Form Properly", "check your username/password", R.color.materialred, R.color.white, R.color.white, Gravity.TOP)
            }

        }

        forgot_passowrd_button.setOnClickListener {
            // Finishing here means pressing back on the forgot-password screen does not return to
            // this login screen.
            launchActivity<ForgotPasswordActivity> {  }
            finish()
        }

        // Swapping the transformation method shows the password as plain text while checked and
        // masks it again when unchecked.
        showPasswordCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Show password
                login_user_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                // Hide password
                login_user_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    /**
     * Shows a progress dialog for the request, and both callbacks dismiss it before reacting, so
     * it closes on success and on failure.
     */
    private fun loginAPI(userName:String,password:String) {
        if (!Helpers.isInternetConnection(this)) {
            Helpers.showInternetSnackBar(this)
            return
        }
        // APIService.init(this) runs before the request object is built.
        APIService.init(this)
        val dialog = Helpers.showDialog(this@LoginActivity, this, "Checking User").show()
        APIService(
            APIService.baseUrl+"login",
            { response: JSONObject ->
                dialog.dismiss()
                handleResponse(response)
            },
            { _: String? ->
                dialog.dismiss()
                Helpers.showSimpleSnackbar(this, "Login Failed", "check your username/password", R.color.materialred, R.color.white, R.color.white, Gravity.TOP)

            }).POST("fcm" to AppSharedPreference(this@LoginActivity).getValueString("fcmtoken"), "userid" to userName,"password" to password)

    }


     /**
      * An empty "error" string means success. getString throws a JSONException if the "error" key,
      * or any saved field, is missing from the reply.
      */
     fun handleResponse(jsonObject: JSONObject) {

         val error = jsonObject.getString("error")
         if(error.isEmpty()){

             // Saves usertype, userid and key under the same key names, for later screens to read.
             AppSharedPreference(this@LoginActivity).save("usertype",jsonObject.getString("usertype"))
             AppSharedPreference(this@LoginActivity).save("userid",jsonObject.getString("userid"))
             AppSharedPreference(this@LoginActivity).save("key",jsonObject.getString("key"))
             launchActivity<WebViewActivity>{
             }
             // finishAffinity closes this activity and the ones below it in the task, so back from
             // the web view does not reach the login screen.
             finishAffinity()

         }else if(jsonObject.getString("error") == "No Space"){
             Helpers.showSimpleSnackbar(this, "Limit Exceed", "Dear Parent\n\nYou have already logged in to maximum limit of 5 devices. Kindly logout from another device and try again.\n\nTeam Classbook", R.color.material_orange, R.color.white, R.color.white, Gravity.TOP)

         }else{
             Helpers.showSimpleSnackbar(this, "Login Failed", "check your username/password", R.color.materialred, R.color.white, R.color.white, Gravity.TOP)
         }

    }

}
