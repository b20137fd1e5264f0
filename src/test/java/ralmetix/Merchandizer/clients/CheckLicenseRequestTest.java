package ralmetix.Merchandizer.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.model.DeviceData;
import ralmetix.Merchandizer.webservice.AuthHeaderGenerator;

public class CheckLicenseRequestTest extends AppTest {

    /** The licence check asks the clients service, which refuses, and the caller hears a refusal. */
    @Test(timeout = 20000)
    public void theLicenceCheckAsksTheClientsServiceAndReportsTheRefusal() throws Exception {
        PreferenceHelper.editPreference(app, "clientsWebServiceUrl", "http://127.0.0.1:" + server.getPort() + "/v6/clients");
        // As LoginScreen sets it up before a login.
        ClientsWebServiceCacheManager clients = new ClientsWebServiceCacheManager(
                PreferenceHelper.getPreferenceStringValue(app, "clientsWebServiceUrl"), CommonHelper.getDBManager(app),
                false, app, "READER-1");
        clients.setAuthorizationHeader(new AuthHeaderGenerator(new DeviceData(), "demo"));
        final CheckLicenseResult[] heard = new CheckLicenseResult[1];
        new CheckLicenseRequest(app, clients, COMPANY, new OnClientRequestListener<CheckLicenseResult>() {
            public void onFinishRequest(CheckLicenseResult result) {
                heard[0] = result;
            }
        }).handleRequest();
        while (heard[0] == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(heard[0].isOk());
        assertEquals(app.getString(ralmetix.Merchandizer.R.string.LICENSE_COMPANY_NAME_IS_ARCHIVED), heard[0].getErrorMessage());
        assertTrue(server.calls().contains("POST /v6/clients/demo/checklicense"));
    }
}
