/*
 * Binds practice questions into rows that show the question text, its correct option, an optional
 * image and a favourite heart. The list is typed as Any, and each item is cast to PracticeQuestion
 * during binding. Any exception while binding a row is caught and printed, so a bad item leaves
 * its row unfilled instead of crashing. setViewItems and setFavoriteCallback both refresh every
 * row, so they can be called after the adapter is attached to the list.
 */
package com.norvono.dmvapp.ui.question_bank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.util.Utils
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

/**
 * Lists practice questions, each showing only its correct answer in green, plus an image when the
 * question has one. With a FavoriteCallback set, each row shows a heart that toggles the favourite.
 */
class TextQuestionAdapter(private val context: Context, private var list: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var adInserted = false
    private var favoriteCallback: FavoriteCallback? = null

    constructor(context: Context) : this(context, ArrayList())

    interface FavoriteCallback {
        fun toggleFavorite(q: PracticeQuestion)
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every row.
     */
    fun setViewItems(items: List<Any>) {
        list = items
        notifyDataSetChanged()
    }

    /**
     * Refreshing here makes rows that are already on screen show their heart.
     */
    fun setFavoriteCallback(callback: FavoriteCallback) {
        favoriteCallback = callback
        notifyDataSetChanged()
    }
    val storage: FirebaseStorage
    val reference: StorageReference

    val longByte: Long = 1024L * 1024

    init {
        storage = FirebaseStorage.getInstance()
        reference = storage.getReference()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_text_question, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {

        try {
            val holder = holder1 as Holder
            val practiceQuestion = list[position] as PracticeQuestion
            holder.question.text = "Q. ${practiceQuestion.question}"
            // answer is 1-based, so an answer of 2 selects options[1].
            var answer = practiceQuestion.options[practiceQuestion.answer - 1]
            // The match ignores case. For example, a correct option "All of these" is shown as the
            // first three options joined with ", ".
            if (answer.contains("all of these", true)) {
                answer = """${practiceQuestion.options[0]}, ${practiceQuestion.options[1]}, ${practiceQuestion.options[2]}"""
            }
            holder.option4.text = answer
            holder.option4.setTextColor(context.resources.getColor(R.color.green))
            // Rows whose question has an empty image path hide the image view entirely.
            val isImageAvailable = !Utils.isEmpty(practiceQuestion.image!!)
            if (isImageAvailable) {
                holder.image.visibility = View.VISIBLE
                // Clearing the old bitmap stops a recycled row from showing the previous
                // question's picture while Glide loads the new one. If the load fails, the
                // no_intenet mipmap is shown instead.
                holder.image.setImageBitmap(null)

                Glide.with(context).load(Utils.getImageUrl(practiceQuestion.image))
                        .apply(RequestOptions().error(R.mipmap.no_intenet))
                        .into(holder.image)

            } else {
                holder.image.visibility = View.GONE
            }
            bindFavorite(holder, practiceQuestion)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /** Like ScorecardAdapter: a tap flips the flag, then hands the question to the callback. */
    private fun bindFavorite(holder: Holder, item: PracticeQuestion) {
        val callback = favoriteCallback
        // Without a callback the heart is hidden, so favourites can only be toggled once a
        // callback is set.
        holder.favorite.visibility = if (callback == null) View.GONE else View.VISIBLE
        holder.favorite.setImageResource(if (item.isFavourite) R.mipmap.ic_heart_red else R.mipmap.ic_heart_black)
        // The tap flips the flag on the item object itself, so the new state shows again when the
        // row is rebound. A toast appears only when a favourite is removed. The callback used is
        // the one captured at bind time.
        holder.favorite.setOnClickListener {
            item.isFavourite = !item.isFavourite
            if (item.isFavourite) {
                holder.favorite.setImageResource(R.mipmap.ic_heart_red)
            } else {
                holder.favorite.setImageResource(R.mipmap.ic_heart_black)
                Toast.makeText(context, R.string.removed_from_favourite, Toast.LENGTH_SHORT).show()
            }
            callback?.toggleFavorite(item)
        }
    }

    inner class Holder2(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val question =itemView.findViewById<TextView>(R.id.question)
        val option4 = itemView.findViewById<TextView>(R.id.tvOption4)
        val image = itemView.findViewById<ImageView>(R.id.image)
        val favorite = itemView.findViewById<ImageView>(R.id.favorite)

    }

    /**
     * Every row uses the same view type and the item_text_question layout.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }
}
