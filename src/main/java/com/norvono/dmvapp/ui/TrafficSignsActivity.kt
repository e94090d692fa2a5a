/*
 * Shows the traffic signs of one category, named in the launching intent, as a three-column grid
 * of image questions. The view model loads the category and delivers it through an observed list,
 * which is copied into a shared list and handed to the adapter. Hearts toggled in a cell go back
 * to the view model. A broadcast named "FavChangeReceiver" carries an index and a favourite flag;
 * the receiver updates the sign at that position in the shared list and redraws the grid. When the
 * device is offline, a dialog lets the user leave or carry on.
 */
package com.norvono.dmvapp.ui

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.GridSpacingItemDecoration
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.ui.traffic_signs.ImageQuestionAdapter
import com.norvono.dmvapp.ui.traffic_signs.TrafficSignsViewModel
import com.norvono.dmvapp.util.Utils
import java.util.Collections
import java.util.Random

class TrafficSignsActivity : BaseActivity() {
    private val TAG = TrafficSignsActivity::class.java.simpleName
    private lateinit var adapter: ImageQuestionAdapter
    /**
     * Backing list shared by the adapter and the broadcast receiver, so an index in a broadcast
     * refers to a position in this shuffled order.
     */
    private var list = ArrayList<Any>();
    private lateinit var viewModel: TrafficSignsViewModel
    private lateinit var category: String
    /**
     * Looked up on every access, so both views can only be used after setContentView in onCreate.
     */
    private val toolBar: Toolbar get() = findViewById(R.id.toolBar)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_bank)
        setSupportActionBar(toolBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.traffic_signs)
        // The extra is required: starting this screen without "category" throws here.
        category = intent.getStringExtra("category")!!
        val gridLayoutManager = GridLayoutManager(this, 3);
        recyclerView.layoutManager = gridLayoutManager;
        // Passes 3, the same column count as the grid layout manager above.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, 8, true))
        viewModel = ViewModelProviders.of(this).get(TrafficSignsViewModel::class.java)
        // Saving a heart goes through the view model.
        adapter = ImageQuestionAdapter(this) { sign, favourite -> viewModel.toggleFavorite(sign, favourite) }
        viewModel.observeList().observe(this) { signs -> fetchImageQuestions(signs) }
        viewModel.fetchList(category)
        // Registered here and unregistered in onDestroy, so the pair must stay matched or
        // unregisterReceiver throws.
        registerReceiver(favChangeReceiver, IntentFilter("FavChangeReceiver"))
        showInternetDialog()
    }

    private fun showInternetDialog() {
        // On an online device the method returns here and no dialog is built.
        if (Utils.hasInternetConnection(this)) return
        val alertDialog = AlertDialog.Builder(this).setTitle(R.string.no_intenet)
                .setMessage(R.string.no_internet_warning_prompt)
                .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        finish()
                    }
                })
                .setNegativeButton(R.string.continue_anyway, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                    }
                })
                .setCancelable(false)
                .create()

        // The buttons are only available once the dialog is showing, so their colours are set in
        // the show listener rather than on the builder.
        alertDialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(resources.getColor(R.color.black))
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(resources.getColor(R.color.icons))
            }
        })
        alertDialog.show()
    }

    /** The signs of the category; the view model adds the school set to old signs. */
    private fun fetchImageQuestions(signs: ArrayList<Any>) {
        list.addAll(signs)
        // The fixed seed makes the shuffle repeatable: the same incoming list always ends up in
        // the same order.
        Collections.shuffle(list, Random(5))

        MainActivity.mNativeAds.size

        adapter.setList(list)
        recyclerView.adapter = adapter;
        recyclerView.hasFixedSize()

    }


    override fun onDestroy() {
        unregisterReceiver(favChangeReceiver)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The result is set before the default back handling finishes the activity and sends it.
        val intent = Intent()
        setResult(RESULT_OK, intent)
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                onBackPressed();
                return true
            } else -> return super.onOptionsItemSelected(item)
        }
    }

    val favChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "Receiving broadcast")
            // A missing index defaults to -1, and the size check skips out-of-range values, so no
            // sign changes in those cases, but the grid is still redrawn.
            var index = intent!!.getIntExtra("index", -1);
            var fav = intent.getBooleanExtra("fav", false);
            if (index != -1 && index < list.size) {
                // For example, index 4 with fav true marks the fifth sign in the shuffled list as
                // a favourite.
                var sign = list.get(index) as TrafficSign
                sign.favourite = fav
            }
            adapter.notifyDataSetChanged();
        }
    }
}
