/*
 * Holds answer tallies: a correct count, an incorrect count and a current value.
 */
package com.norvono.dmvapp.model

data class AnswerState(val correctCounter: Int, val current: Int, val incorrectCount: Int) {
}
