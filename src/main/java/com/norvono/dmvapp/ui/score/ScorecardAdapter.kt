/*
 * Binds each answered PracticeQuestion to an item_scorecard row that shows the question, the right
 * answer, the user's answer when it was wrong, an optional image and a favourite heart. Option
 * numbers are 1-based: answer and markedOption index options after subtracting one, and a
 * markedOption of 0 means the question was left unanswered. A heart tap changes the item in the
 * shared list, redraws the heart, and then calls favCallback so the owner can save the change.
 */
package com.norvono.dmvapp.ui.score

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
import com.norvono.dmvapp.ui.question_bank.TextQuestionAdapter
import com.norvono.dmvapp.util.Utils

class ScorecardAdapter(private val context: Context, private val list: ArrayList<PracticeQuestion>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var favCallback: TextQuestionAdapter.FavoriteCallback? = null


    /**
     * Both labels are read once, when the adapter is built, instead of on every bind.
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


    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {

        val holder = holder1 as Holder
        val item = list[position]

        holder.question.text = "Q. ${item.question}"

        val correctIndex = item.answer

        // answer counts from 1, so with answer = 2 the right answer is options[1].
        val correctAnswer = item.options[correctIndex - 1]

        val markedOption: Int = item.markedOption

        // The three cases are a right answer (only the right line is shown), an unanswered
        // question (the right answer goes in the marked line), and a wrong answer (both lines are
        // shown). For example, answer = 2 and markedOption = 3 shows options[2] as your answer and
        // options[1] as the right one.
        if (markedOption == correctIndex) {
            holder.marked.visibility = View.GONE
            holder.correct.visibility = View.VISIBLE
            holder.correct.text = "$rightAnswer : $correctAnswer"
            holder.icon.setImageResource(R.mipmap.ic_correct_result)
        } else if (markedOption == 0) {//not answered
            holder.marked.visibility = View.VISIBLE
            holder.correct.visibility = View.GONE
            holder.marked.text = "$rightAnswer : $correctAnswer"
            holder.icon.setImageResource(R.mipmap.ic_unanswered_result)
        } else {
            val markedAnsString = item.options[markedOption - 1]

            holder.marked.visibility = View.VISIBLE
            holder.correct.visibility = View.VISIBLE
            holder.marked.text = "$yourAnswer : $markedAnsString"
            holder.correct.text = "$rightAnswer : $correctAnswer"
            holder.icon.setImageResource(R.mipmap.ic_incorrect_result)
        }

        // item.image must not be null here, because !! throws on null; an empty value hides the
        // image view.
        if (!Utils.isEmpty(item.image!!)) {
            holder.image.visibility = View.VISIBLE
            // Clears the picture a recycled row may still hold until Glide delivers the new one; a
            // failed load shows the no_intenet image.
            holder.image.setImageBitmap(null)
            val glideOpts = RequestOptions().error(R.mipmap.no_intenet)
            Glide.with(context).load(Utils.getImageUrl(item.image)).apply(glideOpts).into(holder.image)
        } else {
            holder.image.visibility = View.GONE
        }

        // Each bind sets the heart from the item's flag, because recycled rows keep the icon of
        // the item they showed before.
        if(item.isFavourite) {
            holder.favourite.setImageResource(R.mipmap.ic_heart_red)
        } else {
            holder.favourite.setImageResource(R.mipmap.ic_heart_black)
        }



        holder.favourite.setOnClickListener {

            // The flag is flipped on the list's own object, so later binds of this row show the
            // new state.
            item.isFavourite = !item.isFavourite

            if (item.isFavourite) {

                holder.favourite.setImageResource(R.mipmap.ic_heart_red)

            } else {

                holder.favourite.setImageResource(R.mipmap.ic_heart_black)

                // Only removal shows a toast; adding just turns the heart red.
                Toast.makeText(context, R.string.removed_from_favourite, Toast.LENGTH_SHORT).show()
            }
            favCallback?.toggleFavorite(item)

        }

    }


    /**
     * Looks up each child view once when the row is created, so binds reuse the same references.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val question: TextView = itemView.findViewById(R.id.question)
        val marked: TextView = itemView.findViewById(R.id.marked)
        val correct: TextView = itemView.findViewById(R.id.correct)

        val image: ImageView = itemView.findViewById(R.id.image)

        val icon: ImageView = itemView.findViewById(R.id.icon)

        val favourite: ImageView = itemView.findViewById(R.id.favorite)


    }


}
