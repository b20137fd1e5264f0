package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import ralmetix.Merchandizer.ui.fragments.AssetListFragment;
import ralmetix.Merchandizer.widgets.InformationWidget;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireManager;

/** Issue 12: the details of a route's location (Corner Shop, second on the list). */
public class ScreenPointDatumDetailsTest extends RouteAppTest {

    private ScreenPointDatumDetails cornerShop() throws Exception {
        ScreenRoutePointsList route = openRoute();
        ListView list = locations(route);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        return start(ScreenPointDatumDetails.class, shadowOf(route).getNextStartedActivity());
    }

    private boolean called(String pathEnd) {
        for (String call : server.calls())
            if (call.endsWith(pathEnd))
                return true;
        return false;
    }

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
        PreferenceHelper.editPreference(app, "showAlert", true);
        ScreenPointDatumDetails details = cornerShop();
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tab_layout);
        assertEquals(app.getString(R.string.location_info), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.client), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.assets), tabs.getTabAt(2).getText().toString());
        assertEquals("Anna", ((InformationWidget) details.findViewById(R.id.firstName)).getText());
        details.findViewById(R.id.btnAssets).performClick();
        idle();
        AssetListFragment[] assets = new AssetListFragment[1];
        for (Fragment fragment : details.getSupportFragmentManager().getFragments())
            if (fragment instanceof AssetListFragment)
                assets[0] = (AssetListFragment) fragment;
        waitFor(() -> assets[0].getAdapter() != null);
        assertEquals("A001", assets[0].getAdapter().getItem(0).getAsset().getCode());

        chooseStatus(details, R.id.menu_location_status, 1, "Back at five");
        chooseStatus(details, R.id.menu_route_location_status, 0, "Seen");
        details.findViewById(R.id.imgAlert).performClick();
        waitFor(() -> called("/locations/" + CORNER_SHOP + "/status") && called("/locations/" + CORNER_SHOP + "/alert")
                && called("/routes/" + MONDAY_ROUTE + "/locations/" + CORNER_SHOP + "/status"));
        LocationSearchInfo byCode = new LocationSearchInfo();
        byCode.setLocationCode("L001");
        assertEquals("Back at five", CommonHelper.getCacheManager().getSearchLocations(COMPANY, byCode)[0].getComments());
    }

    @Test
    public void theLocationsQuestionnaireIsOpenedForIt() throws Exception {
        ScreenPointDatumDetails details = cornerShop();
        details.findViewById(R.id.btnIncompleteQuestionnaires).performClick();
        Intent questionnaire = shadowOf(details).getNextStartedActivity();
        assertEquals(ScreenQuestionnaireManager.class.getName(), questionnaire.getComponent().getClassName());
        assertEquals(1, questionnaire.getIntExtra(ScreenQuestionnaireManager.EXTRA_LOCATION_TYPE_ID, -1));
        assertEquals(UUID.fromString(CORNER_SHOP), questionnaire.getSerializableExtra(ScreenQuestionnaireManager.EXTRA_LOCATION_ID));
        assertEquals(UUID.fromString(MONDAY_ROUTE), questionnaire.getSerializableExtra(ScreenQuestionnaireManager.EXTRA_ROUTE_ID));
        ScreenQuestionnaireManager manager = start(ScreenQuestionnaireManager.class, questionnaire);
        waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
        assertEquals("Shelf check", shadowOf(manager).getNextStartedActivity().getStringExtra("EXTRA_SURVEY_TITLE"));
    }
}
