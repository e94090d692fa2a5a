/*
 * Loads traffic signs for one category from a local data source on the IO dispatcher and publishes
 * them through two LiveData streams, one for the full list and one for text search results. Each
 * call reads the language from preferences and uses "en" when it equals LOCALE_EN and "es"
 * otherwise. For "old_signs", the school signs are appended after the category's own signs. The
 * running search is kept in one job, so a new search cancels the previous one, while favourite
 * changes update the sign in memory and then write to the data source.
 */
package com.norvono.dmvapp.ui.traffic_signs

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.util.PreferenceUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TrafficSignsViewModel(val appContext: Application) :
    AndroidViewModel(appContext) {
    companion object {
        const val TAG = "TrafficSignsViewModel"
    }

    /**
     * Only fetchList feeds this stream, and each value it posts is a new ArrayList.
     */
    private val trafficSignsLiveData: MutableLiveData<ArrayList<Any>> =
        MutableLiveData<ArrayList<Any>>()
    private val searchSignsLiveData: MutableLiveData<ArrayList<Any>> =
        MutableLiveData<ArrayList<Any>>()
    val questionsDataSource: LocalQuestionsDataSource =
        LocalQuestionsDataSource.getInstance(appContext)
    /**
     * Only searchSign reads or replaces this job, and it always holds the most recently started
     * search.
     */
    private var searchJob: Job? = null

    fun fetchList(category: String) {
        // A failure is only printed and nothing is posted, so observers keep the list they had
        // before.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val locale: String = PreferenceUtil.getLocale(appContext)
                val list = ArrayList<Any>()
                // Any locale other than LOCALE_EN, including an unknown one, falls through to the
                // Spanish branch.
                if (locale == PreferenceUtil.LOCALE_EN) {
                    list.addAll(
                        questionsDataSource.getAllSigns(category, "en")
                    )
                    // The old signs category also includes the school signs
                    if (category.equals("old_signs", ignoreCase = true)) {
                        list.addAll(
                            questionsDataSource.getAllSigns("school", "en")
                        )
                    }
                } else {
                    list.addAll(
                        questionsDataSource.getAllSigns(category, "es")
                    )
                    if (category.equals("old_signs", ignoreCase = true)) {
                        list.addAll(
                            questionsDataSource.getAllSigns("school", "es")
                        )
                    }
                }
                // postValue is needed because this runs off the main thread, and observers receive
                // the value later on the main thread.
                trafficSignsLiveData.postValue(ArrayList(list))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun searchSign(category: String, text: String) {
        Log.d(TAG, "fetchList: $category $text")
        // A newer search cancels the one before, so only the latest text's matches are posted.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val locale: String = PreferenceUtil.getLocale(appContext)
                val list = ArrayList<Any>()
                if (locale == PreferenceUtil.LOCALE_EN) {
                    list.addAll(
                        questionsDataSource.getAllSignsByText(
                            "en",
                            category,
                            text
                        )
                    )
                    if (category.equals("old_signs", ignoreCase = true)) {
                        list.addAll(
                            questionsDataSource.getAllSignsByText(
                                "en",
                                "school",
                                text
                            )
                        )
                    }
                } else {
                    list.addAll(
                        questionsDataSource.getAllSignsByText(
                            "es",
                            category,
                            text
                        )
                    )
                    if (category.equals("old_signs", ignoreCase = true)) {
                        list.addAll(
                            questionsDataSource.getAllSignsByText(
                                "es",
                                "school",
                                text
                            )
                        )
                    }
                }
                // Checked after both queries have returned, so a search cancelled while its
                // queries ran posts nothing even though its results were computed.
                if (isActive) searchSignsLiveData.postValue(ArrayList(list))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun toggleFavorite(sign: TrafficSign, favorite: Boolean) {
        Log.d(TAG, "toggleFavorite: $sign")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The flag on the caller's object is set before the write, so anyone holding this
                // instance sees the new state even if the write throws.
                sign.favourite = favorite
                if (PreferenceUtil.getLocale(appContext) == PreferenceUtil.LOCALE_EN) {
                    questionsDataSource.setFavouriteSign("en", sign.id, favorite)
                } else {
                    questionsDataSource.setFavouriteSign("es", sign.id, favorite)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returned as LiveData so observers can read the list but cannot post to it.
     */
    fun observeList(): LiveData<ArrayList<Any>> {
        return trafficSignsLiveData
    }

    /**
     * Observers get results only from searches that were not cancelled, always in the order those
     * searches finished.
     */
    fun observeSearchList(): LiveData<ArrayList<Any>> {
        return searchSignsLiveData
    }
}
