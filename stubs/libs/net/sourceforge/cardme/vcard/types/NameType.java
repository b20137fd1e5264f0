// Stand-in of net.sourceforge.cardme.vcard.types.NameType (cardme 0.3 API) for this project: only the members
// ralmetix.AndroidHelper.nfc.VCardRecord and this stand-in's writer and parser use.
package net.sourceforge.cardme.vcard.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.cardme.vcard.features.NameFeature;

/**
 * The N property.
 */
public class NameType implements NameFeature {
    private final String familyName;
    private final String givenName;
    private final List<String> additionalNames = new ArrayList<>();
    private final List<String> prefixes = new ArrayList<>();
    private final List<String> suffixes = new ArrayList<>();

    public NameType(String familyName, String givenName) {
        this.familyName = familyName;
        this.givenName = givenName;
    }

    public void addAdditionalName(String name) {
        additionalNames.add(name);
    }

    public void addHonorificPrefix(String prefix) {
        prefixes.add(prefix);
    }

    public void addHonorificSuffix(String suffix) {
        suffixes.add(suffix);
    }

    @Override
    public String getFamilyName() {
        return familyName;
    }

    @Override
    public String getGivenName() {
        return givenName;
    }

    @Override
    public boolean hasAdditionalNames() {
        return !additionalNames.isEmpty();
    }

    @Override
    public Iterator<String> getAdditionalNames() {
        return additionalNames.iterator();
    }

    @Override
    public boolean hasHonorificPrefixes() {
        return !prefixes.isEmpty();
    }

    @Override
    public Iterator<String> getHonorificPrefixes() {
        return prefixes.iterator();
    }

    @Override
    public boolean hasHonorificSuffixes() {
        return !suffixes.isEmpty();
    }

    @Override
    public Iterator<String> getHonorificSuffixes() {
        return suffixes.iterator();
    }
}
