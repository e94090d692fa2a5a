/*
 * Shows a fixed list of nearby place categories and hands the tapped title to an optional
 * listener. Each row pairs a title from the near_by string array with the icon in images at the
 * same position.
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

class NearbyAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Indexed by the same position as titles, so its order must match the near_by array. It also
     * needs at least as many entries, or binding throws ArrayIndexOutOfBoundsException.
     */
    private val images = arrayOf(R.mipmap.near_dmv, R.mipmap.driving_school, R.mipmap.gas_pump,
            R.mipmap.parking_lot, R.mipmap.car_wash, R.mipmap.car_services, R.mipmap.atm,
            R.mipmap.cafe, R.mipmap.restaurant, R.mipmap.shopping_centre, R.mipmap.tyre_shop, R.mipmap.hotel)
    val titles = context.resources.getStringArray(R.array.near_by)
    var clickListener: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_nearyby, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        // The row count follows the string resource, not images.
        return titles.size
    }

    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        val holder = holder1 as Holder
        holder.name.text = titles[position]
        holder.icon.setImageResource(images[position])
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.text)

        init {
            itemView.setOnClickListener {
                clickListener?.apply {
                    // The listener gets the title string rather than the position.
                    onClick(titles[adapterPosition])
                }
            }
        }
    }

    public interface OnItemClick {
        fun onClick(title: String)
    }
}
