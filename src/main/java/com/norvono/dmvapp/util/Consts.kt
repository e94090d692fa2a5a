package com.norvono.dmvapp.util

object Consts {
    const val DATABASE_NAME = "dmv_content.db"
    const val DATABASE_VERSION = 1

    /** Sign categories in the order of the traffic sign menu (R.array.traffic_sings). */
    val trafficCategory = arrayOf(
        "warning", "guide", "old_signs", "regulatory", "service_recreation", "shapes"
    )
}
