/*
 * Declares one callback method through which a Question object is handed to an implementer.
 */
package asu.mcq.callbacks;

import asu.mcq.model.Question;

public interface QuestionCallback {
    void onQuestionReady(Question question);
}
