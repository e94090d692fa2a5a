/*
 * Binds each practice question to an item_scorecard row showing the question text, the right
 * answer, the marked answer when it differs, a result icon, and the question's image when it has
 * one. Answer numbers are 1-based indexes into options, and a markedOption of 0 means unanswered.
 */
package com.norvono.dmvapp.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.util.Utils

class ScorecardAdapter(
    private val context: Context,
    private val list: ArrayList<PracticeQuestion>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Resolved once when the adapter is built and reused as label prefixes in every bound row.
     */
    val rightAnswer: String = context.getString(R.string.right_answer)
    val yourAnswer: String = context.getString(R.string.your_answer)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_scorecard, parent, false)
        return Holder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as Holder
        val question = list[position]
        holder.question.text = "Q. ${question.question}"

        // Because answer is 1-based, answer 2 picks options[1], so answer must lie in
        // 1..options.size.
        val correctNumber = question.answer
        val correctAnswer = question.options[correctNumber - 1]
        val markedOption = question.markedOption
        // Correct: only the correct line shows, labelled as the right answer, with the correct
        // icon.
        if (markedOption == correctNumber) {
            holder.marked.visibility = View.GONE
            holder.correct.visibility = View.VISIBLE
            holder.correct.text = "$rightAnswer : $correctAnswer"
            holder.icon.setImageResource(R.mipmap.ic_correct_result)
        } else if (markedOption == 0) {
            holder.marked.visibility = View.VISIBLE
            holder.correct.visibility = View.GONE
            holder.marked.text = "$rightAnswer : $correctAnswer"
            holder.icon.setImageResource(R.mipmap.ic_unanswered_result)
        } else {
            val yourMarkedAnswer = question.options[markedOption - 1]
            holder.marked.visibility = View.VISIBLE
            holder.correct.visibility = View.VISIBLE
            holder.marked.text = "$yourAnswer : $yourMarkedAnswer"
            holder.correct.text = "$rightAnswer : $correctAnswer"
            holder.icon.setImageResource(R.mipmap.ic_incorrect_result)
        }

        val image = question.image

        // image must be non-null here or !! throws, and an empty name hides the image view.
        if (!Utils.isEmpty(image!!)) {
            holder.image.visibility = View.VISIBLE
            // Clearing the bitmap stops a recycled row from showing the previous question's
            // picture while Glide loads. If the load fails, the no_intenet drawable is shown.
            holder.image.setImageBitmap(null)
            Glide
                .with(context)
                .load(Utils.getImageUrl(question.image))
                .apply(RequestOptions().error(R.mipmap.no_intenet))
                .into(holder.image)
        } else holder.image.visibility = View.GONE
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val question: TextView = itemView.findViewById(R.id.question)
        val marked: TextView = itemView.findViewById(R.id.marked)
        val correct: TextView = itemView.findViewById(R.id.correct)
        val image: ImageView = itemView.findViewById(R.id.image)
        val icon: ImageView = itemView.findViewById(R.id.icon)
    }
}
