/*
 * One end-to-end test of a ticket task: the home screen's task list opens the task details, a
 * history row opens the logged answers, and the answer button starts the questionnaire for a
 * ticket. The questionnaire's submit is replayed by handing prepared answers straight to
 * QnAManager's submit listener. The test then checks the stored task, the queued posts to the
 * server and the home screen's list, which empties once the task is done. The home screen's
 * controller is kept open for the whole test so that its list can be checked at the end, and it is
 * destroyed last.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.UUID;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.TaskDataTest;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.TicketAction;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireLogDetails;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireManager;

/** The employee's ticket task, from the home screen's task list to its details, history and answer. */
public class ScreenTaskInfoTest extends TaskDataTest {
    /**
     * The ticket's id, used to read the stored task back after the answer.
     */
    private static final UUID TICKET_TASK = UUID.fromString("70000000-0000-0000-0000-000000000009");

    @Test
    public void ticketDetailsHistoryAndAnswerThatClosesIt() throws Exception {
        // setup takes the activity through create, start and resume; the controller is kept so
        // that the screen can be destroyed at the end.
        ActivityController<ScreenRouteFilter> homeScreen = Robolectric.buildActivity(ScreenRouteFilter.class).setup();
        ScreenRouteFilter home = homeScreen.get();
        RecyclerView tasks = home.findViewById(R.id.tasklist);
        // The task list fills after startup; the employee has exactly one task, the ticket.
        waitUntil(() -> tasks.getAdapter() != null && tasks.getChildCount() == 1);
        tasks.getChildAt(0).performClick();
        Intent details = started(home, ScreenTaskInfo.class);

        ScreenTaskInfo screen = Robolectric.buildActivity(ScreenTaskInfo.class, details).setup().get();
        RecyclerView history = screen.findViewById(R.id.history_detail);
        // The history loads after the screen starts; it has 2 entries, and the second is the one
        // carrying an answer set.
        waitUntil(() -> history.getAdapter() != null && history.getChildCount() == 2);
        assertEquals("T-0001", ((TextView) screen.findViewById(R.id.ticketNumber)).getText().toString());
        assertEquals("Helpdesk", ((TextView) screen.findViewById(R.id.ticketCreator)).getText().toString());
        history.getChildAt(1).findViewById(R.id.parent).performClick();
        Intent answers = started(screen, ScreenQuestionnaireLogDetails.class);
        assertEquals(UUID.fromString("a0000000-0000-0000-0000-000000000001"), answers.getSerializableExtra("EXTRA_ANSWERSET_ID"));

        screen.findViewById(R.id.btnAnswer).performClick();
        Intent questionnaire = started(screen, ScreenQuestionnaireManager.class);
        assertTrue(questionnaire.getBooleanExtra(ScreenQuestionnaireManager.EXTRA_IS_FOR_TICKET, false));

        // What the questionnaire screens hand the submit listener on "submit and close".
        QuestionnaireAnswers submitted = new QuestionnaireAnswers();
        submitted.setID(UUID.randomUUID());
        // The questionnaire id comes from the questionnaire that QnAManager made current when the
        // answer screen was started.
        submitted.setQuestionnaireID(QnAManager.getCurrentQuestionnaire(app).getID());
        submitted.setEmployeeID(EMPLOYEE);
        submitted.setEndedTime(new Date());
        submitted.setAnswers(new QuestionnaireAnswer[0]);
        submitted.setForTask(true);
        // SubmitResultAndClose is the action that is stored on the task and later posted as the
        // TicketClose result tag.
        submitted.setTicketAction(TicketAction.SubmitResultAndClose);
        QnAManager.getSubmitListener(app).submitQuestionnaire(submitted);
        TaskInfo task = CommonHelper.getDBManager().getTaskInfoDao().queryForId(TICKET_TASK);
        assertTrue(task.isDone());
        assertEquals(TicketAction.SubmitResultAndClose, task.getTicketResultAction());
        // The queue is sent twice, so that both the answer set and the task result are posted
        // before they are checked.
        sendQueue();
        sendQueue();
        // The posted answers must carry the task's LOCATION id.
        assertTrue(server.posted("/answers").contains(LOCATION.toString()));
        String result = server.posted("tasks/setresult");
        // Both the task id and the close tag must appear in the same setresult body.
        assertTrue(result.contains(TICKET_TASK.toString()) && result.contains("\"TaskResultTags\":\"TicketClose\""));
        // The home screen's list, told by the answer, drops the task now done.
        waitUntil(() -> tasks.getAdapter().getItemCount() == 0);
        assertEquals(0, tasks.getAdapter().getItemCount());
        // Destroying the home screen ends its list's updates before the next test.
        homeScreen.destroy();
    }
}
