/*
 * Holds the views of one home menu row and reports taps on the whole row through the callback
 * given at construction.
 */
package com.norvono.dmvapp.adapter

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.HomeMenuItem

class HomeItemHolder(itemView: View, val onItemClicked: (Int, View) -> Unit) : RecyclerView.ViewHolder(itemView) {
    val name: TextView = itemView.findViewById(R.id.name)
    val desc: TextView = itemView.findViewById(R.id.desc)
    val image: ImageView = itemView.findViewById(R.id.image)
    val switch: Switch = itemView.findViewById(R.id.switchExtra)
    private var item: HomeMenuItem? = null

    init {
        itemView.setOnClickListener {
            // Passes the bound item's text resource id and the tapped view, or -1 as the id if
            // bind has not been called yet.
            it.let { onItemClicked.invoke(item?.text ?: -1, it) }
        }
    }

    fun bind(item: HomeMenuItem) {
        this.item = item

    }
}
