package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralmetix.Merchandizer.CommandAppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;

/** The preload of today's routes from the filters screen, with its progress dialog. */
public class ScreenFiltersPreloadTest extends CommandAppTest {

    private ScreenFilters screen;

    @Before
    public void openPreload() throws Exception {
        // The first sample route moved to today, the day the screen offers.
        serve(data -> {
            JsonObject route = data.getAsJsonArray("routes").get(0).getAsJsonObject();
            route.addProperty("StartDate", "/Date(" + System.currentTimeMillis() + ")/");
            route.addProperty("EndDate", "/Date(" + (System.currentTimeMillis() + 3600000) + ")/");
        });
        cacheManager();
        CommonHelper.initCommandProcessorsIfNeeded(app);
        screen = Robolectric.buildActivity(ScreenFilters.class,
                new Intent(app, ScreenFilters.class).putExtra(ScreenFilters.EXTRA_FOR_PRELOAD, true)).setup().get();
        screen.findViewById(R.id.btnShow).performClick();
    }

    @Test
    public void preloadReportsProgressAndEnds() throws Exception {
        ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.secondaryProgress);
        await(() -> screen.isFinishing());
        assertEquals(100, progress.getProgress());
        assertEquals(app.getString(R.string.PRELOAD_COMPLETE), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CommonHelper.getDBManager().getRouteLocationDao().countOf());
    }

    @Test
    public void cancelStopsThePreload() throws Exception {
        // Cancelled while the day's routes are being read (the main looper is not run, so their
        // answer is not handled yet): nothing after the cancel is fetched.
        for (int i = 0; i < 1000 && !server.calls().contains("POST /v6/clients/demo/checksum2"); i++) {
            Thread.sleep(10);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.bntCancelPreload).performClick();
        int callsAtCancel = server.calls().size();
        await(() -> screen.isFinishing());
        Thread.sleep(500);
        await(() -> true);
        assertEquals(callsAtCancel, server.calls().size());
    }
}
