/*
 * Shows Schedule entries in rows inflated from row_schedule, four text fields per row. The adapter
 * keeps the list it is given and draws from it until notifyAdapter swaps in another list.
 */
package com.valnovo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnovo.R
import com.valnovo.model.Schedule

/**
 * Lists the scheduled messages: contact name (empty for a typed number), number, message, and
 * the date and time it goes out.
 */
class ScheduleAdapter(
        val context: Context,
        private var scheduleList: List<Schedule>
) : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule, parent, false))
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val schedule = scheduleList.get(position)
        holder.tv_schedule_name.text = schedule.contact_name
        holder.tv_schedule_number.text = schedule.mobile_number
        holder.tv_schedule_message.text = schedule.message
        // Date and time are joined with a single space and shown as one line, in whatever text
        // form the Schedule holds them.
        holder.tv_schedule_datetime.text = schedule.date + " " + schedule.time
    }

    override fun getItemCount(): Int {
        return scheduleList.size
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    fun notifyAdapter(schedules: List<Schedule>) {
        scheduleList = schedules
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The four views are looked up once per holder. Every bind overwrites all four, so a
         * reused row shows none of the previous entry's text.
         */
        val tv_schedule_name = itemView.findViewById<TextView>(R.id.tv_schedule_name)
        val tv_schedule_number = itemView.findViewById<TextView>(R.id.tv_schedule_number)
        val tv_schedule_message = itemView.findViewById<TextView>(R.id.tv_schedule_message)
        val tv_schedule_datetime = itemView.findViewById<TextView>(R.id.tv_schedule_datetime)
    }
}
