package com.beldemex.dissenior.Activity

import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.dissenior.Adapter.SchoolRecyclerAdapter
import com.beldemex.dissenior.Helpers.Helpers
import com.beldemex.dissenior.R
import com.beldemex.dissenior.WebService.APIService
import org.json.JSONObject

class SchoolActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school)
        recyclerView = findViewById<RecyclerView>(R.id.recycleView)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView.setLayoutManager(linearLayoutManager)

        getSchools()
        this.setScreenTitle("Select School")
    }

    private fun getSchools() {
        // With no connection this returns before APIService.init and before the progress dialog is
        // created, so no dialog is left open.
        if (!Helpers.isInternetConnection(this)) {
            Helpers.showInternetSnackBar(this)
            return
        }

        APIService.init(this)
        // Both the success and the error callback dismiss this dialog, so it closes whichever way
        // the request ends.
        val hud = Helpers.showDialog(this,this,"Fetching Schools").show()

        APIService("https://portal.example/webview/select_school",
            { response: JSONObject ->
                hud.dismiss()
                handleResponse(response)

            }, { error: String? ->
                hud.dismiss()
                Helpers.showSimpleSnackbar(this,"Failed","Something went wrong",
                    R.color.materialred,R.color.white,R.color.white,Gravity.TOP)
            }).POST()
    }

    fun handleResponse(jsonObject : JSONObject){
        // getJSONArray throws a JSONException when "schools" is missing or is not an array.
        val dataArray = jsonObject.getJSONArray("schools")
        var list = ArrayList<JSONObject>()
        // With zero schools the range 0..-1 is empty, and an empty list reaches the adapter.
        for (index in 0..dataArray.length() - 1){
            list.add(dataArray.getJSONObject(index))
        }
        // Each response gets a new adapter that replaces the old one, so rows from earlier
        // responses are not kept.
        adapter = SchoolRecyclerAdapter(list, this)
        this.recyclerView.setAdapter(adapter)
    }

    private lateinit var adapter: SchoolRecyclerAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager

}
