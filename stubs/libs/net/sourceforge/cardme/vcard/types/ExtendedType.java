// Stand-in of net.sourceforge.cardme.vcard.types.ExtendedType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

import net.sourceforge.cardme.vcard.features.ExtendedFeature;

/**
 * A private "X-" property.
 */
public class ExtendedType implements ExtendedFeature {
    private final String name;
    private final String data;

    public ExtendedType(String name, String data) {
        this.name = name;
        this.data = data;
    }

    @Override
    public String getExtensionName() {
        return name;
    }

    @Override
    public String getExtensionData() {
        return data;
    }
}
