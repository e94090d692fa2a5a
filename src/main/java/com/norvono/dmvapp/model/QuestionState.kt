/*
 * Saved flags for one questionId in one locale; id defaults to null.
 */
package com.norvono.dmvapp.model

data class QuestionState(
    val id: Int? = null,
    val questionId: Int,
    var isFavorite: Boolean,
    var isQuiz: Boolean,
    var isPracticed: Boolean,
    val locale: String
)
