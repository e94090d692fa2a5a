package com.norvono.dmvapp.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A question with its options and the user's state. answer and correctAnswer are 1-based positions
 * in options; markedOption is the chosen position, 0 for none. The database helpers build it from
 * the first seven values; the state merge passes all twelve.
 */
@Parcelize
class PracticeQuestion(
    val id: Int,
    val question: String,
    var answer: Int,
    var alternates: Array<String>,
    val image: String?,
    val exp: String?,
    val category: String?,
    var markedOption: Int = 0,
    var isFavorite: Boolean = false,
    var isQuiz: Boolean = false,
    var isPracticed: Boolean = false,
    var correctAnswer: Int = answer
) : Parcelable {

    var options: Array<String>
        get() = alternates
        set(value) {
            alternates = value
        }

    val explanation: String?
        get() = exp

    /** The same flag as isFavorite. */
    var isFavourite: Boolean
        get() = isFavorite
        set(value) {
            isFavorite = value
        }
}
