// Stand-in of net.sourceforge.cardme.vcard.VCardImpl (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard;

/**
 * The vCard implementation.
 */
public class VCardImpl extends VCard {
}
