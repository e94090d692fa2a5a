/*
 * Same shape as TrafficSignENLocal, with only id required to be non-null.
 */
package com.norvono.dmvapp.model

data class TrafficSignESLocal(
    val id: Int,
    val image: String?,
    val details: String?,
    val category: String?,
)
