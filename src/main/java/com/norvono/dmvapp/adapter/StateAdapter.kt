/*
 * Shows the state list in a picker, narrows it with filterText and marks the stored selection with
 * a tick. list keeps every state from the resource, and filteredlist holds what is shown.
 * selectedIndex refers to list, so filtered positions are mapped back with indexOf. A tap stores
 * the chosen index for both locales, then calls the listener and logs the choice.
 */
package com.norvono.dmvapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.PreferenceUtil

class StateAdapter(val context: Context, val clickListener: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list: Array<String> = context.resources.getStringArray(R.array.states)
    var filteredlist: ArrayList<String> = ArrayList()

    /**
     * Runs after list and filteredlist are initialised, so every state is shown at first.
     */
    init {
        for (state in list) {
            filteredlist.add(state)
        }
    }

    val locale = PreferenceUtil.getLocale(context)
    /**
     * Read once at construction from the current locale's stored index; taps in this adapter do
     * not change it.
     */
    var selectedIndex: Int = PreferenceUtil.getStateIndex(context, locale)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_dialog, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return filteredlist.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val form = holder as Holder
        form.title.text = filteredlist[position]

        // selectedIndex refers to the full state list, not the filtered one
        if (list.indexOf(filteredlist[position]) == selectedIndex) {
            form.tick.visibility = View.VISIBLE
            form.title.setTextColor(context.resources.getColor(R.color.black))
        } else {
            form.tick.visibility = View.GONE
            form.title.setTextColor(context.resources.getColor(R.color.icons))
        }
    }

    /**
     * Matching is a case-insensitive substring test: "NEV" matches "Nevada", and an empty filter
     * matches every state, which restores the full list.
     */
    fun filterText(filter: CharSequence) {
        filteredlist.clear()
        for (state in list) {
            if (state.contains(filter, true)) {
                filteredlist.add(state)
            }
        }
        // Without this the RecyclerView keeps showing rows for the old contents.
        notifyDataSetChanged()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val tick: ImageView = itemView.findViewById(R.id.tick)

        init {
            itemView.setOnClickListener {
                // NO_POSITION (-1) means the holder has no current position. Returning early avoids
                // indexing filteredlist with -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val state = filteredlist[adapterPosition]
                // Converts the filtered position into the index in the full list, because the
                // full-list index is what gets stored.
                val index = list.indexOf(state)
                // Writing both locale keys keeps the selection the same after the language is
                // switched.
                PreferenceUtil.setStateIndex(context, PreferenceUtil.LOCALE_EN, index)
                PreferenceUtil.setStateIndex(context, PreferenceUtil.LOCALE_ES, index)
                clickListener.onClick(state)

                FbLogger.logStateSelection(context, state)
            }
        }

    }

    interface ItemClickListener {
        fun onClick(state: String)
    }
}
