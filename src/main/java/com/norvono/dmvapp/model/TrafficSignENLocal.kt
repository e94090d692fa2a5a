/*
 * Locally stored sign record in which every field except id may be null.
 */
package com.norvono.dmvapp.model

data class TrafficSignENLocal(
    val id: Int,
    val image: String?,
    val details: String?,
    val category: String?,
)
