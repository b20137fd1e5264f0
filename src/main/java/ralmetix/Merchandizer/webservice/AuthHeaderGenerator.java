/*
 * Builds the value of an "Authorization" header in a custom "HOT" scheme from device details, an
 * optional username and the current time. Each call to getAuthorizationHeader reads the DeviceData
 * getters again and stamps a fresh timestamp, so one generator can be reused across requests.
 */
package ralmetix.Merchandizer.webservice;

import android.os.Bundle;
import android.text.TextUtils;

import ralmetix.AndroidHelper.cache.AuthorizationHeaderValueGenerator;
import ralmetix.Merchandizer.model.DeviceData;

import java.util.Date;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class AuthHeaderGenerator extends AuthorizationHeaderValueGenerator {

    private static final String APP_ID = "ralmetix.fs.appid";
    private static final String REALM = "\"hot.fs\"";

    private DeviceData deviceData;
    private String username;

    /**
     * Leaves username null, which the header writes as an empty username field.
     */
    public AuthHeaderGenerator(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    public AuthHeaderGenerator(DeviceData deviceData, String username) {
        this.deviceData = deviceData;
        this.username = username;
    }

    @Override
    public Header getAuthorizationHeader(Bundle params) {
        StrBuilder valueBuilder = new StrBuilder();
        // Any null value appended later, such as a missing reader serial or client version,
        // becomes empty text instead of the word "null".
        valueBuilder.setNullText("");

        // Seconds since the Unix epoch, truncated by integer division; for example 1500000000999
        // ms gives 1500000000.
        long timestamp = (new Date()).getTime() / 1000;

        valueBuilder.append("HOT ");
        valueBuilder.append("realm=").append(REALM).append(", ");
        valueBuilder.append("dvc.ReaderID=").append(this.deviceData.getReaderSerial()).append(", ");
        valueBuilder.append("application_id=").append(APP_ID).append(", ");
        valueBuilder.append("timestamp=").append(timestamp).append(", ");
        valueBuilder.append("username=").append(TextUtils.isEmpty(this.username) ? "" : this.username).append(", ");
        valueBuilder.append("dvc.ClientName=").append(this.deviceData.getClientName()).append(", ");
        valueBuilder.append("dvc.ClientVersion=").append(this.deviceData.getClientVersion()).append(", ");
        valueBuilder.append("dvc.ClientOS=").append("Android").append(", ");
        // The last pair has no trailing separator, so the value reads "key=value, key=value"
        // throughout.
        valueBuilder.append("dvc.ClientOSVersion=").append(this.deviceData.getVersionRelease());

        return new BasicHeader("Authorization", valueBuilder.toString());
    }
}
