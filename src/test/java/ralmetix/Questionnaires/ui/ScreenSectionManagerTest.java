/*
 * Tests each kind of section screen that ScreenSectionManager opens: a form asking one question
 * per item, a grid asking several questions per item, a section without items, and single- and
 * multiple-choice matrices. Every test follows the same chain. The questionnaire manager starts a
 * section manager, which starts the screen. Results are passed back up with reply, first from
 * screen to section manager and then from section manager to manager. After the manager moves on,
 * saved returns the stored answer JSON containing a given ID, and the tests assert on it.
 */
package ralmetix.Questionnaires.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.UUID;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;

/** The sections, each opened by ScreenSectionManager. */
public class ScreenSectionManagerTest extends QuestionnaireTest {

    /**
     * Children of a ListView are only the rows laid out, so row means a visible position, not an
     * adapter index.
     */
    private static EditText cell(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.itemValue);
    }

    @Test
    public void formSectionAsksOneQuestionPerItemAndSwipesBetweenQuestions() throws Exception {
        // Swiping moves between the section's questions; swipe(screen, true) goes forward and
        // false goes back.
        PreferenceHelper.editPreference(app, "swipeOnQuestion", true);
        Intent sectionIntent = start(202);
        ScreenSectionManager section = show(ScreenSectionManager.class, sectionIntent);
        Intent shown = next(section);
        ScreenSection screen = show(ScreenSection.class, shown);
        ListView rows = list(screen, R.id.listview);
        cell(rows, 0).setText("12");
        cell(rows, 1).setText("7");
        // Both items answered for the first question, then a forward swipe ends this screen and
        // its result goes to the section manager.
        swipe(screen, true);
        reply(section, shown, screen);

        shown = next(section);
        screen = show(ScreenSection.class, shown);
        cell(list(screen, R.id.listview), 1).setText("Dusty");
        // Swiping back from the second question reopens the first, where the values typed earlier
        // must still be there.
        swipe(screen, false);
        reply(section, shown, screen);

        shown = next(section);
        screen = show(ScreenSection.class, shown);
        rows = list(screen, R.id.listview);
        assertEquals("12", cell(rows, 0).getText().toString());
        assertEquals("7", cell(rows, 1).getText().toString());
        swipe(screen, true);
        reply(section, shown, screen);
        shown = next(section);
        screen = show(ScreenSection.class, shown);
        assertEquals("Dusty", cell(list(screen, R.id.listview), 1).getText().toString());
        swipe(screen, true);
        reply(section, shown, screen);
        reply(manager, sectionIntent, section);

        // The manager is moved on once more before the stored answers are read.
        next(manager);
        String answer = saved("72000000-0000-0000-0000-000000000001");
        // Each item keeps its own answer per question: numbers 12 and 7 from the first question,
        // and text Dusty for the second item from the second question.
        assertTrue(answer, answer.contains("\"ItemID\":\"74000000-0000-0000-0000-000000000001\",\"NumericValue\":12.0"));
        assertTrue(answer, answer.contains("\"ItemID\":\"74000000-0000-0000-0000-000000000002\",\"NumericValue\":7.0"));
        assertTrue(answer, answer.contains("\"ItemID\":\"74000000-0000-0000-0000-000000000002\",\"TextValue\":\"Dusty\""));
    }

    /** A row scrolled out of the window and back, as a list recycles it. */
    private static void scrolledOutAndBack(ListView rows, int row) {
        // Detaching and reattaching the row is what a list does when it recycles a view, so the
        // test checks that typing still reaches the answer afterwards.
        shadowOf(rows.getChildAt(row)).callOnDetachedFromWindow();
        shadowOf(rows.getChildAt(row)).callOnAttachedToWindow();
    }

    /** The device turned while a question of the section is open: the section waits for that question's answers. */
    @Test
    public void aSectionTurnedWhileItsQuestionIsOpenGoesOnFromThatQuestion() throws Exception {
        PreferenceHelper.editPreference(app, "swipeOnQuestion", true);
        Intent sectionIntent = start(202);
        // The section manager is built with its own controller so it can be recreated while its
        // screen is open.
        ActivityController<ScreenSectionManager> turned = Robolectric.buildActivity(ScreenSectionManager.class, sectionIntent).setup();
        Intent shown = next(turned.get());
        ScreenSection screen = show(ScreenSection.class, shown);
        turned.recreate();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After recreation no screen is started again; the open screen's answers are awaited
        // instead.
        assertNull(shadowOf(turned.get()).getNextStartedActivityForResult());
        cell(list(screen, R.id.listview), 0).setText("12");
        swipe(screen, true);
        // The result must go to the recreated instance returned by turned.get(), not the destroyed
        // one.
        reply(turned.get(), shown, screen);

        screen = show(ScreenSection.class, shown = next(turned.get()));
        ListView rows = list(screen, R.id.listview);
        scrolledOutAndBack(rows, 1);
        cell(rows, 1).setText("Dusty");
        swipe(screen, true);
        reply(turned.get(), shown, screen);
        reply(manager, sectionIntent, turned.get());

        next(manager);
        String answer = saved("72000000-0000-0000-0000-000000000001");
        assertTrue(answer, answer.contains("\"ItemID\":\"74000000-0000-0000-0000-000000000001\",\"NumericValue\":12.0"));
        assertTrue(answer, answer.contains("\"ItemID\":\"74000000-0000-0000-0000-000000000002\",\"TextValue\":\"Dusty\""));
    }

    private static MerchandizingInfo merchandizing(int type, String value, Date start, Date end) {
        // Both records the test builds share these IDs and the question ID. Only type, value and
        // dates differ, and they decide whether the record shows as a promotion or as a last
        // measurement.
        MerchandizingInfo info = new MerchandizingInfo(UUID.fromString("72000000-0000-0000-0000-000000000003"),
                UUID.fromString("70000000-0000-0000-0000-000000000003"), UUID.fromString("74000000-0000-0000-0000-000000000001"),
                null, value, "Promo", type, 3, null, start, end);
        info.setQuestionID(UUID.fromString("71000000-0000-0000-0000-000000000016"));
        return info;
    }

    @Test
    public void gridSectionAsksSeveralQuestionsPerItemWithLastMeasurementAndPromotion() throws Exception {
        // These preferences turn on the promotion icon and the last-measurement column.
        PreferenceHelper.editPreference(app, "showPromotion", true);
        PreferenceHelper.editPreference(app, "showLastMeasurement", true);
        PreferenceHelper.editPreference(app, "promotion_spot", "1");
        // One day in milliseconds is 86,400,000. The promotion runs from yesterday to tomorrow, so
        // it covers now. The last measurement has no end date.
        long day = 86400000L, now = System.currentTimeMillis();
        Intent sectionIntent = start(203, merchandizing(MerchandizingInfo.TYPE_VALUE_PROMOTION, "2 for 1", new Date(now - day), new Date(now + day)),
                merchandizing(MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT, "9.5", new Date(now - day), null));
        ScreenSectionManager section = show(ScreenSectionManager.class, sectionIntent);
        Intent shown = next(section);
        ScreenSectionMultipleQuestions screen = show(ScreenSectionMultipleQuestions.class, shown);
        ListView rows = list(screen, R.id.listview);
        // Shelf A: its name with the promotion icon, its last price left of the price, the facing.
        ViewGroup cells = rows.getChildAt(0).findViewById(R.id.itemValuesContainer);
        // Cell 0 is the name, cell 1 the last measurement 9.5, and cell 2 the price beside it.
        assertEquals("9.5", ((TextView) cells.getChildAt(1)).getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable: row 0 carries the promotion
        // icon and row 1 does not.
        assertNotNull(((TextView) rows.getChildAt(0).findViewById(R.id.itemName)).getCompoundDrawables()[2]);
        assertNull(((TextView) rows.getChildAt(1).findViewById(R.id.itemName)).getCompoundDrawables()[2]);
        TextView price = (TextView) cells.getChildAt(2);
        // 150 is over the price limit of 100, so the field is cleared and the limit appears in a
        // toast.
        price.setText("150");
        assertEquals("", price.getText().toString());
        assertEquals(app.getString(R.string.answer_limit_high_error) + "(100.0)", ShadowToast.getTextOfLatestToast());
        price.setText("12.5");
        // Cell 3 opens a choice dialog. Item 1 is picked, and its option ID appears in
        // OptionalAnswersIDs.
        cells.getChildAt(3).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        click(screen, R.id.btnNextQuestion);
        reply(section, shown, screen);
        reply(manager, sectionIntent, section);

        submitted();
        String answer = saved("72000000-0000-0000-0000-000000000003");
        assertTrue(answer, answer.contains("\"ItemID\":\"74000000-0000-0000-0000-000000000001\",\"NumericValue\":12.5"));
        assertTrue(answer, answer.contains("\"ItemID\":\"74000000-0000-0000-0000-000000000001\",\"OptionalAnswersIDs\":[\"73000000-0000-0000-0000-000000000011\"]"));
    }

    /** The option cell (radio or check box) of a matrix row; cell 0 of the row is the item's name. */
    private static void tick(ListView rows, int row, int option) {
        // Option cells start at index 1, after the name; each is a group whose first child is the
        // radio button or check box.
        ViewGroup cells = rows.getChildAt(row).findViewById(R.id.itemValuesContainer);
        ((ViewGroup) cells.getChildAt(option + 1)).getChildAt(0).performClick();
    }

    /** A required answer and a number's limits are checked before the section moves on. */
    @Test
    public void sectionWithoutItemsAndMatrixSections() throws Exception {
        Intent sectionIntent = start(204);
        ScreenSectionManager section = show(ScreenSectionManager.class, sectionIntent);
        Intent shown = next(section);
        ScreenSectionNoItems questions = show(ScreenSectionNoItems.class, shown);
        ListView rows = list(questions, R.id.listview);
        // Next with nothing filled in shows the required-answers toast and does not move on.
        click(questions, R.id.btnNextQuestion);
        assertEquals(app.getString(R.string.answer_all_required_questions), ShadowToast.getTextOfLatestToast());
        // The rows are recycled before typing, so the answers must survive a detach and attach.
        scrolledOutAndBack(rows, 0);
        scrolledOutAndBack(rows, 1);
        cell(rows, 0).setText("Ann");
        // A number being typed is no error yet.
        cell(rows, 1).setText("-");
        // 80 is over the limit of 50: the screen stays open and the toast names the limit.
        cell(rows, 1).setText("80");
        click(questions, R.id.btnNextQuestion);
        assertFalse(questions.isFinishing());
        assertEquals(app.getString(R.string.answer_limit_high_error) + "(50.0)", ShadowToast.getTextOfLatestToast());
        cell(rows, 1).setText("12");
        click(questions, R.id.btnNextQuestion);
        reply(section, shown, questions);
        reply(manager, sectionIntent, section);

        // Both matrix sections get the same ticks: options 0 and 1 in row 0, option 0 in row 1.
        for (int matrix = 0; matrix < 2; matrix++) {
            section = show(ScreenSectionManager.class, sectionIntent = next(manager));
            ScreenSectionMultipleAnswers screen = show(ScreenSectionMultipleAnswers.class, shown = next(section));
            rows = list(screen, R.id.listview);
            tick(rows, 0, 0);
            tick(rows, 0, 1);
            tick(rows, 1, 0);
            click(screen, R.id.btnNextQuestion);
            reply(section, shown, screen);
            reply(manager, sectionIntent, section);
        }

        submitted();
        String store = saved("72000000-0000-0000-0000-000000000004");
        assertTrue(store, store.contains("\"TextValue\":\"Ann\"") && store.contains("\"NumericValue\":12.0"));
        // Single choice: the second option replaced the first; multiple choice: both kept.
        assertTrue(saved("72000000-0000-0000-0000-000000000005").contains("\"ItemID\":\"74000000-0000-0000-0000-000000000001\",\"OptionalAnswersIDs\":[\"73000000-0000-0000-0000-000000000013\"]"));
        assertTrue(saved("72000000-0000-0000-0000-000000000006").contains("\"ItemID\":\"74000000-0000-0000-0000-000000000001\",\"OptionalAnswersIDs\":[\"73000000-0000-0000-0000-000000000014\",\"73000000-0000-0000-0000-000000000015\"]"));
    }
}
