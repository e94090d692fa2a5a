package com.norvono.dmvapp.domain.usecases

import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.model.QuestionENLocal
import com.norvono.dmvapp.model.QuestionState
import javax.inject.Singleton

@Singleton
class MergeQuestionStateUseCase {
    /**
     * Output order follows questions. For each question the first state with a matching questionId
     * wins, and locale is not checked. A question with no state gets all flags false.
     */
    suspend operator fun invoke(questions: List<QuestionENLocal>, states: List<QuestionState>): List<PracticeQuestion> =
        questions.map { q -> q.toPracticeQuestion(states.firstOrNull { it.questionId == q.id }) }
}
