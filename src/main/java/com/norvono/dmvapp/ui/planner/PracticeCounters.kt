/*
 * Holds a total count, a practiced count and the related practice questions.
 */
package com.norvono.dmvapp.ui.planner

import com.norvono.dmvapp.model.PracticeQuestion

data class PracticeCounters(val total: Int, val practiced: Int, val list: List<PracticeQuestion>)
