// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry serves
// and which starts only with the maker's Firebase project keys. It hands out the root reference;
// the app reads no file through it. Only the members the app calls.
package com.google.firebase.storage

class StorageReference internal constructor()

class FirebaseStorage private constructor() {

    fun getReference(): StorageReference = StorageReference()

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}
