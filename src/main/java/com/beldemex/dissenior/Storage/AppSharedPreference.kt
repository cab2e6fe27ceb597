package com.beldemex.dissenior.Storage

import android.content.Context
import android.content.SharedPreferences

class AppSharedPreference(val context: Context)
{

    private val PREFS_NAME = "beldemex"
    /**
     * Only this app can read the file.
     */
    private val sharedPref: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(KEY_NAME: String, text: String?) {

        val editor = sharedPref.edit()

          // A null text is stored as an empty string, so reading it back cannot be told apart from
          // a missing key.
          editor.putString(KEY_NAME, text ?: "")

        // commit writes synchronously, so the value is on disk when save returns.
        editor.commit()
    }

    fun save(KEY_NAME: String, value: Int) {
        val editor = sharedPref.edit()
        editor.putInt(KEY_NAME, value)
        editor.commit()
    }

    fun save(KEY_NAME:String, status:Boolean)
    {
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_NAME, status)
        editor.commit()
    }
    fun getValueString(KEY_NAME: String): String {
        return sharedPref.getString(KEY_NAME, "") ?: ""
    }
    fun getValueInt(KEY_NAME: String): Int {
        // A missing key reads as 0.
        return sharedPref.getInt(KEY_NAME, 0)
    }

    fun getValueBoolien(KEY_NAME:String,defaultValue:Boolean):Boolean
    {
        return sharedPref.getBoolean(KEY_NAME,defaultValue)
    }

    fun clearSharedPreference() {
        val editor = sharedPref.edit()
        editor.clear()
        editor.commit()
    }

    fun removeValue(KEY_NAME: String) {
        val editor = sharedPref.edit()
        editor.remove(KEY_NAME)
        editor.commit()
    }



}
