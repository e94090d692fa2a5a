/*
 * Feeds a FragmentPagerAdapter one FragmentPractice page per practice question, building each page
 * from the question at its position. Questions are only appended, and each append calls
 * notifyDataSetChanged so the page count grows.
 */
package com.norvono.dmvapp.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.ui.FragmentPractice

class PracticePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val questionList = ArrayList<PracticeQuestion>()
    /**
     * Read when a page is built, so pages built before setCorrectListener keep a null listener.
     */
    private var correctListener: FragmentPractice.CorrectTickListener? = null

    override fun getItem(position: Int): Fragment {
        return FragmentPractice.getInstance(questionList[position])
            .setCorrectTickListener(correctListener)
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

    fun setCorrectListener(correctTickListener: FragmentPractice.CorrectTickListener) {
        this.correctListener = correctTickListener
    }
}
