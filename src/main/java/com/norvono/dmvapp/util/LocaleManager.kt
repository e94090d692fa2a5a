package com.norvono.dmvapp.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the app's own language (saved in PreferenceUtil) over the device's.
 */
object LocaleManager {

    /** Applies the saved locale and returns the context to use from now on. */
    fun setLocale(context: Context): Context =
        updateResources(context, PreferenceUtil.getLocale(context))

    /** Saves the locale, then applies it. */
    fun setNewLocale(context: Context, locale: String): Context {
        PreferenceUtil.setLocale(context, locale)
        return updateResources(context, locale)
    }

    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        // The context's own resources change too, for callers that keep using it.
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        return context.createConfigurationContext(config)
    }
}
