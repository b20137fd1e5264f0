// Stand-in of net.sourceforge.cardme.vcard.VCardVersion (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard;

/**
 * vCard format versions.
 */
public enum VCardVersion {
    V3_0
}
