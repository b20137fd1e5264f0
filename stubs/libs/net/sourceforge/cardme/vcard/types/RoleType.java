// Stand-in of net.sourceforge.cardme.vcard.types.RoleType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

/**
 * The ROLE property.
 */
public class RoleType {
    private final String value;

    public RoleType(String value) {
        this.value = value;
    }

    public String getRole() {
        return value;
    }
}
