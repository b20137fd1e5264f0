// Stand-in of net.sourceforge.cardme.vcard.features.EmailFeature (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.features;

import java.util.List;

import net.sourceforge.cardme.vcard.types.parameters.EmailParameterType;

/**
 * An e-mail address (EMAIL) and its types.
 */
public interface EmailFeature {
    String getEmail();
    List<EmailParameterType> getEmailParameterTypesList();
}
