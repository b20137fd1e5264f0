// Stand-in of net.sourceforge.cardme.vcard.types.UIDType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

/**
 * The UID property.
 */
public class UIDType {
    private final String value;

    public UIDType(String value) {
        this.value = value;
    }

    public String getUID() {
        return value;
    }
}
