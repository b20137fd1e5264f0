/*
 * Contract a host implements to receive questionnaire events. It covers submitting full answers,
 * photo answers and edited answers, and handling menu clicks by ID. It also covers saving an
 * answer set for a questionnaire and loading a saved one back by its UUID.
 */
package ralmetix.Questionnaires;

import android.content.Context;

import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;

import java.util.UUID;

public interface IQuestionnaireSubmitListener {

    void preSubmitActions();

    void submitQuestionnaire(QuestionnaireAnswers answer);

    void submitPhotoAnswer(PhotoAnswer answer);

    void submitUpdatedAnswer(AnswerSetAnswer answerSetAnswer);

    void onMenuClick(int menuId);

    BaseAnswerSet saveAnswerSetToDatabase(Context context, Questionnaire questionnaire);

    BaseAnswerSet getSavedAnswerSet(final UUID answerSetId);
}
