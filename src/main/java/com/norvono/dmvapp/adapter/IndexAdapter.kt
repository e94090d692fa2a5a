/*
 * Lists count numbered rows and reports which row was tapped to an optional listener that is set
 * after construction.
 */
package com.norvono.dmvapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R

class IndexAdapter(
        val context: Context,
        private val count: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_index, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return count
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val form = holder as Holder
        // Rows show 1-based numbers while positions stay 0-based, so position 0 shows "1" and
        // position 4 shows "5".
        form.index.text = (position + 1).toString()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val index: TextView = itemView.findViewById(R.id.index)

        init {
            itemView.setOnClickListener {
                itemClickListener?.apply {
                    // Reports the 0-based adapterPosition, so tapping the row labelled "1" calls
                    // onClick(0). Nothing happens while no listener is set.
                    onClick(adapterPosition)
                }
            }
        }
    }


    public interface ItemClickListener {
        fun onClick(index: Int)
    }
}
