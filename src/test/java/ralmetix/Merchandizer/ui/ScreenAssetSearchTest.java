/*
 * Checks asset search end to end: a search with no criteria is refused with a toast and opens no
 * screen. A search by serial number opens the results list, which must hold exactly that one
 * asset. Tapping that asset opens its details, which show the serial.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.TaskDataTest;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.widgets.InformationWidget;

public class ScreenAssetSearchTest extends TaskDataTest {

    @Test
    public void searchWithoutCriteriaIsRefusedAndByASerialNumberFindsTheAsset() throws Exception {
        ScreenAssetSearch search = Robolectric.buildActivity(ScreenAssetSearch.class).setup().get();
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(app.getString(R.string.NO_SEARCH_CRITERIA_MESSAGE), ShadowToast.getTextOfLatestToast());
        // Drains every intent started so far; each must lack a component, so no screen was opened
        // for the empty search.
        for (Intent other; (other = shadowOf(search).getNextStartedActivity()) != null; )
            assertNull(other.getComponent());

        ((EditText) search.findViewById(R.id.editAssetSerial)).setText("SN-0003");
        search.findViewById(R.id.btnSearch).performClick();
        // The results screen is built from the intent that the search screen started.
        ScreenAssetSearchResults results = Robolectric.buildActivity(ScreenAssetSearchResults.class,
                started(search, ScreenAssetSearchResults.class)).setup().get();
        ListView found = results.findViewById(R.id.listview);
        // The adapter is set once the search has finished, so the test waits for it before
        // counting rows.
        waitUntil(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("A003", ((RouteLocationAssetInfo) found.getAdapter().getItem(0)).getAsset().getCode());

        // Tapping row 0 opens the details screen, which is built from the intent the results
        // screen started.
        found.performItemClick(found.getChildAt(0), 0, 0);
        ScreenAssetDetails details = Robolectric.buildActivity(ScreenAssetDetails.class,
                started(results, ScreenAssetDetails.class)).setup().get();
        assertEquals("SN-0003", ((InformationWidget) details.findViewById(R.id.txtAssetSerial)).getText());
    }
}
