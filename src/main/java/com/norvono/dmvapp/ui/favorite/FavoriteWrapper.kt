package com.norvono.dmvapp.ui.favorite

/** The favourites of the current locale: questions and traffic signs. */
data class FavoriteWrapper(val list: ArrayList<Any>, val listSigns: ArrayList<Any>)
