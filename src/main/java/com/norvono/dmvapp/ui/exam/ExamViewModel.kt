/*
 * Runs a timed practice exam over questions loaded from LocalQuestionsDataSource and exposes the
 * questions, a per-state instruction pair and running answer tallies as LiveData. fetchQuestions
 * loads the set on the IO dispatcher, pads and optionally shuffles each question's options, and
 * posts the list. nextQuestion then reads that posted list to grade the answer at the 1-based
 * position count. Each wrong answer is flagged in the data source through setForQuiz. The list is
 * also cached in QuestionsHolder, so a retest can replay it without reloading.
 */
package com.norvono.dmvapp.ui.exam

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norvono.dmvapp.BaseViewModel
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.model.AnswerState
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExamViewModel(private val appContext: Application) : BaseViewModel(appContext) {

    companion object {
        /**
         * Question positions are 1-based, so count starts at the first question and nextQuestion
         * indexes with count - 1.
         */
        const val CURRENT_DEFAULT = 1
        /**
         * Options equal to any of these strings, compared ignoring case, turn off shuffling for
         * that question.
         */
        const val SKIP_1 = "None of the above"
        const val SKIP_2 = "All of the above"
        const val SKIP_3 = "None of the above."
        const val SKIP_4 = "All of the above."
        const val SKIP_5 = "Re. Ninguna de las anteriores"
        const val SKIP_6 = "todo lo anterior"
    }

    private var correctCount = 0
    private var incorrectCount = 0
    private var retestMode = false

    private val questionsLiveData = MutableLiveData<ArrayList<PracticeQuestion>>()
    private val instructionsLiveData = MutableLiveData<Pair<Int, Int>>()
    private val questionsDataSource = LocalQuestionsDataSource.getInstance(appContext)
    private val answers = MutableLiveData<AnswerState>()
    /**
     * 1-based position of the question being answered; it only advances when nextQuestion grades a
     * question.
     */
    private var count = CURRENT_DEFAULT

    val answersLiveData: LiveData<AnswerState>
        get() = answers

    fun prepareInstruction() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val locale = PreferenceUtil.getLocale(appContext)
                // The index returned here selects one of the 51 entries below. An index outside
                // 0..50 throws, the catch block swallows it, and nothing is posted.
                val state = PreferenceUtil.getStateIndex(appContext, locale)
                // One entry per state, looked up by the selected state index
                val instructions = ArrayList<Pair<Int, Int>>()
                instructions.add(Pair(30, 6))
                instructions.add(Pair(20, 4))
                instructions.add(Pair(30, 6))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(46, 8))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(30, 6))
                instructions.add(Pair(30, 6))
                instructions.add(Pair(50, 10))
                instructions.add(Pair(40, 10))
                instructions.add(Pair(30, 6))
                instructions.add(Pair(40, 6))
                instructions.add(Pair(35, 7))
                instructions.add(Pair(50, 8))
                instructions.add(Pair(35, 7))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(40, 8))
                instructions.add(Pair(40, 8))
                instructions.add(Pair(30, 6))
                instructions.add(Pair(25, 3))
                instructions.add(Pair(25, 7))
                instructions.add(Pair(80, 24))
                instructions.add(Pair(40, 8))
                instructions.add(Pair(20, 4))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(33, 6))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(50, 10))
                instructions.add(Pair(40, 8))
                instructions.add(Pair(50, 10))
                instructions.add(Pair(25, 7))
                instructions.add(Pair(20, 6))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(40, 10))
                instructions.add(Pair(50, 10))
                instructions.add(Pair(35, 7))
                instructions.add(Pair(18, 3))
                instructions.add(Pair(40, 12))
                instructions.add(Pair(30, 6))
                instructions.add(Pair(25, 5))
                instructions.add(Pair(30, 6))
                instructions.add(Pair(30, 9))
                instructions.add(Pair(50, 10))
                instructions.add(Pair(20, 4))
                instructions.add(Pair(35, 5))
                instructions.add(Pair(30, 6))
                instructions.add(Pair(25, 6))
                instructions.add(Pair(50, 10))
                instructions.add(Pair(25, 6))
                val part = instructions[state]
                instructionsLiveData.postValue(part)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The retest path reuses the cached QuestionsHolder list as it stands. The normal path reloads
     * the set and rewrites each question's options and answer fields before posting.
     */
    fun fetchQuestions(locale: String, count: Int, retest: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (retest) {
                    // retestMode is only ever set here. From then on nextQuestion grades against
                    // answer instead of correctAnswer.
                    retestMode = true
                    if (QuestionsHolder.list.isEmpty()) {
                        val list = loadQuestions(locale, count)
                        questionsLiveData.postValue(list)
                    } else {
                        questionsLiveData.postValue(QuestionsHolder.list)
                    }
                    return@launch
                }
                val list = loadQuestions(locale, count)
                for (item in list) {
                    // The correct text is taken before any option is removed, so it can be found
                    // again after the shuffle. answer is treated as 1-based.
                    val correctAnswer = item.options[item.answer - 1]
                    val options = ArrayList(item.options.toList())
                    // A blank fourth option is dropped so the shuffle cannot move the empty slot
                    // ahead of real options.
                    if (options.size > 3) {
                        if (Utils.isEmpty(options[3])) {
                            options.removeAt(3)
                        }
                    }
                    // Options that refer to the other options must keep their order
                    var shuffleOptions = true
                    for (option in options) {
                        if (option.equals(SKIP_1, true)) {
                            shuffleOptions = false
                        }
                        if (option.equals(SKIP_2, true)) {
                            shuffleOptions = false
                        }
                        if (option.equals(SKIP_3, true)) {
                            shuffleOptions = false
                        }
                        if (option.equals(SKIP_4, true)) {
                            shuffleOptions = false
                        }
                        if (option.equals(SKIP_5, true)) {
                            shuffleOptions = false
                        }
                        if (option.equals(SKIP_6, true)) {
                            shuffleOptions = false
                        }
                    }
                    if (shuffleOptions) {
                        // Worked example: options [A, B, C, ""] with answer 2 give correct text B.
                        // Dropping the blank leaves [A, B, C]. A shuffle to [C, A, B] is padded to
                        // [C, A, B, ""], so indexOf(B) is 1 and answer becomes 2.
                        val list = options.shuffled().toMutableList()
                        if (list.size == 3) {
                            // Three-option questions are padded back to four entries, keeping the
                            // options array the same length as the source data.
                            list.add("")
                        }
                        val newIndex = list.indexOf(correctAnswer)
                        item.options = list.toTypedArray()
                        item.correctAnswer = newIndex + 1
                        item.answer = newIndex + 1
                    } else {
                        val list = options.toMutableList()
                        if (list.size == 3) {
                            list.add("")
                        }
                        // Unshuffled questions keep their original answer, mirrored into
                        // correctAnswer so normal grading compares against the same index.
                        item.correctAnswer = item.answer
                    }
                }
                questionsLiveData.postValue(list)
            } catch (e: Exception) {
                e.printStackTrace()
                logNonFatal(e)
            }
        }
    }

    /**
     * Every locale other than LOCALE_EN loads the "es" set. The holder is cleared and refilled
     * with the same PracticeQuestion objects, so the option rewriting done afterwards in
     * fetchQuestions also shows up in the cached list.
     */
    private suspend fun loadQuestions(locale: String, count: Int): ArrayList<PracticeQuestion> {
        val quizItemList = ArrayList<PracticeQuestion>()
        if (locale != PreferenceUtil.LOCALE_EN) {
            val items = questionsDataSource.getPracticeSet("es", count)
            quizItemList.addAll(items)
        } else {
            val items = questionsDataSource.getPracticeSet("en", count)
            quizItemList.addAll(items)
        }
        QuestionsHolder.list.clear()
        QuestionsHolder.list.addAll(quizItemList)
        return quizItemList
    }

    fun observeQuestions(): LiveData<ArrayList<PracticeQuestion>> {
        return questionsLiveData
    }

    fun observeInstructions(): LiveData<Pair<Int, Int>> {
        return instructionsLiveData
    }

    /**
     * The list is read from questionsLiveData.value. That value only appears once a postValue from
     * fetchQuestions has been delivered to the main thread, and until then this call does nothing.
     * selectedAnswerIndex must use the same 1-based scale as correctAnswer and answer.
     */
    fun nextQuestion(selectedAnswerIndex: Int) {
        try {
            val list = questionsLiveData.value
            if (list != null) {
                // Once count passes the list size, no further grading happens. The same tallies
                // are still reposted with count unchanged.
                if (list.size >= count) {
                    if (!retestMode) {
                        list[count - 1].markedOption = selectedAnswerIndex
                        if (selectedAnswerIndex == list[count - 1].correctAnswer) {
                            correctCount++
                        } else {
                            incorrectCount++
                            val item = list[count - 1]
                            // A wrong answer flags the question in the data source with toggle
                            // true. This write is launched separately and is not awaited before
                            // the state is posted.
                            setForQuiz(item, true)
                        }
                    } else {
                        list[count - 1].markedOption = selectedAnswerIndex
                        if (selectedAnswerIndex == list[count - 1].answer) {
                            correctCount++
                        } else {
                            incorrectCount++
                            val item = list[count - 1]
                            setForQuiz(item, true)
                        }
                    }
                    count++
                }
                // The tallies are posted after count++, so the state carries the position of the
                // next question, not the one just graded.
                answers.postValue(AnswerState(correctCount, count, incorrectCount))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logNonFatal(e)
        }
    }

    /**
     * Only the position is reset. correctCount and incorrectCount keep accumulating across resets.
     */
    fun resetCounter() {
        count = CURRENT_DEFAULT
    }

    private fun setForQuiz(practiceQuestion: PracticeQuestion, toggle: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The locale is read again at write time rather than taken from the fetch call. A
                // non-English locale writes to the "es" set, matching the way loadQuestions
                // chooses its set.
                if (PreferenceUtil.getLocale(appContext) == PreferenceUtil.LOCALE_EN) {
                    questionsDataSource.setQuiz("en", practiceQuestion.id, toggle)
                } else {
                    questionsDataSource.setQuiz("es", practiceQuestion.id, toggle)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
