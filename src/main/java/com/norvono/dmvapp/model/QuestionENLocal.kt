/*
 * Question row where every field but id may be null, and the answer and choices a to d are
 * mutable.
 */
package com.norvono.dmvapp.model

data class QuestionENLocal(
    val id: Int,
    val question: String?,
    var answer: Int?,
    var a: String?,
    var b: String?,
    var c: String?,
    var d: String?,
    val image: String?,
    val exp: String?,
    val category: String?

)
