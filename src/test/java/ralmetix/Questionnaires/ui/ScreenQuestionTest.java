/*
 * Answers the "Every type" questionnaire screen by screen, as a user would. Each ScreenQuestion is
 * built from the intent the manager started, and its result is handed back through reply; at the
 * end, the JSON the manager submitted is checked for every kind of answer. nextQuestion keeps the
 * started intent in shown so that forward can return the result against the same intent, so the
 * two must alternate, because next consumes each intent. The first test also covers validation
 * toasts, an orientation that carries over to later screens, going back without losing answers,
 * file picking and the camera. The second test checks that a drawing cancelled in summary edit
 * leaves the old drawing file as it was.
 */
package ralmetix.Questionnaires.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldabex.camera.CameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.widgets.RankingItemView;

/** The free-standing questions of every kind (questionnaire "Every type"). */
public class ScreenQuestionTest extends QuestionnaireTest {

    /**
     * The intent that started the current question; reply needs it to pair the result with its
     * request.
     */
    private Intent shown;

    /**
     * Waits for the manager's next started screen and builds it, asserting that it is a
     * ScreenQuestion.
     */
    private ScreenQuestion nextQuestion() throws Exception {
        shown = next(manager);
        return show(ScreenQuestion.class, shown);
    }

    /** Moves on with the button; the screen hands its answer to the manager. */
    private void forward(ScreenQuestion screen) throws Exception {
        // The click finishes the screen; reply waits for that, then passes its result code and
        // intent to the manager.
        click(screen, R.id.btnNextQuestion);
        reply(manager, shown, screen);
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.txtAnswer)).setText(text);
    }

    /**
     * The list is laid out first so that the rows exist; each click uses the position as both
     * position and id.
     */
    private static void choose(Activity screen, int... positions) {
        ListView list = list(screen, R.id.answersList);
        for (int p : positions)
            list.performItemClick(list.getChildAt(p), p, p);
    }

    @Test
    public void everyTypeIsAnsweredSavedPerItemAndKeptWhenGoingBack() throws Exception {
        // Location type 201 opens this questionnaire; its first screen's intent is kept in shown.
        ScreenQuestion screen = show(ScreenQuestion.class, shown = start(201));
        // The questionnaire came from the server: the title's indicator says online.
        assertTrue(((TextView) ((ViewGroup) screen.findViewById(R.id.customTitle)).getChildAt(1)).getText().toString().startsWith("Online"));
        // The orientation chosen from the menu holds for this screen and the next ones.
        menu(screen, R.id.mnu_changeOrientation);
        // Item 1 of the orientation dialog selects landscape.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The question is required, so moving on with no answer keeps the screen open and shows a
        // toast.
        click(screen, R.id.btnNextQuestion);
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.answer_all_required_questions), ShadowToast.getTextOfLatestToast());
        type(screen, "All fine");
        forward(screen);

        screen = nextQuestion();
        // The orientation picked on the first screen still holds on the second.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        type(screen, "150");
        click(screen, R.id.btnNextQuestion);
        assertFalse(screen.isFinishing());
        // 150 is above the limit of 100.0, which the toast appends in parentheses.
        assertEquals(app.getString(R.string.answer_limit_high_error) + "(100.0)", ShadowToast.getTextOfLatestToast());
        type(screen, "42");
        forward(screen);

        screen = nextQuestion();
        choose(screen, 1);
        // Back to the number, which comes again with its answer; then on to the choice, still chosen.
        click(screen, R.id.btnPreviousQuestion);
        // Previous also finishes the screen, and the manager answers by showing the number
        // question again.
        reply(manager, shown, screen);
        screen = nextQuestion();
        assertEquals("42", ((TextView) screen.findViewById(R.id.txtAnswer)).getText().toString());
        forward(screen);
        screen = nextQuestion();
        // Going forward again keeps the earlier choice checked.
        assertTrue(list(screen, R.id.answersList).isItemChecked(1));
        forward(screen);

        screen = nextQuestion();
        // Positions 0 and 2 give a multiple choice of two answers.
        choose(screen, 0, 2);
        forward(screen);

        screen = nextQuestion();
        click(screen, R.id.txtDateValue);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so the text shows a month one higher than the value
        // passed.
        picker.updateDate(2025, 5, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02/06/2025", ((TextView) screen.findViewById(R.id.txtDateValue)).getText().toString());
        forward(screen);

        screen = nextQuestion();
        // Ticking the box becomes "BooleanValue":true.
        click(screen, R.id.chkAnswer);
        forward(screen);

        screen = nextQuestion();
        // Spinner selections 1 and 2 on rows 1 and 3 become those items' rankings 1.0 and 2.0.
        ListView ranking = list(screen, R.id.answersList);
        ((RankingItemView) ranking.getChildAt(1)).getSpinRanking().setSelection(1);
        ((RankingItemView) ranking.getChildAt(3)).getSpinRanking().setSelection(2);
        // Idling lets the spinners' selection listeners run before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        forward(screen);

        screen = nextQuestion();
        type(screen, "TAG-7");
        // The action button is pressed after the tag text is typed.
        click(screen, R.id.btnAction);
        forward(screen);

        screen = nextQuestion();
        click(screen, R.id.btnAction);
        // The action starts a file picker; its result returns a file Uri, as a real picker would.
        Intent picking = next(screen);
        File invoice = File.createTempFile("invoice", ".pdf");
        // A small file with a PDF header; the answer keeps its .pdf name.
        Files.write(invoice.toPath(), "%PDF-1.4".getBytes());
        shadowOf(screen).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(invoice)));
        forward(screen);

        screen = nextQuestion();
        click(screen, R.id.btnAction);
        Intent camera = next(screen);
        CameraActivity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        View capture = cameraScreen.findViewById(com.aldabex.camera.R.id.captureButton);
        long t = SystemClock.uptimeMillis();
        // A down and an up on the capture button make a tap.
        capture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // The capture finishes in delayed steps, so the looper runs 500 ms of time before the
        // camera's result is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        reply(screen, camera, cameraScreen);
        // The camera returns the saved file name, which must reappear as PhotoFileName.
        String photo = shadowOf(cameraScreen).getResultIntent().getStringExtra("fileName");
        forward(screen);

        // Takes the queued answers JSON if any, otherwise what was posted, after checking that the
        // manager closed with RESULT_OK.
        String sent = submitted();
        String[] expected = {"\"TextValue\":\"All fine\"", "\"NumericValue\":42.0", "[\"73000000-0000-0000-0000-000000000002\"]",
                "[\"73000000-0000-0000-0000-000000000003\",\"73000000-0000-0000-0000-000000000005\"]", "\"BooleanValue\":true",
                "[\"73000000-0000-0000-0000-000000000007\",\"73000000-0000-0000-0000-000000000009\"],\"Rankings\":[1.0,2.0]",
                "\"TextValue\":\"TAG-7\"", ".pdf\"]", "\"PhotoFileName\":\"" + photo + "\""};
        for (String answer : expected)
            assertTrue(answer + " in " + sent, sent.contains(answer));
        // The date is checked in the locally saved answer, found by its question ID and stored as
        // "/Date(".
        assertTrue(saved("71000000-0000-0000-0000-000000000005").contains("\"DateValue\":\"/Date("));
    }

    @Test
    public void aDrawingRedrawnInSummaryEditAndCancelledKeepsTheOldDrawing() throws Exception {
        // The manager and location are set up, but the drawing screen is built directly below.
        start(201);
        File folder = new File(Environment.getExternalStorageDirectory(), "NFC Field Service");
        folder.mkdirs();
        File old = new File(folder, "old.png");
        FileOutputStream out = new FileOutputStream(old);
        // A 10 by 10 PNG acts as the earlier drawing; the answer keeps only its file name.
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Answer answer = new Answer();
        answer.setPhotoFileName(old.getName());
        Question drawing = new Question();
        drawing.setiD(UUID.randomUUID());
        drawing.setQuestionTypeID(QType.DRAWING);
        drawing.setAnswerOfQuestion(answer);
        // Summary edit mode is what makes back cancel the edit rather than save it.
        ScreenQuestion screen = Robolectric.buildActivity(ScreenQuestion.class, new Intent(app, ScreenQuestion.class)
                .putExtra(ScreenQuestion.EXTRA_QUESTION, drawing).putExtra(ScreenQuestion.EXTRA_POSITION, 0)
                .putExtra("openingDate", 0L).putExtra(ScreenQuestion.EXTRA_IS_SUMMARY_EDIT, true)).setup().get();
        // The first child of the container is the drawing pad, and one stroke is drawn across it.
        View pad = ((ViewGroup) screen.findViewById(R.id.drawingContainer)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 90, 0));
        // Back in summary edit cancels the edit: the old drawing stays the answer, and no new one is written.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(old.exists());
        // Exactly one PNG in the folder means the new stroke was never written to a file.
        assertEquals(1, folder.listFiles((dir, name) -> name.endsWith(".png")).length);
    }
}
