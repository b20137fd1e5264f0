/*
 * Tests the single-page survey. openTheSurveyPage sets display mode 1 on a task's questionnaire,
 * builds the manager, and builds ScreenSurveyPage from the intent the manager started. It waits
 * until the WebView has been handed the questions through handleJSON, and points a SurveyPlugin at
 * the page. Each test then acts as the page: pageCalls sends an action with JSON arguments, and
 * sent reads back the last script the Java side ran in the WebView. Photo, answer and close
 * results are checked on the page's result code and on what the manager posts to the server.
 */
package ralmetix.Questionnaires.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import com.aldabex.camera.CameraActivity;
import ralmetix.Questionnaires.QuestionnaireAppTest;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.plugins.SurveyPlugin;

/**
 * The single-page survey. The page's JavaScript does not run under Robolectric: the tests do the
 * page's part by calling SurveyPlugin.execute as its cordova.exec calls do, and read what the Java side
 * sends the page from the WebView.
 */
public class ScreenSurveyPageTest extends QuestionnaireAppTest {

    private ScreenQuestionnaireManager manager;
    private Intent pageIntent;
    private ScreenSurveyPage page;
    private WebView web;
    private SurveyPlugin plugin;

    /** A task's single-page questionnaire opened: the manager starts the survey page, which loads the page and hands it the questions. */
    @Before
    public void openTheSurveyPage() throws Exception {
        host();
        Questionnaire questionnaire = questionnaire(1);
        // Display mode 1 is what makes the manager start ScreenSurveyPage, as the first test
        // checks.
        questionnaire.setDisplayMode(1);
        manager = Robolectric.buildActivity(ScreenQuestionnaireManager.class, new Intent().putExtra("EXTRA_IS_FROM_TASK", true))
                .setup().get();
        pageIntent = next(manager);
        page = Robolectric.buildActivity(ScreenSurveyPage.class, pageIntent).setup().get();
        // The page's WebView is the first child of the activity's content view.
        web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Loading is asynchronous; the handleJSON call shows the questions have reached the page.
        waitUntil(() -> sent() != null && sent().contains("handleJSON"));
        plugin = new SurveyPlugin();
        // The plugin acts on whichever activity cordova names, so a test can point it at another
        // page.
        plugin.cordova = page;
    }

    private String sent() {
        // Only the latest evaluated script is kept, so each check sees just the most recent call.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private void pageCalls(String action, String args) throws Exception {
        plugin.execute(action, new JSONArray(args), new CallbackContext());
        // Idling runs what the action posted to the main thread before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inSinglePageModeTheManagerOpensThePageWithTheWholeQuestionnaire() {
        assertEquals(ScreenSurveyPage.class.getName(), pageIntent.getComponent().getClassName());
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(sent().startsWith("$(document).ready(function(){handleJSON('Shelf check',[{"));
        assertTrue(sent().contains("\"ID\":\"" + Q_PHOTO + "\""));
        assertTrue(sent().endsWith("],3,0,false);});"));
    }

    @Test
    public void appendHandsThePageTheNextQuestion() throws Exception {
        // append with index 0 answers with appendQuestion, a list of questions and then 1.
        pageCalls("append", "[0]");
        waitUntil(() -> sent().startsWith("appendQuestion("));
        assertTrue(sent().startsWith("appendQuestion([{") && sent().contains("\"Title\":\"Display condition\""));
        assertTrue(sent().endsWith("}],1);"));
    }

    @Test
    public void thePagesAnswersAreReturnedAndSubmittedAndAnEmptyListCancels() throws Exception {
        // A second page from the same intent takes the empty answer list, so the shared page stays
        // open for the second half.
        ScreenSurveyPage other = Robolectric.buildActivity(ScreenSurveyPage.class, pageIntent).setup().get();
        plugin.cordova = other;
        pageCalls("answered", "[]");
        // An empty list ends with result code 1 and no answers extra.
        assertEquals(1, shadowOf(other).getResultCode());
        assertNull(shadowOf(other).getResultIntent().getParcelableArrayExtra(ScreenSurveyPage.EXTRA_ANSWERS));

        plugin.cordova = page;
        pageCalls("answered", "[{\"Type\":0,\"QuestionID\":\"" + Q_NUMBER + "\",\"NumericValue\":7}]");
        assertTrue(page.isFinishing());
        // A non-empty list finishes the page with code 11, with the answers parceled into
        // EXTRA_ANSWERS.
        assertEquals(11, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        Parcelable[] answers = result.getParcelableArrayExtra(ScreenSurveyPage.EXTRA_ANSWERS);
        assertEquals(7.0, ((Answer) answers[0]).getNumericValue(), 0);

        // Passing that result to the manager finishes it with RESULT_OK. After runQueue, the
        // answer is posted to the task's location.
        shadowOf(manager).receiveResult(pageIntent, 11, result);
        waitUntil(manager::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        runQueue();
        assertTrue(server.posted("/locations/" + TASK_LOCATION + "/answers").contains("\"NumericValue\":7"));
    }

    @Test
    public void takePhotoRunsTheCameraAndDeletePhotoCloseAndInvalidateDoTheirPart() throws Exception {
        pageCalls("takePhoto", "[\"" + Q_PHOTO + "\"]");
        Intent camera = next(page);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(Q_PHOTO, camera.getSerializableExtra("EXTRA_QUESTION_ID"));
        File photo = new File(Environment.getExternalStorageDirectory(), "NFC Field Service/shelf_1.jpg");
        photo.getParentFile().mkdirs();
        // A one-byte file stands for the photo the camera would have written.
        Files.write(photo.toPath(), new byte[]{1});
        // The camera's result names the file and question, and the page then calls setPhoto with
        // path and question ID.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("fileName", photo.getName())
                .putExtra("filePath", photo.getPath()).putExtra("EXTRA_QUESTION_ID", Q_PHOTO));
        shadowOf(Looper.getMainLooper()).idle();
        // a JavaScript string reads \/ as /
        assertEquals("setPhoto('" + photo.getPath() + "','" + Q_PHOTO + "');", sent().replace("\\/", "/"));

        pageCalls("deletePhoto", "[\"" + photo.getPath() + "\"]");
        assertFalse(photo.exists());
        pageCalls("invalidate", "[]");
        assertEquals("An answer must be provided for this question.", ShadowToast.getTextOfLatestToast());
        // close ends the page with code 1, the same code an empty answer list gives.
        pageCalls("close", "[]");
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
    }
}
