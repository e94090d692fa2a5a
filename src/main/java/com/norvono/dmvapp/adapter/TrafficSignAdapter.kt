/*
 * Shows a list of traffic sign categories, each with a title from a string array and a matching
 * icon, followed by one trailing row that holds an ad. getItemCount adds one to the number of
 * titles, and getItemViewType marks the last position as type 2, which onCreateViewHolder inflates
 * as the ad layout. Binding that row starts a Facebook native banner load: on success the banner
 * is inflated into the row, and on error the row switches to an AdMob large banner. Tapping a
 * category row opens TrafficSignsActivity for a result, passing the category at that row's
 * position.
 */
package com.norvono.dmvapp.adapter

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.norvono.dmvapp.R
import com.norvono.dmvapp.ui.TrafficSignsActivity
import com.norvono.dmvapp.ui.traffic_signs.TrafficSignMenuActivity
import com.norvono.dmvapp.util.Consts
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class TrafficSignAdapter(val context: AppCompatActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val titles = context.resources.getStringArray(R.array.traffic_sings)
    /**
     * Indexed by the same position as titles, so the order of these six icons must match the
     * string array and there must be at least as many icons as titles.
     */
    val trafficImages = arrayOf(
            R.mipmap.is_warning_sign,
            R.mipmap.ic_guide_sign,
            R.mipmap.ic_old_sign,
            R.mipmap.ic_regulatory_sign,
            R.mipmap.ic_service_recreation_sign,
            R.mipmap.ic_shapes
    )

    /**
     * viewType 1 is a category row and any other value is the ad row; for example, with six
     * titles, position 6 gets type 2 and the ad layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sign, parent, false)
            Holder(view)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_traffic_sign_ads, parent, false)
            AdHolder(view)
        }

    }

    /**
     * The extra one is the single ad row shown after all category rows.
     */
    override fun getItemCount(): Int {
        return titles.size + 1
    }


    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last title is the ad row; with 6 titles, positions 0 to
        // 5 return 1 and position 6 returns 2.
        if (titles.size == position) {
            return 2
        }
        return 1
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Every bind of the ad row starts a new ad load, so scrolling the row back into view
        // requests a fresh ad.
        if (getItemViewType(position) == 2) {
            val view = (viewHolder as AdHolder).itemView
            loadAd(view)
        } else {
            val trafficHolder = viewHolder as Holder
            // titles and trafficImages share the same position index.
            trafficHolder.title.text = titles[position]
            trafficHolder.image.setImageResource(trafficImages[position])
        }

    }

    /**
     * Fallback for when the native banner fails. It hides the native container and shows an AdMob
     * large banner instead. Each call replaces the AdView in adMobView, so a rebound row holds one.
     */
    private fun loadBannerAd(view: View) {
        val adContainer = view.findViewById<NativeAdLayout>(R.id.nativeBannerAdContainer)
        adContainer.visibility = View.GONE
        val adMobView = view.findViewById<RelativeLayout>(R.id.adMobView)
        adMobView.visibility = View.VISIBLE
        val adView = AdView(view.context)
        adView.setAdSize(AdSize.LARGE_BANNER)
        adView.adUnitId = view.context.getString(R.string.ad_mob_exam_practice_banner_unit_id)
        adMobView.removeAllViews()
        adMobView.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

    }

    private fun loadAd(adViewLayout: View) {

        // A new NativeBannerAd is created for each bind, and the listener captures both this ad
        // and the row view, so every callback draws into the row that asked for it.
        val nativeBannerAd = NativeBannerAd(context, context.getString(R.string.fb_banner_traffic_sign))
        nativeBannerAd.loadAd()
        nativeBannerAd.setAdListener(object : NativeAdListener {

            override fun onError(ad: Ad?, adError: AdError?) {
                // Logs the SDK's message and code, then falls back to AdMob inside the same row.
                Log.i("FBADLOADING ERROR", ("${adError!!.errorMessage} code: ${adError.errorCode}"))
                loadBannerAd(adViewLayout)
            }

            override fun onAdLoaded(ad: Ad?) {
                adViewLayout.visibility = View.VISIBLE
                Log.i("FBADLOADING ERROR", "Loaded successfully")
                inflateAd(nativeBannerAd, adViewLayout)
            }

            // The same ad can be inflated twice, once on load and again when its media arrives;
            // each inflate replaces the earlier ad view.
            override fun onMediaDownloaded(ad: Ad?) {
                adViewLayout.visibility = View.VISIBLE
                inflateAd(nativeBannerAd, adViewLayout)
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }
        })
    }

    /**
     * Rebuilds the banner view inside the row's native container. unregisterView first detaches
     * the ad from any view it was bound to before, so the registerViewForInteraction call at the
     * end can bind it again.
     */
    private fun inflateAd(nativeBannerAd: NativeBannerAd, adViewContainer: View) {
        try {
            nativeBannerAd.unregisterView()


            // Add the Ad view into the ad container.
            val nativeAdLayout = adViewContainer.findViewById<NativeAdLayout>(R.id.native_banner_ad_container)
            val inflater = LayoutInflater.from(adViewContainer.context)
            // Inflate the Ad view.
            val adView = inflater.inflate(R.layout.fb_unified_ad_layout, nativeAdLayout, false)
            // The drawable is resolved from the activity context, while the text colours below
            // come from the inflated view's context.
            adView.background = ContextCompat.getDrawable(context, R.drawable.fb_ads_background)
            // Clearing the container first keeps exactly one inflated ad layout in it, even when
            // the ad is inflated both on load and on media download.
            nativeAdLayout.removeAllViews()
            nativeAdLayout.addView(adView)

            // Add the AdChoices icon
            val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
            val adChoicesView = AdChoicesView(context, nativeBannerAd, true)
            // Index 0 puts the AdChoices icon ahead of anything else already in its container.
            adChoicesContainer.addView(adChoicesView, 0)

            // Create native UI using the ad metadata.
            val adTitle = adView.findViewById<TextView>(R.id.native_ad_title)
            adTitle.setTextColor(ContextCompat.getColor(adView.context, android.R.color.black))
            val adSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
            adSocialContext.setTextColor(ContextCompat.getColor(adView.context, android.R.color.black))
            val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
            sponsoredLabel.setTextColor(ContextCompat.getColor(adView.context, android.R.color.black))
            val adIconView = adView.findViewById<AdIconView>(R.id.native_ad_icon)
            val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
            // Set the Text.
            if (nativeBannerAd.hasCallToAction()) {
                nativeAdCallToAction.visibility = View.VISIBLE
                nativeAdCallToAction.text = nativeBannerAd.adCallToAction
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when an ad has no call to action.
                nativeAdCallToAction.visibility = View.INVISIBLE
            }
            adTitle.text = nativeBannerAd.advertiserName
            adSocialContext.text = nativeBannerAd.adSocialContext
            sponsoredLabel.text = nativeBannerAd.sponsoredTranslation
            // Register the Title and CTA button to listen for clicks.
            val clickableViews = ArrayList<View>()
            clickableViews.add(adTitle)
            clickableViews.add(nativeAdCallToAction)
            // Only the title and the call-to-action button respond to clicks; the icon view is
            // passed as the ad's icon slot.
            nativeBannerAd.registerViewForInteraction(adView, adIconView, clickableViews)
        } catch (e: Exception) {
            // Any exception while building the view is printed and swallowed, so a failure leaves
            // the row partly built instead of crashing the list.
            e.printStackTrace()
        }
    }


    // ViewHolder that holds each sign category row
    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val image = view.findViewById<ImageView>(R.id.image)

        init {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read at click time, so it gives the row's current
                    // position, which indexes Consts.trafficCategory.
                    val category = Consts.trafficCategory[adapterPosition]
                    val intent = Intent(context, TrafficSignsActivity::class.java)
                    // 11111 is the request code that TrafficSignMenuActivity receives back with
                    // the result. The cast means the hosting activity must be a
                    // TrafficSignMenuActivity.
                    intent.putExtra("category", category)
                    (context as TrafficSignMenuActivity).startActivityForResult(intent, 11111)
                }


            })
        }
    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var adView: NativeAdLayout? = itemView.findViewById(R.id.native_banner_ad_container)

    }

}
