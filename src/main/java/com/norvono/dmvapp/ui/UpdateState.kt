/*
 * Holds two integer counts, countEN and countES, both zero by default, with data-class equality
 * and copy.
 */
package com.norvono.dmvapp.ui

data class UpdateState(val countEN: Int = 0, val countES: Int = 0)
