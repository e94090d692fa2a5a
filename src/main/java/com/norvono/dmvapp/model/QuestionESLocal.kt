/*
 * Matches QuestionENLocal field for field: id is required, the rest may be null, and the answer
 * and choices are mutable.
 */
package com.norvono.dmvapp.model

data class QuestionESLocal(
    val id: Int,

    val question: String?,

    var answer: Int?,

    var a : String?,
    var b : String?,
    var c : String?,
    var d : String?,
    
    val image: String?,

    val exp: String?,

    val category: String?
) {
}
