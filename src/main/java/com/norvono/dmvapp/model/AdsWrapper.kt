package com.norvono.dmvapp.model

/** An ad row of the home list. */
class AdsWrapper : Viewable
