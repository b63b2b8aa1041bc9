/*
 * Shows each app setting as a checkbox row and saves every change straight to the database through
 * SugarRecord. The tick drawn comes from the isselected string of the given list. Each change
 * reloads the stored row by appname, counts the stored rows already selected, saves the new state
 * and then copies the saved value back to the list.
 */
package com.valnovo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.valnovo.R
import com.valnovo.model.Setting
import com.orm.SugarRecord

class GeneralSettingAdapter(val context: Context, private val settings: List<Setting>) : RecyclerView.Adapter<GeneralSettingAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val setting = settings.get(position)
        holder.chk_Settings.setText(setting.appname)
        // Clears the previous listener before setting isChecked, so rebinding a recycled view
        // saves nothing.
        holder.chk_Settings.setOnCheckedChangeListener(null)
        holder.chk_Settings.isChecked = settings.get(position).isselected.toBoolean()
        holder.chk_Settings.setOnCheckedChangeListener { compoundButton, b ->
           val appSettings = SugarRecord.find(Setting::class.java,"APPNAME = ?",setting!!.appname)
            val selectedapp = SugarRecord.find(Setting::class.java,"ISSELECTED = ?","true")

           var storedSetting = SugarRecord.findById(Setting::class.java,appSettings.get(0).id)

            // At most two apps may be selected at once
            if (selectedapp.size<2)
            {
                storedSetting!!.isselected= b.toString()
                // position is the adapter position from the bind that set this listener.
                storedSetting!!.position=position
                storedSetting!!.save()
            }
            else
            {
                // CompoundButton does not call this listener again from inside it, so this only
                // unticks the box.
                holder.chk_Settings.isChecked=false
                storedSetting!!.isselected= "false"
                storedSetting!!.position=position
                storedSetting!!.save()
                // With A and B stored as selected, ticking C saves C as "false" and shows the
                // toast. Unticking B also comes through this branch and saves "false" as wanted,
                // and with only one left no toast shows.
                if ( SugarRecord.find(Setting::class.java, "ISSELECTED = ?","true").size==2){
                    Toast.makeText(context,context.getString(R.string.cant_select_more_than_two_app),Toast.LENGTH_SHORT).show()
                }
            }
            // The shown list keeps what was saved, for when the row is bound again.
            setting.isselected = storedSetting!!.isselected
    }

    }

    override fun getItemCount(): Int {
        return settings.size

    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chk_Settings = itemView.findViewById<CheckBox>(R.id.chk_setting)
    }
}
