/*
 * Binds each ItemMenu in list to a row showing its title and hands row and delete taps back to the
 * caller through ClickInterface, which does any storing, asking or refreshing. The adapter keeps
 * the caller's own ArrayList, so changes made there appear only after the caller notifies the
 * adapter.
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
import com.rensadex.daicook.models.ItemMenu

/**
 * Lists a meal's items for one day. Tapping a row calls onClick, its delete control onDelete, with
 * that item's title, id and menuId.
 */
class MenuAdapter(val context: Context, val list: ArrayList<ItemMenu>, val clickInterface: ClickInterface) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    interface ClickInterface {
        fun onClick(title: String, id: Int, menuId: Int)
        fun onDelete(title: String, id: Int, menuId: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // item is captured on each bind, and setting a listener replaces the old one, so a
        // recycled row always reports the item bound to it last.
        val item = list[position]
        holder.tvTitle.text = item.title
        // id!! requires every listed item to carry a stored id, and the check happens when the row
        // is tapped, not when it is bound.
        holder.itemView.setOnClickListener { clickInterface.onClick(item.title, item.id!!, item.menuId) }
        holder.ivDelete.setOnClickListener { clickInterface.onDelete(item.title, item.id!!, item.menuId) }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val ivDelete: ImageView = view.findViewById(R.id.iv_delete)
    }
}
