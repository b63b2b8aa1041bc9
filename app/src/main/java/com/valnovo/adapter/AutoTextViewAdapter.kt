/*
 * Shows contacts as suggestions for an auto-complete text field, with each row reading the
 * contact's name and then its number in brackets. Typing runs nameFilter. Its performFiltering
 * matches against tempItems, a copy of the starting list taken in init, and its publishResults
 * refills the adapter's own list with the matches, which getView then draws. tempItems is never
 * changed, so each search starts from the full starting list rather than from the previous
 * matches.
 */
package com.valnovo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.valnovo.R
import com.valnovo.model.Contact

class AutoTextViewAdapter(
       context: Context,
       var resource: Int,
       var textView: Int,
       var items: List<Contact>
) : ArrayAdapter<Contact>(context, resource, textView, items) {
    internal var context: Context
    internal var tempItems: MutableList<Contact>
    internal var suggestions: MutableList<Contact>

    init {
        this.context = context
        tempItems = ArrayList(items)
        suggestions = ArrayList<Contact>()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.raw, parent, false)
        }
        // Reads from items, the list handed to ArrayAdapter, so after publishResults it holds the
        // current matches; for contactname "Ann" and contactno "123" the row reads Ann(123).
        val contact = items.get(position)
        if (contact != null) {
            val lbl_name = convertView!!.findViewById<View>(R.id.lbl_name) as TextView
            lbl_name.text = contact.contactname + "(" + contact.contactno + ")"
        }
        return convertView!!
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    var nameFilter: Filter = object : Filter() {
        // Picking a suggestion puts only the name into the text field, without the bracketed
        // number the row shows.
        override fun convertResultToString(resultValue: Any): CharSequence {
            return (resultValue as Contact).contactname.toString()
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            if (constraint != null) {
                // A new list each pass, so results still being published are never changed.
                suggestions = ArrayList()
                for (people in tempItems) {
                    // Matching is a case-insensitive substring test on the name, so "an" finds
                    // both "Anna" and "Dan"; a null constraint skips matching and returns empty
                    // results.
                    if (people.contactname!!.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(people)
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = suggestions
                filterResults.count = suggestions.size
                return filterResults
            } else {
                return FilterResults()
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results!!.values != null) {

                val filterList = results.values as List<Contact>
                // With zero matches the adapter keeps the items it already shows.
                if (results.count > 0) {
                    clear()
                    for (p in filterList) {
                        add(p)
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }


}
