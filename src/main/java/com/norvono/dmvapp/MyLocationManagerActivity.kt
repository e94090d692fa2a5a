/*
 * Subclasses call startLocationFetch, which either goes straight to fetchLocation or asks for
 * permission and resumes in onRequestPermissionsResult. fetchLocation runs the lookup once, shows
 * a toast and stops at whichever step finds nothing, and calls onLocationFound only after both
 * preference writes.
 */
package com.norvono.dmvapp

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.toast
import java.io.IOException

/**
 * Finds the user's state from the device's last known location: the location permission, then
 * LocationManager, then Geocoder's admin area, matched in R.array.states. The found state is
 * saved for both locales, as StateAdapter does, and handed to onLocationFound.
 */
abstract class MyLocationManagerActivity : BaseActivity() {

    abstract fun onLocationFound(index: Int, stateName: String)

    fun startLocationFetch() {
        // Checking the coarse permission alone is enough to go on, while the request asks for both
        // so the user may grant either precision.
        if (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchLocation()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), REQUEST_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are left to the superclass call above.
        if (requestCode != REQUEST_LOCATION) return
        // One granted entry is enough, so an approximate-only grant still fetches; a cancelled
        // dialog gives an empty array and ends in the denied toast.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            fetchLocation()
        } else {
            toast(R.string.location_permission_denied)
        }
    }

    /**
     * fetchLocation is private and is called only after a granted check or a grant result.
     */
    @SuppressLint("MissingPermission")
    private fun fetchLocation() {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are asked, those with no fix are dropped, and the newest fix
        // wins: a fix at time 1000 loses to one at time 5000.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (location == null) {
            toast(R.string.location_not_found)
            return
        }
        // A Geocoder IOException, a null list or an empty list all yield null.
        val state = try {
            @Suppress("DEPRECATION")
            Geocoder(this).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.adminArea
        } catch (e: IOException) {
            null
        }
        val states = resources.getStringArray(R.array.states)
        // A null state matches no entry, so it ends in the not-found toast, as does an admin area
        // spelled differently from every array entry.
        val index = states.indexOfFirst { it.equals(state, ignoreCase = true) }
        if (index == -1) {
            toast(R.string.location_state_not_found)
            return
        }
        PreferenceUtil.setStateIndex(this, PreferenceUtil.LOCALE_EN, index)
        PreferenceUtil.setStateIndex(this, PreferenceUtil.LOCALE_ES, index)
        onLocationFound(index, states[index])
    }

    companion object {
        /**
         * This must differ from any other request code the subclasses use.
         */
        private const val REQUEST_LOCATION = 7
    }
}
