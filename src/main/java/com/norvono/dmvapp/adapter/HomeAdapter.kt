/*
 * Shows a mixed home list in a RecyclerView, where each menuList entry is either an AdsWrapper
 * (view type 2) or a HomeMenuItem (view type 1). getItemViewType picks the type from the entry's
 * class, and onCreateViewHolder builds the matching holder. onBindViewHolder fills menu rows with
 * text and icon, while ad rows get no binding here. Menu holders come from a LinkedList supplied
 * by the caller, so that pool is shared with its creator and is drained by pop.
 */
package com.norvono.dmvapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.AdsWrapper
import com.norvono.dmvapp.model.HomeMenuItem
import com.norvono.dmvapp.model.Viewable
import com.norvono.dmvapp.util.ImageUtils
import com.norvono.dmvapp.util.PreferenceUtil
import java.util.LinkedList

class HomeAdapter(
        val context: Context,
        private val viewHolders: LinkedList<HomeItemHolder>,
        private val onItemClicked: (Int, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replacing this list does not refresh the view by itself, because getItemCount and binding
     * read it directly, so callers must notify the adapter afterwards.
     */
    var menuList: List<Viewable> = ArrayList()
    private var isDailyReminderActive = PreferenceUtil.isDailyReminderActive(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Menu item holders are reused from the shared pool when available
        val holder = when (viewType) {
            1 -> {
                // A new holder is inflated only when the pool is empty; otherwise pop removes the
                // first pooled holder, so each pooled holder is handed out once.
                if (viewHolders.isEmpty())
                    HomeItemHolder(LayoutInflater.from(context).inflate(R.layout.item_home, parent, false), onItemClicked)
                else viewHolders.pop()
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.fb_native_banner_ad_layout_container, parent, false)
                AdHolder(view)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return menuList.size
    }


    override fun getItemViewType(position: Int): Int {
        return when (menuList[position]) {
            is AdsWrapper -> 2
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 2) {
            val form = holder as AdHolder

        } else {
            val form = holder as HomeItemHolder
            val item = menuList[position] as HomeMenuItem

            form.bind(item)
            form.name.text = context.getString(item.text)
            form.desc.text = context.getString(item.subtext)

            if (item.icon == R.drawable.ic_exam_planner) {
                ImageUtils.setVectorDrawable(form.image, item.icon)
            } else {
                form.image.setImageDrawable(ContextCompat.getDrawable(form.image.context, item.icon))
            }
        }
    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


}
