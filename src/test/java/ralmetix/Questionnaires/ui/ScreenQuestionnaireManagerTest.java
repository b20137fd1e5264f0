/*
 * Plays ScreenQuestionnaireManager through whole questionnaires under Robolectric. Each screen the
 * manager starts is built from the intent it started. The test fills in that screen, and reply
 * passes the screen's result back to the launcher. The field shown links the two helpers: question
 * sets it to the open question's intent and answer replies on it, so they must be called in turn.
 * The tests cover branching and its breadcrumb, a rotated manager, answers kept after the opening
 * screen is destroyed, jumps through the questionnaire map, and save-and-exit against abandon.
 */
package ralmetix.Questionnaires.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionnaireMapItem;

/** Branching, the questionnaire map, save & exit and abandon. */
public class ScreenQuestionnaireManagerTest extends QuestionnaireTest {

    /**
     * Intent of the question screen now open. answer() returns the screen's result to the manager
     * under this intent, so it must belong to the screen being answered.
     */
    private Intent shown;

    /** The next free-standing question the manager shows, checked by its title. */
    private ScreenQuestion question(String title) throws Exception {
        shown = next(manager);
        // The title comes from the Question parcel in the started intent, so a wrong branch fails
        // here before any screen is built.
        assertEquals(title, ((Question) shown.getParcelableExtra(ScreenQuestion.EXTRA_QUESTION)).getTitle());
        return show(ScreenQuestion.class, shown);
    }

    /**
     * Types text, presses the given button (next or previous), then gives the manager the screen's
     * result so it can start whatever follows.
     */
    private void answer(ScreenQuestion screen, String text, int button) throws Exception {
        ((EditText) screen.findViewById(R.id.txtAnswer)).setText(text);
        click(screen, button);
        reply(manager, shown, screen);
    }

    @Test
    public void branchingJumpsForwardGoesToNextOrEndsAndTheBreadcrumbKeepsThePathTaken() throws Exception {
        shown = start(205);
        // The number typed picks the branch: 12 goes to Comments, 5 goes to Why so few, and -1
        // ends the questionnaire, as the three Boxes answers below show.
        answer(show(ScreenQuestion.class, shown), "12", R.id.btnNextQuestion);
        answer(question("Comments"), "", R.id.btnPreviousQuestion);
        answer(question("Boxes"), "5", R.id.btnNextQuestion);
        answer(question("Why so few"), "", R.id.btnPreviousQuestion);
        answer(question("Boxes"), "-1", R.id.btnNextQuestion);
        submitted();
        // Boxes (0) led to the end (-1): the other two questions are off the path, so skipped.
        HashMap<Integer, Integer> path = new HashMap<Integer, Integer>();
        // Going back to Boxes and answering again left one entry, so the earlier jumps did not
        // stay in the breadcrumb.
        path.put(0, -1);
        assertEquals(path, QnAManager.getBreadcrumbList());
    }

    /** The device turned while a question is open: the questionnaire waits for it and goes on from it. */
    @Test
    public void aQuestionnaireTurnedWhileAQuestionIsOpenGoesOnFromThatQuestion() throws Exception {
        // Keeps the controller so the same manager can be recreated as a rotation would.
        ActivityController<ScreenQuestionnaireManager> turned = Robolectric.buildActivity(ScreenQuestionnaireManager.class, open(205)).setup();
        manager = turned.get();
        answer(question("Boxes"), "12", R.id.btnNextQuestion);
        ScreenQuestion comments = question("Comments");
        // recreate destroys and rebuilds the activity; turned.get() then returns the new instance,
        // so manager must be reassigned or later replies go to the dead one.
        turned.recreate();
        manager = turned.get();
        // About half a second of main-looper idling and sleeping lets any queued or background
        // work run before the check.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The rebuilt manager started nothing while Comments was still open, so answering Comments
        // below continues the same run.
        assertNull(shadowOf(manager).getNextStartedActivityForResult());
        answer(comments, "", R.id.btnNextQuestion);
        submitted();
    }

    /** The location's screen may be gone (reclaimed) while its questionnaire runs: the application takes the answers. */
    @Test
    public void answersOutliveTheScreenThatOpenedTheQuestionnaire() throws Exception {
        Intent intent = open(205);
        // The opening screen is gone before the questionnaire starts, so the answers cannot rely
        // on it.
        details.pause().stop().destroy();
        shown = run(intent);
        answer(show(ScreenQuestion.class, shown), "-1", R.id.btnNextQuestion);
        String sent = submitted();
        // sent is the assertion message, so a failure prints the submitted payload.
        assertTrue(sent, sent.contains("\"NumericValue\":-1.0") && sent.contains("\"ID\":\"" + QuestionnaireHelper.getCurrentAnswerSet(app).getAnswerSetID()));
    }

    /** Opens the map from the screen, picks the row whose question (or else section) has this title, returns the screen's result. */
    private void jump(Activity screen, String title) throws Exception {
        menu(screen, R.id.mnu_select_question);
        Intent mapIntent = next(screen);
        ScreenQuestionnaireMap map = show(ScreenQuestionnaireMap.class, mapIntent);
        ListView rows = map.findViewById(R.id.listview);
        // The map fills its adapter asynchronously; this waits up to 500 rounds of 10 ms for it.
        for (int i = 0; i < 500 && rows.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            QuestionnaireMapItem row = (QuestionnaireMapItem) rows.getAdapter().getItem(i);
            // Rows with a question match on the question's title, the other rows on their section
            // text. Every matching row is clicked, not only the first.
            if (row.getQuestion() != null ? row.getQuestion().getTitle().equals(title) : row.getSectionInfo().getText().equals(title))
                rows.performItemClick(null, i, i);
        }
        reply(screen, mapIntent, map);
    }

    @Test
    public void questionnaireMapJumpsToAChosenQuestionOrSection() throws Exception {
        Intent sectionIntent = start(202);
        ScreenSectionManager section = show(ScreenSectionManager.class, sectionIntent);
        Intent screenIntent = next(section);
        ScreenSection form = show(ScreenSection.class, screenIntent);
        // The map's choice travels up as results: form to section manager to questionnaire
        // manager.
        jump(form, "On offer");
        reply(section, screenIntent, form);
        reply(manager, sectionIntent, section);

        // The section opens at the start of the chosen question's group: the grid of both questions.
        section = show(ScreenSectionManager.class, sectionIntent = next(manager));
        ScreenSectionMultipleQuestions grid = show(ScreenSectionMultipleQuestions.class, screenIntent = next(section));
        jump(grid, "Comments");
        reply(section, screenIntent, grid);
        reply(manager, sectionIntent, section);

        ScreenQuestion comments = question("Comments");
        jump(comments, "Form");
        reply(manager, shown, comments);
        section = show(ScreenSectionManager.class, next(manager));
        // Jumping to the Form section from a free-standing question reopens that section at its
        // first question, Stock.
        assertEquals("Stock", ((Question) next(section).getParcelableExtra("ralmetix.fieldservice.extra.question")).getTitle());
    }

    @Test
    public void saveAndExitKeepsTheAnswersWhileAbandonDeletesThem() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "NFC Field Service");
        // Gives external storage non-zero block counts, so any free-space check on it finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        shown = start(201);
        answer(show(ScreenQuestion.class, shown), "Kept", R.id.btnNextQuestion);
        // The current answer set's ID names the file checked after save-and-exit.
        UUID kept = QuestionnaireHelper.getCurrentAnswerSet(app).getAnswerSetID();
        ScreenQuestion screen = question("Facings");
        ((EditText) screen.findViewById(R.id.txtAnswer)).setText("7");
        // 7 is typed but not sent with Next; the NumericValue check below shows save-and-exit
        // keeps it anyway.
        menu(screen, R.id.mnu_save_and_exit);
        reply(manager, shown, screen);
        waitForFinish(manager);
        // Save-and-exit and abandon both end with RESULT_CANCELED, so only the files and database
        // tell them apart.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(manager).getResultCode());
        assertTrue(new File(folder, kept + ".txt").exists());
        assertNotNull(saved("\"TextValue\":\"Kept\""));
        assertNotNull(saved("\"NumericValue\":7.0"));

        shown = start(201);
        answer(show(ScreenQuestion.class, shown), "Dropped", R.id.btnNextQuestion);
        UUID dropped = QuestionnaireHelper.getCurrentAnswerSet(app).getAnswerSetID();
        screen = question("Facings");
        menu(screen, R.id.mnu_cancelPoll);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reply(manager, shown, screen);
        waitForFinish(manager);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(manager).getResultCode());
        assertNull(saved("\"TextValue\":\"Dropped\""));
        assertNotNull(saved("\"TextValue\":\"Kept\""));
        // Only the abandoned set leaves the database; the one saved earlier stays.
        assertNull(ralmetix.Merchandizer.CommonHelper.getDBManager(app).getAnswerSetDao().queryForId(dropped));
        assertNotNull(ralmetix.Merchandizer.CommonHelper.getDBManager(app).getAnswerSetDao().queryForId(kept));
    }
}
