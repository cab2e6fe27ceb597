package com.beldemex.dissenior.WebService

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.beldemex.dissenior.Storage.AppSharedPreference
import org.json.JSONException
import org.json.JSONObject

fun BASEURL(schoolName: String): String {
    return "https://$schoolName.campus-portal.example/webview/"
}

class APIService(val url: String, val result: (JSONObject) -> Unit, val error: (String?) -> Unit) {

    fun POST(vararg params: Pair<String, Any>) {
        // Each value is sent as its toString() form; a repeated key keeps its last value.
        var hashMap = hashMapOf<String, String>()
        params.forEach {
            hashMap.put(it.first, it.second.toString())
        }
        makeRequest(Request.Method.POST, hashMap)
    }

    private fun makeRequest(method: Int, params: HashMap<String, String>) {

        val stringRequest: StringRequest = object : StringRequest(method, url,
            Response.Listener<String?> {

                // a bare "true" body is reported as a success object
                if (it == "true") {
                    result.invoke(JSONObject("{\"succes\":\"true\"}"))
                }

                else {
                    // Any other body is trimmed and parsed as a JSON object; text that is not one
                    // goes to the error callback.
                    val json: JSONObject = try {
                        JSONObject(it.toString().trim())
                    } catch (e: JSONException) {
                        error.invoke(e.message)
                        return@Listener
                    }

                    result.invoke(json)
                }
            },
            Response.ErrorListener {
                // The message may be null and is passed on unchanged.
                error.invoke(it.message)
            }) {
            override fun getParams(): Map<String, String> {

                return params
            }
        }
        volley.add(stringRequest)

    }

    companion object {

        var context: Context? = null
        /**
         * Built once on first use from the context given to init; later init calls do not rebuild
         * it.
         */
        val volley: RequestQueue by lazy {

            val context = this.context
            if (context != null) {
                Volley.newRequestQueue(context)
            } else {
                throw NullPointerException(" Initialize APIService in application class")
            }
        }

        val baseUrl : String get() {

            // Needs init first, because context!! throws otherwise.
            return BASEURL(AppSharedPreference(context!!).getValueString("base_url"))


        }

        fun init(context: Context) {
            this.context = context

        }
    }


}
