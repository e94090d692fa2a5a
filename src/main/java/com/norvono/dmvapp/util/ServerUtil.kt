/*
 * Reads the traffic signs under English/signs in the Firebase Realtime Database and replaces the
 * locally stored signs with them. On the first data change, the listener flattens the category map
 * into TrafficSign objects, calls deleteAllSigns and then insertAllSigns, and removes itself.
 */
package com.norvono.dmvapp.util

import android.os.AsyncTask
import android.util.Log
import com.norvono.dmvapp.database.DatabaseHelper
import com.norvono.dmvapp.model.TrafficSign
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class ServerUtil {
    companion object {
        internal val TAG = ServerUtil::class.java.simpleName


        private fun fetchTrafficSigns(databaseHelper: DatabaseHelper) {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val databaseReference = firebaseDatabase.getReference("English/signs")
            val runnable = Runnable {
                databaseReference.addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        // A cancelled read is only logged, and the local signs stay as they were.
                        p0.toException().printStackTrace()
                    }

                    override fun onDataChange(snapShot: DataSnapshot) {
                        // The snapshot must be a map from category key to a list of maps with
                        // string image and name values; any other shape throws here or in the
                        // loops below.
                        val signsDataFolders = snapShot.value as HashMap<String, ArrayList<HashMap<String, String>>>
                        Log.i(TAG, signsDataFolders.toString())
                        val signs = ArrayList<TrafficSign>()

                        for ((key, signsDataList) in signsDataFolders) {
                            for (signData in signsDataList) {
                                val imageName = signData["image"]
                                val result = signData["name"]

                                // An entry missing image or name throws before anything is
                                // deleted.
                                val sign = TrafficSign(imageName!!, result!!, key)
                                signs.add(sign)
                            }
                        }

                        // Replace the stored signs with the fetched set, then stop listening
                        databaseHelper.deleteAllSigns()
                        databaseHelper.insertAllSigns(signs)
                        // Because the listener removes itself, later server changes are not
                        // applied.
                        databaseReference.removeEventListener(this)
                    }
                })
            }
            // Only the listener registration runs on this background task; the callbacks run on
            // the thread Firebase delivers them to.
            AsyncTask.execute(runnable)
        }

    }
}
