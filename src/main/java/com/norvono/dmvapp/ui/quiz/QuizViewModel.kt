/*
 * Holds the state of a quiz screen: a shuffled quiz list and a session list that shrinks as
 * questions are marked practiced. fetchQuizQuestion loads the quiz list on the IO dispatcher and
 * posts one shuffled list to both LiveData, and the setters write one question's flags to the data
 * source by id. Every call reads the locale from PreferenceUtil and passes "en" when it equals
 * LOCALE_EN and "es" for any other value. Failures are printed and swallowed, so observers just
 * get no update.
 */
package com.norvono.dmvapp.ui.quiz

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.util.PreferenceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(val appContext: Application) : AndroidViewModel(appContext) {

    /**
     * Obtained through getInstance with the application context, and every read and write below
     * passes it a language code.
     */
    private val questionsDataSource = LocalQuestionsDataSource.getInstance(appContext)
    /**
     * Full shuffled quiz list as last fetched, and only fetchQuizQuestion sets it.
     */
    private val _quizLiveData: MutableLiveData<ArrayList<PracticeQuestion>> = MutableLiveData()
    /**
     * Questions left in the current session: it starts as the fetched list and loses the matching
     * entry after each successful practiced write.
     */
    private val _sessionQuizLiveData: MutableLiveData<ArrayList<PracticeQuestion>> =
        MutableLiveData()

    /**
     * Writes the toggle value as the question's quiz flag, and neither LiveData changes, so
     * observers are not told.
     */
    fun setQuestionForQuiz(question: PracticeQuestion, toggle: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                when (PreferenceUtil.getLocale(appContext)) {
                    PreferenceUtil.LOCALE_EN -> questionsDataSource.setQuiz(
                        "en",
                        question.id,
                        toggle,
                    )

                    else -> questionsDataSource.setQuiz(
                        "es",
                        question.id,
                        toggle,
                    )
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun setQuestionAsPracticed(question: PracticeQuestion, practiced: Boolean) {

        viewModelScope.launch(Dispatchers.IO) {
            try {
                when (PreferenceUtil.getLocale(appContext)) {
                    PreferenceUtil.LOCALE_EN -> questionsDataSource.setPractice(
                        "en",
                        question.id,
                        practiced,
                    )

                    else -> questionsDataSource.setPractice(
                        "es",
                        question.id,
                        practiced,
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                // A failed write leaves the session list as it was, so the question stays in the
                // session.
                return@launch
            }

            // Drop the practiced question from the current session, on the main thread, so the list
            // read is the one the last change left
            withContext(Dispatchers.Main) { try {
                // A new list is needed because fetchQuizQuestion posts the same instance to both
                // LiveData, so removing straight from the session value would also remove the
                // question from the quiz list.
                val tempList = ArrayList<PracticeQuestion>()
                val sessionList = _sessionQuizLiveData.value
                // With no session list yet, an empty list is set.
                if (sessionList != null) {
                    tempList.addAll(sessionList)
                    // remove matches by equals and drops only the first match; a question not in
                    // the list leaves it unchanged, yet the copy is still set and observers still
                    // fire.
                    tempList.remove(question)
                }
                _sessionQuizLiveData.value = tempList
            } catch (exception: Exception) {
                exception.printStackTrace()
            } }
        }
    }

    fun fetchQuizQuestion() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val locale = PreferenceUtil.getLocale(appContext)
                val temp = ArrayList<PracticeQuestion>()
                when (locale) {
                    PreferenceUtil.LOCALE_EN -> temp.addAll(
                        questionsDataSource.getQuizList("en")
                    )

                    else -> temp.addAll(questionsDataSource.getQuizList("es"))
                }
                // A fresh order on each call, and since both LiveData get this list, each fetch
                // also resets the session to the full quiz.
                temp.shuffle()
                // postValue is used because this runs off the main thread, and the value reaches
                // observers later on the main thread.
                _quizLiveData.postValue(temp)
                _sessionQuizLiveData.postValue(temp)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun observeQuizQuestions(): LiveData<ArrayList<PracticeQuestion>> {
        return _quizLiveData
    }

    fun observeSessionQuizQuestions(): LiveData<ArrayList<PracticeQuestion>> {
        return _sessionQuizLiveData
    }

    /**
     * Stores question.isFavourite as it is now, so the caller sets that field before calling, and
     * nothing is posted back.
     */
    fun setFavorite(question: PracticeQuestion) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                when (PreferenceUtil.getLocale(appContext)) {
                    PreferenceUtil.LOCALE_EN -> questionsDataSource.setFavourite(
                        "en",
                        question.id,
                        question.isFavourite,
                    )

                    else -> questionsDataSource.setFavourite(
                        "es",
                        question.id,
                        question.isFavourite,
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

}
