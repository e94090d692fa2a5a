package com.norvono.dmvapp.adapter

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.HomeMenuItem

/**
 * Row views for a home menu entry. A click reports the bound item's text resource id as its
 * identifier.
 */
class HomeItemHolder(itemVIew: View, val onItemClicked: (Int, View) -> Unit) : RecyclerView.ViewHolder(itemVIew) {
    val name: TextView = itemVIew.findViewById(R.id.name)
    val desc: TextView = itemVIew.findViewById(R.id.desc)
    val image: ImageView = itemVIew.findViewById(R.id.image)
    val switch: Switch = itemVIew.findViewById(R.id.switchExtra)
    private var item: HomeMenuItem? = null

    init {
        itemVIew.setOnClickListener {
            // If the row is clicked before bind(), -1 is passed, so the callback must accept it.
            it.let { onItemClicked.invoke(item?.text ?: -1, it) }
        }
    }

    fun bind(item: HomeMenuItem) {
        this.item = item

    }
}
