/*
 * Lists contacts with name, number, photo and a checkbox whose meaning depends on flag. Each
 * checkbox click is forwarded to its row, so every change goes through the row's click handler,
 * which updates fields on the Contact objects themselves. Ids from selectedConatct are gathered
 * into selected while rows are bound, and markSelectedAsIgnored later writes those ids to the
 * database. selectedContact instead reads the in-memory selected field of the current list.
 */
package com.valnovo.adapter

import android.content.Context
import android.net.Uri
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valnovo.R
import com.valnovo.model.Contact
import com.orm.SugarRecord

class ContactListAdapter(
        val context: Context,
        val flag: Int,
        val listner: ClickContact,
        private var contacts: List<Contact>,
        private var selectedConatct: List<Contact>

) : RecyclerView.Adapter<ContactListAdapter.ViewHolder>() {


    var flagContact = false
    /**
     * Keyed by contact id, with every value true; keys are only ever added, so ids from a list
     * replaced by notifyData stay in it.
     */
    var selected = SparseBooleanArray()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contacts.get(position)
        holder.tv_contact_name.text = contact.contactname
        holder.tv_contact_number.text = contact.contactno
        if (Uri.parse(contact.image) != null) {


            Glide.with(context).load(Uri.parse(contact.image))
                    .apply(RequestOptions()
                            .placeholder(R.drawable.ic_account_circle_black_24dp)
                            .centerCrop()
                            .circleCrop()
                    ).into(holder.img_number)
        }
        // Drops any checked-change listener left on a recycled checkbox, so setting isChecked
        // below triggers nothing.
        holder.chk_contact.setOnCheckedChangeListener(null)

        // Runs on every bind, so once any row is bound the array holds every id in
        // selectedConatct, whichever row is shown.
        for (contact in selectedConatct) {
            selected.put(contact.id!!.toInt(),true)
        }
        // flag 0 shows the stored ignored state or the in-memory selection, and flag 2 shows the
        // selection. Any other flag, including 1, hides the checkbox.
        if (flag == 0) {
            holder.chk_contact.isChecked = contact.isignored!!.toBoolean() || contact.selected
        } else if (flag == 2) {
            holder.chk_contact.isChecked = contact.selected
        } else {
            holder.chk_contact.isChecked = contact.isschedule!!.toBoolean()
            holder.chk_contact.visibility = View.GONE
        }

        // The click has already toggled the box, and forwarding it lets the row handler set the
        // final state from the contact. In flag 2, for example, a contact with selected false ends
        // with selected true and the box ticked.
        holder.chk_contact.setOnClickListener {

            holder.line_contact.performClick()

        }


        // Uses the contact captured at bind time; changes land on that Contact object, so they
        // survive filterList calls that pass the same objects.
        holder.line_contact.setOnClickListener {

            // Flag 1 hands the contact to the listener. Flags 0 and 2 flip only the in-memory
            // selection; an ignored contact stays ticked in flag 0. Other flags flip the ignored
            // string without saving it.
            if (flag == 1) {
                listner.ClickListner(contact)
            } else if (flag == 2) {
                contact.selected = !contact.selected

                holder.chk_contact.isChecked=contact.selected

            } else if (flag == 0) {
                contact.selected = !contact.selected
                holder.chk_contact.isChecked = contact.isignored!!.toBoolean() || contact.selected
            } else {
                if (!contact.isignored!!.toBoolean()) {
                    holder.chk_contact.isChecked = true
                    contact.isignored = "true"
                } else {
                    holder.chk_contact.isChecked = false
                    contact.isignored = "false"
                }
            }
        }




    }
    override fun getItemCount(): Int {
        return contacts.size

    }

    fun notifyData(contactList: List<Contact>, selectedConatctList: List<Contact>) {
        contacts = contactList
        selectedConatct = selectedConatctList
        notifyDataSetChanged()
    }

    /**
     * Only the shown list changes; selectedConatct and the selected array are kept.
     */
    fun filterList(filterdNames: List<Contact>) {
        contacts = filterdNames
        notifyDataSetChanged()
    }

    public interface ClickContact {
        fun ClickListner(contact: Contact)
    }

    /**
     * Scans only the current contacts, so after filterList a selected contact that was filtered
     * out is left out of the result.
     */
    fun selectedContact(): ArrayList<Contact> {
        var ignoreContact: MutableList<Contact> = ArrayList()
        for (contact in contacts) {
            if (contact.selected) {
               ignoreContact.add(contact)
            }
        }
        return ignoreContact as ArrayList<Contact>
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_contact_number = itemView.findViewById<TextView>(R.id.tv_contact_number)
        val tv_contact_name = itemView.findViewById<TextView>(R.id.tv_contact_name)
        val img_number = itemView.findViewById<ImageView>(R.id.img_number)
        val chk_contact = itemView.findViewById<CheckBox>(R.id.chk_contact)
        val line_contact = itemView.findViewById<LinearLayout>(R.id.line_contact)
    }

    // Marks every contact whose id is in the selection as ignored
    fun markSelectedAsIgnored() {

        // Each id is looked up in the CONTACT table, and the first matching row is set to "true"
        // and saved; an id with no row makes get(0) throw.
        for (i in 0 until selected.size()) {
            var rows = SugarRecord.findWithQuery(Contact::class.java,
                    "Select * from CONTACT where id = ?",
                    selected.keyAt(i).toString())
            rows.get(0).isignored ="true"
            rows.get(0).save()
         }
    }

}
