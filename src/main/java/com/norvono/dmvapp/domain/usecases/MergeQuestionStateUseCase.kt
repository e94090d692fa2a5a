/*
 * Joins local question rows with saved per-question state to build practice questions; a question
 * without state gets every flag false.
 */
package com.norvono.dmvapp.domain.usecases

import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.model.QuestionENLocal
import com.norvono.dmvapp.model.QuestionState
import javax.inject.Singleton

@Singleton
class MergeQuestionStateUseCase {
    /**
     * Each question takes the first state whose questionId equals its id, so later duplicates are
     * ignored.
     */
    suspend operator fun invoke(questions: List<QuestionENLocal>, states: List<QuestionState>): List<PracticeQuestion> =
        questions.map { q -> q.toPracticeQuestion(states.firstOrNull { it.questionId == q.id }) }
}

/**
 * Null choices among a to d are dropped, so a question with only two present choices gets a
 * two-entry alternates array.
 */
fun QuestionENLocal.toPracticeQuestion(state: QuestionState?) = PracticeQuestion(
    id = this.id,
    question = this.question ?: "",
    answer = this.answer ?: 0,
    alternates = listOfNotNull(a, b, c, d).toTypedArray(),
    image = this.image,
    exp = this.exp,
    category = this.category,
    0,
    isFavorite = state?.isFavorite ?: false,
    isQuiz = state?.isQuiz ?: false,
    isPracticed = state?.isPracticed ?: false,
    this.answer ?: 0
)
