/*
 * Binds a list of call services to home-screen rows in a RecyclerView, each row showing a name, an
 * optional background and icon, and a coloured status mark. Row clicks go to the OnClickItem
 * passed in, and notifyData swaps in a new list and redraws the rows.
 */
package com.valnovo.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.valnovo.R
import com.valnovo.common.CommonUtils
import com.valnovo.common.SharedPref
import com.valnovo.model.Callservice

class CallServiceAdapter(
        val commonUtils: CommonUtils,
        val context: Context,
        var serviceList: List<Callservice>,
        val onClickItem: OnClickItem
) : RecyclerView.Adapter<CallServiceAdapter.ViewHolder>() {

    val sharedPref = SharedPref(context)

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home, parent, false))
    }


    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val callservice = serviceList.get(position)
        SharedPref(context)
        // Background and icon are set only when backgroud_image is non-null, and then image must
        // be non-null as well or the !! throws.
        if (callservice.backgroud_image != null) {
            holder.lineservice.setBackgroundResource(callservice.backgroud_image!!)
            holder.iv_service.setImageResource(callservice.image!!)
        }
        holder.tv_service_name.text = commonUtils.ServiceName(callservice.serviceid, context)

        // Only the exact string "false" gives red; "true", null or any other value gives green.
        if (callservice.serviceon == "false") {
            holder.view.background.setTint(Color.RED)
        } else {
            holder.view.background.setTint(Color.GREEN)
        }

        // The position is the one captured at bind time, and the name TextView is handed over with
        // it.
        holder.lineservice.setOnClickListener {
            onClickItem.onClick(position, holder.tv_service_name)
        }

    }

    override fun getItemCount(): Int {
        return serviceList.size

    }

    /**
     * Replaces the whole list without diffing, so every row is bound again.
     */
    public fun notifyData(callservice: List<Callservice>) {
        serviceList = callservice
        notifyDataSetChanged()
    }

    public interface OnClickItem {
        fun onClick(pos: Int, tvServiceName: TextView)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_service_name = itemView.findViewById<View>(R.id.tv_service_name) as TextView
        val card_service = itemView.findViewById<View>(R.id.card_service) as CardView
        val iv_service = itemView.findViewById<View>(R.id.iv_service) as ImageView
        val lineservice = itemView.findViewById<LinearLayout>(R.id.line_service)
        val view = itemView.findViewById<View>(R.id.view)
    }
}
