/*
 * Parcelable traffic sign whose id and favourite flag stay mutable after construction.
 */
package com.norvono.dmvapp.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class TrafficSign(
    var id: Int = 0,
    val image: String,
    val detail: String,
    val category: String?,
    var favourite: Boolean = false
) : Parcelable
