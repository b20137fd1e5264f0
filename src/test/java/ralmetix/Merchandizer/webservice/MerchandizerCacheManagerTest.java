/*
 * Calls MerchandizerCacheManager reads against the server data and checks their results. Routes
 * and their locations, sublocations and assets come first. Then a second checksum2 read follows a
 * local status change. Last come the searches, device commands, questionnaires, merchandizing
 * info, tasks, tickets, notifications, statuses and server time. server.posted and server.calls
 * show which requests were sent and what they carried.
 */
package ralmetix.Merchandizer.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.model.AssetSearchInfo;
import ralmetix.Merchandizer.model.LocationSearchInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;

/**
 * The UUID constants are IDs of records in the server data the tests read.
 */
public class MerchandizerCacheManagerTest extends AppTest {
    private static final UUID ROUTE1 = UUID.fromString("20000000-0000-0000-0000-000000000001");
    private static final UUID ROUTE2 = UUID.fromString("20000000-0000-0000-0000-000000000002");
    private static final UUID LOC1 = UUID.fromString("40000000-0000-0000-0000-000000000001");
    private static final UUID ASSET = UUID.fromString("50000000-0000-0000-0000-000000000001");

    /**
     * Parses "yyyy-MM-dd HH:mm" in UTC, so the same text gives the same instant whatever the
     * machine's default time zone.
     */
    private static Date utc(String text) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text);
    }

    @Test
    public void routesAndTheirLocationsComeFromTheServerAndTheDatabase() throws Exception {
        MerchandizerCacheManager cm = CommonHelper.getCacheManager();
        // Two routes fall in this two-day window.
        RouteInfo[] routes = cm.getRoutes(COMPANY, EMPLOYEE, utc("2025-06-02 00:00"), utc("2025-06-03 23:59"));
        assertEquals(2, routes.length);
        RouteLocationInfo[] locations = cm.getRouteLocations(COMPANY, ROUTE1);
        assertEquals(2, locations.length);
        RouteLocationInfo shop = locations[0];
        assertEquals("Corner Shop", shop.getLocation().getText());
        // Sublocations are looked up by route and parent location, here LOC1.
        assertEquals("Corner Shop - Cold room", cm.getRouteLocationSublocations(COMPANY, ROUTE1, LOC1)[0].getLocation().getText());
        // The shop has one asset, with serial SN-0001.
        RouteLocationAssetInfo[] assets = cm.getLocationAssets(COMPANY, shop);
        assertEquals(1, assets.length);
        assertEquals("SN-0001", assets[0].getAsset().getSerialNumber());
        assertEquals("A001", cm.getAssets(COMPANY, new UUID[]{ASSET})[0].getCode());
    }

    /** A checksum2 read sends what the tables hold, and applies only what changed on the server. */
    @Test
    public void aSecondChecksum2ReadBringsOnlyTheChange() throws Exception {
        MerchandizerCacheManager cm = CommonHelper.getCacheManager();
        // The routes are read first, filling the cache before their locations are asked for.
        cm.getRoutes(COMPANY, EMPLOYEE, utc("2025-06-02 00:00"), utc("2025-06-02 23:59"));
        RouteLocationInfo[] first = cm.getRouteLocations(COMPANY, ROUTE1);
        assertEquals(2, first.length);
        // The first checksum2 request carries no Checksum entries, as the local tables hold none
        // yet for this route.
        assertFalse(server.posted("/checksum2").contains("Checksum"));

        // The second location's status is set to 2 and submitted, which must succeed.
        first[1].setCustomStatusID(2);
        assertTrue(cm.submitRouteLocationCommentsAndStatus(COMPANY, first[1]));
        RouteLocationInfo[] second = cm.getRouteLocations(COMPANY, ROUTE1);
        // Splitting on the Checksum key yields one more piece than there are matches: two entries
        // give three pieces, minus one, so one checksum is sent for each held route location.
        assertEquals(2, server.posted("/checksum2").split("\"Checksum\"").length - 1);
        // The changed route location's place is unchanged, so it is not fetched again.
        assertEquals(1, java.util.Collections.frequency(server.calls(), "POST /v6/clients/demo/locations"));
        assertEquals(2, second.length);
        // The second read carries the submitted status 2.
        assertEquals(Integer.valueOf(2), second[1].getCustomStatusID());
        assertEquals("Corner Shop", second[0].getLocation().getText());
    }

    @Test
    public void searchesQuestionnairesTasksAndTheOtherReads() throws Exception {
        MerchandizerCacheManager cm = CommonHelper.getCacheManager();
        final List<Command> received = new ArrayList<Command>();
        // Registers a processor that accepts every command and records it, so the first command
        // from getDeviceCommands can be checked by ID.
        CommandReceiver.getInstance().addCommandProcessor(new CommandProcessor() {
            public boolean canHandleCommand(Command command) {
                return true;
            }

            public void handleCommand(Command command) {
                received.add(command);
            }
        });
        cm.getDeviceCommands(COMPANY, EMPLOYEE);
        assertEquals(UUID.fromString("90000000-0000-0000-0000-000000000001"), received.get(0).getID());

        // The asset search gives only the serial number, with all other criteria null.
        assertEquals(ASSET, cm.searchAssets(COMPANY, new AssetSearchInfo(null, "SN-0001", null, null, null))[0].getID());
        LocationSearchInfo criteria = new LocationSearchInfo();
        criteria.setLocationName("market");
        // A name criterion of "market" finds Market Hall.
        assertEquals("Market Hall", cm.getSearchLocations(COMPANY, criteria)[0].getText());

        UUID shelfCheck = UUID.fromString("60000000-0000-0000-0000-000000000001");
        assertEquals(shelfCheck, cm.getQuestionnaire(1, null, null, true)[0].getID());
        assertEquals("Shelf check", cm.getQuestionnaireByID(shelfCheck).getTitle());
        // An unknown questionnaire ID gives null rather than an exception.
        assertNull(cm.getQuestionnaireByID(UUID.randomUUID()));

        Date from = utc("2025-06-01 00:00"), till = utc("2025-06-30 00:00");
        assertTrue(cm.getMerchandizingInfo(COMPANY, null, null, new UUID[]{LOC1}, from, till, false, true, false));
        // One merchandizing checksum row for LOC1 in the window is stored after the read.
        assertEquals(1, CommonHelper.getDBManager().getDBMerchandizingInfoChecksums(from, till, 0, Arrays.asList(LOC1)).getDbItems().size());

        // Tasks come back for the route asked for, also after the server sent changes.
        assertEquals(2, cm.getTasks(COMPANY, null, ROUTE1, false, utc("2025-06-02 00:00"), utc("2025-06-02 23:59"), null).size());
        // ROUTE2's day has one task.
        assertEquals(1, cm.getTasks(COMPANY, null, ROUTE2, false, utc("2025-06-03 00:00"), utc("2025-06-03 23:59"), null).size());

        assertEquals("T-0001", cm.getTicketInfo(COMPANY, UUID.fromString("c0000000-0000-0000-0000-000000000001")).getTicketNo());
        assertEquals(1, cm.getNotifications(COMPANY, EMPLOYEE).length);
        assertEquals(2, cm.getLocationStatuses(COMPANY).length);
        assertEquals(2, cm.getRouteLocationStatuses(COMPANY).length);
        // The server's UTC time must be within 60 seconds of the device clock.
        assertTrue(Math.abs(cm.getServerUTCTime(COMPANY).getTime() - System.currentTimeMillis()) < 60000);
    }
}
