/*
 * Home menu entry with three Int values for text, subtext and icon, typed as Viewable.
 */
package com.norvono.dmvapp.model

data class HomeMenuItem(
    val text: Int,
    val subtext: Int,
    val icon: Int
) : Viewable
