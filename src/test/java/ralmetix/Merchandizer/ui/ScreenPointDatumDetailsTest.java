/*
 * Opens the details of a route location from the route list that RouteAppTest provides, then
 * checks its tabs, its client, its assets, its status dialogs, its alert, asset assignment and
 * questionnaires. details() taps a row and starts the screen from the intent the list started.
 * assets() opens the asset fragment and waits for its adapter. chooseStatus() fills and confirms a
 * status dialog. called() matches recorded server calls by the end of their path, so each test can
 * wait for its requests without knowing the full URL. Results of child screens are handed back by
 * hand, in reverse order of opening.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.LocationSearchInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.ui.fragments.AssetListFragment;
import ralmetix.Merchandizer.widgets.InformationWidget;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireManager;

/** The details of a route's location (Corner Shop, second on the list). */
public class ScreenPointDatumDetailsTest extends RouteAppTest {

    /** The details of the location at this position of the route's list (0 Market Hall, 1 Corner Shop). */
    private ScreenPointDatumDetails details(ScreenRoutePointsList route, int position) {
        ListView list = locations(route);
        // The row view is built through the adapter, because the list is never laid out; the
        // position is passed both as the position and as the row ID.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Starts the details screen from the intent that the route list started for the tap.
        return start(ScreenPointDatumDetails.class, shadowOf(route).getNextStartedActivity());
    }

    private ScreenPointDatumDetails cornerShop() throws Exception {
        return details(openRoute(), 1);
    }

    /**
     * Opens the asset tab, then searches the fragment manager; if several asset fragments exist
     * the last one wins, and if there is none the wait below fails on a null entry.
     */
    private static AssetListFragment assets(ScreenPointDatumDetails details) throws Exception {
        details.findViewById(R.id.btnAssets).performClick();
        idle();
        // A one-element array lets the lambda below read the fragment that the loop assigns.
        AssetListFragment[] assets = new AssetListFragment[1];
        for (Fragment fragment : details.getSupportFragmentManager().getFragments())
            if (fragment instanceof AssetListFragment)
                assets[0] = (AssetListFragment) fragment;
        waitFor(() -> assets[0].getAdapter() != null);
        return assets[0];
    }

    /**
     * Matches by suffix, so callers pass only the end of a path, such as /locations/<id>/status.
     */
    private boolean called(String pathEnd) {
        for (String call : server.calls())
            if (call.endsWith(pathEnd))
                return true;
        return false;
    }

    /**
     * The menu item opens the status dialog; the spinner position and the comments are set before
     * the positive button confirms it, and idle() lets the resulting work run.
     */
    private static void chooseStatus(ScreenPointDatumDetails details, int menu, int status, String comments) {
        shadowOf(details).clickMenuItem(menu);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.statusSpinner)).setSelection(status);
        ((EditText) dialog.findViewById(R.id.txtComments)).setText(comments);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void locationClientAndAssetsAreShownAndStatusCommentsAndAlertSent() throws Exception {
        // The preference is written before the screen is opened.
        PreferenceHelper.editPreference(app, "showAlert", true);
        ScreenPointDatumDetails details = cornerShop();
        TabLayout tabs = details.findViewById(R.id.tab_layout);
        // The tabs are expected in this order: location, client, assets.
        assertEquals(app.getString(R.string.location_info), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.client), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.assets), tabs.getTabAt(2).getText().toString());
        assertEquals("Anna", ((InformationWidget) details.findViewById(R.id.firstName)).getText());
        assertEquals("A001", assets(details).getAdapter().getItem(0).getAsset().getCode());

        // The location status takes spinner position 1 and the route location status position 0,
        // each with its own comment.
        chooseStatus(details, R.id.menu_location_status, 1, "Back at five");
        chooseStatus(details, R.id.menu_route_location_status, 0, "Seen");
        details.findViewById(R.id.imgAlert).performClick();
        // Waits until all three calls have been made, in whatever order they were sent.
        waitFor(() -> called("/locations/" + CORNER_SHOP + "/status") && called("/locations/" + CORNER_SHOP + "/alert")
                && called("/routes/" + MONDAY_ROUTE + "/locations/" + CORNER_SHOP + "/status"));
        // The location is read back from the cache by its code, L001, to check that the comments
        // were stored.
        LocationSearchInfo byCode = new LocationSearchInfo();
        byCode.setLocationCode("L001");
        assertEquals("Back at five", CommonHelper.getCacheManager().getSearchLocations(COMPANY, byCode)[0].getComments());
        // The route location's status picked (the first of the location type's: 1) reached the server.
        Integer picked = null;
        // picked stays null if Corner Shop is missing from the route, which makes the assertion
        // fail.
        for (RouteLocationInfo routeLocation : CommonHelper.getCacheManager().getRouteLocations(COMPANY, UUID.fromString(MONDAY_ROUTE)))
            if (routeLocation.getLocation().getID().toString().equals(CORNER_SHOP))
                picked = routeLocation.getCustomStatusID();
        assertEquals(Integer.valueOf(1), picked);
    }

    @Test
    public void anAssetFoundBySearchIsAssignedToTheLocationAndListedThere() throws Exception {
        // Location 0 starts with no assets, so the assigned asset must be the first row
        // afterwards.
        ScreenPointDatumDetails hall = details(openRoute(), 0);
        AssetListFragment assets = assets(hall);
        assertEquals(0, assets.getAdapter().getCount());
        shadowOf(hall).clickMenuItem(R.id.menu_assign_asset);
        // Each started intent is kept, because the faked results must be delivered against the
        // same request.
        Intent assignIntent = shadowOf(hall).getNextStartedActivity();
        ScreenAssetAssignment assignment = start(ScreenAssetAssignment.class, assignIntent);
        assignment.openSearch(null);
        Intent searchIntent = shadowOf(assignment).getNextStartedActivity();
        ScreenAssetSearch search = start(ScreenAssetSearch.class, searchIntent);
        ((EditText) search.findViewById(R.id.editAssetSerial)).setText("SN-0001");
        search.findViewById(R.id.btnSearch).performClick();
        Intent resultsIntent = shadowOf(search).getNextStartedActivity();
        ListView found = start(ScreenAssetSearchResults.class, resultsIntent).findViewById(R.id.listview);
        waitFor(() -> found.getAdapter() != null);
        // The found asset confirmed (a dialog of onCreateDialog(id, args), which Robolectric does not build).
        shadowOf(search).receiveResult(resultsIntent, Activity.RESULT_OK, new Intent()
                .putExtra(ScreenAssetSearch.EXTRA_ASSIGNED_ASSET, ((RouteLocationAssetInfo) found.getAdapter().getItem(0)).getAsset()));
        // The results travel back in reverse order of opening: search to assignment, then
        // assignment to the location screen.
        shadowOf(assignment).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        shadowOf(hall).receiveResult(assignIntent, Activity.RESULT_OK, shadowOf(assignment).getResultIntent());
        // The asset list already shows the asset when the result is delivered; the assign call is
        // waited for separately.
        assertEquals("A001", assets.getAdapter().getItem(0).getAsset().getCode());
        waitFor(() -> called("/assets/50000000-0000-0000-0000-000000000001/assign"));
    }

    @Test
    public void theLocationsQuestionnaireIsOpenedForItAndItsAnswersFiledUnderIt() throws Exception {
        // With the summary turned off, the manager goes straight on to the questions.
        PreferenceHelper.editPreference(app, "showSurveySummary", false);
        ScreenPointDatumDetails details = cornerShop();
        details.findViewById(R.id.btnIncompleteQuestionnaires).performClick();
        Intent questionnaire = shadowOf(details).getNextStartedActivity();
        assertEquals(ScreenQuestionnaireManager.class.getName(), questionnaire.getComponent().getClassName());
        // -1 is the default when the extra is absent, so 1 must have been put by the screen.
        assertEquals(1, questionnaire.getIntExtra(ScreenQuestionnaireManager.EXTRA_LOCATION_TYPE_ID, -1));
        assertEquals(UUID.fromString(CORNER_SHOP), questionnaire.getSerializableExtra(ScreenQuestionnaireManager.EXTRA_LOCATION_ID));
        assertEquals(UUID.fromString(MONDAY_ROUTE), questionnaire.getSerializableExtra(ScreenQuestionnaireManager.EXTRA_ROUTE_ID));
        ScreenQuestionnaireManager manager = start(ScreenQuestionnaireManager.class, questionnaire);
        // Answers three questions: each round waits for the next question screen, copies that
        // question's ID into an answer with value 12.0 and returns it.
        for (int i = 0; i < 3; i++) {
            waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
            Intent question = shadowOf(manager).getNextStartedActivity();
            if (i == 0)
                assertEquals("Shelf check", question.getStringExtra("EXTRA_SURVEY_TITLE"));
            Answer answer = new Answer();
            answer.setQuestionID(((Question) question.getParcelableExtra("ralmetix.fieldservice.extras.question")).getiD());
            answer.setNumericValue(12.0);
            shadowOf(manager).receiveResult(question, Activity.RESULT_OK, new Intent().putExtra("ralmetix.fieldservice.extras.answer", answer));
        }
        // The location's answers are sent under the route location's path.
        waitFor(() -> called("/routes/" + MONDAY_ROUTE + "/locations/" + CORNER_SHOP + "/answers"));
        // The questionnaire log for the location is expected to hold exactly two entries.
        assertEquals(2, QnAManager.GetQuestionnaireLogForLocation(UUID.fromString(CORNER_SHOP), 10).size());

        // A task's answers handed to the same screen keep their own (task) path.
        QuestionnaireAnswers task = new QuestionnaireAnswers();
        // A random ID, the task flag and no answers are enough to choose the task path.
        task.setID(UUID.randomUUID());
        task.setForTask(true);
        task.setAnswers(new QuestionnaireAnswer[0]);
        details.submitQuestionnaire(task);
        waitFor(() -> called("/locations/00000000-0000-0000-0000-000000000000/answers"));
    }
}
