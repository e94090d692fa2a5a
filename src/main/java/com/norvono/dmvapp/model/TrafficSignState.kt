/*
 * Mutable favorite flag for one question in a locale, with id defaulting to null.
 */
package com.norvono.dmvapp.model

data class TrafficSignState(
    val id: Int? = null,
    val questionId: Int,
    var isFavorite: Boolean,
    val locale: String
)
