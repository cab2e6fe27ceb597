/*
 * Shows each school JSON object in the list as a row with its name, address and a photo loaded by
 * Picasso. A tap on a row stores that school's fields in AppSharedPreference and opens
 * LoginActivity. The view holder looks up its three views once when it is created, so binding only
 * sets text and starts the image load. Rows are reused, so each bind replaces everything the
 * previous school set, including the click listener.
 */
package com.beldemex.dissenior.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.dissenior.Activity.LoginActivity
import com.beldemex.dissenior.Constant
import com.beldemex.dissenior.R
import com.beldemex.dissenior.Storage.AppSharedPreference
import com.beldemex.dissenior.launchActivity
import com.squareup.picasso.Picasso
import org.json.JSONObject

class SchoolRecyclerAdapter(val list: ArrayList<JSONObject>, val activity: Activity) :
    RecyclerView.Adapter<SchoolRecyclerAdapter.SchoolViewHolder>() {

    class SchoolViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.school_name)
        val address: TextView = view.findViewById(R.id.school_address)
        val photo: ImageView = view.findViewById(R.id.school_photo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_school, parent, false)
        return SchoolViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: SchoolViewHolder, position: Int) {
        // JSONObject.getString throws JSONException when a key is absent, so every object in the
        // list must carry the school, address, photo and base URL keys read here and in the click
        // handler.
        val school = list[position]
        holder.name.text = school.getString(Constant.SCHOOL)
        holder.address.text = school.getString(Constant.ADDRESS)
        Picasso.get().load("${Constant.IMAGEURL}/${school.getString(Constant.PHOTO)}").into(holder.photo)

        // The chosen school is what LoginActivity and every later request read.
        holder.itemView.setOnClickListener {
            val preference = AppSharedPreference(activity)
            preference.save(Constant.SCHOOL, school.getString(Constant.SCHOOL))
            preference.save(Constant.SCHOOLBASEURL, school.getString(Constant.SCHOOLBASEURL))
            preference.save(Constant.PHOTO, school.getString(Constant.PHOTO))
            activity.launchActivity<LoginActivity>()
        }
    }
}
