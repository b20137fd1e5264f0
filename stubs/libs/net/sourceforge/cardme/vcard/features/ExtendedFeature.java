// Stand-in of net.sourceforge.cardme.vcard.features.ExtendedFeature (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.features;

/**
 * A private "X-" property: its name and its text.
 */
public interface ExtendedFeature {
    String getExtensionName();
    String getExtensionData();
}
