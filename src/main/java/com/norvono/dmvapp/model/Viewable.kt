package com.norvono.dmvapp.model

/** A row of the home list: a menu item or an ad. */
interface Viewable
