/*
 * Shows a list of Contact objects in RecyclerView rows inflated from row_ignore_list. The adapter
 * holds the list by reference. notifyAdapter replaces that list with a new one; the adapter does
 * not change or copy it.
 */
package com.valnovo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnovo.R
import com.valnovo.model.Contact

/**
 * Lists the contacts marked as ignored, name above number.
 */
class IgnoreListAdapter(
        val context: Context,
        private var contacts: List<Contact>
) : RecyclerView.Adapter<IgnoreListAdapter.ViewHolder>() {

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds each row to itself.
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ignore_list, parent, false))
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The RecyclerView passes a position below getItemCount, so get stays in range as long as
        // the list is not swapped between those calls.
        val contact = contacts.get(position)
        holder.tv_ignore_name.text = contact.contactname
        holder.tv_ignore_number.text = contact.contactno
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    fun notifyAdapter(contactList: List<Contact>) {
        contacts = contactList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder looks up its two views once, and later binds reuse them.
         */
        val tv_ignore_name = itemView.findViewById<TextView>(R.id.tv_ignore_name)
        val tv_ignore_number = itemView.findViewById<TextView>(R.id.tv_ignore_number)
    }
}
