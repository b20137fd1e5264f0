// Stand-in of net.sourceforge.cardme.vcard.features.AddressFeature (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.features;

import java.util.List;

import net.sourceforge.cardme.vcard.types.parameters.AddressParameterType;

/**
 * A delivery address (ADR).
 */
public interface AddressFeature {
    String getStreetAddress();
    String getLocality();
    String getRegion();
    String getPostalCode();
    String getCountryName();
    List<AddressParameterType> getAddressParameterTypesList();
}
