/*
 * Feeds a pager one PracticeQuestionFragment per queued question, in the order the questions were
 * added. Pages are built lazily by getItem, and each one receives the listener held at that
 * moment. Adding questions calls notifyDataSetChanged so the pager picks up the larger count.
 */
package com.norvono.dmvapp.ui.practice

import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.norvono.dmvapp.model.PracticeQuestion

class PracticePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val questionList: MutableList<PracticeQuestion> = ArrayList<PracticeQuestion>()
    private var correctListener: PracticeQuestionFragment.CorrectTickListener? = null
    /**
     * Set the listener before pages are built, because a page created earlier keeps whatever
     * listener was current then.
     */
    override fun getItem(position: Int): Fragment {
        return PracticeQuestionFragment.getInstance(questionList[position])
            .setCorrectTickListener(
                correctListener
            )
    }

    override fun getCount(): Int {
        return questionList.size
    }

    fun addQuestions(questions: List<PracticeQuestion>) {
        questionList.addAll(questions)
        notifyDataSetChanged()
    }

    fun addQuestion(question: PracticeQuestion) {
        questionList.add(question)
        notifyDataSetChanged()
    }

    fun setCorrectListener(correctTickListener: PracticeQuestionFragment.CorrectTickListener) {
        correctListener = correctTickListener
    }

    override fun saveState(): Parcelable? {
        return null
    }
}
