/*
 * Covers the end of a questionnaire: a summary screen with eight answers per page and tap-to-edit
 * through the manager, immediate submission from a task including its photo upload, deferred
 * submission left in the send queue, and a ticket's two submit buttons, which record the ticket
 * action. The helpers build numeric answers and wrap them as a question screen's result under the
 * answer extra. answeredQuestionnaire saves an answer set and answers the first fetched question
 * with 12, which is what the tests that open submit screens directly rely on. Each submission is
 * checked both in the local database and in what the stub server received once runQueue has
 * drained the queue.
 */
package ralmetix.Questionnaires.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.model.AnswerSetInfo;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireAppTest;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionnaireLogDetailsInfo;

/** The summary before submitting, submitting now or later, and a ticket's submit buttons. */
public class QuestionnaireSubmitTest extends QuestionnaireAppTest {

    /**
     * The answers path for the task's location; server.posted looks up the last body sent to it.
     */
    private static final String TASK_ANSWERS = "/employees/" + EMPLOYEE + "/routes/00000000-0000-0000-0000-000000000000/locations/"
            + TASK_LOCATION + "/answers";

    /**
     * A numeric answer tied to a question ID, as a question screen returns it.
     */
    private static Answer number(UUID question, double value) {
        Answer answer = new Answer();
        answer.setQuestionID(question);
        answer.setNumericValue(value);
        return answer;
    }

    /** A question screen's result. */
    private static Intent answer(UUID question, double value) {
        // The manager reads a screen's answer from this extra name.
        return new Intent().putExtra("ralmetix.fieldservice.extras.answer", number(question, value));
    }

    /** The first question of the sample questionnaire, answered 12, with its answer set saved as the manager saves it. */
    private void answeredQuestionnaire() {
        // The set record is stored first, then the first question of the fetched questionnaire
        // gets 12; later tests expect that 12 in the posted JSON.
        new QnAManager().saveAnswerSetToDatabase(app, questionnaire(1, 0));
        QnAManager.InitiallyFetchedQuestionnaire.get(0).setAnswerOfQuestion(number(Q_NUMBER, 12));
    }

    @Test
    public void theSummaryShowsEightAnswersAPageAndATappedAnswerIsEditedAndKept() throws Exception {
        host();
        // With this preference set, the manager shows the summary instead of finishing after the
        // last question.
        PreferenceHelper.editPreference(app, "showSurveySummary", true);
        questionnaire(2);
        ScreenQuestionnaireManager manager = Robolectric.buildActivity(ScreenQuestionnaireManager.class).setup().get();
        // Each of the nine questions gets its own position as its value, returned as RESULT_OK
        // against the intent that started it.
        for (int i = 1; i <= 9; i++) {
            Intent question = next(manager);
            Question q = question.getParcelableExtra("ralmetix.fieldservice.extras.question");
            shadowOf(manager).receiveResult(question, Activity.RESULT_OK, answer(q.getiD(), i));
        }
        // After the ninth answer, the next screen started is the summary.
        Intent summary = next(manager);
        ScreenQuestionnaireLogDetails details = Robolectric.buildActivity(ScreenQuestionnaireLogDetails.class, summary).setup().get();
        waitUntil(() -> details.getListAdapter() != null);
        // Nine answers at eight per page give a first page of 8 rows labelled 1/2, and a second
        // page of 1 row labelled 2/2.
        assertEquals(8, details.getListAdapter().getCount());
        assertEquals("1/2", ((TextView) details.findViewById(R.id.txtPageNumber)).getText().toString());
        // The page turn is asynchronous, so the test waits for the count to drop to the single
        // remaining row.
        details.goToNext(null);
        waitUntil(() -> details.getListAdapter().getCount() == 1);
        assertEquals("2/2", ((TextView) details.findViewById(R.id.txtPageNumber)).getText().toString());

        // Tapping row 0 of page two, the ninth answer, closes the summary with the edit result
        // code; the test hands that result to the manager by hand.
        details.getListView().performItemClick(null, 0, 0);
        assertEquals(ScreenQuestionnaireManager.RESULT_CODE_SUMMARY_EDIT, shadowOf(details).getResultCode());
        shadowOf(manager).receiveResult(summary, ScreenQuestionnaireManager.RESULT_CODE_SUMMARY_EDIT, shadowOf(details).getResultIntent());
        // The manager reopens the ninth question, flagged as a summary edit.
        Intent edit = next(manager);
        Question ninth = edit.getParcelableExtra("ralmetix.fieldservice.extras.question");
        assertEquals("Count 9", ninth.getTitle());
        assertTrue(edit.getBooleanExtra("EXTRA_IS_SUMMARY_EDIT", false));
        // The new answer 90 comes back with the edit code, not RESULT_OK.
        shadowOf(manager).receiveResult(edit, ScreenQuestionnaireManager.RESULT_CODE_SUMMARY_EDIT, answer(ninth.getiD(), 90));

        // The summary reopens and shows the edited question first, now holding 90.
        ScreenQuestionnaireLogDetails again = Robolectric.buildActivity(ScreenQuestionnaireLogDetails.class, next(manager)).setup().get();
        waitUntil(() -> again.getListAdapter() != null);
        QuestionnaireLogDetailsInfo row = (QuestionnaireLogDetailsInfo) again.getListAdapter().getItem(0);
        assertEquals("Count 9", row.getQuestion().getText());
        assertEquals(90.0, row.getAnswers()[0].getNumericValue(), 0);
    }

    @Test
    public void submitNowSendsTheAnswersAndPhotosThroughTheQueue() throws Exception {
        host();
        questionnaire(1, 2);
        // EXTRA_IS_FROM_TASK makes the manager close with a result once it submits.
        ScreenQuestionnaireManager manager = Robolectric.buildActivity(ScreenQuestionnaireManager.class,
                new Intent().putExtra("EXTRA_IS_FROM_TASK", true)).setup().get();
        Intent question = next(manager);

        // The timestamp makes the name unique, so a file left from an earlier run cannot satisfy
        // the upload check.
        String photo = "shelf_" + System.currentTimeMillis() + ".jpg";
        File dir = new File(Environment.getExternalStorageDirectory(), CommonHelper.APPLICATION_FOLDER);
        dir.mkdirs();
        // Three bytes are enough; the file only has to exist in the application folder to be sent.
        Files.write(new File(dir, photo).toPath(), new byte[]{1, 2, 3});
        Answer answer = new Answer();
        answer.setQuestionID(Q_PHOTO);
        answer.setPhotoFileName(photo);
        // The single file name and the list of names are both set, since the answer carries both
        // fields.
        answer.setPhotoFileNames(new Vector<>(Collections.singletonList(photo)));
        shadowOf(manager).receiveResult(question, Activity.RESULT_OK,
                new Intent().putExtra("ralmetix.fieldservice.extras.answer", answer));
        // After the only question the manager submits and finishes by itself, so the test polls
        // isFinishing.
        waitUntil(manager::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());

        AnswerSetInfo set = CommonHelper.getDBManager().getAnswerSetDao().queryForAll().get(0);
        // The set is already marked sent and completed before the queue runs.
        assertTrue(set.getHasBeenSent() && set.getIsCompleted());
        // A local fsb_ text file named after the answer set ID is written next to the photo.
        assertTrue(new File(dir, "fsb_" + set.getAnswerSetID() + ".txt").exists());
        runQueue();
        assertTrue(server.posted(TASK_ANSWERS).contains(photo));
        // The photo is uploaded separately, to the image path of this answer set and question.
        assertTrue(server.calls().contains("POST /v6/clients/demo/answerSets/" + set.getAnswerSetID() + "/questions/" + Q_PHOTO + "/image"));
    }

    @Test
    public void submitLaterKeepsTheAnswersUntilTheQueueSendsThem() throws Exception {
        host();
        answeredQuestionnaire();
        ScreenSubmitQuestionnaire screen = Robolectric.buildActivity(ScreenSubmitQuestionnaire.class,
                new Intent().putExtra("EXTRA_COMPLETION_DATE", new Date())).setup().get();
        // The view argument is null, as no button view is needed to trigger it.
        screen.submitQuestionnaireLater(null);
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Before runQueue nothing has reached the server, which shows that the send was deferred.
        assertNull(server.posted(TASK_ANSWERS));
        runQueue();
        assertTrue(server.posted(TASK_ANSWERS).contains("\"NumericValue\":12"));
    }

    @Test
    public void aTicketsSubmitAndCloseAndSubmitAndLeaveOpenSendTheirTicketAction() throws Exception {
        host();
        // Action 1 goes through Submit and Close, action 0 through Submit and Leave Open; each
        // pass saves a fresh answered questionnaire.
        for (int action : new int[]{1, 0}) {
            answeredQuestionnaire();
            // EXTRA_IS_FROM_TICKET is what makes the summary offer the two ticket buttons.
            ScreenQuestionnaireLogDetails summary = Robolectric.buildActivity(ScreenQuestionnaireLogDetails.class, new Intent()
                    .putExtra("EXTRA_BY_OLD_QUESTIONNAIRES", false).putExtra("EXTRA_COMPLETION_DATE", new Date())
                    .putExtra("EXTRA_IS_FROM_TICKET", true)).setup().get();
            summary.findViewById(action == 1 ? R.id.btnSubmitAndClose : R.id.btnSubmitLeaveOpen).performClick();
            waitUntil(summary::isFinishing);
            runQueue();
            // Both the posted JSON and the task record must hold the action that the button chose.
            assertTrue(server.posted(TASK_ANSWERS).contains("\"TicketAction\":" + action));
            assertEquals(action, CommonHelper.getDBManager().getTaskInfoDao()
                    .queryForId(UUID.fromString("70000000-0000-0000-0000-000000000004")).getTicketResultAction());
        }
    }
}
