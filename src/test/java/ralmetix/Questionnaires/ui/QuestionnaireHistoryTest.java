/*
 * Drives the history side of questionnaires under Robolectric, where a task's ticket history row
 * opens ScreenQuestionnaireLogDetails for one answer set. From there a photo row leads to the
 * image preview, and a long press leads, behind a password, to editing an old numeric answer that
 * then goes through the send queue. The history helper builds the details activity from the intent
 * the host actually started, and returns only once its list adapter is set. The log adapters are
 * built straight from the manager's per-location and per-asset queries, and the answer gallery is
 * opened with its three extras.
 */
package ralmetix.Questionnaires.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import aldabex.hotechsupportlibrary.ImagePreviewActivity;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.model.TicketActionInfo;
import ralmetix.Merchandizer.ui.ScreenTaskInfo;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireAppTest;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.adapters.QuestionnaireEtvaLogAdapter;
import ralmetix.Questionnaires.adapters.QuestionnaireLogAdapter;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.AnswerSetItem;
import ralmetix.Questionnaires.model.AnsweredQuestionnaire;
import ralmetix.Questionnaires.model.QuestionnaireLogDetailsInfo;

/** An answer set's history, editing an old answer, the answered questionnaires lists, the image gallery. */
public class QuestionnaireHistoryTest extends QuestionnaireAppTest {

    /** A ticket history row of the task screen opened: the details of its answer set. */
    private ScreenQuestionnaireLogDetails history(UUID answerSet) throws Exception {
        // The action carries only the answer set ID and a creation time, and these are the data
        // the history row hands to onItemClick.
        ScreenTaskInfo host = host();
        TicketActionInfo action = new TicketActionInfo();
        action.setAnswerSetID(answerSet);
        action.setCreate(new Date());
        host.onItemClick(action);
        // getNextStartedActivity consumes the intent the host queued, so the details screen is
        // built with exactly the extras the row supplied.
        ScreenQuestionnaireLogDetails details = Robolectric.buildActivity(ScreenQuestionnaireLogDetails.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The adapter is not set by the time setup returns, so reading it at once would give null.
        waitUntil(() -> details.getListAdapter() != null);
        return details;
    }

    /**
     * Reads the text of one labelled view inside an adapter row; the row assertions below compare
     * these strings.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anAnswerSetsHistoryComesFromTheServerAndAPhotoQuestionShowsItsDownloadedThumbnails() throws Exception {
        ScreenQuestionnaireLogDetails details = history(PHOTO_SET);
        QuestionnaireLogDetailsInfo row = (QuestionnaireLogDetailsInfo) details.getListAdapter().getItem(0);
        assertEquals("Photo of the shelf", row.getQuestion().getText());

        // The photo row starts the preview later, so the test peeks without consuming until an
        // intent appears, then takes it.
        details.getListView().performItemClick(null, 0, 0);
        waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent preview = shadowOf(details).getNextStartedActivity();
        String[] paths = preview.getStringArrayExtra("EXTRA_IMAGE_PATHS");
        assertEquals(1, paths.length);
        // The thumbnail must be both named under the Temp folder of the application directory and
        // present on disk, so a path alone cannot pass.
        assertTrue(paths[0].endsWith("NFC Field Service/Temp/b0000000-0000-0000-0000-000000000001.jpg") && new File(paths[0]).exists());
        ImagePreviewActivity gallery = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // The pager gets one page per image path, so one path gives a count of 1.
        assertEquals(1, ((ViewPager) gallery.findViewById(aldabex.hotechsupportlibrary.R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void anOldNumericAnswerEditedBehindThePasswordIsQueuedAndReachesTheServer() throws Exception {
        // Editing old answers needs both the switch and the password; the password typed later
        // must match this value.
        PreferenceHelper.editPreference(app, "allowEditAnswers", true);
        PreferenceHelper.editPreference(app, "updateAnswerPassword", "1234");
        ScreenQuestionnaireLogDetails details = history(OLD_SET);
        // A long press on row 0 asks for confirmation through showDialog.
        details.getListView().getOnItemLongClickListener().onItemLongClick(details.getListView(), null, 0, 0);
        // Android's showDialog(id, args) hands args to onCreateDialog(id, args); Robolectric's calls onCreateDialog(id)
        Bundle args = new Bundle();
        args.putInt("EXTRA_SELECTED_ITEM_POSITION", 0);
        // Position 0 in the arguments matches the row that was long-pressed.
        AlertDialog confirm = (AlertDialog) details.onCreateDialog(shadowOf(details).getLastShownDialogId(), args);
        confirm.show();
        // In this dialog the negative button is the one that leads on to the password prompt.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the password dialog appear before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPassword)).setText("1234");
        ((android.support.v7.app.AlertDialog) password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle again so that the numeric edit dialog opens once the password is accepted.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etNumericValue)).setText("15");
        edit.findViewById(R.id.bntOK).performClick();

        // Nothing is posted until the queue runs; the value is posted as the integer 15, while the
        // local copy reads back as 15.0.
        runQueue();
        assertTrue(server.posted("/answerSets/answers").contains("\"NumericValue\":15"));
        Vector<AnswerSetItem> answers = QnAManager.GetQuestionnaireLogDetails(OLD_SET);
        assertEquals(15.0, ((AnswerSetAnswer) answers.get(0)).getNumericValue(), 0);
    }

    @Test
    public void theAnsweredQuestionnairesOfALocationAndOfAnAssetBecomeLogRows() {
        // Asks for at most 5 answered questionnaires of this location; two exist.
        Vector<AnsweredQuestionnaire> forLocation = QnAManager.GetQuestionnaireLogForLocation(
                UUID.fromString("40000000-0000-0000-0000-000000000001"), 5);
        // Row 1 is the second of the two sets; getView is given no view to reuse, so it builds a
        // new row.
        View row = new QuestionnaireLogAdapter(app, forLocation, "UTC").getView(1, null, null);
        assertEquals(2, forLocation.size());
        assertEquals("Shelf check", text(row, R.id.surveyName));
        assertEquals("30/05/2025 10:00", text(row, R.id.lblAnsweredOn));
        assertEquals("Demo Merchandiser", text(row, R.id.lblAnsweredBy));

        Vector<AnsweredQuestionnaire> forAsset = QnAManager.GetQuestionnaireLogForAsset(
                UUID.fromString("50000000-0000-0000-0000-000000000001"), 5);
        // The asset adapter is checked the same way, but through a recycled row.
        QuestionnaireEtvaLogAdapter etva = new QuestionnaireEtvaLogAdapter(app, forAsset, "UTC");
        View first = etva.getView(0, null, null);
        assertEquals("Demo Merchandiser", text(first, R.id.lblAnsweredBy));
        // the second set has no answerer: the reused row must not keep the first one's name
        View second = etva.getView(1, first, null);
        assertEquals("Fridge check", text(second, R.id.surveyName));
        // An empty label proves the row was reset rather than left with the previous row's
        // answerer.
        assertEquals("", text(second, R.id.lblAnsweredBy));
    }

    @Test
    public void theImageAnswersGalleryShowsTheAnswersPhotos() throws Exception {
        // Only the answer set, the question and its title are given; the gallery finds the photos
        // from these.
        ScreenImagePreview preview = Robolectric.buildActivity(ScreenImagePreview.class, new Intent()
                .putExtra(ScreenImagePreview.EXTRA_ANSWERSET_ID, PHOTO_SET).putExtra(ScreenImagePreview.EXTRA_QUESTION_ID, Q_PHOTO)
                .putExtra(ScreenImagePreview.EXTRA_QUESTION_TITLE, "Photo of the shelf")).setup().get();
        Gallery gallery = preview.findViewById(R.id.gallery);
        // The gallery adapter is set later than setup, so the test waits for it.
        waitUntil(() -> gallery.getAdapter() != null);
        assertEquals(1, gallery.getAdapter().getCount());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.imgPreview)).getDrawable();
        // The drawable shown is the decoded photo, and it is 4 pixels wide.
        assertEquals(4, shown.getBitmap().getWidth());
    }
}
