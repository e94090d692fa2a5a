/*
 * Shows the traffic-sign menu as a two-column grid filled by a TrafficSignAdapter, with a
 * full-width cell at regular intervals, and logs the screen visit when it is created. The views
 * are looked up through getters, so initUi runs only after setContentView.
 */
package com.norvono.dmvapp.ui.traffic_signs

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.GridSpacingItemDecoration
import com.norvono.dmvapp.R
import com.norvono.dmvapp.adapter.TrafficSignAdapter
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.util.FbLogger

class TrafficSignMenuActivity : BaseActivity() {
    private lateinit var adapter: TrafficSignAdapter
    private val toolBar: Toolbar get() = findViewById(R.id.toolBar)
    private val trafficSignContainer: View get() = findViewById(R.id.trafficSignContainer)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

    companion object {
        const val TAG = "TrafficSignMenuActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traffic_sign_menu)
        setSupportActionBar(toolBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.traffic_signs)
        initUi()
        FbLogger.logScreen(this, "Traffic sign screen")
    }

    private fun initUi() {
        trafficSignContainer.visibility = View.VISIBLE

        val gridLayoutManager = GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Every seventh item spans both columns
                return if ((position + 1) % 7 == 0) 2 else 1
            }
        })
        recyclerView.layoutManager = gridLayoutManager
        adapter = TrafficSignAdapter(this)
        // A span count of 2 matches the layout manager's two columns.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 16, true))
        recyclerView.adapter = adapter
        // Declares that adapter changes do not resize the RecyclerView itself, so item updates do
        // not trigger a full relayout.
        recyclerView.setHasFixedSize(true)
        // Keeps up to 20 off-screen item views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(20)
        recyclerView.setDrawingCacheEnabled(true)
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
    }
}
