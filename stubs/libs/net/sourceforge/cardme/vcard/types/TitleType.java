// Stand-in of net.sourceforge.cardme.vcard.types.TitleType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

/**
 * The TITLE property.
 */
public class TitleType {
    private final String value;

    public TitleType(String value) {
        this.value = value;
    }

    public String getTitle() {
        return value;
    }
}
