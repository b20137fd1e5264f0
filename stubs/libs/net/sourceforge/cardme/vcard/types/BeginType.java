// Stand-in of net.sourceforge.cardme.vcard.types.BeginType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

/**
 * The BEGIN:VCARD line; the writer always writes it.
 */
public class BeginType {
}
