/*
 * Holds a device's push registration as a token, free-form extra properties and a company name. A
 * Gson instance configured to honour @Expose serializes only the token and the properties.
 */
package ralmetix.AndroidHelper.firebase.notifications;

import com.google.gson.annotations.Expose;

public class PushNotificationInfo {

    @Expose
    private String DeviceToken;

    @Expose
    private String AdditionalProperties;

    private String CompanyName;

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getAdditionalProperties() {
        return AdditionalProperties;
    }

    public void setAdditionalProperties(String additionalProperties) {
        AdditionalProperties = additionalProperties;
    }
}
