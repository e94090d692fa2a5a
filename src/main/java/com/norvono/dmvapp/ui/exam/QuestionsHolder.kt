package com.norvono.dmvapp.ui.exam

import com.norvono.dmvapp.model.PracticeQuestion

/** The questions of the last exam, as shuffled; a retest asks them again. */
object QuestionsHolder {
    val list = ArrayList<PracticeQuestion>()
}
