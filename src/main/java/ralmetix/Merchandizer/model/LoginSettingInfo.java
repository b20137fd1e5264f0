package ralmetix.Merchandizer.model;

import com.google.gson.annotations.Expose;

/**
 * One activation setting of the login answer, e.g. "Flow.Tasks.Disabled" = "true".
 */
public class LoginSettingInfo {

    @Expose
    private String key;
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
