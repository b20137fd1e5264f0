// Stand-in of net.sourceforge.cardme.vcard.types.FormattedNameType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

/**
 * The FN property.
 */
public class FormattedNameType {
    private final String value;

    public FormattedNameType(String value) {
        this.value = value;
    }

    public String getFormattedName() {
        return value;
    }
}
