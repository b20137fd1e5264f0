// Stand-in of net.sourceforge.cardme.vcard.types.EmailType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.cardme.vcard.features.EmailFeature;
import net.sourceforge.cardme.vcard.types.parameters.EmailParameterType;

/**
 * The EMAIL property.
 */
public class EmailType implements EmailFeature {
    private final String email;
    private final List<EmailParameterType> types = new ArrayList<>();

    public EmailType(String email) {
        this.email = email;
    }

    public void addEmailParameterType(EmailParameterType type) {
        types.add(type);
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public List<EmailParameterType> getEmailParameterTypesList() {
        return types;
    }
}
