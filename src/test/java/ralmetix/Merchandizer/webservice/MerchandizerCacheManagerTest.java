package ralmetix.Merchandizer.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;

public class MerchandizerCacheManagerTest extends AppTest {

    private static Date utc(String text) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text);
    }

    @Test
    public void routesAndTheirLocationsComeFromTheServerAndTheDatabase() throws Exception {
        MerchandizerCacheManager cm = CommonHelper.getCacheManager();
        RouteInfo[] routes = cm.getRoutes(COMPANY, EMPLOYEE, utc("2025-06-02 00:00"), utc("2025-06-03 23:59"));
        assertEquals(2, routes.length);
        RouteLocationInfo[] locations = cm.getRouteLocations(COMPANY, (java.util.UUID) routes[0].getiD());
        assertTrue(locations.length > 0);
    }
}
