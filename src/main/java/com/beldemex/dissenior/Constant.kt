/*
 * Holds shared string constants in a companion object, read as Constant.NAME without an instance:
 * two server addresses, short key strings and a ready-made message about a five-device login
 * limit.
 */
package com.beldemex.dissenior

class Constant {

    companion object {
        /**
         * Being const, each value is inlined into its callers at compile time.
         */
        const val SCHOOLURL: String = "https://portal.example/webview/select_school"
        const val IMAGEURL: String = "https://portal.example/uploads/campus/school_building"
        const val KEY: String = "key"
        const val ERROR: String = "error"
        const val ADDRESS: String = "address"
        const val PHOTO: String = "photo"
        const val USERID: String = "userid"
        const val USERTYPE: String = "usertype"
        const val GENERATE_OTP: String = "genrate_otp"
        const val LOGIN_API = "login"
        const val SCHOOL = "school"
        const val SCHOOLBASEURL = "base_url"
        const val LOGOUT: String = "logout"
        const val FCMTOKEN: String = "fcmtoken"
        /**
         * The blank lines in the message come from the \n\n separators.
         */
        const val morethanfive: String = "Dear Parent\n\nYou have already logged in to maximum limit of 5 devices. Kindly logout from another device and try again.\n\nTeam Campus"
    }

}
