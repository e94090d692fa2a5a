/*
 * A grid of nearby place categories where each tap, or a submitted search, opens a map app
 * searching for that text. Back from the toolbar image goes through two steps: the first press
 * shows the ad loading dialog and posts its dismissal after FAKE_AD_DELAY, and a later press
 * performs the real back. The handler, the pending dismiss runnable and the displayed flag are
 * shared across onStop, onRestart and the back handler, so a dismissal interrupted by stopping is
 * rescheduled on return.
 */
package com.norvono.dmvapp.ui

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.SearchRecentSuggestions
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.RecentContentProvider
import com.norvono.dmvapp.adapter.NearbyAdapter
import java.net.URLEncoder

class NearByActivity : BaseActivity() {

    /**
     * Set on the first back press and never cleared, so every later press skips the dialog and
     * leaves.
     */
    private var onBackPressedAdDisplayed = false
    private var onBackPressedAdFailed = false
    private val handler = Handler()
    /**
     * Only dismisses the dialog and does not finish the activity, so leaving still takes another
     * back press.
     */
    private val exitAdDisplayRunnable = Runnable {
        adLoadingProgressDialog?.dismiss()
    }

    companion object {
        const val TAG = "NearByActivity"
        const val FAKE_AD_DELAY = 2000L

        /**
         * Builds the launch intent with a show_ad boolean extra.
         */
        fun startIntent(context: Context, showAd: Boolean): Intent {
            val intent = Intent(context, NearByActivity::class.java)
            intent.putExtra("show_ad", showAd)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_near_by)
        setSupportActionBar(findViewById(R.id.toolBar))

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
        val adapter = NearbyAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.clickListener = (object : NearbyAdapter.OnItemClick {
            override fun onClick(title: String) {
                startMap(title)
            }
        })

        val ivBack: ImageView = findViewById(R.id.back)
        ivBack.setOnClickListener {
            showOnBackPressedNativeAd()
        }
    }

    private fun startMap(query: String) {
        try {
            // The query is URL-encoded into a geo URI centred at 0,0, so "driving school" becomes
            // q=driving+school, and the intent is pinned to the Google Maps package.
            val gmmIntentUri: Uri = Uri.parse("geo:0,0?q=" + URLEncoder.encode(query, "utf-8"))
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            // If no installed activity resolves the pinned intent, a toast is shown instead of
            // starting it.
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            } else {
                Toast.makeText(this, R.string.no_app_found_desc, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            false
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Only search intents delivered to an already running instance reach here. The query is
        // saved to recent suggestions before the map opens, and a null query becomes an empty
        // string.
        if (Intent.ACTION_SEARCH == intent?.action) {
            val query: String = intent.getStringExtra(SearchManager.QUERY) ?: ""
            val sSuggestion = SearchRecentSuggestions(this, RecentContentProvider.AUTHORITY, RecentContentProvider.MODE)
            sSuggestion.saveRecentQuery(query, null)
            startMap(query)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Get the SearchView and set the searchable configuration
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        findViewById<SearchView>(R.id.searchView).setSearchableInfo(
                searchManager.getSearchableInfo(componentName))
        findViewById<SearchView>(R.id.searchView).setIconifiedByDefault(false)
        return true
    }

    override fun onStop() {
        super.onStop()
        // Drops a pending dismiss so it does not run while the activity is stopped.
        handler.removeCallbacks(exitAdDisplayRunnable)
    }

    override fun onRestart() {
        super.onRestart()
        // A dismiss that onStop dropped is posted again, so the dialog still goes.
        if (adLoadingProgressDialog?.isShowing == true) handler.postDelayed(exitAdDisplayRunnable, FAKE_AD_DELAY)
    }

    private fun showOnBackPressedNativeAd() {
        if ((onBackPressedAdDisplayed || onBackPressedAdFailed)) {
            super.onBackPressed()
            return
        }
        showAdLoadingProgressDialog()
        onBackPressedAdDisplayed = true
        handler.postDelayed(exitAdDisplayRunnable, FAKE_AD_DELAY)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
