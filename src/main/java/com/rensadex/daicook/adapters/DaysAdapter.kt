/*
 * Shows one row per string in days and turns a tap on a row into a start of AddItemActivity,
 * passing the caller's meal text unchanged along with the tapped day's string and its index.
 */
package com.rensadex.daicook.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensadex.daicook.R
import com.rensadex.daicook.activities.AddItemActivity

/**
 * Lists the weekday names, Sunday first. Tapping one opens AddItemActivity for the meal in text,
 * with the day's name and its position (0 = Sunday).
 */
class DaysAdapter(val context: Context, val days: List<String>, val text: String) :
    RecyclerView.Adapter<DaysAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.days_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is never changed here, so the position captured at bind time is still the row's
        // index when the click fires.
        holder.tvDay.text = days[position]
        holder.itemView.setOnClickListener {
            val intent = Intent(context, AddItemActivity::class.java)
            intent.putExtra("menu", text)
            intent.putExtra("day", days[position])
            // pos is just the row's index in days, so its meaning as a weekday comes from the
            // order of the caller's list, with pos 1 being Monday.
            intent.putExtra("pos", position)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return days.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDay: TextView = view.findViewById(R.id.tv_day)
    }
}
