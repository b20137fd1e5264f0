// Stand-in of net.sourceforge.cardme.vcard.features.URLFeature (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.features;

/**
 * A URL property, kept as written.
 */
public interface URLFeature {
    String getRawURL();
}
