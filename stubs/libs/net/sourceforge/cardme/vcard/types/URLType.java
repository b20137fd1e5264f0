// Stand-in of net.sourceforge.cardme.vcard.types.URLType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

import net.sourceforge.cardme.vcard.features.URLFeature;

/**
 * The URL property.
 */
public class URLType implements URLFeature {
    private final String url;

    public URLType(String url) {
        this.url = url;
    }

    @Override
    public String getRawURL() {
        return url;
    }
}
