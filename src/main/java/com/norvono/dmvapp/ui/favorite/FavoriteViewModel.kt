/*
 * Holds the favourites in a LiveData that the screen observes. fetchFavouriteQuestion reads both
 * lists for the saved locale on the IO dispatcher and posts them as one FavoriteWrapper. The two
 * setters write single changes back through the same data source. All database work runs in
 * viewModelScope, so jobs still running are cancelled when the view model is cleared. Any
 * exception is printed and dropped, which leaves the LiveData as it was.
 */
package com.norvono.dmvapp.ui.favorite

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.util.PreferenceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Loads the favourite questions and signs of the user's locale and saves favourite changes.
 */
class FavoriteViewModel(val appContext: Application) : AndroidViewModel(appContext) {

    private val questionsDataSource = LocalQuestionsDataSource.getInstance(appContext)
    private val favoritesLiveData = MutableLiveData<FavoriteWrapper>()

    fun observeFavorites(): LiveData<FavoriteWrapper> = favoritesLiveData

    fun fetchFavouriteQuestion() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val locale = PreferenceUtil.getLocale(appContext)
                // postValue is used because this runs off the main thread; observers receive the
                // wrapper on the main thread. Each list is copied into an ArrayList because
                // FavoriteWrapper takes ArrayList<Any>.
                favoritesLiveData.postValue(
                    FavoriteWrapper(
                        ArrayList(questionsDataSource.getFavouriteQuestions(locale)),
                        ArrayList(questionsDataSource.getFavouriteSigns(locale))
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Saves the question's isFavourite, which the caller has already flipped. */
    fun setFavorite(question: PracticeQuestion) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Unlike toggleTrafficSignFavorite, this does not touch the model object; it
                // stores the value the object already carries.
                questionsDataSource.setFavourite(PreferenceUtil.getLocale(appContext), question.id, question.isFavourite)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun toggleTrafficSignFavorite(sign: TrafficSign, favorite: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The sign is changed in memory before the database write, on the IO thread, so it
                // keeps the new value even if the write then throws.
                sign.favourite = favorite
                questionsDataSource.setFavouriteSign(PreferenceUtil.getLocale(appContext), sign.id, favorite)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
