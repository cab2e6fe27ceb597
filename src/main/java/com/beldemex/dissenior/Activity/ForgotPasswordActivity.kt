/*
 * Recovers an account by username: a first "genrate_otp" request looks up which phone numbers
 * belong to the user, a dialog lets them pick one, and a second request to the same endpoint sends
 * the OTP. The Get OTP click runs generateOTP, whose reply goes to handleResponse, which builds
 * the choices for showAlert. Its Done button calls getOTP, and when that reports success it opens
 * OTPActivity with the chosen number, the username and the user type. Each request needs a
 * connection check first and shows a progress dialog that both callbacks dismiss.
 */
package com.beldemex.dissenior.Activity

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.beldemex.dissenior.Helpers.Helpers
import com.beldemex.dissenior.R
import com.beldemex.dissenior.WebService.APIService
import com.beldemex.dissenior.launchActivity
import org.json.JSONObject

class ForgotPasswordActivity : BaseActivity() {

    private lateinit var usernameEditText: TextInputEditText
    private lateinit var get_otp_button: Button

    /**
     * These are the userType values sent to OTPActivity; getOTP also compares against them to set
     * the mother and father flags.
     */
    companion object {
        const val STUDENT = "student"
        const val FATHER = "father"
        const val MOTHER = "mother"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        setScreenTitle("Forgot Password")

        init()

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // The default back handling runs first, and then LoginActivity is launched explicitly.
        launchActivity<LoginActivity>()
    }

    private fun init() {
        usernameEditText = findViewById(R.id.username_edit_text)
        get_otp_button = findViewById(R.id.get_otp_button)

        get_otp_button.setOnClickListener {
            val username = usernameEditText.text.toString()

            // Only emptiness is checked; the text is not trimmed, so a username of spaces is sent
            // as it is.
            if (username.isNotEmpty()) {
                if (Helpers.isInternetConnection(this)) {
                    generateOTP(username)
                } else {
                    Helpers.showInternetSnackBar(this)
                }
            } else {
                Helpers.showSimpleSnackbar(
                    this, "Enter Username", "username cannot be empty",
                    R.color.material_orange, R.color.white,R.color.white, Gravity.TOP
                )
            }
        }
    }

    private fun generateOTP(username: String) {
        APIService.init(this)
        val progressHUD = Helpers.showDialog(this, this, "Checking user").show()

        // With chk_parent "1" and both parent flags "0", the request is a lookup, and
        // handleResponse interprets the reply.
        val params = linkedMapOf(
            "data_status" to "insert",
            "chk_parent" to "1",
            "user_name" to username,
            "mother" to "0",
            "father" to "0"
        )


        // Any request failure gets the same "Not Valid User" snackbar as an empty msg from the
        // server.
        APIService(
            APIService.baseUrl + "genrate_otp",
            result = { jsonObject ->
                progressHUD.dismiss()
                handleResponse(jsonObject, username)
            },
            error = { error ->
                progressHUD.dismiss()
                Helpers.showSimpleSnackbar(
                    this, "Not Valid User", "username doesnot exist kindly reenter correct username",
                    R.color.material_orange, R.color.white,R.color.white, Gravity.TOP
                )
            }
        ).POST(*params.toList().toTypedArray())

    }

    /**
     * Reads the required "msg" key, and also "mother" and "father" when msg is "parent". It passes
     * empty strings to showAlert for roles it does not offer. For example, msg "parent" gives two
     * options, and any other non-empty msg becomes the single student number.
     */
    fun handleResponse(json: JSONObject, username: String) {
        val msg = json.getString("msg")


        val optionsArray: Array<CharSequence>
        var motherContact = ""
        var fatherContact = ""
        var studentContact = ""

        // "parent" means both parent numbers are returned; otherwise msg holds the student's number
        if (msg == "parent") {
            motherContact = json.getString("mother")
            fatherContact = json.getString("father")

            optionsArray = arrayOf<CharSequence>(
                "Mother contact : $motherContact",
                "Father contact : $fatherContact"
            )
            showAlert(optionsArray,motherContact,fatherContact,"",username)
        } else {
            if (msg.isNotEmpty()){
                studentContact = msg
                optionsArray = arrayOf<CharSequence>("Student Contact : $studentContact")
                showAlert(optionsArray,"","",studentContact,username)
            } else if (msg == ""){
                Helpers.showSimpleSnackbar(
                    this, "Not Valid User",
                    "username doesnot exist kindly reenter correct username",
                    R.color.material_orange, R.color.white,R.color.white, Gravity.TOP
                )
            }

        }



    }

    private fun showAlert(
        optionsArray: Array<CharSequence>,
        motherContactNumber: String,
        fatherContactNumber: String,
        studentContactNumber: String,
        username: String
    ) {

        // Both vars are captured by the choice listener, which writes them, and by the Done
        // listener, which reads them. They stay empty until an item is picked.
        var selectedContact: String = ""
        var userType : String = ""
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Select mobile number to receive otp")
        alert.setCancelable(false)
        alert.setIcon(R.drawable.ic_locked)
        // A checkedItem of -1 starts with no row selected, which matches the disabled Done button.
        alert.setSingleChoiceItems(optionsArray, -1) { dialog, which ->

            val alert = dialog as AlertDialog
            val okButton = alert.getButton(Dialog.BUTTON_POSITIVE)
            okButton.isEnabled = true

            // The role is found by matching the label text built in handleResponse, so renaming
            // "Mother", "Father" or "Student" there breaks this mapping.
            if (optionsArray[which].contains("Mother")) {
                selectedContact = motherContactNumber
                userType = MOTHER
            } else if (optionsArray[which].contains("Father")) {
                selectedContact = fatherContactNumber
                userType = FATHER
            }else if (optionsArray[which].contains("Student")) {
                selectedContact = studentContactNumber
                userType = STUDENT
            }
        }
        alert.setPositiveButton("Done", null)
        // The dialog closes when Done is tapped. OTPActivity launches only if getOTP's completion
        // reports true, and this activity then finishes so back does not return here.
        alert.setPositiveButton(
            "Done"
        ) { dialog, _ ->
            Log.e("Selected", "User Contact $selectedContact")

            // getOTP checks the connection again. If it fails there, completion is never called
            // and only the snackbar appears.
            if (Helpers.isInternetConnection(this)) {

                getOTP(username,userType) {
                    if (it){
                        launchActivity<OTPActivity> {
                            putExtra("phone_no", selectedContact)
                            putExtra("username", username)
                            putExtra("userType", userType)
                        }
                        finish()
                    }else{
                        Helpers.showErrorSnackBar(this)
                    }
                }

            } else {
                Helpers.showInternetSnackBar(this)
            }

        }

        alert.setNegativeButton(
            "Cancel"
        ) { dialog, _ ->

            dialog.dismiss()
        }
        val dialog = alert.create()
        // getButton returns the positive button only after show() has built the dialog, so
        // disabling it must come after this call.
        dialog.show()
        // "Done" stays disabled until a number is chosen
        dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled = false
    }

    /**
     * Calls completion with true when the reply's msg is non-empty. On a request error it shows a
     * snackbar and does not call completion. For example, userType "mother" sends mother "1" and
     * father "0", while a student sends "0" for both.
     */
    private fun getOTP(username: String,userType : String, completion: (Boolean) -> Unit) {

        if (!Helpers.isInternetConnection(this)) {
            Helpers.showInternetSnackBar(this)
            return
        }

        APIService.init(this)
        val progressHUD = Helpers.showDialog(this, this, "Generating OTP").show()

        val params = linkedMapOf(
            "data_status" to "insert",
            "chk_parent" to "0",
            "user_name" to username,
            "mother" to if (userType == MOTHER) "1" else "0",
            "father" to if (userType == FATHER) "1" else "0"

        )


        APIService(
            APIService.baseUrl + "genrate_otp",
            result = { jsonObject ->
                progressHUD.dismiss()
                val msg = jsonObject.getString("msg")
                completion(msg != "")


            },
            error = { error ->
                progressHUD.dismiss()
                Helpers.showSimpleSnackbar(
                    this, "Something went wrong", "", R.color.material_orange,
                    R.color.white,R.color.white, Gravity.TOP
                )
            }
        ).POST(*params.toList().toTypedArray())

    }



}
