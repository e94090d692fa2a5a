/*
 * Shows one traffic sign full screen from a parcelled sign and list index passed in the launching
 * intent, and lets the user toggle it as a favourite. A tap on the heart stores the new state
 * through the local questions data source for the current locale, updates the in-memory sign, then
 * broadcasts the index and new value.
 */
package com.norvono.dmvapp.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvono.dmvapp.R
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils
import kotlinx.coroutines.runBlocking

class TrafficSignFullActivity : AppCompatActivity() {
    /**
     * Each getter calls findViewById on every access, so the views are looked up again each time
     * rather than cached.
     */
    private val favourite: ImageView get() = findViewById(R.id.favourite)
    private val icon: ImageView get() = findViewById(R.id.icon)
    private val name: TextView get() = findViewById(R.id.name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_traffic_sign_full)
        // Both the extras and the "sign" entry must be present; otherwise the non-null assertions
        // throw on launch.
        val sign = intent.extras!!.getParcelable<TrafficSign>("sign")!!
        // A missing "index" reads as 0.
        val index = intent.extras!!.getInt("index")
        if (sign.favourite) {
            favourite.setImageResource(R.mipmap.ic_heart_red)
        } else {
            favourite.setImageResource(R.mipmap.ic_heart_black)
        }
        // Category must be non-null here; if the image fails to load, the no-internet image is
        // shown instead.
        Glide.with(this).load(Utils.getTrafficImageUrl(sign.category!!, sign.image)).apply(RequestOptions().error(R.mipmap.no_intenet)).into(icon)
        name.text = sign.detail
        val questionsDataSource = LocalQuestionsDataSource.getInstance(this)
        val locale = PreferenceUtil.getLocale(this)
        // The icon is picked from the old state, then the saved state and field are flipped, so
        // the broadcast sends the new value.
        favourite.setOnClickListener {
            if (sign.favourite) {
                favourite.setImageResource(R.mipmap.ic_heart_black)
            } else {
                favourite.setImageResource(R.mipmap.ic_heart_red)
            }
            // runBlocking holds the main thread until the write returns, so the field and
            // broadcast change only after it is stored.
            runBlocking { questionsDataSource.setFavouriteSign(locale, sign.id, !sign.favourite) }
            sign.favourite = !sign.favourite
            sendFavouriteBroadcast(index, sign.favourite)
            FbLogger.logFavouriteMark(this, "TrafficSign", sign.detail, sign.category)
        }
        // Window transitions exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.enterTransition = Explode()
        }
    }

    private fun sendFavouriteBroadcast(index: Int, fav: Boolean) {
        val intent = Intent("FavChangeReceiver")
        intent.putExtra("index", index)
        intent.putExtra("fav", fav)
        sendBroadcast(intent)
    }
}
