// Stand-in of net.sourceforge.cardme.vcard.types.parameters.EmailParameterType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types.parameters;

/**
 * Values of the TYPE parameter.
 */
public enum EmailParameterType {
    WORK
}
