/*
 * Holds the credentials of a login whose exposed fields are turned into queue JSON, so the names
 * of these fields are the keys the queued item carries.
 */
package ralmetix.Merchandizer.model;

import com.google.gson.annotations.Expose;

/**
 * Credentials of an offline login, queued as JSON and sent again when the server is reachable.
 */
public class LoginData {

    @Expose
    private String companyName;
    @Expose
    private String userName;
    @Expose
    private String password;
    @Expose
    private String appVersion;

    /**
     * Takes every field at construction, and there are no setters, so a LoginData never changes
     * after it is built.
     */
    public LoginData(String companyName, String userName, String password, String appVersion) {
        this.companyName = companyName;
        this.userName = userName;
        this.password = password;
        this.appVersion = appVersion;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
