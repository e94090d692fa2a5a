package com.norvono.dmvapp.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.transition.Explode
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvono.dmvapp.R
import com.norvono.dmvapp.database.DatabaseHelper
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.Utils
import kotlinx.android.synthetic.main.activity_traffic_sign_full.*

class TrafficSignFullActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_traffic_sign_full)
        val sign = intent.extras.getParcelable<TrafficSign>("sign")
        val index = intent.extras.getInt("index")
        // The heart shows the state passed in with the intent.
        if (sign.favourite) {
            favourite.setImageResource(R.mipmap.ic_heart_red)
        } else {
            favourite.setImageResource(R.mipmap.ic_heart_black)
        }
        // category must be non-null here, or this throws. The error image appears when loading
        // fails.
        Glide.with(this).load(Utils.getTrafficImageUrl(sign.category!!, sign.image)).apply(RequestOptions().error(R.mipmap.no_intenet)).into(icon)
        name.text = sign.detail
        val db = DatabaseHelper(this)
        // The icon is picked from the old state, then the database and field are flipped, so the
        // broadcast sends the new value.
        favourite.setOnClickListener {
            if (sign.favourite) {
                favourite.setImageResource(R.mipmap.ic_heart_black)
            } else {
                favourite.setImageResource(R.mipmap.ic_heart_red)
            }
            db.setFavouriteSign(sign.id, !sign.favourite)
            sign.favourite = !sign.favourite
            sendBroadCast(index, sign.favourite)
            FbLogger.logFavouriteMark(this, "TrafficSign", sign.detail, sign.category)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.enterTransition = Explode()
        }
    }

    // Carries the row index this screen was opened with, so a receiver for this action can update
    // that position.
    private fun sendBroadCast(index: Int, fav: Boolean) {
        val intent = Intent("FavChangeReceiver")
        intent.putExtra("index", index)
        intent.putExtra("fav", fav)
        sendBroadcast(intent)
    }
}
