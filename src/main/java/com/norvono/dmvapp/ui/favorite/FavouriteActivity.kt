/*
 * Shows the user's favourite practice questions and traffic signs. onCreate asks FavoriteViewModel
 * to fetch, and every FavoriteWrapper its LiveData emits goes through initUi, which stores both
 * lists, mixes native ads into the sign list and picks a view. When both lists have items it shows
 * a chooser; otherwise it shows the one list that has items. Questions use a linear
 * TextQuestionAdapter and signs a three-column ImageQuestionAdapter grid, in the same
 * RecyclerView. Favourite toggles go back to the view model, and a "FavChangeReceiver" broadcast,
 * registered in onCreate and unregistered in onDestroy, updates one sign by index.
 */
package com.norvono.dmvapp.ui.favorite

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.ui.MainActivity
import com.norvono.dmvapp.ui.question_bank.TextQuestionAdapter
import com.norvono.dmvapp.ui.traffic_signs.ImageQuestionAdapter
import com.norvono.dmvapp.util.FbLogger

class FavouriteActivity : BaseActivity(), TextQuestionAdapter.FavoriteCallback {

    /**
     * True while a text or sign list is on screen; back and up then return to the chooser instead
     * of leaving, when there are both kinds to choose from.
     */
    private var showingFavs: Boolean = false
    private lateinit var viewModel: FavoriteViewModel
    /**
     * Questions from the latest wrapper; together with listSigns its size decides the chooser,
     * back and up behaviour.
     */
    private var list: ArrayList<Any> = ArrayList()
    private var listSigns: ArrayList<Any> = ArrayList()
    /**
     * Set to true once initUi has inserted ads into listSigns.
     */
    private var hasAds: Boolean = false
    private var showAd: Boolean = true
    private var imageQuestionAdapter: ImageQuestionAdapter? = null
    /**
     * Built on the first showTextFavs and reused afterwards, so later calls only swap its items.
     */
    private val adapter by lazy { TextQuestionAdapter(this) }

    companion object {
        const val TAG = "FavouriteActivity"

        fun startIntent(
            context: Context,
            showAd: Boolean
        ): Intent {
            return Intent(context, FavouriteActivity::class.java).apply {
                putExtra("show_ad", showAd)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(R.string.favourites)
        }
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

        viewModel = ViewModelProviders.of(this).get(FavoriteViewModel::class.java)
        // If the extra is missing, this defaults to true.
        showAd = intent.getBooleanExtra("show_ad", true)

        registerReceiver(
            favChangeReceiver,
            IntentFilter("FavChangeReceiver")
        )
        FbLogger.logScreen(this, "Favourites screen")

        viewModel.observeFavorites().observe(this, { wrapper ->
            initUi(wrapper)
        })
        fetchFavouriteQuestion()
    }

    private fun initUi(wrapper: FavoriteWrapper?) {
        if (wrapper == null) return
        list = wrapper.list
        listSigns = wrapper.listSigns

        // Interleave native ads into the sign list every 7th slot
        var index = 0
        // Ads are reused in turn by index % numAds, so two ads over three slots give ad 0, ad 1,
        // ad 0.
        val numAds = MainActivity.mNativeAds.size
        if (MainActivity.mNativeAds.size > 0) {
            // Ads go in only when there are more than 6 signs. Each insert makes the list longer,
            // so 14 signs get ads at 6 and 13 and end with 16 items.
            if (listSigns.size > 6) {
                hasAds = true
                var i = 6
                while (i < listSigns.size) {
                    listSigns.add(i, MainActivity.mNativeAds[index % numAds])
                    i += 7
                    index++
                }
            }
        }

        // If both lists are empty, no branch runs and the flower and text empty state stays
        // visible.
        if (list.size > 0 && listSigns.size > 0) {
            showChooser()
            hideFlower()
        } else if (list.size > 0) {
            showTextFavs()
            hideFlower()
        } else if (listSigns.size > 0) {
            showSignFavs()
            hideFlower()
        }

        // These run on every emission, and each call replaces the card's earlier listener.
        findViewById<CardView>(R.id.questions).setOnClickListener { showTextFavs() }
        findViewById<CardView>(R.id.signs).setOnClickListener { showSignFavs() }
    }

    private fun fetchFavouriteQuestion() {
        viewModel.fetchFavouriteQuestion();
    }

    private fun hideFlower() {
        findViewById<ImageView>(R.id.flower).visibility = View.GONE
        findViewById<TextView>(R.id.text).visibility = View.GONE
    }


    private fun showChooser() {
        findViewById<LinearLayout>(R.id.chooser).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        hideFlower()
    }

    private fun showTextFavs() {
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        showingFavs = true
        adapter.setViewItems(list)
        // Routes the adapter's favourite toggles to toggleFavorite below.
        adapter.setFavoriteCallback(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        hideChooser()
    }

    private fun showSignFavs() {
        // Load in traffic signs from list
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        showingFavs = true
        // A new adapter is made on each call. Its lambda sends each sign toggle to the view model.
        imageQuestionAdapter =
            ImageQuestionAdapter(this) { sign: TrafficSign, fav: Boolean ->
                viewModel.toggleTrafficSignFavorite(sign, fav)
            }

        imageQuestionAdapter!!.setList(listSigns)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = imageQuestionAdapter
        hideChooser()
    }

    private fun hideChooser() {
        findViewById<LinearLayout>(R.id.chooser).visibility = View.GONE
    }

    override fun onBackPressed() {
        // Goes back to the chooser only when both kinds exist; with a single list, back leaves the
        // screen.
        if (showingFavs && list.size > 0 && listSigns.size > 0) {
            showingFavs = false
            showChooser()
        } else
            super.onBackPressed()
    }

    override fun onDestroy() {
        unregisterReceiver(favChangeReceiver)
        super.onDestroy()
    }

    private val favChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "Receiving broadcast")
            if (intent != null) {
                // -1 is the default for a missing extra, and any out-of-range index skips the
                // update, but the grid is still refreshed.
                val index = intent.getIntExtra("index", -1)
                val fav = intent.getBooleanExtra("fav", false)
                if (index != -1 && index < listSigns.size) {
                    (listSigns[index] as TrafficSign).favourite = fav
                }
                if (imageQuestionAdapter != null) imageQuestionAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun toggleFavorite(q: PracticeQuestion) {
        viewModel.setFavorite(q);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Same rule as onBackPressed. Otherwise it calls the superclass back handling directly
            // and leaves the screen.
            if (showingFavs && list.size > 0 && listSigns.size > 0) {
                showingFavs = false
                showChooser()
            } else super.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
