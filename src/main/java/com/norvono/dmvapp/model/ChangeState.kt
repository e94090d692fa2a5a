/*
 * Wraps a single flag that records whether something changed.
 */
package com.norvono.dmvapp.model

data class ChangeState(val changed: Boolean)
