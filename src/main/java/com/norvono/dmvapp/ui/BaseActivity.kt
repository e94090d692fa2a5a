/*
 * Every screen extends this so the context wraps the saved language before any resource is
 * resolved. The shared ad progress dialog is kept in a field so callers can dismiss it later.
 */
package com.norvono.dmvapp.ui

import android.app.ProgressDialog
import android.content.Context
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.norvono.dmvapp.R
import com.norvono.dmvapp.util.LocaleManager

/**
 * Every screen shows the app's saved language, and Up goes back as the back key does.
 */
open class BaseActivity : AppCompatActivity() {

    @Suppress("DEPRECATION")
    var adLoadingProgressDialog: ProgressDialog? = null

    override fun attachBaseContext(newBase: Context) {
        // This must happen here, before the activity loads any resources.
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("DEPRECATION")
    fun showAdLoadingProgressDialog() {
        // Indeterminate and without a title; each call replaces the field with a new dialog.
        adLoadingProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading_ad), true)
    }
}
