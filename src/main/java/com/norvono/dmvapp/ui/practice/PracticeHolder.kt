package com.norvono.dmvapp.ui.practice

import com.norvono.dmvapp.model.PracticeQuestion

/** The questions answered in this process, each once. */
object PracticeHolder {
    val viewedList = ArrayList<PracticeQuestion>()
}
