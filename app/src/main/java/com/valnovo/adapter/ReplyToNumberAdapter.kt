/*
 * Shows ReplyTable entries in rows inflated from row_reply_to_number, one line for the message and
 * one for its count. The list is held by reference and replaced as a whole through notifyAdapter.
 */
package com.valnovo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnovo.R
import com.valnovo.model.ReplyTable

/**
 * Lists the reply messages with the count of numbers each was saved for.
 */
class ReplyToNumberAdapter(
        val context: Context,
        private var replyList: List<ReplyTable>
) : RecyclerView.Adapter<ReplyToNumberAdapter.ViewHolder>() {

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reply_to_number, parent, false))
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reply = replyList.get(position)
        holder.tv_reply_message.text = reply.message
        // The count is put into a literal template, not read from string resources: countNumbers 3
        // shows "3 numbers".
        holder.tv_reply_count.text = "${reply.countNumbers} numbers"
    }

    override fun getItemCount(): Int {
        return replyList.size
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    fun notifyAdapter(replies: List<ReplyTable>) {
        replyList = replies
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The two views are looked up once per holder and reused on each rebind.
         */
        val tv_reply_message = itemView.findViewById<TextView>(R.id.tv_reply_message)
        val tv_reply_count = itemView.findViewById<TextView>(R.id.tv_reply_count)
    }
}
