/*
 * Shows traffic signs in a RecyclerView, each with its picture, detail text and a favourite heart.
 * Tapping the heart flips the sign's favourite flag and repaints it. Tapping the row opens
 * TrafficSignFullActivity with the sign and its position. Pictures load through Glide from a URL
 * built from the sign's category and image. The adapter also holds Facebook native banner ad code:
 * loadAd fetches an ad and inflateAd fills a NativeAdLayout with it.
 */
package com.norvono.dmvapp.ui.traffic_signs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.ui.TrafficSignFullActivity
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.Utils
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd

/**
 * Every entry in list is cast to TrafficSign when binding and on clicks, so the list must hold
 * only TrafficSign objects despite its Any element type. A heart tap hands the sign and its new
 * favourite value to onFavouriteChanged, which saves it.
 */
class ImageQuestionAdapter(
    val context: Context,
    private val onFavouriteChanged: (TrafficSign, Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setList stores the caller's list itself rather than a copy, then redraws every row.
     */
    private var list: ArrayList<Any> = ArrayList()

    fun setList(list: ArrayList<Any>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_traffic_sign, parent, false)
        return Holder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as Holder
        val item = list.get(position) as TrafficSign
        holder.name.text = item.detail
        // Clearing the old bitmap stops a recycled row from briefly showing the previous sign.
        // category must be non-null or !! throws.
        holder.icon.setImageBitmap(null)

        // DiskCacheStrategy.ALL keeps the picture on disk so rebinding the row avoids refetching
        // it. If the load fails, the no_intenet drawable is shown.
        Glide.with(context)
            .load(Utils.getTrafficImageUrl(item.category!!, item.image))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply(RequestOptions().error(R.mipmap.no_intenet))
            .into(holder.icon)

        // The heart only reflects the flag at bind time, so the click handler's
        // notifyDataSetChanged is what repaints it after a tap.
        if (item.favourite)
            holder.favourite.setImageResource(R.mipmap.ic_heart_red)
        else holder.favourite.setImageResource(R.mipmap.ic_heart_black)
    }

    /**
     * Creates a NativeBannerAd for the traffic-sign placement and starts loading it. The listener
     * passes the same ad and itemView to inflateAd both when the ad loads and when its media
     * downloads, so inflateAd can run twice for one ad.
     */
    private fun loadAd(itemView: View) {
        val nbAd = NativeBannerAd(
            context,
            context.getString(R.string.fb_banner_traffic_sign)
        )

        nbAd.loadAd()

        nbAd.setAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad?) {
            }

            override fun onMediaDownloaded(ad: Ad?) {
                inflateAd(nbAd, itemView)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // Logs the SDK's error message and code.
                Log.i("FBADLOADING ERROR", "${adError!!.errorMessage} code: ${adError.errorCode}")
            }

            override fun onAdLoaded(ad: Ad?) {
                Log.i("FBADLOADING ERROR", "Loaded successfully")
                inflateAd(nbAd, itemView)
            }

            override fun onLoggingImpression(ad: Ad?) {

            }

        })
    }

    /**
     * Expects adViewContainer to hold a NativeAdLayout with id nativeBannerAdContainer. Any
     * exception, such as a missing view, is printed and the ad is left unshown.
     */
    private fun inflateAd(nativeBannerAd: NativeBannerAd, adViewContainer: View) {
        // Unregister last ad
        try {
            // Dropping the ad's earlier view binding matters when inflateAd runs a second time for
            // the same ad.
            nativeBannerAd.unregisterView()

            // Add the Ad view into the ad container.
            val nativeAdLayout = adViewContainer.findViewById<NativeAdLayout>(R.id.nativeBannerAdContainer)
            val inflater = LayoutInflater.from(adViewContainer.context)
            // Inflate the Ad view.
            val adView = inflater.inflate(R.layout.fb_unified_ad_layout, nativeAdLayout, false)
            // Clearing the container before adding makes a second call replace the ad view rather
            // than stack another one.
            nativeAdLayout.removeAllViews()
            nativeAdLayout.addView(adView)

            // Add the AdChoices icon
            val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
            val adChoicesView = AdChoicesView(context, nativeBannerAd, true)
            // Index 0 places the AdChoices icon first in its container.
            adChoicesContainer.addView(adChoicesView, 0)

            // Create native UI using the ad metadata.
            val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
            val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
            val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
            val nativeAdIconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
            val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

            // Set the Text.
            if (nativeBannerAd.hasCallToAction()) {
                nativeAdCallToAction.visibility = View.VISIBLE
                nativeAdCallToAction.text = nativeBannerAd.adCallToAction
            } else {
                // INVISIBLE, unlike GONE, keeps the button's space, so the layout does not shift
                // when there is no call to action.
                nativeAdCallToAction.visibility = View.INVISIBLE
            }
            nativeAdTitle.text = nativeBannerAd.advertiserName
            nativeAdSocialContext.text = nativeBannerAd.adSocialContext
            sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

            // Register the Title and CTA button to listen for clicks.
            val clickableViews = ArrayList<View>()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            // Only the title and the call-to-action button react to clicks. nativeAdIconView is
            // handed to the SDK as the ad's icon.
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun makeScreenTransition(intent: Intent) {
        context.startActivity(intent)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val favourite: ImageView = itemView.findViewById(R.id.favourite)
        val name: TextView = itemView.findViewById(R.id.name)

        init {
            favourite.setOnClickListener {
                // adapterPosition is read at click time, so the sign matches the row's current
                // place in list.
                val sign = list[adapterPosition] as TrafficSign
                val value = sign.favourite
                // The in-memory flag and the saved one are both set to the same negated value,
                // keeping them in step.
                sign.favourite = !value
                onFavouriteChanged(sign, !value)
                // Rebinding every row repaints this heart from the flipped flag.
                notifyDataSetChanged()
                // Records the favourite tap together with the sign's detail and category.
                FbLogger.logFavouriteMark(context, "TrafficSign", sign.detail, sign.category)
            }

            itemView.setOnClickListener {
                val intent = Intent(context, TrafficSignFullActivity::class.java)
                val bundle = Bundle()
                // TrafficSignFullActivity receives the sign under "sign" and its list position
                // under "index".
                bundle.putParcelable("sign", list[adapterPosition] as TrafficSign)
                bundle.putInt("index", adapterPosition)
                intent.putExtras(bundle)
                makeScreenTransition(intent)
            }
        }
    }

    /**
     * Every position reports the same type, so onCreateViewHolder always builds a Holder.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    /**
     * Looks up the native ad container and adMobView in the item view. Either field stays null if
     * the layout lacks that id.
     */
    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var adView: NativeAdLayout? = null
        var adMobView: RelativeLayout? = null

        init {
            adView = itemView.findViewById(R.id.nativeBannerAdContainer)
            adMobView = itemView.findViewById(R.id.adMobView)
        }
    }
}
