// Stand-in of net.sourceforge.cardme.vcard.features.TelephoneFeature (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.features;

import java.util.List;

import net.sourceforge.cardme.vcard.types.parameters.TelephoneParameterType;

/**
 * A telephone number (TEL) and its types.
 */
public interface TelephoneFeature {
    String getTelephone();
    List<TelephoneParameterType> getTelephoneParameterTypesList();
}
