package com.norvono.dmvapp

import android.content.SearchRecentSuggestionsProvider

/** The recent searches of the nearby screen, offered as suggestions. */
class RecentContentProvider : SearchRecentSuggestionsProvider() {

    init {
        setupSuggestions(AUTHORITY, MODE)
    }

    companion object {
        const val AUTHORITY = "com.norvono.dmvapp.RecentContentProvider"
        const val MODE = DATABASE_MODE_QUERIES
    }
}
