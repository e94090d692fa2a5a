/*
 * Closed set of three singleton states that tag each Result.
 */
package com.norvono.dmvapp.model

sealed class Status {
    object Success : Status()
    object Error : Status()
    object Loading : Status()
}
