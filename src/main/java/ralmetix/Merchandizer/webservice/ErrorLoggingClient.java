/*
 * Reports a device error to the server by posting it as JSON and reading back an operation result,
 * using the shared Gson from GsonUtils in both directions. formatToIso8601 is a separate helper
 * that formats dates as ISO 8601 text with a zone offset.
 */
package ralmetix.Merchandizer.webservice;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ralmetix.AndroidHelper.webservices.OperationResult;
import ralmetix.AndroidHelper.webservices.WebServiceClient;
import ralmetix.Merchandizer.model.DeviceError;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class ErrorLoggingClient extends WebServiceClient {

    public static String formatToIso8601(Date date) {
        // A null date yields an empty string instead of throwing.
        return date != null ? DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(date) : "";
    }

    public ErrorLoggingClient(String url, String serial, boolean debug) {
        super(url, debug);
    }

    public boolean sendErrorInfo(DeviceError deviceError) throws Exception {
        ContentValues params = new ContentValues();
        Gson serializer = GsonUtils.createGson();
        final String requestBody = serializer.toJson(deviceError);
        // The error travels only in the request body, and params stays empty; exceptions from the
        // call propagate to the caller.
        String responseContent = callWebService("SaveDeviceErrorDataHandler.ashx", params,
                requestBody, WebMethod.POST, null, null, false
        );
        OperationResult<?> result = serializer.fromJson(responseContent,
                new TypeToken<OperationResult<?>>() {}.getType()
        );

        // The return value reflects the outcome the server reports, not only whether the request
        // got through.
        return result.isoK();
    }
}
