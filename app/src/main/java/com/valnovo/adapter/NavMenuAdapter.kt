/*
 * Builds the drawer menu from two parallel arrays that are fixed when the adapter is created. Each
 * bind sets a row's label and icon and attaches a click listener. The listener reports the row's
 * index to the NavItemSelect callback, which decides what to open.
 */
package com.valnovo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnovo.R
import com.valnovo.interfaces.NavItemSelect

/**
 * Drawer menu: one row per entry of itemList, with the icon at the same index of iconList. A tap
 * hands the row's position to navItemSelect.
 */
class NavMenuAdapter(
        val context: Context,
        val itemList: Array<String>,
        val iconList: IntArray,
        val navItemSelect: NavItemSelect
) : RecyclerView.Adapter<NavMenuAdapter.ViewHolder>() {

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nav_menu, parent, false))
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_nav_item.text = itemList[position]
        // iconList must be at least as long as itemList. The row count comes only from itemList,
        // so a shorter iconList throws ArrayIndexOutOfBoundsException here.
        holder.iv_nav_icon.setImageResource(iconList[position])
        holder.line_nav_menu.setOnClickListener {
            // The listener keeps the position it was given at bind time. Because both arrays never
            // change, that index still matches the row when it is tapped.
            navItemSelect.onNavItemSelect(position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click listener is set on this whole-row layout, so a tap on the icon or the label
         * also selects the item.
         */
        val line_nav_menu = itemView.findViewById<LinearLayout>(R.id.line_nav_menu)
        val iv_nav_icon = itemView.findViewById<ImageView>(R.id.iv_nav_icon)
        val tv_nav_item = itemView.findViewById<TextView>(R.id.tv_nav_item)
    }
}
