// Stand-in of net.sourceforge.cardme.vcard.features.NameFeature (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.features;

import java.util.Iterator;

/**
 * The structured name (N): family and given name, additional names, prefixes and suffixes.
 */
public interface NameFeature {
    String getFamilyName();
    String getGivenName();
    boolean hasAdditionalNames();
    Iterator<String> getAdditionalNames();
    boolean hasHonorificPrefixes();
    Iterator<String> getHonorificPrefixes();
    boolean hasHonorificSuffixes();
    Iterator<String> getHonorificSuffixes();
}
