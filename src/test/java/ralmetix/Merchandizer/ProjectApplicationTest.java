/*
 * Checks that, with no submit listener set, QnAManager supplies one for the app that saves an
 * answer set to the answer set table and turns submitted answers into a QUESTIONNAIRE_ANSWERS_TYPE
 * queue item holding the set's ID.
 */
package ralmetix.Merchandizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.UUID;

import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Questionnaires.IQuestionnaireSubmitListener;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;

public class ProjectApplicationTest extends AppTest {

    @Test
    public void withNoScreenListeningTheApplicationSavesAndQueuesTheAnswers() throws Exception {
        // The queue as after login, its thread not running so the item stays to be seen.
        CommonHelper.queueManager = new MerchandizerQueueManager(CommonHelper.getDBManager(), new Object(), app);
        // Clearing the listener makes getSubmitListener build one from app instead of returning
        // one left by an earlier test.
        QnAManager.setSubmitListener(null);
        IQuestionnaireSubmitListener listener = QnAManager.getSubmitListener(app);

        Questionnaire questionnaire = new Questionnaire();
        questionnaire.setID(UUID.randomUUID());
        // The saved set gets an ID, which is then looked up in the answer set table.
        BaseAnswerSet set = listener.saveAnswerSetToDatabase(app, questionnaire);
        assertNotNull(CommonHelper.getDBManager().getAnswerSetDao().queryForId(set.getAnswerSetID()));

        QuestionnaireAnswers answers = new QuestionnaireAnswers();
        // The answers reuse the saved set's ID, so the queued content can be matched against it.
        answers.setID(set.getAnswerSetID());
        listener.submitQuestionnaire(answers);
        // The first queue item is the one just submitted; the test expects nothing else in the
        // queue beforehand.
        QueueItem item = CommonHelper.getDBManager().getQueueItems().get(0);
        assertEquals(MerchandizerQueueManager.QUESTIONNAIRE_ANSWERS_TYPE, item.getItemType());
        assertTrue(item.getContent().contains(set.getAnswerSetID().toString()));
    }
}
