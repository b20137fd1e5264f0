package ralmetix.Merchandizer.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * Data of the login answer: the logged-in contact and the activation settings of the company.
 */
public class LoginResult {

    @Expose
    private Info<UUID> contact;
    @Expose
    private LoginSettingInfo[] activationSettings;

    public Info<UUID> getContact() {
        return contact;
    }

    public void setContact(Info<UUID> contact) {
        this.contact = contact;
    }

    public LoginSettingInfo[] getActivationSettings() {
        return activationSettings;
    }
}
