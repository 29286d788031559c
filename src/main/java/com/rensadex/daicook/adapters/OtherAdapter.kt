/*
 * Binds each MenuDetail in list to a row showing its title, details, date and time, and reports
 * row and delete taps through ClickInterface. Each callback carries all five values, so a listener
 * gets what the row shows without looking the entry up again.
 */
package com.rensadex.daicook.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensadex.daicook.R
import com.rensadex.daicook.models.MenuDetail

/**
 * Lists the "Others" reminders. Tapping a row calls onUpdate, its delete control onDelete, with that
 * entry's id, title, details, date and time.
 */
class OtherAdapter(val context: Context, val list: ArrayList<MenuDetail>, val clickInterface: ClickInterface) :
    RecyclerView.Adapter<OtherAdapter.ViewHolder>() {

    interface ClickInterface {
        fun onUpdate(id: Int, title: String, detail: String, date: String, time: String)
        fun onDelete(id: Int, title: String, detail: String, date: String, time: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.other_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The strings are shown exactly as stored, with no formatting here, so an entry saved as
        // "5 Mar, 2030" and "14:05" shows those texts.
        val other = list[position]
        holder.tvTitle.text = other.title
        holder.tvDetail.text = other.details
        holder.tvDate.text = other.date
        holder.tvTime.text = other.time
        // Setting a listener replaces any listener a recycled row still had, so each tap reports
        // the entry that was bound last.
        holder.itemView.setOnClickListener {
            // other.id!! requires an entry read back from storage, and an entry built with a null
            // id throws only when its row is tapped.
            clickInterface.onUpdate(other.id!!, other.title, other.details, other.date, other.time)
        }
        holder.ivDelete.setOnClickListener {
            clickInterface.onDelete(other.id!!, other.title, other.details, other.date, other.time)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvDetail: TextView = view.findViewById(R.id.tv_detail)
        val tvDate: TextView = view.findViewById(R.id.tv_date)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val ivDelete: ImageView = view.findViewById(R.id.iv_delete)
    }
}
